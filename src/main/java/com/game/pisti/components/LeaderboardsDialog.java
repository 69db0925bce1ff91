/*
 * Shows the leaderboard as a full-screen, transparent dialog whose root view is sized to the given
 * width and height. A ListView is fed by LeaderboardsAdapter, and a close icon dismisses the
 * dialog. The context must be an Activity whose Application is a PistiApplication, because both
 * are cast to read the current user's id and the window service.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.game.pisti.PistiApplication;
import com.game.pisti.R;
import com.game.pisti.adapter.LeaderboardsAdapter;
import com.game.pisti.model.User;

import java.util.ArrayList;

/**
 * This class represents leaderboards dialog which is used to show leaderboards information,
 * the users and their stats to the other users
 * */
public class LeaderboardsDialog extends Dialog {

	private LeaderboardsAdapter.OnUserInfoListener onUserInfoListener;
	private ListView leaderboardsLV;
	private ImageView closeImg;
	private Context context;
	private int width, height;
	private ArrayList<User> users;
	private long userRank;


	/**
	 * The fields are assigned before init because init reads width, height, users, userRank and
	 * the listener.
	 */
	public LeaderboardsDialog(Context context, long userRank, ArrayList<User> users,
			LeaderboardsAdapter.OnUserInfoListener onUserInfoListener, int width, int height) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;
		this.users = users;
		this.onUserInfoListener = onUserInfoListener;
		this.userRank = userRank;
		this.width = width;
		this.height = height;
		init();
		if (getWindow() != null) {
			// FLAG_NOT_FOCUSABLE is set before showing and cleared in onShow. The layout is then
			// pushed again through the WindowManager so the change reaches the visible window.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// The activity's system UI visibility flags are copied so that the dialog keeps the
			// same system bars shown or hidden.
			getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if (getWindow() != null) {
						try {
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
							WindowManager wm = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
							if (wm != null)
								wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private void init() {
		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// The back key closes the dialog, but touches outside it do not.
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		setContentView(R.layout.leaderboards_dialog);

		View view = findViewById(R.id.customDialogMain);
		view.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		leaderboardsLV = findViewById(R.id.leaderboardsLV);
		// The adapter gets the signed-in user's id from the application, together with the rank,
		// the user list and the listener.
		LeaderboardsAdapter adapter = new LeaderboardsAdapter(((PistiApplication) ((Activity) context).getApplication()).getUid(),
				context, userRank, users, onUserInfoListener);
		leaderboardsLV.setAdapter(adapter);

		closeImg = findViewById(R.id.closeImg);
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
