/*
 * Callback receiving a chosen widget's theme path and list position.
 */
package unnamed;

public interface WidgetSelectListener
{
    void onWidgetSelected(String themePath, int position);
}
