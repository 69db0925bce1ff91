package com.game.pisti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher screen: shows the splash image, then opens the main menu with the extras it was started
 * with (a notification's title, body and type), and closes.
 */
public class SplashActivity extends Activity {

    public static final int SPLASH_DURATION = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, GameMenuActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        }, SPLASH_DURATION);
    }
}
