/*
 * Builds an AlertDialog from a Builder whose fields are read once, when build() runs. A button is
 * added only if its text was set. The positive button forwards to a View.OnClickListener, and the
 * neutral button opens the system's app-details screen for this package.
 */
package com.renmevio.healthmanagement.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Dialog shown after a permission was refused: an optional title, the message, a positive button
 * with the caller's listener and a neutral button that opens this app's page in the system
 * settings, where the permission can be turned on.
 */
public class PermissionSettingDialog extends AlertDialog {

    /**
     * Changing the builder after build() does not affect a dialog already built.
     */
    private PermissionSettingDialog(final Builder builder) {
        super(builder.context);
        if (builder.title != null) {
            setTitle(builder.title);
        }
        setMessage(builder.message);
        setCancelable(builder.cancelable);
        if (builder.positiveText != null) {
            // The caller's View listener receives the dialog's positive Button as its view;
            // AlertDialog closes the dialog after a click on either button.
            setButton(BUTTON_POSITIVE, builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A positive text without a listener gives a button that only closes the
                    // dialog.
                    if (builder.positiveListener != null) {
                        builder.positiveListener.onClick(getButton(BUTTON_POSITIVE));
                    }
                }
            });
        }
        if (builder.neutralText != null) {
            setButton(BUTTON_NEUTRAL, builder.neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppSettings(builder.context);
                }
            });
        }
    }

    /**
     * Package-private so other classes in this package can open the settings page without showing
     * the dialog.
     */
    static void openAppSettings(Context context) {
        // The data URI is package:<this app's package name>, which the details screen needs to
        // know which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String neutralText;
        private View.OnClickListener positiveListener;
        /**
         * Cancelable by default, so back closes the dialog without calling any listener.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public PermissionSettingDialog build() {
            return new PermissionSettingDialog(this);
        }
    }
}
