package com.dorvinia.glixeleffect;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher does, and saves its first screen to
 * target/screens/MainActivity.png (README: start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = Flow.launch();
        File png = new File("target/screens/MainActivity.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        Flow.draw(main.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + main.getComponentName().getClassName() + "; its screen: " + png.getAbsolutePath());
    }
}
