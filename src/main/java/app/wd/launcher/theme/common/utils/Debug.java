/*
 * Holds one constant flag, DEG, fixed at false.
 */
package app.wd.launcher.theme.common.utils;

public class Debug {
	public final static boolean DEG = false;
}
