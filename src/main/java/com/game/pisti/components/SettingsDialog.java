/*
 * Shows a full-screen settings dialog whose controls read their starting state from
 * PreferencesUtils and ProfileInfoSharedPreferences, and write each change straight back to
 * PreferencesUtils. init() inflates the layout, looks up every control into fields, sets the
 * initial checked and selected states, and only then attaches listeners. Each group of option
 * views works like a radio group: a click stores the option's index, then calls the matching
 * set...BackgroundSelection helper, which clears every view in the group and selects the one for
 * that index. Sign-out is handed to a listener the caller supplies, and the constructor holds
 * focus back until the dialog is shown.
 */
package com.game.pisti.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.game.pisti.R;
import com.game.pisti.utils.PreferencesUtils;
import com.game.pisti.utils.ProfileInfoSharedPreferences;

public class SettingsDialog extends Dialog {

    private Context context;
    /**
     * Called after the dialog dismisses itself when the sign-out button is pressed; it may be
     * null.
     */
    private OnGoogleSignOutButtonListener onGoogleSignOutButtonListener;
    private Button signOutButton;
    private Button rateAppButton;
    private LinearLayout appsLL;
    private LinearLayout accountLL;
    private ImageView closeImg;
    private ImageView selectTheme1Img;
    private ImageView selectTheme2Img;
    private ImageView selectTheme3Img;
    private ImageView selectTheme4Img;
    private ImageView selectTheme5Img;
    private ImageView selectTheme6Img;

    private TextView difficultyEasyTV;
    private TextView difficultyNormalTV;
    private TextView difficultyHardTV;

    /**
     * The four finish-score views map to stored indices 0 to 3 in declaration order, and the click
     * handlers and setFinishScoreBackgroundSelection share this mapping.
     */
    private TextView finishScore41TV;
    private TextView finishScore61TV;
    private TextView finishScore81TV;
    private TextView finishScore101TV;

    /**
     * Card-moving indices: 0 selects the drag view and 1 selects the click view.
     */
    private TextView cardDropDragTV;
    private TextView cardDropClickTV;

    /**
     * Card-tile indices: 0 selects the old view and 1 selects the new view.
     */
    private TextView cardTilesOldTV;
    private TextView cardTilesNewTV;

    private TextView gameVelocitySlowTV;
    private TextView gameVelocityNormalTV;
    private TextView gameVelocityFastTV;

    private ToggleButton soundEffectToggleBtn;
    private ToggleButton vibrationToggleBtn;

    /**
     * Pixel size of the customDialogMain panel, read by init().
     */
    private int width;
    private int height;

