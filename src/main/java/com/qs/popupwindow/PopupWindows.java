package com.qs.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a PopupWindow that closes on a touch outside it. A subclass sets the
 * content, calls preShow, then sizes and shows mWindow.
 */
public class PopupWindows {
    protected PopupWindow mWindow;
    protected View mRootView;

    public PopupWindows(Context context) {
        mWindow = new PopupWindow(context);
    }

    protected void preShow() {
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(mRootView);
    }

    public void setContentView(View root) {
        mRootView = root;
        mWindow.setContentView(root);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
