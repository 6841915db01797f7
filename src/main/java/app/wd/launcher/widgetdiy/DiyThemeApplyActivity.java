package app.wd.launcher.widgetdiy;

import android.app.Activity;
import android.content.Intent;

// LOCAL EXPERIMENT ONLY - never commit
public class DiyThemeApplyActivity extends Activity {
    public static void start(Activity activity, String themeInfoData, int type) {
        Intent intent = new Intent(activity, DiyThemeApplyActivity.class);
        intent.putExtra("from", type);
        intent.putExtra("theme_info_data", themeInfoData);
        activity.startActivity(intent);
    }
}
