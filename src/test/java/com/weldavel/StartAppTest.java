/*
 * Starts the app at SplashActivity under Robolectric's native graphics on a fixed 360x640dp xxhdpi
 * screen, uses the inherited launch, follow and settle helpers to reach MainActivity, then reads
 * and draws that activity's decor view.
 */
package com.weldavel;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.other.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches SplashActivity against the server stand-in, follows it to its
 * first screen, prints what that screen shows and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest extends AppTestCase {

    @Test
    public void startShowsTheHomeScreenWithTheShopsData() throws Exception {
        SplashActivity splash = launch();
        MainActivity main = follow(splash, MainActivity.class);
        settle();
        View screen = main.getWindow().getDecorView();
        String shown = visibleText(screen);
        System.out.println("---- first screen ----\n" + shown + "----------------------");
        // createBitmap throws IllegalArgumentException for a zero width or height, so the decor
        // view must already be laid out at this point.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream(new File("target", "start-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // The shown text doubles as the failure message, so a failed run reports the whole visible
        // text.
        assertTrue(shown, shown.contains("Meyve & Sebze"));
    }
}
