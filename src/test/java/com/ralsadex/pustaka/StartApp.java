package com.ralsadex.pustaka;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not part of the test run: launches the launcher activity as the
 * device does, allows its permission requests, lets the splash run to the home screen and writes
 * a picture of it to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        runClock(2000);
        grantPermissions(opening);
        Intent home = shadowOf(opening).getNextStartedActivity();
        final int devices = server.devices.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        waitFor(() -> server.devices.size() > devices);

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png.getAbsolutePath());
    }
}
