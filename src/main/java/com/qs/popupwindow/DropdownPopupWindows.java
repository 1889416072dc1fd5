/*
 * Shows a list of strings in a popup placed just below an anchor view and hands the tapped string
 * to a caller-supplied Consumer. The constructor inflates the layout, finds the ListView and binds
 * an adapter to it. show then sizes and places the window using mRootView and mWindow from
 * PopupWindows. Exceptions in each step are logged and not rethrown, so a failed setup leaves a
 * window with no list data.
 */
package com.qs.popupwindow;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qs.adapter.DropdownAdapter;
import com.qs.iculibrary.R;
import com.qs.listener.DropdownListener;
import com.draverio.logger.Logger;

import java.util.ArrayList;

import java8.util.function.Consumer;

/**
 * Dropdown list PopupWindow
 */

public class DropdownPopupWindows extends PopupWindows {
    private static final String TAG = DropdownPopupWindows.class.getSimpleName();
    private FragmentActivity activity = null;
    /**
     * Public so callers can reach the list directly; it is assigned in the constructor before
     * setData runs.
     */
    public ListView lvListView;
    private ArrayList<String> entities;
    /**
     * May be null, in which case a selection only closes the window.
     */
    private Consumer<String> stringConsumer;

    public static DropdownPopupWindows newInstance(FragmentActivity activity, ArrayList<String> entities, Consumer<String> entityConsumer) {
        return new DropdownPopupWindows(activity, entities, entityConsumer);
    }

    public DropdownPopupWindows(FragmentActivity activity, ArrayList<String> entities, Consumer<String> entityConsumer) {
        super(activity);
        try {
            this.activity = activity;
            this.entities = entities;
            this.stringConsumer = entityConsumer;
            // The layout is inflated with a null parent, so the popup takes its size from show,
            // not from a container.
            mRootView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_dropdown, null);
            // get references of layout components
            lvListView = (ListView) mRootView.findViewById(R.id.lvListView);
            // set content of PopupWindow
            setContentView(mRootView);
            // set data
            setData();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Must run after lvListView is assigned, because it sets the adapter on that view.
     */
    private void setData() {
        try {
            DropdownAdapter<String> dropdownAdapter = new DropdownAdapter<>(activity, entities, new DropdownListener<String>() {
                @Override
                public void onSelected(String content) {
                    try {
                        // dismiss dropdown window
                        DropdownPopupWindows.this.dismiss();

                        // when one item was chosen
                        if (stringConsumer != null) {
                            stringConsumer.accept(content);
                        }
                    } catch (Exception ex) {
                        Logger.e(TAG, ex.getMessage());
                    }
                }

                @Override
                public void setData(TextView tvContent, String content) {
                    try {
                        // Binds each row by writing its string straight into the row's TextView.
                        tvContent.setText(content);

                    } catch (Exception ex) {
                        Logger.e(TAG, ex.getMessage());
                    }
                }
            });
            lvListView.setAdapter(dropdownAdapter);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * The anchor must already be laid out, since its on-screen position and size decide where the
     * window goes.
     */
    public void show(View anchor) {
        try {
            preShow();

            int[] location = new int[2];

            anchor.getLocationOnScreen(location);

            Rect anchorRect =
                    new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                            + anchor.getHeight());

            mRootView.measure(anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

            int xPos = anchorRect.left;

            // place the window just below the anchor
            int yPos = anchorRect.top + anchor.getHeight() + 10;

            // The popup is given the anchor's width, so the list lines up under it.
            mWindow.setWidth(anchor.getWidth());
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // 设置动画
            mWindow.setAnimationStyle(R.style.Animations_PopDownMenu);

            // 显示PopupWindow
            mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
}
