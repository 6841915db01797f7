/*
 * Hosts the hidden-apps screens in one container. If a password is stored, a password fragment is
 * shown first; otherwise the list of hidden apps is shown. hiddenApps holds the hidden set shown
 * by the main fragment, and pendingApps gathers apps whose hidden flag may change, from the add
 * screen and from toggleHiddenApp. When the activity is left through onBackPressed, saveChanges
 * sets each pending app's flag by whether it is in hiddenApps. It then hands the pending apps to
 * ItemListHolder and reports RESULT_OK.
 */
package app.wd.launcher.drawer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import app.wd.launcher.R;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.AppPrefs;
import unnamed.HidenAppsAddFragment;
import unnamed.HiddenAppsFragment;
import unnamed.InfoListHelper;
import unnamed.ItemListHolder;
import unnamed.PasswordFragment;

public class HidenAppsActivity extends FragmentActivity {
	/**
	 * Replaced by loadHiddenApps and by onClickOk; refreshMainFragment pushes it to the main
	 * fragment.
	 */
	private ArrayList<AppInfo> hiddenApps = new ArrayList<AppInfo>();
	/**
	 * Holds each app at most once; it is applied only in saveChanges.
	 */
	private ArrayList<AppInfo> pendingApps = new ArrayList<AppInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiden_apps);

		if (findViewById(android.R.id.content) != null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// All four zero resources turn off the transition animations.
			fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
			if (hasPassword()) {
				fragmentTransaction.add(R.id.hiden_apps_container,
						new PasswordFragment(), FRAGMENT_TAG_PASSWORD);
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.add(R.id.hiden_apps_container,
						new HiddenAppsFragment(), FRAGMENT_TAG_MAIN);
				fragmentTransaction.commit();
				loadHiddenApps();
			}
		}
		
	}
	
	private boolean hasPassword() {
		return !TextUtils.isEmpty(AppPrefs
				.getHiddenPassword(HidenAppsActivity.this));
	}

	private void loadHiddenApps() {
		hiddenApps = InfoListHelper.getHiddenItems();
		refreshMainFragment();
	}

	public void showMainFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.hiden_apps_container,
				new HiddenAppsFragment(), FRAGMENT_TAG_MAIN);
		fragmentTransaction.commit();
		loadHiddenApps();
	}

	public void showAddFragment(String password) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.hiden_apps_container,
				HidenAppsAddFragment.newInstance(password), FRAGMENT_TAG_ADD);
		// Placed on the back stack, so a back press or onClickOk's super.onBackPressed pops back
		// to the main list.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		HiddenAppsFragment mainFragment = (HiddenAppsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAIN);

		// If the main fragment's exitEditMode returns true the press only leaves edit mode;
		// otherwise changes are saved before the default back handling.
		if (mainFragment == null || !mainFragment.exitEditMode()) {
			saveChanges();
			super.onBackPressed();
		}
	}

	private void refreshMainFragment() {
		if (isFinishing()) {
			return;
		}
		HiddenAppsFragment mainFragment = (HiddenAppsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAIN);
		if (mainFragment != null) {
			mainFragment.setApps(hiddenApps);
		}
	}

	public void onClickCancel(View view) {
		// Calls the default back handling directly, skipping saveChanges and the edit-mode check.
		super.onBackPressed();
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	public void onClickOk(View view) {
		HidenAppsAddFragment addFragment = (HidenAppsAddFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAG_ADD);

		if (addFragment != null) {
			// The add screen's checked apps become the whole hidden set, replacing the earlier
			// list.
			hiddenApps = addFragment.getCheckedApps();
			ArrayList<AppInfo> apps = addFragment.getSelectedItems();

			if (pendingApps == null) {
				pendingApps = new ArrayList<AppInfo>();
			}

			for (AppInfo info : apps) {
				if (!pendingApps.contains(info)) {
					pendingApps.add(info);
				}
			}

			refreshMainFragment();
			super.onBackPressed();
		}
	}

	public void toggleHiddenApp(AppInfo app) {
		if (pendingApps == null) {
			pendingApps = new ArrayList<AppInfo>();
		}

		// Toggling the same app twice removes it from the pending set again.
		if (!pendingApps.contains(app)) {
			app.hidden = false;
			pendingApps.add(app);
		} else {
			pendingApps.remove(app);
		}
	}

	private void saveChanges() {
		if (pendingApps != null) {
			for (AppInfo info : pendingApps) {
				if (hiddenApps.contains(info)) {
					info.hidden = true;
				} else {
					info.hidden = false;
				}
			}
		}

		// The result is set only when something is pending; otherwise the caller gets the default
		// result.
		if (pendingApps != null && pendingApps.size() > 0) {
			ItemListHolder.getInstance().setItems(pendingApps);
			setResult(RESULT_OK);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public synchronized ArrayList<AppInfo> getHiddenApps() {
		return hiddenApps;
	}
	
	private static final String FRAGMENT_TAG_MAIN = "FragTagMain";
	private static final String FRAGMENT_TAG_ADD = "FragTagAdd";
	private static final String FRAGMENT_TAG_PASSWORD = "FragTagPassword";
}
