/*
 * Keeps the launcher's common settings in the private SharedPreferences file "common_pref". The
 * singleton gives plain int access by key, while each static method opens the same file from the
 * context it is passed, so both paths share one store. Writes use apply(), which updates the
 * in-memory preferences at once and saves to disk in the background. Several checks record their
 * answer as they return it: the daily report checks, the one-time tips and the icon pack dialog
 * counter. Calling one of them therefore changes what the next call returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's common preferences ("common_pref"): read and written by key through the instance, and
 * through the named static getters and setters below. All values live in the "common_pref" file.
 * Some keys are also kept in static fields, which last for the process and are loaded on first use.
 */
public class AppPrefs {

    /**
     * Built once by getInstance and kept for the life of the process.
     */
    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it first still build only one instance; the context
     * comes from LauncherApp.getInstance().
     */
    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs(LauncherApp.getInstance());
        }
        return instance;
    }

    /**
     * Plain access for keys that have no named method below; reads and writes go to the same file
     * as the static helpers.
     */
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Last report times in milliseconds, cached from the file. A value of 0 means the time has not
     * been read yet, so each check loads its time from "common_pref" on first use.
     */
    private static long themeNumReportTime = 0;       
    private static long defaultReportTime = 0;
    private static long rateReportTime = 0;
    private static long desknumReportTime = 0;
    private static long unusedReportTime = 0;

    /**
     * Cached copy of the "new_theme_pkgs" set. It stays null until a theme package method loads
     * it; after that it is changed in place and written back.
     */
    private static Set<String> newThemePkgs = null;
    /**
     * Holds the last value given to setRate in this process.
     */
    private static int rate = 0;
    
    /**
     * Values stored under "page_loop" and "drawer_page_loop". An unset key reads as loopDefault
     * (0), and each reader decides what 0 means.
     */
    public static int loopDefault = 0;
    public static int loopOff = 1;
    public static int loopOn = 2; 

    /**
     * The values setFullscreen writes; 0 means never set.
     */
    public static int fullscreenOn = 1;
    public static int fullscreenOff = 2;

    /**
     * 오늘 처음 호출되였으면 시각을 기록하고 참을 돌려준다.
     */
    public static final boolean isDesknumReportDue(Context context) {
        // A stored time of 0 leaves the field at 0. The file is then read again on each call until
        // the first report saves a real time.
        if (desknumReportTime == 0) {
            desknumReportTime = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                    .getLong("desknum_report_time", 0);
        }
        Calendar today = Calendar.getInstance();
        Calendar lastTime = Calendar.getInstance();
        lastTime.setTimeInMillis(desknumReportTime);
        // If isSameDay compares calendar dates, a report at 23:50 and a call at 00:10 the next day
        // count as different days: the time is saved and true is returned. A second call at 00:20
        // falls on the same day and returns false.
        if (!TimeUtils.isSameDay(today, lastTime)) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
            // The field changes before the background write. A second call in the same process
            // sees today even if the file has not been saved yet.
            desknumReportTime = today.getTimeInMillis();
            editor.putLong("desknum_report_time", desknumReportTime);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * 오늘 처음 호출되였으면 시각을 기록하고 참을 돌려준다.
     */
    public static final boolean isThemeNumReportDue(Context context) {
        // Follows the same once-a-day scheme as isDesknumReportDue, with its own cached field and
        // the key "theme_num_time".
        if (themeNumReportTime == 0) {
            themeNumReportTime = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                    .getLong("theme_num_time", 0);
        }
        Calendar today = Calendar.getInstance();
        Calendar lastTime = Calendar.getInstance();
        lastTime.setTimeInMillis(themeNumReportTime);
        if (!TimeUtils.isSameDay(today, lastTime)) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
            themeNumReportTime = today.getTimeInMillis();
            editor.putLong("theme_num_time", themeNumReportTime);
            editor.apply();
            return true;
        }
        return false;
    }
    
    /**
     * 오늘 처음 호출되였으면 시각을 기록하고 참을 돌려준다.
     */
    public static boolean isDefaultReportDue(Context context) {
        // Follows the same once-a-day scheme, with its own cached field and the key
        // "default_report_time".
        if (defaultReportTime == 0) {
            defaultReportTime = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                    .getLong("default_report_time", 0);
        }
        Calendar today = Calendar.getInstance();
        Calendar lastTime = Calendar.getInstance();
        lastTime.setTimeInMillis(defaultReportTime);
        if (!TimeUtils.isSameDay(today, lastTime)) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
            defaultReportTime = today.getTimeInMillis();
            editor.putLong("default_report_time", defaultReportTime);
            editor.apply();
            return true;
        }
        return false;
    }

    public static final void setRate(Context context, int r) {
        rate = r;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("rate", rate);
        editor.apply();
    }

    /**
     * 화면보기가 순환하는가를 돌려준다.
     */
    public static final boolean isPageLooping(Context context) {
        // An unset key reads as loopDefault, which is not loopOff. Pages therefore loop until the
        // user turns looping off.
        return (context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getInt("page_loop", loopDefault) != loopOff);
    }

    /**
     * 화면보기가 순환하는가를 설정하기 위한 함수
     * @param looping 순환여부
     */
    public static final void setPageLoop(Context context, boolean looping) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        if (looping) {
            editor.putInt("page_loop", loopOn);
        } else {
            editor.putInt("page_loop", loopOff);
        }

        editor.apply();
        
    }

    /**
     * Unlike isPageLooping, only an explicit loopOn counts here. An unset key means the drawer
     * does not loop.
     */
    public static final boolean isDrawerPageLooping(Context context) {
        return (context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getInt("drawer_page_loop", loopDefault) == loopOn);
    }

    public static final void setDrawerPageLoop(Context context, boolean looping) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        if (looping)
            editor.putInt("drawer_page_loop", loopOn);
        else
            editor.putInt("drawer_page_loop", loopOff);

        editor.apply();

    }

    /**
     * 전체화면설정여부를 설정한다.
     */
    synchronized public static void setFullscreen(Context context, boolean fullscreen) {
        SharedPreferences.Editor editor = context
                    .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        if (fullscreen) {
            // isFullscreen reads unset (0) as false.
            editor.putInt("pref_fullscreen", fullscreenOn);
        }else {
            editor.putInt("pref_fullscreen", fullscreenOff);
        }
        editor.apply();
    }

    /**
     * 전체화면설정여부를 돌려준다.
     * @return true - 전체화면설정, false - 창소판설정
     */
    synchronized public static boolean isFullscreen(Context context) {
        return context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getInt("pref_fullscreen", 0) == fullscreenOn;
    }

    /**
     * 새 테마가 포함된 응용프로그람파케트들
     */
    public static Set<String> getNewThemePkgs(Context context) {
        // 게으른 초기화
        if (newThemePkgs == null) {
            newThemePkgs = new HashSet<String>();
            // getStringSet's result is copied into a new HashSet, so the cache can change without
            // touching the set the preferences hold. The empty set built just before is used only
            // as the default when the key is missing.
            newThemePkgs = new HashSet<String>(context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                    .getStringSet("new_theme_pkgs", newThemePkgs));
        }
        // Returns the cached set itself. Changes a caller makes show up in later calls, but they
        // reach the file only when an add or remove writes the set.
        return newThemePkgs;
    }

    /**
     * 새 테마가 있다는것을 기록한다.
     * @param otherPkgName 새 테마가 있는 파케트이름
     */
    public static final void addNewThemePkg(Context context, String otherPkgName) {
        // 게으른 초기화
        if (newThemePkgs == null) {
            newThemePkgs = new HashSet<String>();
            newThemePkgs = new HashSet<String>(context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                    .getStringSet("new_theme_pkgs", newThemePkgs));
        }
        
        // A name already in the set leaves both the set and the file unchanged.
        if (!newThemePkgs.contains(otherPkgName)) {
            newThemePkgs.add(otherPkgName);

            SharedPreferences.Editor editor = context
                    .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
            editor.putStringSet("new_theme_pkgs", newThemePkgs);
            editor.apply();
        }
    }

    public static final void removeNewThemePkg(Context context, String otherPkgName) {
        // 게으른 초기화
        if (newThemePkgs == null) {
            newThemePkgs = new HashSet<String>();
            newThemePkgs = new HashSet<String>(context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                    .getStringSet("new_theme_pkgs", newThemePkgs));
        }
        
        // A name not in the set causes no write.
        if (newThemePkgs.contains(otherPkgName)) {
            newThemePkgs.remove(otherPkgName);

            SharedPreferences.Editor editor = context
                    .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();

            // 마지막이면 지우기
            if(newThemePkgs.size()==0)
                editor.remove("new_theme_pkgs");
            else
                editor.putStringSet("new_theme_pkgs", newThemePkgs);

            editor.apply();
        }
    }

    // 잠금기능
    public static void clearHiddenApps(Context context) {
        // Runs only when ProcessChecker.isAllowed() is true; otherwise the stored list is kept.
        if(ProcessChecker.isAllowed()) {
            SharedPreferences.Editor editor = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
            editor.remove("hiden_apps");
            editor.apply();
        }
    }

    /**
     * Returns null both when the check fails and when no hidden apps are stored, so callers must
     * handle null.
     */
    public static Set<String> getHiddenApps(Context context) {
        return ProcessChecker.isAllowed() ? context.getSharedPreferences("common_pref", Context.MODE_PRIVATE).getStringSet("hiden_apps", null) : null;
    }

    public static void setHiddenPassword(Context context, String password) {
        if(ProcessChecker.isAllowed())
            context.getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit().putString("hiden_password", password).apply();
    }

    // 단 한번만 참을 돌려주는 함수
    public static boolean consumeHiddenAppFirst(Context context) {
        // True on the very first call and false after that. The default true is read, then false
        // is stored so later calls see it.
        SharedPreferences shareprefs = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
        boolean bothiden = shareprefs.getBoolean("hiden_app_first", true);       ///지금까지 한번도 보인적이 없음
        if(bothiden)
            shareprefs.edit().putBoolean("hiden_app_first", false).apply();
        return bothiden;
    }

    /**
     * Same one-time pattern, under its own key "unhiden_app_showed".
     */
    public static boolean consumeUnhiddenAppShowed(Context context) {
        SharedPreferences shareprefs = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
        boolean bothiden = shareprefs.getBoolean("unhiden_app_showed", true);       ///지금까지 한번도 보인적이 없음
        if(bothiden)
            shareprefs.edit().putBoolean("unhiden_app_showed", false).apply();
        return bothiden;
    }

    /**
     * Null when the check fails or no password has been set.
     */
    public static String getHiddenPassword(Context context) {
        return ProcessChecker.isAllowed() ? context.getSharedPreferences("common_pref", Context.MODE_PRIVATE).getString("hiden_password", null) : null;
    }

    public static void setHiddenAppsFolderName(Context context, String name) {
        context.getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit().putString("hiden_apps_folder_name", name).apply();
    }

    /**
     * Until a name is set, falls back to the app's menu_hide_apps string resource.
     */
    public static String getHiddenAppsFolderName(Context context) {
        return context.getSharedPreferences("common_pref", Context.MODE_PRIVATE).getString("hiden_apps_folder_name", context.getResources().getString(R.string.menu_hide_apps));
    }

    /**
     * Clears the cached set in place instead of dropping it, so the cache stays loaded and empty
     * while the stored key is removed.
     */
    public static final void clearNewThemePkgs(Context context) {

        if (newThemePkgs != null) {
            newThemePkgs.clear();
        }
        
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        
        // 이렇게 remove를 해야 최초의 상태로 돌아갑니다.
        editor.remove("new_theme_pkgs");
        
        editor.apply();
    }

    /**
     * Defaults to true, so the dialog stays enabled until setFullIconPackDialog(false) is called.
     */
    private static boolean isFullIconPackDialogEnabled(Context context){
        return context.getSharedPreferences("common_pref", Context.MODE_PRIVATE).getBoolean("show_full_icon_pack_dlg", true);
    }

    public static void setFullIconPackDialog(Context context, boolean enabled){
        SharedPreferences.Editor editor = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("show_full_icon_pack_dlg", enabled);
        editor.apply();
    }

    /**
     * Allows two quick showings, then an hour's wait; each allowed call saves the new count and
     * the current time. Trace: count 0 returns true and stores 1. Count 1 returns true and stores
     * 2. Count 2 within an hour of the last showing returns false.
     */
    private static boolean shouldShowFullIconPackDialog(Context context){
        SharedPreferences prefs = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
        int counter = prefs.getInt("show_full_icon_pack_dlg_count", 0);
        long lastTime = prefs.getLong("show_full_icon_pack_dlg_time", 0);

        long currentTime = System.currentTimeMillis();

        if(counter < 2){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("show_full_icon_pack_dlg_count", ++counter);
            editor.putLong("show_full_icon_pack_dlg_time", currentTime);
            editor.apply();
            return true;
        }else{
            // More than 3600000 ms is one hour. After that, the count goes back to 0 and this call
            // returns true, which leaves two more quick showings before the wait applies again.
            if(currentTime - lastTime > 3600000L) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("show_full_icon_pack_dlg_count", 0);
                editor.putLong("show_full_icon_pack_dlg_time", currentTime);
                editor.apply();
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Uses one key per package, so each package gets true only once; the flag is cleared as it is
     * read.
     */
    public static final boolean consumeFullIconPackPkg(Context context, String pkg){
        SharedPreferences prefs = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
        boolean result = prefs.getBoolean("show_full_icon_pack_pkg_" + pkg, true);
        if(result){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("show_full_icon_pack_pkg_" + pkg, false);
            edit.apply();
        }else{
            return false;
        }
        return true;
    }

    /**
     * The enabled check runs first and short-circuits. While the dialog is disabled, the counter
     * and time are not touched.
     */
    public static boolean shouldShowFullIconPack(Context context){
        return isFullIconPackDialogEnabled(context) && shouldShowFullIconPackDialog(context);
    }

    public static void setDrawerLayoutDot(Context context, boolean show) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("change_drawer_layout_dot", show);
        editor.apply();
    }

    public static boolean isChangeDrawerLayoutDot(Context context) {
        return context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getBoolean("change_drawer_layout_dot", true);
    }

    /**
     * Returns the same value as isChangeDrawerLayoutDot: the dot shows until
     * setDrawerLayoutDot(false) is called.
     */
    public static boolean isDrawerLayoutDotShown(Context context){
        return isChangeDrawerLayoutDot(context);

    }

    /**
     * 언체커 최초로 테마를 참용하고 있는가를 돌려주는 함수
     */
    public static boolean isFirstApplyTheme(Context context) {
        return context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getBoolean("is_first_apply_theme", true);
    }

    /**
     * 언체커 최초로 테마를 참용하고 있는가를 설정하는 함수
     */
    public static void setFirstApplyTheme(Context context, boolean isFirst) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_first_apply_theme", isFirst);
        editor.apply();
    }

    /**
     * 처음으로 테마를 적용한 날짜를 기록하는 함수
     */
    public static void recordFirstApplyThemeTime(Context context) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        // Stored as "yyyy-MM-dd" text rather than milliseconds, so only the day is kept.
        editor.putString("first_apply_theme_time", DateFormatUtils.formatPattern(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd"));
        editor.apply();
    }

    public static boolean isNeedRateDialog(Context context) {
        return context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getBoolean("is_need_rate_dialog", false);
    }

    public static void setNeedRateDialog(Context context, boolean isNeed) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_need_rate_dialog", isNeed);
        editor.apply();
    }

    /**
     * With no stored date, the default is time 0 formatted the same way, so the last dialog reads
     * as long ago.
     */
    public static String getLastRateDialogTime(Context context) {
        return context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getString("last_rate_dialog", DateFormatUtils.formatPattern(0L, "yyyy-MM-dd"));
    }

    public static void recordLastRateDialog(Context context) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        editor.putString("last_rate_dialog", DateFormatUtils.formatPattern(System.currentTimeMillis(), "yyyy-MM-dd"));
        editor.apply();
    }

    public static boolean isDiscovery(Context context) {
        return context.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getBoolean("is_discovery", false);
    }

    public static void setDiscovery(Context context, boolean isDiscovery) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_discovery", isDiscovery);
        editor.apply();
    }

    /**
     * Same one-time pattern as the other consume methods: true on the first call, false after
     * that.
     */
    public static boolean consumeRamBoostAddTip(Context context) {
        SharedPreferences shareprefs = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
        boolean result = shareprefs.getBoolean("show_ram_boost_add_tip", true);
        if(result){
            SharedPreferences.Editor edit = shareprefs.edit();
            edit.putBoolean("show_ram_boost_add_tip", false);
            edit.apply();
        }
        return result;
    }
}
