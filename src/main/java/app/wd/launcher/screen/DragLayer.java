package app.wd.launcher.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.wd.launcher.Launcher;

import unnamed.DragController;

/**
 * The Launcher's root view: it holds the workspace, the dock and the bars, and above them the
 * views of a drag.
 */
public class DragLayer extends FrameLayout {
    protected Launcher launcher;
    protected DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
    }
}
