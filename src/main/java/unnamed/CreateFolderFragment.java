/*
 * Screen for creating a folder: the base selection screen plus an editable name field in its title
 * area. Focus drives the soft keyboard, which is shown when the field gains focus and hidden when
 * it loses it, after the Done key, or after a back press. Hiding also moves focus to the field's
 * parent so the cursor leaves the name. The base class calls the init and load hooks. The entered
 * name is read back through getTitle().
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.wd.launcher.R;
import app.wd.launcher.view.KeyPreEditText;

import java.util.ArrayList;

public class CreateFolderFragment extends BaseSelectFragment implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private EditText titleEdit;

    private InputMethodManager inputMethod;

    @Override
    protected void initArguments() {
        super.initArguments();
        selectMode = 2;
    }

    @Override
    protected void initTitleView() {
        // The folder-name title layout is attached straight into titleContainer.
        activity.getLayoutInflater().inflate(R.layout.selected_list_add_folder_title,titleContainer,true);
    }

    @Override
    protected void initViews(View v) {
        // The base views must exist before the name field is looked up in the same view tree.
        super.initViews(v);
        inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        titleEdit = (EditText) v.findViewById(R.id.title_name);
        titleEdit.setOnFocusChangeListener(this);
        titleEdit.setOnEditorActionListener(this);
        ((KeyPreEditText)titleEdit).setOnKeyPreImgListener(new KeyPreEditText.OnKeyPreImeListener() {
           @Override
           public void onBackPressed() {
               defocusTitle(true);
           }
        });
    }

    /**
     * Gives focus to the field's parent so the field itself loses it.
     */
    public void defocusTitle(boolean fromImageView) {
        View brotherView = (View)(titleEdit.getParent());
        if(null != brotherView){
            brotherView.requestFocus();
        }
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void onItemsChanged(ArrayList<ItemInfo> arrayList) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key hides the keyboard and consumes the action. Other actions fall through to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 处理事件
            hideKeyboard();

            return true;
        }
        return false;
    }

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
     * clearFocus() also fires onFocusChange(false), which calls back into this method. Focus is
     * then already cleared, so the repeated steps only hide the keyboard again.
     */
    public void hideKeyboard() {
        titleEdit.clearFocus();
        inputMethod.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        defocusTitle(true);
    }

    /**
     * Returns the live editable text, not a copy. It returns an empty string if initViews has not
     * run yet.
     */
    public CharSequence getTitle() {
        if (null != titleEdit) {
           return  titleEdit.getText();
        }
        return "";
    }

    @Override
    protected void loadItems() {
        // A clone of the shared visible-item list is taken, so changes made here do not touch the
        // source. The selection always starts empty.
        allItems = (ArrayList<ItemInfo>) InfoListHelper.getVisibleItems().clone();
        selectedItems = new ArrayList<ItemInfo>();
    }

}
