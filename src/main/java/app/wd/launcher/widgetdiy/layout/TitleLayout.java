/*
 * A title bar with a text title, one left button and two right buttons, whose clicks go to
 * listeners registered per TITLE_BUTTON constant. Child views are looked up in onFinishInflate
 * rather than in the constructor, so the setters and click routing depend on that lookup having
 * run. Without a registered listener, the left button finishes the hosting Activity and the right
 * buttons do nothing. The setters act only on the three button constants.
 */
package app.wd.launcher.widgetdiy.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wd.launcher.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 带有信息栏的Activity布局
 */
public class TitleLayout extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton rightButton1, rightButton2;

    /**
     * Keyed by TITLE_BUTTON constant and holding at most one listener per key; a later
     * registration for the same button replaces the earlier one.
     */
    private Map<Integer, TitleClickListener> clickListeners = new HashMap<>();


    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The title content becomes children of this layout; their references are taken later, in
        // onFinishInflate.
        inflate(context, R.layout.content_title, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.txt_title);
        leftButton = (ImageButton) findViewById(R.id.imb_left);
        leftButton.setOnClickListener(this);
        rightButton2 = (ImageButton) findViewById(R.id.imb_right2);
        rightButton2.setOnClickListener(this);
        rightButton1 = (ImageButton) findViewById(R.id.imb_right1);
        rightButton1.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        switch (view.getId()) {
            case R.id.imb_left:
                // A registered left listener fully replaces the default; its boolean result is not
                // used here. Only without a listener does the click close the screen, and only
                // when the context is an Activity.
                if (clickListeners.containsKey(TITLE_BUTTON_LEFT)) {
                    clickListeners.get(TITLE_BUTTON_LEFT).onTitleClick(leftButton, TITLE_BUTTON_LEFT);
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
                break;
            // Right buttons have no default action, so a click with no registered listener is
            // ignored.
            case R.id.imb_right1:
                if (clickListeners.containsKey(TITLE_BUTTON_RIGHT1)) {
                    clickListeners.get(TITLE_BUTTON_RIGHT1).onTitleClick(rightButton1, TITLE_BUTTON_RIGHT1);
                }
                break;
            case R.id.imb_right2:
                if (clickListeners.containsKey(TITLE_BUTTON_RIGHT2)) {
                    clickListeners.get(TITLE_BUTTON_RIGHT2).onTitleClick(rightButton2, TITLE_BUTTON_RIGHT2);
                }
                break;
        }
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * A buttonId other than the three constants matches no case and changes nothing; the other
     * setButtonImage overloads and setButtonVisibility behave the same way.
     */
    public void setButtonImage(int buttonId, int resId) {
        switch (buttonId) {
            case TITLE_BUTTON_LEFT:
                leftButton.setImageResource(resId);
                break;
            case TITLE_BUTTON_RIGHT1:
                rightButton1.setImageResource(resId);
                break;
            case TITLE_BUTTON_RIGHT2:
                rightButton2.setImageResource(resId);
                break;
        }
    }

    public void setButtonImage(int buttonId, Bitmap bitmap) {
        switch (buttonId) {
            case TITLE_BUTTON_LEFT:
                leftButton.setImageBitmap(bitmap);
                break;
            case TITLE_BUTTON_RIGHT1:
                rightButton1.setImageBitmap(bitmap);
                break;
            case TITLE_BUTTON_RIGHT2:
                rightButton2.setImageBitmap(bitmap);
                break;
        }
    }

    public void setButtonImage(int buttonId, Drawable drawable) {
        switch (buttonId) {
            case TITLE_BUTTON_LEFT:
                leftButton.setImageDrawable(drawable);
                break;
            case TITLE_BUTTON_RIGHT1:
                rightButton1.setImageDrawable(drawable);
                break;
            case TITLE_BUTTON_RIGHT2:
                rightButton2.setImageDrawable(drawable);
                break;
        }
    }

    /**
     * The value goes straight to View.setVisibility, so it should be VISIBLE, INVISIBLE or GONE.
     */
    public void setButtonVisibility(int buttonId, int visibility) {
        switch (buttonId) {
            case TITLE_BUTTON_LEFT:
                leftButton.setVisibility(visibility);
                break;
            case TITLE_BUTTON_RIGHT1:
                rightButton1.setVisibility(visibility);
                break;
            case TITLE_BUTTON_RIGHT2:
                rightButton2.setVisibility(visibility);
                break;
        }
    }

    /**
     * Passing null removes the button's listener, which for the left button brings back the
     * finish-Activity default. buttonId is not checked, and a listener stored under any other key
     * is never called by onClick.
     */
    public void setOnTitleClickListener(int buttonId, TitleClickListener listener) {
        if (listener != null) {
            clickListeners.put(buttonId, listener);
        } else {
            clickListeners.remove(buttonId);
        }
    }

    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }


    /**
     * Distinct ids starting at 1, used both as map keys and as switch cases, so each value selects
     * exactly one button.
     */
    public static final int TITLE_BUTTON_LEFT = 1;
    public static final int TITLE_BUTTON_RIGHT1 = 2;
    public static final int TITLE_BUTTON_RIGHT2 = 3;

    public interface TitleClickListener {
        /**
         * Receives the clicked ImageButton together with its TITLE_BUTTON constant.
         */
        boolean onTitleClick(View view, int buttonId);
    }
}
