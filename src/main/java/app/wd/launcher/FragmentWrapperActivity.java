/*
 * Hosts one fragment chosen by the launching intent: the "class" extra names the fragment class,
 * "bundle" supplies its arguments, and "title" fills a title bar that is hidden when the title is
 * empty. showFragment runs on creation and on every new intent, replacing whatever fragment sits
 * in lyt_content. setContentView triggers onContentChanged, which binds titleLayout, so it must
 * run before showFragment calls setTitle and onTitleChanged uses that view.
 */
package app.wd.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import app.wd.launcher.widgetdiy.layout.TitleLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;


public class FragmentWrapperActivity extends FragmentActivity {

    protected final String className = getClass().getName();
    protected TitleLayout titleLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);
        showFragment(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        showFragment(intent);
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);
        titleLayout.setTitleText(title);
        titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleLayout = (TitleLayout) findViewById(R.id.lyt_title);
    }

    protected void showFragment(Intent intent) {
        // update title
        setTitle(intent.getStringExtra("title"));
        // The class must declare the static newInstance factory itself; getDeclaredMethod does not
        // see inherited methods.
        final Class<?> clz = (Class<?>) intent.getSerializableExtra("class");
        final Bundle args = intent.getBundleExtra("bundle");

        try {
            Method newInstance_withArgs = null;
            Method newInstance_empty = null;
            try {
                // look up the static newInstance(Bundle) factory
                newInstance_withArgs = clz.getDeclaredMethod("newInstance", Bundle.class);
            } catch (final NoSuchMethodException e) {
            }
            try {
                // look up the static newInstance() factory
                newInstance_empty = clz.getDeclaredMethod("newInstance");
            } catch (final NoSuchMethodException e) {
            }
            Fragment fragment = null;
            // The Bundle factory is used only when the intent carries a bundle; without one the
            // no-argument factory is used, and a class that offers only newInstance(Bundle) then
            // reaches the exception below.
            if (newInstance_withArgs != null && args != null) {
                // The receiver argument is ignored for a static method, so passing the class
                // works.
                fragment = (Fragment) newInstance_withArgs.invoke(clz, args);
            } else if (newInstance_empty != null) {
                fragment = (Fragment) newInstance_empty.invoke(clz);
            } else {
                throw new UnsupportedOperationException(
                        "No newInstance(Bundle) or newInstance() found in"
                                + clz.getName());
            }
            final FragmentTransaction tran = getSupportFragmentManager()
                    .beginTransaction();
            tran.replace(R.id.lyt_content, fragment);
            tran.commit();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
