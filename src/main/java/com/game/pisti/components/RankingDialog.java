/*
 * Shows a full-screen scoreboard that the player cannot cancel, after a hand or a game ends. It
 * fills one row per ranking entry with score, name and an oval-cropped avatar, and can host an ad
 * view passed in by the caller. The constructor picks one of two layouts from the game mode and
 * builds the content. It then applies window flags so the dialog takes on the activity's system UI
 * visibility before it can take focus. Each button empties the ad container, dismisses, then calls
 * its listener, and dismiss empties the container again.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.game.pisti.BaseGameActivity;
import com.game.pisti.PistiActivity;
import com.game.pisti.R;
import com.game.pisti.base.BasePistiGame;
import com.game.pisti.model.OrderModel;
import com.game.pisti.utils.OvalTransform;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RankingDialog extends Dialog {

    /**
     * Values for type: FINISH_GAME_TYPE shows the repeat and main-menu buttons, and any other
     * value, FINISH_HAND_TYPE included, shows only the continue button.
     */
    public static final int FINISH_HAND_TYPE = 0;
    public static final int FINISH_GAME_TYPE = 1;

    /**
     * The ad view supplied by the caller. It is placed into adViewContainer and removed again on
     * close, because an Android view can have only one parent at a time.
     */
    private MaxAdView adView;
    private FrameLayout adViewContainer;

    private int type;
    private Context context;
    /**
     * Ranking entries in display order. Index 0 fills the top row, and entries past the layout's
     * row count are never shown.
     */
    private ArrayList<OrderModel> orders;
    private OnNextHandGameListener onNextHandGameListener;
    private OnRepeatGameListener onRepeatGameListener;
    private OnQuitGameListener onQuitGameListener;
    /**
     * Pixel size given to the customDialogMain view, so the dialog content takes the size the
     * caller measured.
     */
    private int width;
    private int height;

    /**
     * The context is cast to Activity while setting up the window and to PistiActivity while
     * attaching the ad. It must therefore be an activity, or the constructor throws
     * ClassCastException.
     */
    public RankingDialog(Context context, int game, int type, ArrayList<OrderModel> orders, OnRepeatGameListener onRepeatGameListener, OnNextHandGameListener onNextHandGameListener, OnQuitGameListener onQuitGameListener, int width, int height, MaxAdView adView) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.type = type;
        this.orders = orders;
        this.onNextHandGameListener = onNextHandGameListener;
        this.onRepeatGameListener = onRepeatGameListener;
        this.onQuitGameListener = onQuitGameListener;
        this.width = width;
        this.height = height;
        this.adView = adView;
        // game 0 uses the two-player layout
        if (game == BasePistiGame.IKILI_MODE) {
            initForTekliPisti();
        } else {
            init();
        }

        if (getWindow() != null) {

            // The window starts unfocusable so that showing it does not take focus while the
            // system UI visibility copied from the activity on the next line is applied. This way
            // the dialog keeps the activity's bar-hiding settings.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (getWindow() != null) {
                        // Once the dialog is shown, the flag is cleared so the buttons can receive
                        // touch and key input. updateViewLayout then re-applies the window's
                        // attributes to its decor view through the window manager.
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

    /**
     * Builds the four-row layout. requestWindowFeature must run before setContentView, as Android
     * requires. With both cancel routes turned off, only the buttons can close the dialog.
     */
    private void init() {
        if (getWindow() != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.ranking_dialog);

        // Sizes the content root to the caller's width and height in pixels.
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        adViewContainer = findViewById(R.id.adViewContainer);

        // Any exception while attaching the ad is swallowed so the scoreboard still builds.
        // Examples are IllegalStateException when adView still has another parent, or
        // ClassCastException when the context is not a PistiActivity; in the latter case the ad
        // view stays attached.
        try {
            if (adView != null) {
                adViewContainer.setVisibility(View.VISIBLE);
                adViewContainer.addView(adView);
                ((PistiActivity) context).setMRECAdLoaded(false);
            } else {
                adViewContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView firstPlayerNameTV = findViewById(R.id.firstPlayerNameTV);
        TextView secondPlayerNameTV = findViewById(R.id.secondPlayerNameTV);
        TextView thirdPlayerNameTV = findViewById(R.id.thirdPlayerNameTV);
        TextView fourthPlayerNameTV = findViewById(R.id.fourthPlayerNameTV);
        TextView firstPlayerScoreTV = findViewById(R.id.firstPlayerScoreTV);
        TextView secondPlayerScoreTV = findViewById(R.id.secondPlayerScoreTV);
        TextView thirdPlayerScoreTV = findViewById(R.id.thirdPlayerScoreTV);
        TextView fourthPlayerScoreTV = findViewById(R.id.fourthPlayerScoreTV);
        ImageView firstPlayerImageIV = findViewById(R.id.firstPlayerImageIV);
        ImageView secondPlayerImageIV = findViewById(R.id.secondPlayerImageIV);
        ImageView thirdPlayerImageIV = findViewById(R.id.thirdPlayerImageIV);
        ImageView fourthPlayerImageIV = findViewById(R.id.fourthPlayerImageIV);
        Button repeatGameBtn = findViewById(R.id.repeatGameBtn);
        Button mainMenuBtn = findViewById(R.id.mainMenuBtn);
        Button continueBtn = findViewById(R.id.continueBtn);
        LinearLayout firstPlayerLL = findViewById(R.id.firstPlayerLL);
        LinearLayout secondPlayerLL = findViewById(R.id.secondPlayerLL);
        LinearLayout thirdPlayerLL = findViewById(R.id.thirdPlayerLL);
        LinearLayout fourthPlayerLL = findViewById(R.id.fourthPlayerLL);

        // Hidden buttons use INVISIBLE rather than GONE, so they keep their place in the layout
        // while only continue is usable.
        if (type == FINISH_GAME_TYPE) {
            mainMenuBtn.setVisibility(View.VISIBLE);
            repeatGameBtn.setVisibility(View.VISIBLE);
            continueBtn.setVisibility(View.GONE);
            tvTitle.setText("Oyun Bitti");
        } else {
            mainMenuBtn.setVisibility(View.INVISIBLE);
            repeatGameBtn.setVisibility(View.INVISIBLE);
            continueBtn.setVisibility(View.VISIBLE);
            tvTitle.setText("El Bitti");
        }

        // Each list position maps to a fixed row: g from 0 to 3 fills rows one to four. Further
        // entries are ignored, and rows without an entry keep what the layout defines. The entry
        // with turn 0 also gets the yellow row background; for example, orders [turn 2, turn 0]
        // highlights the second row.
        for (int g = 0; g < orders.size(); g++) {
            OrderModel order = orders.get(g);
            if (g == 0) {
                firstPlayerScoreTV.setText(order.score + "");
                firstPlayerNameTV.setText(order.name);
                loadAvatarImage(firstPlayerImageIV, order);
                if (order.turn == 0) {
                    firstPlayerLL.setBackgroundResource(R.drawable.game_skorlar_row_bg_yellow);
                }
            } else if (g == 1) {
                secondPlayerScoreTV.setText(order.score + "");
                secondPlayerNameTV.setText(order.name);
                loadAvatarImage(secondPlayerImageIV, order);
                if (order.turn == 0) {
                    secondPlayerLL.setBackgroundResource(R.drawable.game_skorlar_row_bg_yellow);
                }
            } else if (g == 2) {
                thirdPlayerScoreTV.setText(order.score + "");
                thirdPlayerNameTV.setText(order.name);
                loadAvatarImage(thirdPlayerImageIV, order);
                if (order.turn == 0) {
                    thirdPlayerLL.setBackgroundResource(R.drawable.game_skorlar_row_bg_yellow);
                }
            } else if (g == 3) {
                fourthPlayerScoreTV.setText(order.score + "");
                fourthPlayerNameTV.setText(order.name);
                loadAvatarImage(fourthPlayerImageIV, order);
                if (order.turn == 0) {
                    fourthPlayerLL.setBackgroundResource(R.drawable.game_skorlar_row_bg_yellow);
                }
            }
        }

        // Each handler empties the ad container before dismissing and before calling its listener,
        // so the ad view has no parent by the time the listener's code runs. A null listener only
        // closes the dialog.
        repeatGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adViewContainer != null) {
                    adViewContainer.removeAllViews();
                }
                dismiss();
                if (onRepeatGameListener != null) {
                    onRepeatGameListener.onRepeat();
                }
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adViewContainer != null) {
                    adViewContainer.removeAllViews();
                }
                dismiss();
                if (onNextHandGameListener != null) {
                    onNextHandGameListener.onNext();
                }
            }
        });

        mainMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adViewContainer != null) {
                    adViewContainer.removeAllViews();
                }
                dismiss();
                if (onQuitGameListener != null) {
                    onQuitGameListener.quit();
                }
            }
        });

    }

    /**
     * Same flow as init, but uses ranking_dialog_for_two_players, which has only two rows.
     */
    private void initForTekliPisti() {
        if (getWindow() != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.ranking_dialog_for_two_players);

        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // Ad attachment follows the same rules as in init, including swallowing any exception.
        adViewContainer = findViewById(R.id.adViewContainer);

        try {
            if (adView != null) {
                adViewContainer.setVisibility(View.VISIBLE);
                adViewContainer.addView(adView);
                ((PistiActivity) context).setMRECAdLoaded(false);
            } else {
                adViewContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView firstPlayerNameTV = findViewById(R.id.firstPlayerNameTV);
        TextView secondPlayerNameTV = findViewById(R.id.secondPlayerNameTV);
        TextView firstPlayerScoreTV = findViewById(R.id.firstPlayerScoreTV);
        TextView secondPlayerScoreTV = findViewById(R.id.secondPlayerScoreTV);
        ImageView firstPlayerImageIV = findViewById(R.id.firstPlayerImageIV);
        ImageView secondPlayerImageIV = findViewById(R.id.secondPlayerImageIV);
        Button repeatGameBtn = findViewById(R.id.repeatGameBtn);
        Button mainMenuBtn = findViewById(R.id.mainMenuBtn);
        Button continueBtn = findViewById(R.id.continueBtn);
        LinearLayout firstPlayerLL = findViewById(R.id.firstPlayerLL);
        LinearLayout secondPlayerLL = findViewById(R.id.secondPlayerLL);

        if (type == FINISH_GAME_TYPE) {
            mainMenuBtn.setVisibility(View.VISIBLE);
            repeatGameBtn.setVisibility(View.VISIBLE);
            continueBtn.setVisibility(View.GONE);
            tvTitle.setText("Oyun Bitti");
        } else {
            mainMenuBtn.setVisibility(View.INVISIBLE);
            repeatGameBtn.setVisibility(View.INVISIBLE);
            continueBtn.setVisibility(View.VISIBLE);
            tvTitle.setText("El Bitti");
        }

        // Only indices 0 and 1 have rows here, so entries after the second are never shown.
        for (int g = 0; g < orders.size(); g++) {
            OrderModel order = orders.get(g);
            if (g == 0) {
                firstPlayerScoreTV.setText(order.score + "");
                firstPlayerNameTV.setText(order.name);
                loadAvatarImage(firstPlayerImageIV, order);
                if (order.turn == 0) {
                    firstPlayerLL.setBackgroundResource(R.drawable.game_skorlar_row_bg_yellow);
                }
            } else if (g == 1) {
                secondPlayerScoreTV.setText(order.score + "");
                secondPlayerNameTV.setText(order.name);
                loadAvatarImage(secondPlayerImageIV, order);
                if (order.turn == 0) {
                    secondPlayerLL.setBackgroundResource(R.drawable.game_skorlar_row_bg_yellow);
                }
            }
        }

        // Each of these handlers empties the ad container, dismisses, then calls its listener, in
        // the same order as in init.
        repeatGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adViewContainer != null) {
                    adViewContainer.removeAllViews();
                }
                dismiss();
                if (onRepeatGameListener != null) {
                    onRepeatGameListener.onRepeat();
                }
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adViewContainer != null) {
                    adViewContainer.removeAllViews();
                }
                dismiss();
                if (onNextHandGameListener != null) {
                    onNextHandGameListener.onNext();
                }
            }
        });

        mainMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adViewContainer != null) {
                    adViewContainer.removeAllViews();
                }
                dismiss();
                if (onQuitGameListener != null) {
                    onQuitGameListener.quit();
                }
            }
        });

    }

    /**
     * Only the entry with turn 0 can use the stored profile image URL, and only when the stored
     * login state is true and the URL is neither null nor empty. Every other case loads the
     * bundled drawable at avatarIds[avatarIndex]. An avatarIndex outside that array throws, and
     * the exception is caught and printed, leaving the ImageView unchanged.
     */
    private void loadAvatarImage(ImageView imageView, OrderModel orderModel) {
        if (orderModel.turn == 0) {
            String url = ProfileInfoSharedPreferences.getProfileImageUrl(context);
            if (ProfileInfoSharedPreferences.isLogin(context) && url != null && !url.equals("")) {
                try {
                    // Picasso loads asynchronously, so this catch covers only exceptions thrown
                    // while building the request, not a failed download.
                    Picasso.get().load(url).transform(new OvalTransform()).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Picasso.get().load(BaseGameActivity.avatarIds[orderModel.avatarIndex]).transform(new OvalTransform()).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Picasso.get().load(BaseGameActivity.avatarIds[orderModel.avatarIndex]).transform(new OvalTransform()).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the ad view after the window closes, which also covers dismissals that do not come
     * from this class's buttons.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (adViewContainer != null) {
            adViewContainer.removeAllViews();
        }
    }

    /**
     * Called after the dialog is dismissed by the repeat button; the next two interfaces serve the
     * continue and main-menu buttons in the same way.
     */
    public interface OnRepeatGameListener {
        void onRepeat();
    }

    public interface OnNextHandGameListener {
        void onNext();
    }

    public interface OnQuitGameListener {
        void quit();
    }

}
