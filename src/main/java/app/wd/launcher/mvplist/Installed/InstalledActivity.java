/*
 * Hosts the theme history screen: a DiyThemeHistoryFragment in the container, a toolbar whose
 * navigation button acts as back, and a ThemeLoadController tied to the activity and the fragment.
 * After recreation the fragment the fragment manager restored is reused and paired with a new
 * controller instead of adding a second one. The delete menu action is passed to the controller.
 */
package app.wd.launcher.mvplist.Installed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.wd.launcher.R;

import unnamed.DiyThemeHistoryFragment;
import unnamed.ThemeLoadController;

public class InstalledActivity extends AppCompatActivity {

    private ThemeLoadController presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed);
        initToolbar();
        DiyThemeHistoryFragment fragment = (DiyThemeHistoryFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        boolean isNewFragment = fragment == null;
        if (isNewFragment) {
            fragment = DiyThemeHistoryFragment.newInstance();
        }
        // Created on every onCreate, for a restored fragment as well as a new one, and before the
        // commit that adds a new fragment.
        presenter = new ThemeLoadController(this, fragment);
        if (isNewFragment) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            // Returning true consumes the click so the superclass does not handle it as well.
            presenter.toggleStateAndNotify();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
