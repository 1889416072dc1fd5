/*
 * Shows a two-item list dialog for choosing an avatar source. It passes the tapped choice to the
 * OnChangeAvatar the caller set before showing the dialog.
 */
package com.qs.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.qs.iculibrary.R;

/**
 * Asks where a new avatar comes from: item 0 the camera, item 1 the gallery.
 */
public class DialogChooseImage extends DialogFragment {

    public interface OnChangeAvatar {
        void onSelectPhoto(boolean isCamera);
    }

    private OnChangeAvatar onChangeAvatar;

    public void setOnChangeAvatar(OnChangeAvatar onChangeAvatar) {
        this.onChangeAvatar = onChangeAvatar;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A list dialog built with setItems closes itself after an item is tapped, so no buttons
        // are needed.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_avatar)
                .setItems(R.array.choose_image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is not kept when the dialog is recreated.
                        if (onChangeAvatar != null) {
                            // which is the index of the tapped item in R.array.choose_image, so
                            // index 0 gives true and index 1 gives false.
                            onChangeAvatar.onSelectPhoto(which == 0);
                        }
                    }
                }).create();
    }
}
