/*
 * Boots the app under Robolectric the way a device would and saves what the game screen draws, as
 * a look at the layout rather than a set of assertions. The splash runs with every consent dialog
 * accepted until it starts the game screen. That screen is then built from the splash's intent,
 * given 3 s to settle, and drawn into a bitmap.
 */
package com.zenlelor.android.jolly_card;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here: the App from the manifest, the splash
 * (IntroActivity) with the consent dialogs answered, then the game screen, and writes a screenshot
 * to target/screen.png. Not a test of its own (surefire's default includes skip it):
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Polls in 500 ms looper steps, at most 40 of them, about 20 s. Each step accepts any
        // dialog that is showing, logs its title and checks whether the splash has started its
        // next activity.
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " -> accepted");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            next = shadowOf(intro.get()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash did not open the game screen");
        }
        // Built from the splash's own intent, so any extras it carries reach the game screen.
        ActivityController<JollyCardActivity> game = Robolectric.buildActivity(JollyCardActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        View root = game.get().getWindow().getDecorView();
        // The decor view's size follows the w640dp-h360dp-land qualifier, and NATIVE graphics mode
        // is what makes draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there. PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Game screen " + root.getWidth() + "x" + root.getHeight() + " written to target/screen.png");
    }
}
