/*
 * Full-screen dialog that shows the saved profile and lets the user pick a new avatar and name.
 * The header gets the stored name, avatar, level and a progress bar sized to the level percent.
 * Below it is a grid of twelve avatar images. Tapping an image only moves the pending avatarIndex
 * and the grid's selected mark. The positive button writes the name and index to
 * ProfileInfoSharedPreferences, closes the dialog and then calls the listener. The negative button
 * and the back key close it without saving.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.pisti.BaseGameActivity;
import com.game.pisti.PistiApplication;
import com.game.pisti.R;
import com.game.pisti.utils.OvalTransform;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.game.pisti.utils.RoundedTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AvatarSelectDialog extends Dialog {

    /**
     * Callback run after the positive button has saved the choices and dismissed the dialog, so it
     * can read the new values straight from preferences.
     */
    public interface OnPositiveButtonListener {
        void click();
    }

    private OnPositiveButtonListener onPositiveButtonListener;

    private TextView profileNameTV;
    private TextView levelTV;
    private TextView percentTV;
    private EditText profileNameET;

    private ImageView profileImg;
    private ImageView percentLeftImg;
    private ImageView percentMiddleImg;
    private ImageView percentRightImg;

    private Button btnNegative;
    private Button btnPositive;

    private ImageView avatar1Img;
    private ImageView avatar2Img;
    private ImageView avatar3Img;
    private ImageView avatar4Img;
    private ImageView avatar5Img;
    private ImageView avatar6Img;
    private ImageView avatar7Img;
    private ImageView avatar8Img;
    private ImageView avatar9Img;
    private ImageView avatar10Img;
    private ImageView avatar11Img;
    private ImageView avatar12Img;

    private LinearLayout percentRootLL;

    private Context context;
    private int width;
    private int height;
    private int avatarIndex;

    /**
     * context must be an Activity, since it is cast to one here and in onShow. width and height
     * are pixels applied to the dialog's main panel in init, which runs before any window flags
     * are set.
     */
    public AvatarSelectDialog(Context context, OnPositiveButtonListener onPositiveButtonListener, int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.onPositiveButtonListener = onPositiveButtonListener;
        this.width = width;
        this.height = height;
        init();

        if (getWindow() != null) {
            // The window starts unfocusable and copies the activity's system UI visibility, so the
            // dialog opens with the same bar state as the screen behind it. Focus is granted only
            // in onShow below.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow()
                    .getDecorView().getSystemUiVisibility());
            // The keyboard stays hidden until the name field is tapped, and the window pans rather
            // than resizes when the keyboard appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (getWindow() != null) {
                        // Makes the shown dialog focusable so the name field can take input.
                        // updateViewLayout then applies the window's attributes to its already
                        // attached decor view.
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
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Touches outside the panel do not close the dialog, but the back key does, which discards
        // the choices like the negative button.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.avatar_selection_dialog);

        // The main panel takes the caller's pixel size instead of the size given in the layout
        // file.
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        profileNameTV = (TextView) findViewById(R.id.profileNameTV);
        levelTV = (TextView) findViewById(R.id.levelTV);
        profileImg = (ImageView) findViewById(R.id.profileImg);
        percentTV = (TextView) findViewById(R.id.percentTV);
        percentLeftImg = (ImageView) findViewById(R.id.percentLeftImg);
        percentMiddleImg = (ImageView) findViewById(R.id.percentMiddleImg);
        percentRightImg = (ImageView) findViewById(R.id.percentRightImg);

        profileNameET = (EditText) findViewById(R.id.profileNameET);
        percentRootLL = (LinearLayout) findViewById(R.id.percentRootLL);
        btnNegative = (Button) findViewById(R.id.btnNegative);
        btnPositive = (Button) findViewById(R.id.btnPositive);


        avatar1Img = (ImageView) findViewById(R.id.avatar1Img);
        avatar2Img = (ImageView) findViewById(R.id.avatar2Img);
        avatar3Img = (ImageView) findViewById(R.id.avatar3Img);
        avatar4Img = (ImageView) findViewById(R.id.avatar4Img);
        avatar5Img = (ImageView) findViewById(R.id.avatar5Img);
        avatar6Img = (ImageView) findViewById(R.id.avatar6Img);
        avatar7Img = (ImageView) findViewById(R.id.avatar7Img);
        avatar8Img = (ImageView) findViewById(R.id.avatar8Img);
        avatar9Img = (ImageView) findViewById(R.id.avatar9Img);
        avatar10Img = (ImageView) findViewById(R.id.avatar10Img);
        avatar11Img = (ImageView) findViewById(R.id.avatar11Img);
        avatar12Img = (ImageView) findViewById(R.id.avatar12Img);


        // An empty stored name leaves the field empty with placeholder text as its hint, and the
        // label shows the same text.
        if (!ProfileInfoSharedPreferences.getProfileLocalName(context).equals("")) {
            profileNameET.setText(ProfileInfoSharedPreferences.getProfileLocalName(context));
            profileNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(context));
        } else {
            profileNameET.setHint("İsim Giriniz");
            profileNameTV.setText("İsim Giriniz");
        }
        try {
            // A stored index past the end of avatarIds falls back to the first avatar.
            if (ProfileInfoSharedPreferences.getAvatarIndex(context) < BaseGameActivity.avatarIds.length) {
                Picasso.get().load(BaseGameActivity.avatarIds[ProfileInfoSharedPreferences.getAvatarIndex(context)]).transform(new RoundedTransform()).into(profileImg);
            } else {
                Picasso.get().load(BaseGameActivity.avatarIds[0]).transform(new RoundedTransform()).into(profileImg);

            }

        } catch (Exception e) {
            // A failed load only prints the stack trace, so the rest of the dialog still builds.
            e.printStackTrace();
        }

        // The level percent is truncated to a whole number before display. For example, 57.9 shows
        // as 57% and gives a ratio of 0.57.
        int percent = (int) (ProfileInfoSharedPreferences.getProfileLevelPercent(context));
        levelTV.setText(BaseGameActivity.setLevel(context, ProfileInfoSharedPreferences.getProfileLevel(context)));
        percentTV.setText(percent + "%");
        float ratio = (float) percent / 100f;
        // Before layout, getWidth returns 0, so the bar is sized 100 ms later, once percentRootLL
        // and the end pieces have been measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int middleWidth = 0;
                if (percent > 0) {
                    percentRightImg.setVisibility(View.VISIBLE);
                    percentLeftImg.setVisibility(View.VISIBLE);
                    // The middle piece fills the ratio's share of the bar less both end pieces and
                    // 2 dp. With a 400 px bar, a ratio of 0.57, 10 px ends and density 2, the
                    // width is 228 - 10 - 10 - 4 = 204 px. Math.max turns a negative result at
                    // small percents into 0.
                    middleWidth = Math.max(0, (int) (percentRootLL.getWidth() * ratio - percentRightImg.getWidth() - percentLeftImg.getWidth() - 2 * PistiApplication.getMetrics(context).density));
                } else {
                    percentRightImg.setVisibility(View.INVISIBLE);
                    percentLeftImg.setVisibility(View.INVISIBLE);
                }
                // The middle piece takes the computed width and the bar's full height. At 0
                // percent it has zero width and both end pieces are hidden, so the bar looks
                // empty.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(middleWidth, percentRootLL.getHeight());
                percentMiddleImg.setLayoutParams(layoutParams);
            }
        }, 100);

        // Pending selection, changed by the avatar taps and saved only by the positive button. A
        // stored index past the end of avatarIds starts on the first avatar, as profileImg does.
        avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(context);
        if (avatarIndex >= BaseGameActivity.avatarIds.length)
            avatarIndex = 0;
        // Position i in this list matches avatarIds[i] and the tap handler that sets avatarIndex
        // to i. setAvatarSelection relies on this order.
        final ArrayList<ImageView> list = new ArrayList<>();
        list.add(avatar1Img);
        list.add(avatar2Img);
        list.add(avatar3Img);
        list.add(avatar4Img);
        list.add(avatar5Img);
        list.add(avatar6Img);
        list.add(avatar7Img);
        list.add(avatar8Img);
        list.add(avatar9Img);
        list.add(avatar10Img);
        list.add(avatar11Img);
        list.add(avatar12Img);
        setAvatarSelection(avatarIndex, list);

        // Each thumbnail loads in its own try, so a failure on one does not stop the others from
        // loading.
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[0]).transform(new OvalTransform()).into(avatar1Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[1]).transform(new OvalTransform()).into(avatar2Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[2]).transform(new OvalTransform()).into(avatar3Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[3]).transform(new OvalTransform()).into(avatar4Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[4]).transform(new OvalTransform()).into(avatar5Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[5]).transform(new OvalTransform()).into(avatar6Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[6]).transform(new OvalTransform()).into(avatar7Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[7]).transform(new OvalTransform()).into(avatar8Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[8]).transform(new OvalTransform()).into(avatar9Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[9]).transform(new OvalTransform()).into(avatar10Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[10]).transform(new OvalTransform()).into(avatar11Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Picasso.get().load(BaseGameActivity.avatarIds[11]).transform(new OvalTransform()).into(avatar12Img);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each tap only sets the pending index and moves the selected mark. Nothing is written to
        // preferences until the positive button is pressed.
        avatar1Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 0;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar2Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 1;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar3Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 2;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar4Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 3;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar5Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 4;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar6Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 5;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar7Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 6;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar8Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 7;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar9Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 8;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar10Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 9;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar11Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 10;
                setAvatarSelection(avatarIndex, list);
            }
        });
        avatar12Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarIndex = 11;
                setAvatarSelection(avatarIndex, list);
            }
        });

        // Closes without saving, so the tapped avatar and any typed name are lost. The next dialog
        // starts again from the stored values.
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field keeps the stored name, but the avatar index is saved on every
                // press.
                if (profileNameET.getText().toString().length() > 0) {
                    ProfileInfoSharedPreferences.setProfileLocalName(context, profileNameET.getText().toString());
                }

                ProfileInfoSharedPreferences.setAvatarIndex(context, avatarIndex);
                // Saving and dismissing happen before the listener runs, so the listener sees the
                // updated preferences.
                dismiss();
                if (AvatarSelectDialog.this.onPositiveButtonListener != null) {
                    AvatarSelectDialog.this.onPositiveButtonListener.click();
                }
            }
        });

    }

    /**
     * Clears the selected state on all twelve images and then sets it on one, so exactly one is
     * marked. selectedAvatarIndex must lie within 0..list.size() - 1.
     */
    private void setAvatarSelection(int selectedAvatarIndex, ArrayList<ImageView> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
        }
        list.get(selectedAvatarIndex).setSelected(true);
    }

}
