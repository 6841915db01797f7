/*
 * Walks the user through creating or changing the hidden-apps password, one entry at a time. step
 * starts at CHANGE_PASSWORD_CURRENT when a password is stored and at CREATE_PASSWORD_ENTER
 * otherwise. Each text change in the PasswordView schedules submitInput 200 ms later, and
 * submitInput acts on the entry according to step. A correct current password leads to entering
 * and then confirming a new one. A matching confirmation is stored through AppPrefs and closes the
 * screen. A wrong entry shows a hint for 800 ms and then clears the field. onClickBack moves back
 * one step. Once the current password is verified, the unhide icon offers to turn the password
 * off.
 */
package app.wd.launcher.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.wd.launcher.R;
import app.wd.launcher.view.PasswordView;

import unnamed.AppPrefs;
import unnamed.CustomDialog;

public class HidenPasswordSettingActivity extends Activity {
	/**
	 * The states of the two flows: create is enter then confirm, change is current then new then
	 * confirm.
	 */
	enum PasswordStep {
		CREATE_PASSWORD_ENTER, 
		CREATE_PASSWORD_CONFIRM, 
		CHANGE_PASSWORD_CURRENT, 
		CHANGE_PASSWORD_NEW, 
		CHANGE_PASSWORD_NEW_CONFIRM
	};
	
	/**
	 * Entries kept across steps; newPassword carries the first entry to the confirm step, where it
	 * must equal confirmInput.
	 */
	private String currentInput, newPassword, confirmInput;
	
	private PasswordView passwordInput;
	private TextView titleText, descText, correctHint;
	private ImageView unhideIcon;
	
