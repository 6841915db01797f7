package app.wd.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyPreEditText extends EditText{

    private OnKeyPreImeListener listener;

    public KeyPreEditText(Context context) {
        super(context);
    }

    public KeyPreEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyPreEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyPreImgListener(OnKeyPreImeListener listener){
        this.listener = listener;
    }

    /**
     * Back is taken before the input method sees it, so with a listener set it goes to the
     * listener and the keyboard is not closed by this key. This runs for both the down and the up
     * event of one press; both are consumed, and the listener is called once, on the up event.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        boolean result = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener!=null){
            if(event.getAction() == KeyEvent.ACTION_UP){
                listener.onBackPressed();
            }
            result = true;
        }else {
            result =  super.onKeyPreIme(keyCode, event);
        }
        return result;
    }

    public interface OnKeyPreImeListener{
        void onBackPressed();
    }
}
