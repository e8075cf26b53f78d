/*
 * Boots the app from its launcher under Robolectric, with native graphics on a 360x640 dp xhdpi
 * screen, and waits for the screen the splash opens. It prints that activity's class name and
 * every text Screens.texts finds on it, then draws the window's decor view into a bitmap and saves
 * it as target/launch.png.
 */
package com.norrolio.testamcatlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): starts the stand-in, boots the app from its launcher under Robolectric,
 * prints the screen it reaches with its visible texts, and writes target/launch.png. Not part of the test run.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLaunch {
    @Test
    public void launch() throws IOException {
        Screens.launch();
        Activity screen = Screens.next("the splash to open the next screen");
        // The condition holds from the start, so this wait ends at its first check before the
        // screen's texts are read.
        Screens.runUntil("the screen to settle", () -> true);
        System.out.println("Reached: " + screen.getClass().getName());
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view with zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException when the target directory does not exist.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless and ignores the quality argument; try-with-resources closes the file
            // even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
