/*
 * Hosts one selection fragment, picked by the launching intent: an app picker capped at a maximum
 * count (request code 15) or a folder builder (request code 16). onCreate must read the intent
 * first, because the tag it stores is used both to find a fragment restored after recreation and
 * to add a new one. On OK, the chosen items, plus the folder title for a folder, are stored in the
 * SelectionHolder singleton and RESULT_OK is returned. Back and Cancel both return RESULT_CANCELED
 * and store nothing.
 */
package app.wd.launcher.dropzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import app.wd.launcher.R;

import unnamed.BaseSelectFragment;
import unnamed.CreateFolderFragment;
import unnamed.SelectNumFragment;
import unnamed.SelectionHolder;

public class AddFolderOrAppsActivity extends FragmentActivity {

    private int maxCount;
    private String tag;
    private BaseSelectFragment listFragment;

    /**
     * Starts this screen as an app picker whose fragment is built with the given maximum; the
     * result arrives with request code 15.
     */
    public static void startAppPicker(Activity activity, int max) {
        final Intent intent = new Intent(activity, AddFolderOrAppsActivity.class);
        intent.putExtra(":args_maxnum", max);
        intent.putExtra(":args_tag", "tag_apps");
        activity.startActivityForResult(intent, 15);
    }

    /**
     * Starts this screen as a folder builder with no maximum, so maxCount later falls back to -1;
     * the result arrives with request code 16.
     */
    public static void startFolderPicker(Activity activity) {
        final Intent intent = new Intent(activity, AddFolderOrAppsActivity.class);
        intent.putExtra(":args_tag", "tag_folder");
        activity.startActivityForResult(intent, 16);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_list);

        readIntent();

        // After recreation the fragment manager has already restored the fragment under this tag;
        // reusing it keeps the user's selection and avoids adding a second fragment to the
        // container.
        BaseSelectFragment restored =
                (BaseSelectFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            listFragment = restored;
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, listFragment, tag)
                    .commit();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();

        // -1 when the extra is absent, which is the case for the folder picker.
        maxCount = intent.getIntExtra(":args_maxnum", -1);
        tag = intent.getStringExtra(":args_tag");

        if ("tag_apps".equals(tag)) {
            listFragment = SelectNumFragment.newInstance(maxCount);
        } else if ("tag_folder".equals(tag)) {
            listFragment = new CreateFolderFragment();
        }
    }

    public void onClickBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onClickOk(View view) {
        // A folder needs at least two items
        if (listFragment instanceof CreateFolderFragment) {
            // A folder with fewer than two items shows a toast and keeps the screen open, with
            // nothing stored.
            if (listFragment.getSelectedItems().size() < 2) {
                Toast.makeText(this, getString(R.string.select_more), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The selection is handed back through a process-wide holder rather than through result
        // Intent extras.
        SelectionHolder.getInstance().setItems(listFragment.getSelectedItems());
        if (listFragment instanceof CreateFolderFragment) {
            SelectionHolder.getInstance().setTitle(
                    ((CreateFolderFragment)listFragment).getTitle()
            );
        }

        setResult(Activity.RESULT_OK);
        finish();
    }

    public void onClickCancel(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