	/**
	 * Chosen by updateUi on creation; decides what both submitInput and onClickBack do.
	 */
	private PasswordStep step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiden_password);
		
		bindViews();
		
		updateUi();
	}
	
	private void updateUi() {
		if (hasPassword()) {
			titleText.setText(R.string.change_password);
			descText.setText(R.string.current_password);
			step = PasswordStep.CHANGE_PASSWORD_CURRENT;
			// The turn-off icon stays hidden until the current password has been entered
			// correctly.
			unhideIcon.setVisibility(View.GONE);
		} else {
			titleText.setText(R.string.create_password);
			descText.setText(R.string.enter_password);
			step = PasswordStep.CREATE_PASSWORD_ENTER;
		}
		
		// INVISIBLE keeps the hint's space in the layout, so nothing shifts when it appears.
		correctHint.setVisibility(View.INVISIBLE);
	}

	private void bindViews() {
		passwordInput = (PasswordView) findViewById(R.id.password);
		passwordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes every editor action, so the keyboard's action
						// key submits nothing; entries are submitted only through text changes.
						return true;
					}

				});
		passwordInput
				.setOnTextChangedListener(new PasswordView.OnTextChangedListener() {
					@Override
					public void onTextChanged() {
						// The field is read when the delayed task runs, 200 ms after the change,
						// not at the moment of the change.
						passwordInput.postDelayed(new Runnable() {

							@Override
							public void run() {
								submitInput();
							}
						}, 200);
					}
				});

		titleText = (TextView) findViewById(R.id.password_title);
		descText = (TextView) findViewById(R.id.password_des);
		correctHint = (TextView) findViewById(R.id.correct);
		unhideIcon = (ImageView) findViewById(R.id.img_unhiden);
		unhideIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTurnOffDialog();
			}
		});
	}

	private void showTurnOffDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.title_tips);
		dialog.setMessage(R.string.turn_password_off);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, R.string.btn_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialog.dismiss();
					}
				});
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, R.string.btn_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// An empty string counts as no password for hasPassword, which here and in
						// HidenAppsActivity is how the password is turned off.
						AppPrefs.setHiddenPassword(HidenPasswordSettingActivity.this,
								"");
						dialog.dismiss();
						finish();
					}
				});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Returns true only when a password has been stored and the activity is finishing.
	 */
	private boolean submitInput(){
		switch (step) {
		case CHANGE_PASSWORD_CURRENT:
			currentInput = passwordInput.getText().toString();
			// The entry must equal the stored password exactly, with case counted.
			if(currentInput.equals(AppPrefs.getHiddenPassword(HidenPasswordSettingActivity.this))){
				step = PasswordStep.CHANGE_PASSWORD_NEW;
				descText.setText(R.string.new_password);
				passwordInput.setText("");
				unhideIcon.setVisibility(View.VISIBLE);
			} else {
				correctHint.setVisibility(View.VISIBLE);
				// After 800 ms the hint is hidden and the field cleared; step is unchanged, so the
				// user tries again at the same stage.
				passwordInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						correctHint.setVisibility(View.GONE);
						passwordInput.setText("");
					}
				}, 800);
				return false;
			}
			return false;

		case CHANGE_PASSWORD_NEW:
			newPassword = passwordInput.getText().toString();
			passwordInput.setText("");
			descText.setText(R.string.confirm_new_password);
			step = PasswordStep.CHANGE_PASSWORD_NEW_CONFIRM;
			return false;
			
		case CHANGE_PASSWORD_NEW_CONFIRM:
			confirmInput = passwordInput.getText().toString();
			// A mismatch stays at the confirm step; the new password is kept and only the field is
			// cleared.
			if(confirmInput.equals(newPassword)){
				AppPrefs.setHiddenPassword(
						HidenPasswordSettingActivity.this, newPassword);
				Toast.makeText(
						HidenPasswordSettingActivity.this,
						getString(R.string.set_successfully),
						Toast.LENGTH_SHORT).show();
				finish();
				return true;
			} else {
				correctHint.setVisibility(View.VISIBLE);
				passwordInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						correctHint.setVisibility(View.GONE);
						passwordInput.setText("");
					}
				}, 800);
			}
			return false;
			
		case CREATE_PASSWORD_ENTER:
			newPassword = passwordInput.getText().toString();
			passwordInput.setText("");
			descText.setText(R.string.confirm_password);
			step = PasswordStep.CREATE_PASSWORD_CONFIRM;
			return false;
			
		case CREATE_PASSWORD_CONFIRM:
			confirmInput = passwordInput.getText().toString();
			if(confirmInput.equals(newPassword)){
				AppPrefs.setHiddenPassword(HidenPasswordSettingActivity.this, newPassword);
				Toast.makeText(HidenPasswordSettingActivity.this, getString(R.string.set_successfully), Toast.LENGTH_SHORT).show();
				finish();
				return true;
			} else {
				correctHint.setVisibility(View.VISIBLE);
				passwordInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						correctHint.setVisibility(View.GONE);
						passwordInput.setText("");
					}
				}, 800);
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Steps back one stage and clears the entries for the stages left; from the first stage of
	 * either flow it leaves the activity.
	 */
	public void onClickBack(View view){
		switch (step) {
		case CHANGE_PASSWORD_CURRENT:
		case CREATE_PASSWORD_ENTER:
			onBackPressed();
			break;
		case CHANGE_PASSWORD_NEW:
			passwordInput.setText("");
			newPassword = "";
			currentInput = "";
			descText.setText(R.string.current_password);
			step = PasswordStep.CHANGE_PASSWORD_CURRENT;
			
			// Back at the current-password step, so turning the password off again needs
			// verification.
			unhideIcon.setVisibility(View.GONE);
			
			break;
			
		case CHANGE_PASSWORD_NEW_CONFIRM:
			passwordInput.setText("");
			newPassword = "";
			confirmInput = "";
			currentInput = "";
			descText.setText(R.string.new_password);
			step = PasswordStep.CHANGE_PASSWORD_NEW;
			break;
			
		case CREATE_PASSWORD_CONFIRM:
			passwordInput.setText("");
			newPassword = "";
			confirmInput = "";
			descText.setText(R.string.enter_password);
			step = PasswordStep.CREATE_PASSWORD_ENTER;
			break;
		}
	}

	/**
	 * Null or empty both count as no password.
	 */
	private boolean hasPassword() {
		return !TextUtils.isEmpty(AppPrefs
				.getHiddenPassword(HidenPasswordSettingActivity.this));
	}
}
