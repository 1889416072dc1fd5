/*
 * Contact screen with a header, a language toggle in pro builds, and tappable phone and email
 * entries. A checked toggle means English. Changing it stores the new language and restarts the
 * screen so text reloads in that locale. Tapping the phone places a direct call after a permission
 * check, and tapping the email opens an app chooser for a message to the contact address. Failed
 * actions show a "not supported" toast.
 */
package com.qs.iculibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.draverio.logger.Logger;
import com.draverio.sharepreferences.ManageSharedPreferences;
import com.draverio.util.ToastUtils;

public class ContactActivity extends AnalyticActivity {

    private TextView tvHeader;
    private CheckBox ivSwitchLang;
    private TextView tvPhoneNumber;
    private TextView tvEmail;

    /**
     * Plain launch with no extras or flags; also used to restart this screen after a language
     * change.
     */
    public static void callIntent(final Context context) {
        final Intent intent = new Intent(context, ContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.contact_activity);
            tvHeader = (TextView) findViewById(R.id.tvHeader);
            tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
            tvEmail = (TextView) findViewById(R.id.tvEmail);

            tvHeader.setText(R.string.contact);
            ivSwitchLang = (CheckBox) findViewById(R.id.ivSwitchLangAppp);
            if (ICUUtilities.isVersionPro()) {
                ivSwitchLang.setVisibility(View.VISIBLE);
                // The initial state is set before the listener is attached, so it does not trigger
                // a switch; it is checked only when the stored language equals LOCALE_EN.
                ivSwitchLang.setChecked(Constants.LOCALE_EN.equalsIgnoreCase(ManageSharedPreferences.getString(Constants.LANG_KEY)));
                ivSwitchLang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            String lang = ManageSharedPreferences.getString(Constants.LANG_KEY);
                            // Acts only when the new state differs from the stored language.
                            // Example: stored "vi" and the user checks, so the code switches to
                            // English, stores "en", then restarts. Storing before restarting
                            // matters because the new instance's onCreate reads the stored value.
                            if (isChecked && !Constants.LOCALE_EN.equalsIgnoreCase(lang)) {
                                switchLang(Constants.LOCALE_EN);
                                ManageSharedPreferences.putString(Constants.LANG_KEY, Constants.LOCALE_EN);
                                startActivityWhenChangeLanguage();
                            } else if (!isChecked && !Constants.LOCALE_VI.equalsIgnoreCase(lang)) {
                                switchLang(Constants.LOCALE_VI);
                                ManageSharedPreferences.putString(Constants.LANG_KEY, Constants.LOCALE_VI);
                                startActivityWhenChangeLanguage();
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage());
                        }
                    }
                });
            }
            tvPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // Check permission
                        if (!ICUUtilities.requestPermissionPhoneCall(ContactActivity.this)) {
                            final Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // ACTION_CALL dials the number from the phone_contact_number string
                            // directly rather than opening the dialer.
                            callIntent.setData(Uri.parse("tel:" + getString(R.string.phone_contact_number)));
                            startActivity(callIntent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any failure, such as no app handling the call, shows the not-supported
                        // toast instead of crashing.
                        ToastUtils.showToast(ContactActivity.this, getString(R.string.your_device_does_not_support_this_feature));
                    }
                }
            });
            tvEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL takes an array of recipients; here it holds the single
                        // contact address from resources.
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_contact_address)});
                        intent.setType("plain/text");
                        // A chooser lets the user pick which mail app sends the message.
                        startActivity(Intent.createChooser(intent, getString(R.string.select_email_app)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtils.showToast(ContactActivity.this, getString(R.string.your_device_does_not_support_this_feature));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh instance, then finishes this one, so the screen is rebuilt with the locale
     * stored just before the call.
     */
    private void startActivityWhenChangeLanguage() {
        try {
            callIntent(ContactActivity.this);
            finish();
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
}
