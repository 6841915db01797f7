package app.wd.launcher;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The launcher's settings (unnamed.SettingsManager reads them); each is stored as it changes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.launcher_settings);
    }
}
