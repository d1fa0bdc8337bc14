package com.example.ytqcwork.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.example.ytqcwork.models.LogModel;

/**
 * Watches the activity's decor view and reports when the soft keyboard opens or closes. The
 * keyboard is taken to be shown when the visible frame shrinks by more than 200 pixels and hidden
 * when it grows back by more than 200 pixels; the height passed on is the size of that change.
 */
public class SoftKeyBoardListener {
    private static final String TAG = "YT**SoftKeyBoardListener";

    private final View rootView;
    // Height of the visible frame at the last layout pass; 0 until the first pass.
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // The frame shrank: the keyboard came up.
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    LogModel.i(TAG, "keyBoardShow:" + (rootViewVisibleHeight - visibleHeight));
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // The frame grew back: the keyboard went away.
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    LogModel.i(TAG, "keyBoardHide:" + (visibleHeight - rootViewVisibleHeight));
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
