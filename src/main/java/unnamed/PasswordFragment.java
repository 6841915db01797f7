/*
 * Lock screen for hidden apps. The PIN view calls back once a whole entry is typed, and the entry
 * is then checked against the password stored in AppPrefs. On a match the keyboard is hidden and
 * the host HidenAppsActivity switches to its main fragment. On a mismatch a warning shows for 700
 * ms and the entry is cleared.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.wd.launcher.R;
import app.wd.launcher.drawer.HidenAppsActivity;
import app.wd.launcher.view.PasswordView;

public class PasswordFragment extends Fragment {

    private static final String TAG = PasswordFragment.class.getSimpleName();

    private PasswordView passwordView;
    private TextView incorrectText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hiden_password, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        passwordView = (PasswordView) v.findViewById(R.id.password);
        passwordView.setOnTextChangedListener(new PasswordView.OnTextChangedListener() {
            @Override
            public void onTextChanged() {
                // The view calls this once a whole PIN is typed; the check reads the text when it
                // runs, 300 ms later, unless the screen has been left by then.
                passwordView.postDelayed(new Runnable() {
                    public void run() {
                        // A null activity means the fragment has been detached, so the check is
                        // skipped.
                        if (getActivity() != null) {
                            checkPassword();
                        }
                    }
                }, 300);
            }
        });
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Every editor action is consumed, so the keyboard's action key does nothing here.
            public boolean onEditorAction(TextView textView, int id, KeyEvent key) {
                return true;
            }
        });

        incorrectText = (TextView) v.findViewById(R.id.incorrect);
        // Starts hidden and is shown only by a failed check.
        incorrectText.setVisibility(View.INVISIBLE);
    }

    private void checkPassword() {
        String myPwd = passwordView.getText().toString();
        // If no password is stored, this is null. equals then returns false for any entry.
        String sharedPwd =AppPrefs.getHiddenPassword(getActivity());

        if (myPwd.equals(sharedPwd)) {
            InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only if it is currently attached to the PIN view.
            if (input != null && input.isActive(passwordView)) {
                input.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
            }
            ((HidenAppsActivity)getActivity()).showMainFragment();
        } else {
            incorrectText.setVisibility(View.VISIBLE);
            // Example: a wrong PIN shows the warning, and 700 ms later the warning is hidden and
            // the field is emptied for the next try.
            passwordView.postDelayed(new Runnable() {
                public void run() {
                    incorrectText.setVisibility(View.INVISIBLE);
                    passwordView.setText("");
                }
            }, 700);
        }
    }
}
