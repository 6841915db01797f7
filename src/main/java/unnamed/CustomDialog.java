/*
 * Builds a title-less themed dialog from a layout with a title, a message or a custom view, and up
 * to three buttons. Each part is hidden while its text or view is empty. The constructor inflates
 * the layout named by getLayoutId, and the framework then calls onContentChanged, which binds the
 * view fields that every setter uses. The setters store each part's text and listener and switch
 * its visibility. The button bar is hidden while all three button texts are empty. A button click
 * runs that button's stored listener, if any, with the matching DialogInterface constant, then
 * dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.wd.launcher.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    public CustomDialog(Context context) {
        // Applies the ShowDialogStyle theme and removes the title feature before setContentView,
        // because requestWindowFeature must come before content is set.
        super(context, R.style.ShowDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView calls onContentChanged before it returns, so the view fields are bound by
        // the end of the constructor.
        setContentView(getLayoutId());
    }

    /**
     * Called from the constructor before a subclass's own field initializers run, so an override
     * must not depend on subclass state. The layout must contain every id looked up in
     * onContentChanged.
     */
    protected int getLayoutId() {
        return R.layout.dialog_custom;
    }

    /**
     * Bound in onContentChanged from ids that the layout must provide.
     */
    protected ViewGroup contentOverlay;
    protected TextView titleView;
    protected ViewGroup contentLayout;
    protected ViewGroup customLayout;
    protected TextView messageView;
    protected ViewGroup buttonLayout;
    protected Button negativeButton;
    protected Button positiveButton;
    protected Button neutralButton;

    /**
     * Stored by setButton and read by onClick; a null listener means the click only dismisses.
     */
    protected DialogInterface.OnClickListener negativeListener;
    protected DialogInterface.OnClickListener positiveListener;
    protected DialogInterface.OnClickListener neutralListener;

    /**
     * The last values passed to the setters: setCustomView reads message, and setButton's bar
     * check reads the three button texts.
     */
    protected CharSequence title;
    protected CharSequence message;
    protected CharSequence negativeText;
    protected CharSequence positiveText;
    protected CharSequence neutralText;

    @Override
    public void onContentChanged() {
        // Each lookup is cast and used without a null check, so a layout that lacks any of these
        // ids throws here. The link movement method makes links in the message clickable.
        contentOverlay = (ViewGroup) findViewById(R.id.lyt_dialog_custom);
        titleView = (TextView) findViewById(R.id.txt_title);
        contentLayout = (ViewGroup) findViewById(R.id.lyt_content);
        customLayout = (ViewGroup) findViewById(R.id.lyt_custom);
        messageView = (TextView) findViewById(R.id.txt_message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        buttonLayout = (ViewGroup) findViewById(R.id.lyt_buttons);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(this);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(this);
        neutralButton = (Button) findViewById(R.id.btn_neutral);
        neutralButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence text) {
        TextView titleView = (TextView) findViewById(R.id.txt_title);
        // Null or empty text hides the title; any other text shows it.
        if (TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        this.title = text;
        titleView.setText(text);
    }

    public void setHtmlMessage(String htmlMessage) {
        // Emptiness is tested on the raw HTML string, not on the parsed result.
        if (TextUtils.isEmpty(htmlMessage)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }
        // Stores the parsed text, so setCustomView can later tell whether there is a message to
        // show again.
        this.message = Html.fromHtml(htmlMessage);
        messageView.setText(Html.fromHtml(htmlMessage));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }

    public void setMessage(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }
        this.message = text;
        messageView.setText(text);
    }

    public View inflateCustomView(int resId) {
        // Passes customLayout as parent so its layout params apply, but does not attach the view;
        // setCustomView attaches it after clearing old content.
        View view = getLayoutInflater().inflate(resId, customLayout, false);
        setCustomView(view);
        return view;
    }

    public void setCustomView(View view) {
        // Removes any previous custom view first, so the container holds at most one child; null
        // clears it and hides the container.
        customLayout.removeAllViews();
        if (view != null) {
            customLayout.addView(view);
            customLayout.setVisibility(View.VISIBLE);
        } else {
            customLayout.setVisibility(View.GONE);
        }
        // A visible custom view replaces the message. Once the view is cleared, the message comes
        // back only if stored text exists; otherwise its visibility is left as it was.
        if (customLayout.getVisibility() == View.VISIBLE) {
            messageView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, resId, listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, resId, listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public void setButton(int which, int resId, DialogInterface.OnClickListener listener) {
        setButton(which, getContext().getText(resId), listener);
    }

    /**
     * Example: setButton(BUTTON_POSITIVE, "OK", l) shows the positive button labelled OK and
     * stores l for onClick. Empty text hides that button but still stores the listener. An unknown
     * which changes no button and only rechecks the bar below.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (TextUtils.isEmpty(text)) {
                    positiveButton.setVisibility(View.GONE);
                } else {
                    positiveButton.setVisibility(View.VISIBLE);
                }
                this.positiveText = text;
                positiveButton.setText(text);
                this.positiveListener = listener;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (TextUtils.isEmpty(text)) {
                    negativeButton.setVisibility(View.GONE);
                } else {
                    negativeButton.setVisibility(View.VISIBLE);
                }
                this.negativeText = text;
                negativeButton.setText(text);
                this.negativeListener = listener;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                if (TextUtils.isEmpty(text)) {
                    neutralButton.setVisibility(View.GONE);
                } else {
                    neutralButton.setVisibility(View.VISIBLE);
                }
                this.neutralText = text;
                neutralButton.setText(text);
                this.neutralListener = listener;
                break;

            default:
                break;
        }

        // Checks all three stored texts, not only the one just changed, so the bar stays visible
        // while any button has text.
        if (TextUtils.isEmpty(negativeText) &&
                TextUtils.isEmpty(positiveText) &&
                TextUtils.isEmpty(neutralText)) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both ints are resource ids, resolved through the context's resources; the other overload
     * takes a ready drawable and a color value.
     */
    public void setButtonStyle(int which, int drawableId, int color) {
        setButtonStyle(which,
                getContext().getResources().getDrawable(drawableId),
                getContext().getResources().getColor(color));
    }

    /**
     * Unknown which values are ignored. The color and background go straight to the button view
     * and are not kept in fields.
     */
    public void setButtonStyle(int which, Drawable drawable, int color) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButton.setTextColor(color);
                positiveButton.setBackground(drawable);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                negativeButton.setTextColor(color);
                negativeButton.setBackground(drawable);
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                neutralButton.setTextColor(color);
                neutralButton.setBackground(drawable);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; the listener receives this dialog and the
        // DialogInterface constant, not the view.
        switch (v.getId()) {
            case R.id.btn_positive:
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.btn_negative:
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                break;

            case R.id.btn_neutral:
                if (neutralListener != null) {
                    neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
                }
                break;

            default:
                break;
        }
        // Runs after every button click whether or not a listener was set, so a listener cannot
        // keep the dialog open.
        dismiss();
    }
}
