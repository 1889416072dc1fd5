/*
 * Shows modal alert dialogs with one or two buttons, and provides a helper that centers an alert's
 * message text. Each builder method sets the title and message, adds the icon only for a positive
 * resource id, and marks the dialog non-cancelable so only its buttons close it. It then shows the
 * dialog at once and prints any exception instead of throwing. The overloads differ only in
 * whether the caller supplies the button listeners or gets default ones that just dismiss.
 */
package com.draverio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * DialogUtils: create and show dialog
 *
 */
public class DialogUtils {

    public static void messageBox(Context context, int resIconId, String title, String message, String buttonActionPostitive){
        try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message)
					.setPositiveButton(buttonActionPostitive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).setCancelable(false);
			// Resource id 0 means no icon, so the icon is skipped; only a positive id is passed to
			// the builder.
			if (resIconId > 0) {
				alert.setIcon(resIconId);
			}
			alert.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	/**
	 * Same dialog as the overload above, except that the caller's listener runs on the positive
	 * button instead of a plain dismiss.
	 */
	public static void messageBox(Context context, int resIconId, String title, String message, String buttonActionPostitive, DialogInterface.OnClickListener callbackActionPositive){
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message)
					.setPositiveButton(buttonActionPostitive, callbackActionPositive)
					.setCancelable(false);
			if (resIconId > 0) {
				alert.setIcon(resIconId);
			}
			alert.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Two-button variant in which only the positive action is supplied, and the negative button
	 * just closes the dialog.
	 */
	public static void confirmBox(Context context, int resIconId, String title, String message, String buttonActionPostitive, String buttonActionNegative,
								  DialogInterface.OnClickListener callbackActionPositive){
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(buttonActionPostitive, callbackActionPositive)
					.setNegativeButton(buttonActionNegative, new DialogInterface.OnClickListener() {
						      @Override
						      public void onClick(DialogInterface dialog, int which) {
							      dialog.dismiss();
						      }
					       }).setCancelable(false);
			if (resIconId > 0) {
				alert.setIcon(resIconId);
			}
			alert.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Variant in which the caller supplies the listeners for both buttons.
	 */
	public static void confirmBox(Context context, int resIconId, String title, String message, String buttonActionPostitive, String buttonActionNegative,
								    DialogInterface.OnClickListener callbackActionPositive,
								    DialogInterface.OnClickListener callbackActionNegative){
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(buttonActionPostitive, callbackActionPositive)
					.setNegativeButton(buttonActionNegative, callbackActionNegative).setCancelable(false);
			if (resIconId > 0) {
				alert.setIcon(resIconId);
			}
			alert.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	* Center Alert Dialog
	*/
	public static void centerText(AlertDialog alertDialog) {
		try{
			// Looks up the message view by its platform id; when the dialog has no such view,
			// nothing changes.
			TextView tvTextView = (TextView)alertDialog.findViewById(android.R.id.message);
			if (tvTextView != null) {
				tvTextView.setGravity(Gravity.CENTER);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