    public SettingsDialog(Context context, OnGoogleSignOutButtonListener onGoogleSignOutButtonListener, int dialogWidth, int dialogHeight) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.onGoogleSignOutButtonListener=onGoogleSignOutButtonListener;
        this.width=dialogWidth;
        this.height=dialogHeight;
        // Width and height are assigned above because init() sizes the panel from them.
        init();
    if (getWindow() != null) {
        // The window stays unfocusable while it is added, carrying the activity's system UI
        // visibility flags, so showing it does not take focus from the activity; context must be
        // an Activity or the cast throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(((Activity)context).getWindow().
                getDecorView().getSystemUiVisibility());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getWindow() != null) {
                    // After showing, focus is re-enabled so the toggles and the back key work, and
                    // updateViewLayout applies the cleared flag to the window that is already
                    // attached.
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
        // Requested before setContentView, which the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The back key cancels the dialog; taps outside the panel are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.settings_dialog);

        View customDialogMain = findViewById(R.id.customDialogMain);
        // The panel gets the caller's exact pixel size inside the full-screen transparent window.
        FrameLayout.LayoutParams reductionLayoutParams = new FrameLayout.LayoutParams(width, height);
        customDialogMain.setLayoutParams(reductionLayoutParams);

        closeImg=(ImageView)findViewById(R.id.closeImg);
        // Closing only dismisses the dialog; every preference change has already been saved at the
        // moment its control was tapped.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rateAppButton=(Button)findViewById(R.id.rateAppBtn);
        appsLL=(LinearLayout)findViewById(R.id.appsLL);
        accountLL=(LinearLayout)findViewById(R.id.accountLL);
        selectTheme1Img=(ImageView)findViewById(R.id.selectTheme1Img);
        selectTheme2Img=(ImageView)findViewById(R.id.selectTheme2Img);
        selectTheme3Img=(ImageView)findViewById(R.id.selectTheme3Img);
        selectTheme4Img=(ImageView)findViewById(R.id.selectTheme4Img);
        selectTheme5Img=(ImageView)findViewById(R.id.selectTheme5Img);
        selectTheme6Img=(ImageView)findViewById(R.id.selectTheme6Img);
        finishScore41TV=(TextView)findViewById(R.id.finishScore41TV);
        finishScore61TV=(TextView)findViewById(R.id.finishScore61TV);
        finishScore81TV=(TextView)findViewById(R.id.finishScore81TV);
        finishScore101TV=(TextView)findViewById(R.id.finishScore101TV);
        difficultyEasyTV=(TextView)findViewById(R.id.difficultyEasyTV);
        difficultyNormalTV=(TextView)findViewById(R.id.difficultyNormalTV);
        difficultyHardTV=(TextView)findViewById(R.id.difficultyHardTV);
        gameVelocitySlowTV=(TextView)findViewById(R.id.gameSpeedSlowTV);
        gameVelocityNormalTV=(TextView)findViewById(R.id.gameSpeedNormalTV);
        gameVelocityFastTV=(TextView)findViewById(R.id.gameSpeedFastTV);
        cardDropClickTV =(TextView)findViewById(R.id.cardDropClickTV);
        cardDropDragTV=(TextView)findViewById(R.id.cardDropDragTV);
        cardTilesNewTV=(TextView)findViewById(R.id.cardTilesNewTV);
        cardTilesOldTV=(TextView)findViewById(R.id.cardTilesOldTV);
        signOutButton=(Button)findViewById(R.id.googleSignOutBtn);
        soundEffectToggleBtn=(ToggleButton)findViewById(R.id.soundEffectToggleBtn);
        vibrationToggleBtn=(ToggleButton)findViewById(R.id.vibrationToggleBtn);

        // Initial states are set before any listener is attached, so these setChecked calls do not
        // write the same values back to preferences.
        soundEffectToggleBtn.setChecked(PreferencesUtils.getPreferredSoundEffect(context));
        vibrationToggleBtn.setChecked(PreferencesUtils.getPreferredVibration(context));

        // Sign-out is enabled only while the stored profile reports a login, checked once when the
        // dialog is built.
        if (ProfileInfoSharedPreferences.isLogin(context))
            signOutButton.setEnabled(true);
        else
            signOutButton.setEnabled(false);

        // The apps section shows only when the stored flag equals exactly 1; any other value hides
        // it.
        if (ProfileInfoSharedPreferences.getShowDownloadButton(context) == 1)
            appsLL.setVisibility(View.VISIBLE);
        else
            appsLL.setVisibility(View.GONE);

        // Each helper highlights the view for its stored index; an index outside a group's range
        // leaves every view in that group unselected.
        setThemeBackgroundSelection(PreferencesUtils.getPreferredTheme(context));
        setFinishScoreBackgroundSelection(PreferencesUtils.getPreferredFinishPoint(context));
        setDifficultyBackgroundSelection(PreferencesUtils.getPreferredGameDifficult(context));
        setGameVelocityBackgroundSelection(PreferencesUtils.getPreferredGameVelocity(context));
        setCardMovingBackgroundSelection(PreferencesUtils.getPreferredCardMoving(context));
        setCardTilesBackgroundSelection(PreferencesUtils.getPreferredCardTiles(context));

        // Every change of the toggle writes the new checked state at once.
        soundEffectToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved immediately, with no apply or cancel step, so closing the dialog keeps the
                // change.
                PreferencesUtils.setPreferredSoundEffect(context,isChecked);
            }
        });

        vibrationToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.setPreferredVibration(context,isChecked);
            }
        });

        selectTheme1Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Theme indices are zero-based, so selectTheme1Img stores 0 and selectTheme6Img
                // stores 5.
                PreferencesUtils.setPreferredTheme(context,0);
                setThemeBackgroundSelection(0);
            }
        });

        selectTheme2Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredTheme(context,1);
                setThemeBackgroundSelection(1);
            }
        });

        selectTheme3Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredTheme(context,2);
                setThemeBackgroundSelection(2);
            }
        });

        selectTheme4Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredTheme(context,3);
                setThemeBackgroundSelection(3);
            }
        });

        selectTheme5Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredTheme(context,4);
                setThemeBackgroundSelection(4);
            }
        });

        selectTheme6Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredTheme(context,5);
                setThemeBackgroundSelection(5);
            }
        });

        // The button was disabled at build time when no login was stored, so this handler only
        // fires if a login existed when the dialog was created.
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies, so the listener runs with the dialog already
                // closing; with a null listener only the dismiss happens.
                dismiss();
                if(onGoogleSignOutButtonListener!=null){
                    onGoogleSignOutButtonListener.signOut();
                }
            }
        });

        finishScore41TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishScore41TV stores index 0; the 61, 81 and 101 views store 1, 2 and 3.
                PreferencesUtils.setPreferredFinishPoint(context,0);
                setFinishScoreBackgroundSelection(0);
            }
        });

        finishScore61TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredFinishPoint(context,1);
                setFinishScoreBackgroundSelection(1);
            }
        });

        finishScore81TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredFinishPoint(context,2);
                setFinishScoreBackgroundSelection(2);
            }
        });

        finishScore101TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredFinishPoint(context,3);
                setFinishScoreBackgroundSelection(3);
            }
        });

        difficultyEasyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Difficulty indices run 0 easy, 1 normal, 2 hard, matching
                // setDifficultyBackgroundSelection.
                PreferencesUtils.setPreferredGameDifficult(context,0);
                setDifficultyBackgroundSelection(0);
            }
        });

        difficultyNormalTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredGameDifficult(context,1);
                setDifficultyBackgroundSelection(1);
            }
        });

        difficultyHardTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredGameDifficult(context,2);
                setDifficultyBackgroundSelection(2);
            }
        });

        gameVelocitySlowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Velocity indices run 0 slow, 1 normal, 2 fast.
                PreferencesUtils.setPreferredGameVelocity(context,0);
                setGameVelocityBackgroundSelection(0);
            }
        });

        gameVelocityNormalTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredGameVelocity(context,1);
                setGameVelocityBackgroundSelection(1);
            }
        });

        gameVelocityFastTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredGameVelocity(context,2);
                setGameVelocityBackgroundSelection(2);
            }
        });

        cardDropDragTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drag stores 0 and click stores 1, matching setCardMovingBackgroundSelection.
                PreferencesUtils.setPreferredCardMoving(context,0);
                setCardMovingBackgroundSelection(0);
            }
        });

        cardDropClickTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredCardMoving(context,1);
                setCardMovingBackgroundSelection(1);
            }
        });

        cardTilesNewTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-tiles view stores 1, while the old-tiles view below stores 0, matching
                // setCardTilesBackgroundSelection.
                PreferencesUtils.setPreferredCardTiles(context,1);
                setCardTilesBackgroundSelection(1);
            }
        });

        cardTilesOldTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferredCardTiles(context,0);
                setCardTilesBackgroundSelection(0);
            }
        });

        rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + "com.example.pisti");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(goToMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Clears both views, then selects drag for 0 or click for 1; any other value leaves both
     * cleared.
     */
    private void setCardMovingBackgroundSelection(int cardMoving) {
        cardDropClickTV.setSelected(false);
        cardDropDragTV.setSelected(false);
        switch (cardMoving){
            case 0:
                cardDropDragTV.setSelected(true);
                break;
            case 1:
                cardDropClickTV.setSelected(true);
                break;
        }
    }
    /**
     * Clears both tile views, then selects old for 0 or new for 1; other values leave neither
     * selected.
     */
    private void setCardTilesBackgroundSelection(int cardTiles) {
        cardTilesOldTV.setSelected(false);
        cardTilesNewTV.setSelected(false);
        switch (cardTiles){
            case 0:
                cardTilesOldTV.setSelected(true);
                break;
            case 1:
                cardTilesNewTV.setSelected(true);
                break;
        }
    }
    /**
     * Clearing all three first keeps at most one selected; for example, a stored 2 ends with only
     * difficultyHardTV selected.
     */
    private void setDifficultyBackgroundSelection(int difficult) {
        difficultyEasyTV.setSelected(false);
        difficultyNormalTV.setSelected(false);
        difficultyHardTV.setSelected(false);
        switch (difficult){
            case 0:
                difficultyEasyTV.setSelected(true);
                break;
            case 1:
                difficultyNormalTV.setSelected(true);
                break;
            case 2:
                difficultyHardTV.setSelected(true);
                break;
        }
    }
    /**
     * Indices 0 to 3 select the 41, 61, 81 and 101 views in that order; for example, 1 leaves only
     * finishScore61TV selected.
     */
    private void setFinishScoreBackgroundSelection(int finishPoint) {
        finishScore41TV.setSelected(false);
        finishScore61TV.setSelected(false);
        finishScore81TV.setSelected(false);
        finishScore101TV.setSelected(false);
        switch (finishPoint){
            case 0:
                finishScore41TV.setSelected(true);
                break;
            case 1:
                finishScore61TV.setSelected(true);
                break;
            case 2:
                finishScore81TV.setSelected(true);
                break;
            case 3:
                finishScore101TV.setSelected(true);
                break;
        }
    }
    /**
     * Same clear-then-select pattern over slow (0), normal (1) and fast (2).
     */
    private void setGameVelocityBackgroundSelection(int velocity) {
        gameVelocitySlowTV.setSelected(false);
        gameVelocityNormalTV.setSelected(false);
        gameVelocityFastTV.setSelected(false);
        switch (velocity){
            case 0:
                gameVelocitySlowTV.setSelected(true);
                break;
            case 1:
                gameVelocityNormalTV.setSelected(true);
                break;
            case 2:
                gameVelocityFastTV.setSelected(true);
                break;
        }
    }

    /**
     * Clears all six theme images, then selects the one numbered themeNumber plus one, so 0
     * highlights selectTheme1Img and 5 highlights selectTheme6Img.
     */
    private void setThemeBackgroundSelection(int themeNumber) {
        selectTheme1Img.setSelected(false);
        selectTheme2Img.setSelected(false);
        selectTheme3Img.setSelected(false);
        selectTheme4Img.setSelected(false);
        selectTheme5Img.setSelected(false);
        selectTheme6Img.setSelected(false);
        switch (themeNumber){
            case 0:
                selectTheme1Img.setSelected(true);
                break;
            case 1:
                selectTheme2Img.setSelected(true);
                break;
            case 2:
                selectTheme3Img.setSelected(true);
                break;
            case 3:
                selectTheme4Img.setSelected(true);
                break;
            case 4:
                selectTheme5Img.setSelected(true);
                break;
            case 5:
                selectTheme6Img.setSelected(true);
                break;
        }
    }

    /**
     * The caller implements this to perform the sign-out; it is invoked only from the sign-out
     * button, after the dialog is dismissed.
     */
    public interface OnGoogleSignOutButtonListener{
        void signOut();
    }

}
