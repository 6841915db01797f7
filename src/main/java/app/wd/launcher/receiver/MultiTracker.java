/*
 * Records an install channel in LauncherPrefs from the referrer extra: iconpack or theme for
 * utm_source referrers, org when the referrer is missing or empty, others for anything else.
 */
package app.wd.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.LauncherPrefs;

public class MultiTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if(referrer != null && referrer.startsWith("utm_source")){
            int postion_equal = "utm_source".length();
            if(referrer.length() > postion_equal + 1) {
                // Skips the character after utm_source and takes the value up to the first &, e.g.
                // utm_source=iconpack&utm_medium=x gives iconpack; a referrer of 11 characters or
                // fewer sets no channel.
                String str_equal = referrer.substring(postion_equal + 1).split("&")[0];
                if (str_equal.equals("iconpack")) {
                    LauncherPrefs.setChannel(context, "iconpack");
                }else{
                    LauncherPrefs.setChannel(context, "theme");
                }
            }
        }else if(TextUtils.isEmpty(referrer)){
            LauncherPrefs.setChannel(context, "org");
        }
        else{
            LauncherPrefs.setChannel(context, "others");
        }
    }
}
