/*
 * Small UI helpers: short toasts and a loading dialog built in code. The dialog's animated Sprite
 * runs from show until dismissal. Callers use createLoadingDialog and closeDialog as a pair around
 * a request.
 */
package com.renmevio.healthmanagement.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevio.healthmanagement.view.loading.Sprite;
import com.renmevio.healthmanagement.view.loading.SpriteFactory;
import com.renmevio.healthmanagement.view.loading.Style;

public class ViewUtil {

    public static void Toasts(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a modal loading dialog (wave spinner above the message) and returns it; the caller
     * closes it with closeDialog when its request ends.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels: at density 3 the padding is 48 px and the
        // spinner is 120 px.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        // A translucent black panel (alpha 0xCC) with rounded corners. It shows only because the
        // dialog window's own background is made transparent further down.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        // The Sprite serves as the ImageView's drawable. Its animation starts after show and stops
        // on dismiss.
        final Sprite sprite = SpriteFactory.create(Style.WAVE);
        sprite.setColor(Color.WHITE);
        ImageView spinner = new ImageView(context);
        spinner.setImageDrawable(sprite);
        int size = (int) (40 * density);
        layout.addView(spinner, new LinearLayout.LayoutParams(size, size));

        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView; the platform throws if
        // content is added first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // The back key and outside taps cannot close the dialog, so the caller has to close it.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Stopping the sprite here ends its animation whichever way the dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                sprite.stop();
            }
        });
        dialog.show();
        sprite.start();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // A null or already closed dialog is ignored, so repeated calls do no harm.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
