/*
 * Adds nothing, so it behaves exactly like the base WidgetProvider.
 */
package app.wd.launcher.widgetdiy.provider;

public class WidgetProviderSdcard extends WidgetProvider {
}
