/*
 * Builds a full-screen dialog that shows one User's win, loss, score and rank counts, a display
 * name, a rounded avatar loaded through Picasso, and a level with a progress bar derived from the
 * score through ScoreConstants.levelPoints. The constructor stores its arguments and fills every
 * view through init() before it changes any window settings. The window starts not focusable and
 * takes the activity's system UI visibility. The show listener then clears that flag on the live
 * window. The context must be an Activity, since it is cast to one.
 */
package com.game.pisti.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.pisti.BaseGameActivity;
import com.game.pisti.PistiApplication;
import com.game.pisti.R;
import com.game.pisti.ScoreConstants;
import com.game.pisti.model.User;
import com.game.pisti.utils.RoundedTransform;
import com.squareup.picasso.Picasso;

public class UserProfileDialog extends Dialog {

    private Context context;
    private User user;
    private int width;
    private int height;

    public UserProfileDialog(Context context, User hisUser, int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.user = hisUser;
        this.width = width;
        this.height = height;
        init();
        if(getWindow() != null) {
            // The window is created not focusable; onShow clears the flag, so the dialog can take
            // input only once it is displayed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // This cast, and the one in onShow, throws ClassCastException for any Context that is
            // not an Activity.
            getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (getWindow() != null) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        // updateViewLayout pushes the window's current attributes, now without the
                        // not-focusable flag, to the decor view that is already attached.
                        WindowManager wm = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null)
                            wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
                    }
                }
            });
        }
    }

    private void init() {
        // requestWindowFeature must come before setContentView, which Android enforces with an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.user_profile_dialog);

        // width and height are assigned in the constructor before init() runs, so the root
        // container gets the caller's size here.
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        TextView scoreTV = (TextView) findViewById(R.id.scoreTV);
        TextView winTV = (TextView) findViewById(R.id.winTV);
        TextView loseTV = (TextView) findViewById(R.id.loseTV);

        TextView levelTV = (TextView) findViewById(R.id.levelTV);
        ImageView percentMiddleImg = (ImageView) findViewById(R.id.percentMiddleImg);
        LinearLayout percentRootLL = (LinearLayout) findViewById(R.id.percentRootLL);
        ImageView percentLeftImg = (ImageView) findViewById(R.id.percentLeftImg);
        ImageView percentRightImg = (ImageView) findViewById(R.id.percentRightImg);
        TextView percentTV = (TextView) findViewById(R.id.percentTV);
        TextView profileNameTV = (TextView) findViewById(R.id.profileNameTV);
        ImageView profileImg = (ImageView) findViewById(R.id.profileImg);
        TextView rankingTV = (TextView) findViewById(R.id.rankingTV);

        // Appending "" turns the long into its decimal text, whereas setText(int) would treat a
        // number as a resource id.
        winTV.setText(user.win + "");
        loseTV.setText(user.lose + "");
        scoreTV.setText(user.score + "");
        rankingTV.setText(user.rank + "");

        // Null or empty names, and the two literal names "Siz" and "Seviye", are not shown.
        // Instead the view gets "user" plus the first six characters of a userId longer than six,
        // so "abcdefgh" gives "userabcdef". Otherwise the layout's text stays.
        if (user.name != null && !user.name.equals("") && !user.name.equals("Siz") && !user.name.equals("Seviye")) {
            // The trimmed name is written back into the passed User object.
            user.name = user.name.trim();
            profileNameTV.setText(user.name);
        } else {
            if (user.userId != null && user.userId.length() > 6)
                profileNameTV.setText("user" + user.userId.substring(0, 6));
        }

        try {
            // An avatarIndex at or past the end of avatarIds falls back to the first avatar.
            // Exceptions from the lookup or the load are only printed, and the image keeps its
            // layout content.
            if (user.avatarIndex < BaseGameActivity.avatarIds.length)
                Picasso.get().load(BaseGameActivity.avatarIds[user.avatarIndex]).transform(new RoundedTransform()).into(profileImg);
            else
                Picasso.get().load(BaseGameActivity.avatarIds[0]).transform(new RoundedTransform()).into(profileImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Negative scores show level 1 at 0% and scores above 1000069 show level 12 at 100%;
        // neither computes progress within a range.
        long remainingScore = 1, requiredScore = 1;
        // level stays 0 and the ratio stays 0 if no range in levelPoints contains the score.
        int level = 0;
        if (user.score < 0) {
            level = 1;
            remainingScore = 0;
        } else if (user.score > 1000069L) {
            level = 12;
        } else {
            remainingScore = 0;
            // find the level range containing the score
            for (int i = 0; i < ScoreConstants.levelPoints.length; i++) {
                if (ScoreConstants.levelPoints[i][0] <= user.score && ScoreConstants.levelPoints[i][1] >= user.score) {
                    level = i + 1;
                    // For a range [100, 300] and score 150, remaining is 50 and required is 200,
                    // giving a ratio of 0.25 and 25%.
                    remainingScore = user.score - ScoreConstants.levelPoints[i][0];
                    requiredScore = ScoreConstants.levelPoints[i][1] - ScoreConstants.levelPoints[i][0];
                    break;
                }
            }
        }
        levelTV.setText(BaseGameActivity.setLevel(context, level));
        // If a range's two bounds are equal, this is 0/0, which is NaN, and the int cast below
        // turns NaN into 0.
        final float ratio = remainingScore / (requiredScore * 1.0f);
        final int percent = (int) (100 * ratio);
        percentTV.setText(percent + "%");
        // Widths are read 50 ms later rather than here, because views not yet laid out report a
        // width of 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int middleWidth;
                if (percent > 0) {
                    percentRightImg.setVisibility(View.VISIBLE);
                    percentLeftImg.setVisibility(View.VISIBLE);
                    // The middle piece fills the progress fraction minus both end caps and 2 dp.
                    // Example: bar 400 px, ratio 0.5, caps 20 px each, density 2 gives 200 - 40 - 4
                    // = 156 px.
                    middleWidth = Math.max(0, (int) ((ratio * percentRootLL.getWidth()) - percentRightImg.getWidth() - percentLeftImg.getWidth() - (2 * PistiApplication.getMetrics(context).density)));
                } else {
                    // At 0% both end caps are hidden but keep their space, and the middle piece
                    // collapses to zero width.
                    percentRightImg.setVisibility(View.INVISIBLE);
                    percentLeftImg.setVisibility(View.INVISIBLE);
                    middleWidth = 0;
                }
                // The middle piece always takes the bar's current height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(middleWidth, percentRootLL.getHeight());
                percentMiddleImg.setLayoutParams(params);
            }
        }, 50);

        // The close image dismisses the dialog, and back also cancels it, since it is cancelable.
        // Touches outside do not close it.
        findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserProfileDialog.this.dismiss();
            }
        });
    }

}
