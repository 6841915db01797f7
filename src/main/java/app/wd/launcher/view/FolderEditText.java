/*
 * Text field for a folder's title that commits the title through its Folder when back is pressed,
 * before the input method sees the key. setFolder must be called first, because the back handler
 * dereferences the folder.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.wd.launcher.screen.Folder;

//文件夹的输入框
public class FolderEditText extends EditText {
    private Folder folder;

    public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Capture the back button press and pass it to the folder.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // There is no check on the key action, so this runs for both the down event and the up
            // event of one press.
            folder.commitTitle(true);
        }
        // The key is still passed on, so the default back handling runs after the commit.
        return super.onKeyPreIme(keyCode, event);
    }
}
