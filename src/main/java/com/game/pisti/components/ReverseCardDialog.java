/*
 * Shows the faces of three cards in a full-screen dialog that the player cannot cancel; its only
 * exit is a continue button, which notifies a listener. The constructor builds the content in init
 * and then sets up the window. The window stays unfocusable while the activity's system UI
 * visibility is copied onto it, and becomes focusable again once shown.
 */
package com.game.pisti.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.pisti.R;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.model.IskambilModel;
import com.game.pisti.utils.PreferencesUtils;

import java.util.ArrayList;

public class ReverseCardDialog extends Dialog {

    private Context context;
    private OnReverseCardDialogClickedListener onReverseCardDialogClickedListener;
    private int width;
    private int height;
    /**
     * Cards to display. init reads only indices 0 to 2, so the list needs at least three entries
     * or it throws IndexOutOfBoundsException.
     */
    private ArrayList<IskambilModel> iskambilModels;

    /**
     * The context must be an Activity, since it is cast to read the activity's system UI
     * visibility and to get the window manager.
     */
    public ReverseCardDialog(Context context, ArrayList<IskambilModel> iskambilModels, OnReverseCardDialogClickedListener onReverseCardDialogClickedListener, int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.onReverseCardDialogClickedListener = onReverseCardDialogClickedListener;
        this.iskambilModels = iskambilModels;
        this.width = width;
        this.height = height;

        init();

        if (getWindow() != null) {

            // The window is added unfocusable so the copied system UI visibility applies before
            // the dialog can take focus. The show listener then clears the flag and re-applies the
            // window attributes.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (getWindow() != null) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        WindowManager wm = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null) {
                            wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
                        }
                    }
                }
            });
        }
    }

    private void init() {
        // Runs before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.reverse_card_dialog);

        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        ImageView firstCardImg = findViewById(R.id.firstCardImg);
        ImageView secondCardImg = findViewById(R.id.secondCardImg);
        ImageView thirdCardImg = findViewById(R.id.thirdCardImg);

        int firstCardDrawableId;
        int secondCardDrawableId;
        int thirdCardDrawableId;

        // A preferred card tile value of 1 selects cardDrawables2, and any other value uses
        // cardDrawables. Both arrays are indexed as (number - 2) * 4 + type, four slots per number
        // starting at number 2. For example, number 2 with type 0 gives 0, and number 10 with type
        // 3 gives 32 + 3 = 35. Distinct cards map to distinct slots only while type stays in 0 to
        // 3.
        if (PreferencesUtils.getPreferredCardTiles(context) == 1) {
            firstCardDrawableId = BasePistiGame.cardDrawables2[(iskambilModels.get(0).number - 2) * 4 + iskambilModels.get(0).type];
            secondCardDrawableId = BasePistiGame.cardDrawables2[(iskambilModels.get(1).number - 2) * 4 + iskambilModels.get(1).type];
            thirdCardDrawableId = BasePistiGame.cardDrawables2[(iskambilModels.get(2).number - 2) * 4 + iskambilModels.get(2).type];
        } else {
            firstCardDrawableId = BasePistiGame.cardDrawables[(iskambilModels.get(0).number - 2) * 4 + iskambilModels.get(0).type];
            secondCardDrawableId = BasePistiGame.cardDrawables[(iskambilModels.get(1).number - 2) * 4 + iskambilModels.get(1).type];
            thirdCardDrawableId = BasePistiGame.cardDrawables[(iskambilModels.get(2).number - 2) * 4 + iskambilModels.get(2).type];
        }

        firstCardImg.setImageResource(firstCardDrawableId);
        secondCardImg.setImageResource(secondCardDrawableId);
        thirdCardImg.setImageResource(thirdCardDrawableId);

        Button continueBtn = findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so its code sees the dialog still showing.
                if (onReverseCardDialogClickedListener != null) {
                    onReverseCardDialogClickedListener.clicked();
                }
                dismiss();
            }
        });
    }

    public interface OnReverseCardDialogClickedListener {
        void clicked();
    }
}
