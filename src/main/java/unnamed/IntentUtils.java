/*
 * Compares intents field by field and returns small integer codes that name the first mismatch,
 * resolves the single default activity for an intent, and starts activities while turning any
 * failure into a false return. resolveBestActivity checks the system's preferred match against the
 * full candidate list and returns a component only when the two agree.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import app.wd.launcher.LauncherApp;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @Description intent 工具类
 */
public class IntentUtils {
    /**
     * Returns 1 for a match; -3 if either intent is null or the actions differ, -1 for type, -2
     * for data, -4 for categories. A field of i is checked only when i sets it, so an i without an
     * action matches any action in j, but not the other way round.
     */
    public static int compareIntents(Intent i, Intent j) {

        if (i == null || j == null) {
            return -3;
        }

        String iAction = i.getAction();
        Set<String> iCategories = i.getCategories();
        String iType = i.getType();
        Uri iData = i.getData();

        String jAction = j.getAction();
        Set<String> jCategories = j.getCategories();
        String jType = j.getType();
        Uri jData = j.getData();

        ComponentName iComponent = i.getComponent();
        ComponentName jComponent = j.getComponent();


        // Equal explicit components count as a match without looking at action, type, data or
        // categories.
        if(iComponent != null && jComponent != null
                &&iComponent.getPackageName().equals(jComponent.getPackageName())
                &&iComponent.getClassName().equals(jComponent.getClassName())){
            return 1;
        }
        // 动作
        if (iAction != null && !iAction.equals(jAction)) {
            return -3;
        }
        // 类型
        if (iType != null && !iType.equals(jType)) {
            return -1;
        }
        // 数据 (scheme et.c.)
        if (iData != null && !iData.equals(jData)) {
            return -2;
        }
        // 类别
        String category = findUnmatchedCategory(iCategories, jCategories);
        // Example: i with category LAUNCHER and j with only DEFAULT yields "LAUNCHER", giving -4;
        // null, and the empty string returned when both sets are null, count as a match.
        if (category != null && !category.isEmpty()) {
            return -4;
        }

        return 1;
    }

    /**
     * Returns the first category of a that b lacks, null when none is missing or a alone is null,
     * and a's first element when only b is null.
     */
    private static final String findUnmatchedCategory(Set<String> a, Set<String> b) {
        if (a == null && b != null) {
            return null;
        }
        if (a == null && b == null) {
            return "";
        }

        Iterator<String> it = a.iterator();
        if (b == null) {
            return it.hasNext() ? it.next() : null;
        }
        while (it.hasNext()) {
            String category = it.next();
            if (!b.contains(category)) {
                return category;
            }

        }

        return null;
    }


    public static ComponentName resolveBestActivity(Intent intent) {
        PackageManager packageManager = LauncherApp.getAppPackageManager();
        //最佳匹配
        ResolveInfo bestMatch = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);


        List<ResolveInfo> avaiResolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);


        Logger.logInfo("TelephonyObserver", " avaiResolveInfos  == " + avaiResolveInfos.size());

        boolean isDefault = false;


        if (bestMatch != null) {
            Logger.logInfo("TelephonyObserver", " bestMatch packageName  == " + bestMatch.activityInfo.packageName + "  bestMatch activityInfo.name = " + bestMatch.activityInfo.name);

            for (ResolveInfo info : avaiResolveInfos) {


                // resolveActivity can return an activity outside the candidate list, such as the
                // system chooser when no default is set; requiring it to appear in
                // queryIntentActivities makes the method return null in that case.
                if (bestMatch.activityInfo.name.equals(info.activityInfo.name)
                        && bestMatch.activityInfo.applicationInfo.packageName.equals(info.activityInfo.applicationInfo.packageName)) {
                    isDefault = true;
                    break;
                }

            }
        }

        if (isDefault && bestMatch != null) {


            ComponentName componentName = new ComponentName(bestMatch.activityInfo.applicationInfo.packageName, bestMatch.activityInfo.name);
            return componentName;
        }

        return null;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {

        // The framework refuses to start an activity from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK; the flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        boolean flag = true;

        try {
            context.startActivity(intent);
        } catch (Throwable ex) {

            // Any Throwable, including a missing activity or a permission denial, is logged and
            // reported as false instead of propagating.
            flag = false;
            Logger.logWarning("test_activity", Log.getStackTraceString(ex));
        }


        return flag;
    }
}
