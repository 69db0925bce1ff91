/*
 * Boots the app under Robolectric, takes two screenshots a set time apart and prints the texts
 * each one shows. The first shot is of the menu after one second. The second, after two seconds
 * more, is of the latest dialog if one is showing and of the menu otherwise. Native graphics mode
 * and the fixed screen size are what give view.draw real pixels at a set size.
 */
package com.game.pisti;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: boots the app from its launcher under Robolectric, lets time pass,
 * and writes what the screen shows to target/screens/*.png, printing the visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        GameMenuActivity menu = AppHost.startApp();
        AppHost.idle(1000);
        shoot("menu", menu.getWindow().getDecorView());
        AppHost.idle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed is still the latest dialog, so isShowing
        // decides between the dialog and the menu.
        shoot("menu-later", dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : menu.getWindow().getDecorView());
    }

    private static void shoot(String name, View view) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must have been laid out with
        // non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The folder is created on the first run, and mkdirs does nothing once it exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        AppHost.visibleTexts(view, texts);
        System.out.println("START " + file.getAbsolutePath() + "\nSTART texts: " + texts);
    }
}
