/*
 * Shows a full-screen dialog with a transparent background that lets the player pick one of three
 * game modes, and reports the pick as an integer code to a listener the caller supplies. The
 * constructor stores the listener and the panel size, then init() inflates the layout, sizes its
 * main panel and wires each button. Afterwards the window is kept unfocusable until it is shown,
 * while carrying the host activity's system UI flags. The context must be an Activity, and a
 * BaseGameActivity by the time a play button is clicked.
 */
package com.game.pisti.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.pisti.BaseGameActivity;
import com.game.pisti.R;

public class SelectGameDialog extends Dialog {

    /**
     * Codes passed to OnGameSelectDialogButtonClickListener.onClicked; each one matches a single
     * play button wired in init().
     */
    public static final int PISTI_BUTTON_ID = 0;
    public static final int DORTLU_PISTI_BUTTON_ID = 1;
    public static final int ESLI_PISTI_BUTTON_ID = 2;

    private Context context;
    private OnGameSelectDialogButtonClickListener onGameSelectDialogButtonClickListener;
    /**
     * Pixel size applied to the customDialogMain panel in init(); the window itself fills the
     * screen.
     */
    private int width;
    private int height;

    public SelectGameDialog(Context context, OnGameSelectDialogButtonClickListener onGameSelectDialogButtonClickListener, int dialogWidth, int dialogHeight) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.onGameSelectDialogButtonClickListener=onGameSelectDialogButtonClickListener;
        this.width=dialogWidth;
        this.height=dialogHeight;
        // init() reads width and height, so both must be assigned before this call.
        init();
        if (getWindow() != null) {
            // The window starts unfocusable and copies the activity's system UI visibility flags,
            // so the dialog is added without taking focus and keeps the activity's bar state; the
            // cast throws if context is not an Activity.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(((Activity)context).getWindow().
                    getDecorView().getSystemUiVisibility());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (getWindow() != null) {
                        // Once shown, focus is allowed again so the buttons and back key respond,
                        // and updateViewLayout pushes the changed attributes to the decor view
                        // that is already attached.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        WindowManager mgr = (WindowManager) ((Activity)context).getSystemService(Context.WINDOW_SERVICE);
                        if (mgr != null) {
                            mgr.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
                        }
                    }
                }
            });
        }
    }

    private void init() {
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
        // The back key cancels the dialog, but taps outside the panel do not.
        setCancelable(true);
        setContentView(R.layout.game_select_dialog);

        View customDialogMain = findViewById(R.id.customDialogMain);
        // The panel gets exact pixel dimensions through FrameLayout params inside the full-screen
        // transparent window.
        FrameLayout.LayoutParams reductionLayoutParams = new FrameLayout.LayoutParams(width, height);
        customDialogMain.setLayoutParams(reductionLayoutParams);

        Button playPistiBtn=(Button)findViewById(R.id.playPistiBtn);
        Button playEsliPistiBtn=(Button)findViewById(R.id.playEsliPistiBtn);
        Button playDortluPistiBtn=(Button)findViewById(R.id.playDortluPistiBtn);
        ImageView closeImg=(ImageView)findViewById(R.id.closeImg);

        playPistiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is skipped while the activity is finishing, but the listener is still
                // called either way, after any dismiss, here with PISTI_BUTTON_ID (0).
                if (!((BaseGameActivity)context).isFinishing()) {
                    dismiss();
                }
                if (onGameSelectDialogButtonClickListener !=null)
                    onGameSelectDialogButtonClickListener.onClicked(PISTI_BUTTON_ID);
            }
        });

        playEsliPistiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseGameActivity)context).isFinishing()) {
                    dismiss();
                }
                if (onGameSelectDialogButtonClickListener !=null)
                    onGameSelectDialogButtonClickListener.onClicked(ESLI_PISTI_BUTTON_ID);
            }
        });

        playDortluPistiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseGameActivity)context).isFinishing()) {
                    dismiss();
                }
                if (onGameSelectDialogButtonClickListener !=null)
                    onGameSelectDialogButtonClickListener.onClicked(DORTLU_PISTI_BUTTON_ID);
            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses, and the listener is not called, so the caller receives
                // no selection.
                dismiss();
            }
        });

    }

    /**
     * Receives one of the three *_BUTTON_ID codes from a play button, called after the dialog has
     * been dismissed unless the activity was finishing.
     */
    public interface OnGameSelectDialogButtonClickListener{
        void onClicked(int buttonId);
    }
}
