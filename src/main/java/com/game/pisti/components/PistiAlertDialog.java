/*
 * Builds the whole view in the constructor, so a caller only constructs the dialog and calls show.
 * The window is made transparent and stretched over the screen, while the visible box gets the
 * caller's width and height in pixels. Titles, message and button texts are set directly from the
 * arguments.
 */
package com.game.pisti.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.pisti.R;

/**
 * Full-screen question or message with a positive and an optional negative button. Either button
 * closes the dialog and then calls its listener, if there is one. A null negative text hides the
 * negative button.
 */
public class PistiAlertDialog extends Dialog {

    public interface OnPositiveButtonListener {
        void click();
    }

    public interface OnNegativeButtonListener {
        void click();
    }

    public PistiAlertDialog(Context context, String title, String message,
                            final OnPositiveButtonListener onPositiveButtonListener, String positiveText,
                            final OnNegativeButtonListener onNegativeButtonListener, String negativeText,
                            int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Requested before setContentView, since Dialog needs window features set before its
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Stretching the window lets the transparent area cover the screen around the box.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Touches outside the box do not close it, but the back key still cancels it, and then
        // neither listener runs.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.pisti_alert_dialog);

        // The width and height are pixels and replace the layout's own size for the box.
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);

        Button btnPositive = findViewById(R.id.btnPositive);
        btnPositive.setText(positiveText);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so a listener that opens another dialog or
                // screen does so with this one already gone.
                dismiss();
                if (onPositiveButtonListener != null) {
                    onPositiveButtonListener.click();
                }
            }
        });

        Button btnNegative = findViewById(R.id.btnNegative);
        // A non-null negative text with a null listener still shows a button that only closes the
        // dialog.
        if (negativeText == null) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onNegativeButtonListener != null) {
                        onNegativeButtonListener.click();
                    }
                }
            });
        }
    }
}
