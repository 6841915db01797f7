/*
 * Main screen for hidden apps. It shows an editable folder name, a lock button that opens password
 * settings, and a grid of the hidden apps followed by an "add" tile. The host must be
 * HidenAppsActivity: it supplies the app list, adds apps through showAddFragment, and unhides apps
 * through toggleHiddenApp. A long press on any icon toggles edit mode. Edit mode shows delete
 * badges and blocks launching, and exitEditMode leaves it. Focus on the name field drives the
 * keyboard. Losing focus saves the name to AppPrefs, and a blank entry restores the last saved
 * name.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.wd.launcher.R;
import app.wd.launcher.drawer.HidenAppsActivity;
import app.wd.launcher.drawer.HidenPasswordSettingActivity;
import app.wd.launcher.mvplist.ThemesActivity;
import app.wd.launcher.view.KeyPreEditText;
import app.wd.launcher.view.PagedViewIcon;

import java.util.ArrayList;

public class HiddenAppsFragment extends Fragment implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private GridView gridView;
    private AppGridAdapter adapter;

    /**
     * Shared by every grid cell. The adapter reads it on each bind, so toggling it has an effect
     * only after notifyDataSetChanged.
     */
    private boolean editMode = false;

    /**
     * The last accepted folder name. saveTitle puts it back into the field when the user clears
     * the text.
     */
    public String appTitle;
    private EditText titleEdit;
    private ImageView addEditImage;
    private InputMethodManager inputMethod;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so titleEdit, adapter and addEditImage already exist here.
        super.onActivityCreated(savedInstanceState);

        inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // title init
        appTitle = AppPrefs.getHiddenAppsFolderName(getActivity());
        titleEdit.setText(appTitle);

        ((KeyPreEditText)titleEdit).setOnKeyPreImgListener(new KeyPreEditText.OnKeyPreImeListener() {
            @Override
            public void onBackPressed() {
                // A back press while the keyboard is open saves the name, the same as losing
                // focus.
                saveTitle(true);
            }
        });

        ArrayList<AppInfo> apps = ((HidenAppsActivity)getActivity()).getHiddenApps();
        setApps(apps);

        // 隐藏应用第一次使用时，启动键盘
        if (AppPrefs.consumeHiddenAppFirst(getActivity())) {
            showKeyboard();
        }

        // Every newly created activity starts with delete badges hidden.
        editMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hiden_apps_main, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        gridView = (GridView) v.findViewById(R.id.hiden_apps_grid);
        adapter = new AppGridAdapter(getActivity());
        gridView.setAdapter(adapter);

        titleEdit = (EditText) v.findViewById(R.id.hiden_apps_title);
        titleEdit.setOnFocusChangeListener(this);
        titleEdit.setOnEditorActionListener(this);

        addEditImage = (ImageView) v.findViewById(R.id.hiden_add_edit);
        addEditImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The lock button always opens password settings, whether or not a password is
                // set.
                Intent intent = new Intent(getActivity(), HidenPasswordSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so a password set or cleared in the settings screen shows up
        // on return. The locked icon is used when the stored password is non-empty.
        addEditImage.setImageResource(isPasswordSet() ? R.drawable.locker : R.drawable.unlocker);
    }

    private void showUnhidePrompt() {
        // The count includes the add tile. With no hidden apps the count is 1, and the tip is
        // skipped.
        if (adapter.getCount() < 2) {
            return;
        }
        // The tip dialog appears only when this preference call returns true. Its OK button and a
        // tap outside both close it.
        if (AppPrefs.consumeUnhiddenAppShowed(getActivity())) {
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(R.string.title_tips);
            dialog.setMessage(R.string.unhiden_apps_tip);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private boolean isPasswordSet() {
        return !TextUtils.isEmpty(AppPrefs.getHiddenPassword(getActivity()));
    }

    /**
     * The adapter keeps this list reference itself, and the delete button removes entries from it.
     * After the redraw, the unhide tip is checked again.
     */
    public void setApps(ArrayList<AppInfo> list) {
        adapter.setApps(list);
        adapter.notifyDataSetChanged();
        showUnhidePrompt();
    }

    /**
     * Positions 0 to n-1 hold the apps and position n holds the add tile.
     */
    class AppGridAdapter extends BaseAdapter {

        private ArrayList<AppInfo> apps;

        private LayoutInflater inflater;
        private Context context;

        public AppGridAdapter(Context context) {
           this(context, null);
        }
        public AppGridAdapter(Context context, ArrayList<AppInfo> apps) {
            this.apps = apps;
            // The inflater comes from the fragment's activity, not from the context passed in.
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        public void setApps(ArrayList<AppInfo> apps) {
            this.apps = apps;
        }

        public AppInfo getApp(int i) {
            // Any index past the list returns null. This covers the add-tile position.
            if (apps != null && i < apps.size()) {
                return apps.get(i);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Example: 3 apps give 4 cells, with the add tile at position 3. A null list gives no
            // cells, not even the add tile.
            return apps != null ? apps.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            View v = view;
            if (v == null) {
                v = inflater.inflate(R.layout.add_item, null);
            }
            // Every cell is a ViewFlipper with the app icon as child 0 and the add tile as child
            // 1. A recycled view can therefore serve either kind after setDisplayedChild.
            ViewFlipper vf = (ViewFlipper) v;

            if (position == getCount() - 1) {
                vf.setDisplayedChild(1);
                TextView addText = (TextView) vf.findViewById(R.id.add_item);
                Drawable drawable = getResources().getDrawable(R.drawable.hide_apps_add_selector);
                // The drawable is pushed down within its bounds. Example: a drawable 60 px high
                // gets bounds from 34 to 98.
                drawable.setBounds(0, 34, drawable.getMinimumWidth(), drawable.getMinimumHeight() + 38);
                addText.setCompoundDrawables(null, drawable, null, null);

                addText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The typed text is passed on even if it has not been saved yet. It is
                        // trimmed first.
                        String title = titleEdit.getText().toString().trim();
                        ((HidenAppsActivity)getActivity()).showAddFragment(title);
                        inputMethod.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                    }
                });
            } else {
                final AppInfo app = getApp(position);
                vf.setDisplayedChild(0);
                PagedViewIcon appIcon = (PagedViewIcon) vf.findViewById(R.id.application_icon);

                ImageView delete = (ImageView) vf.findViewById(R.id.delete_flag_img);

                // 删除按钮控制
                delete.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
                // NOTE: 加载不到icon时，把icon加载下
                if (app.iconBitmap == null) {
                    // If the app has no icon, the icon pack's back drawable is used when it is a
                    // BitmapDrawable. The result is stored on the app, so this runs only until a
                    // bitmap is found.
                    app.iconBitmap = loadIcon(context);
                }
                appIcon.bindItem(app, true,null);
                appIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps do nothing in edit mode or when the intent has no component.
                        if (!editMode) {
                            Intent intent = app.intent;
                            if (intent.getComponent() != null) {
                                // The themes screen also gets a "from" extra and the time of this
                                // entry.
                                if (intent.getComponent().getClassName().equals(ThemesActivity.class.getName())) {
                                    intent.putExtra("from", "launcher");
                                    LauncherPrefs.setLastEnterThemeTime(context);
                                }
                                try {
                                    startActivity(intent);
                                    // After a launch this screen closes. If no activity matches,
                                    // the error is only logged and the screen stays open.
                                    getActivity().finish();
                                } catch (ActivityNotFoundException e) {
                                    Logger.logVerbose("HidenAppsMainFragment", "ActivityNotFoundException:" + e.getMessage());
                                }
                            }
                        }
                    }
                });
                appIcon.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // A long press on any icon toggles edit mode for the whole grid. The full
                        // redraw shows or hides every badge.
                        editMode = editMode ? false : true;
                        notifyDataSetChanged();
                        return true;
                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((HidenAppsActivity)getActivity()).toggleHiddenApp(app);
                        apps.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            return v;
        }

        private Bitmap loadIcon(Context context) {
            Bitmap b = null;
            Drawable d = IconPackUtils.getBackDrawable(context, 0);
            if (d != null && d instanceof BitmapDrawable) {
                b = ((BitmapDrawable) d).getBitmap();
            }
            return b;
        }

    }

    /**
     * Returns true only if edit mode was on and at least one app remains, and then turns edit mode
     * off. Otherwise it changes nothing and returns false.
     */
    public boolean exitEditMode() {
        if (editMode && adapter.getCount() > 1) {
            editMode = false;
            adapter.notifyDataSetChanged();
        } else {
            return false;
        }
        return true;
    }

    // title edit text
    @Override
    public void onFocusChange(View view, boolean focus) {
        if(view == titleEdit){
            if(focus){
                showKeyboard();
            }else{
                hideKeyboard();
            }
        }
    }

    public void showKeyboard() {
        titleEdit.requestFocus();
        inputMethod.showSoftInput(titleEdit, 0);
    }

    /**
     * clearFocus fires onFocusChange(false), which calls back into this method. The keyboard is
     * hidden and the name saved before control returns here.
     */
    public void hideKeyboard() {
        titleEdit.clearFocus();
        inputMethod.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        saveTitle(true);
    }

    /**
     * Example: "  Games " is saved as "Games". An entry of only spaces puts the previous name back
     * and stores nothing.
     */
    public void saveTitle(boolean fromFocus) {
        final String text = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            titleEdit.setText(appTitle);
        } else {
            appTitle = text;
            // Focus moves to the field's grandparent, so the field stops being focused after a
            // save.
            View brotherView = (View)(titleEdit.getParent().getParent());
            if(null != brotherView){
                brotherView.requestFocus();
            }
            ConfigStore.trackEvent("act_edit_hiden_apps_name");
            AppPrefs.setHiddenAppsFolderName(getActivity(), text);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key takes the same path as losing focus: the keyboard is hidden and the name is
        // saved.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            return true;
        }
        return false;
    }
}
