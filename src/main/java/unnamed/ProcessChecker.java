/*
 * Records, from a process name, which process the code runs in and answers later flag queries; the
 * flags start false and setCurrentProcess only ever sets them to true.
 */
package unnamed;

public class ProcessChecker {
	public static String mainPackageName = "app.wd.launcher";
	public static String themeSuffix = ":theme";
	public static String themeAliasSuffix = ":theme";
 
    private static boolean appProcess = false;
    private static boolean themeProcess = false;
    private static boolean mainProcess = false;
    private static boolean themeAliasProcess = false;
    private static Thread processThread = null;
	/**
	 * An exact match with mainPackageName marks the main process; otherwise a name containing
	 * themeSuffix marks the theme process. The calling thread is stored either way.
	 */
	public static void setCurrentProcess(String processName){
		processThread = Thread.currentThread();
		if(processName.equals(mainPackageName))
			mainProcess = true;
		else if(processName.contains(themeSuffix))
			themeProcess = true;
		else if(processName.contains(themeAliasSuffix))
			themeAliasProcess = true;
	}

	public static boolean isMainProcess(){
		return mainProcess;
	}

	public static boolean isAppProcess(){
		return appProcess;
	}

	public static boolean isThemeProcess(){
		return themeProcess;
	}

	/**
	 * The hidden apps and their password are read and written only outside the theme process.
	 */
	public static boolean isAllowed(){
		// Returns true until a theme process name has been recorded, including before
		// setCurrentProcess is first called.
		return !themeProcess;
	}
}
