/*
 * Declares an empty interface with no methods or constants for implementers.
 */
package app.wd.launcher.theme.bean;

public interface IThemeAdInfo {
}
