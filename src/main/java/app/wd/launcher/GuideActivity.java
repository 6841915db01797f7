/*
 * Guide screen that binds to the launcher's remote service when created and replays a splash and
 * button animation each time it resumes. The start button and the back key both apply the theme
 * "app.wd.launcher" through that service and then close the screen. If binding has not completed,
 * remoteService is still null and the screen closes without applying a theme. The binding is
 * released in onDestroy.
 */
package app.wd.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import app.wd.launcher.theme.service.ServiceConnector;

import unnamed.LauncherService;

public class GuideActivity extends Activity implements
        View.OnClickListener,
        ServiceConnector.BindCallback {

    private final String tag = getClass().getSimpleName();

    private ServiceConnector serviceConnector;
    private LauncherService remoteService;
    private View splashView;
    private TextView logoText;
    private Button startButton;

    private Animation splashAnim;
    private Animation buttonAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        serviceConnector = ServiceConnector.getIns(LauncherApp.getInstance());
        serviceConnector.bind(this);

        splashAnim = AnimationUtils.loadAnimation(this, R.anim.guide_step0_splash);
        buttonAnim = AnimationUtils.loadAnimation(this, R.anim.guide_step0_button);
    }

    /**
     * Called by setContentView in onCreate, so the views are bound before onResume starts the
     * animations.
     */
    @Override
    public void onContentChanged() {
        splashView = findViewById(R.id.lyt_splash);
        logoText = (TextView) findViewById(R.id.txt_logo);
        startButton = (Button) findViewById(R.id.btn_start);

        startButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSplashAnimation();
    }

    private void startSplashAnimation() {
        splashView.startAnimation(splashAnim);
        startButton.startAnimation(buttonAnim);
    }

    @Override
    protected void onDestroy() {
        serviceConnector.unbind();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        launchApp("app.wd.launcher");
    }

    @Override
    public void onBindSuccess() {
        // Until this callback runs, remoteService stays null.
        remoteService = serviceConnector.getService();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                onBackPressed();
                break;
        }
    }

    /**
     * A RemoteException from the call is logged, and the activity still finishes.
     */
    private void launchApp(String pkgName) {
        if (remoteService != null) {
            try {
                remoteService.applyTheme(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

}
