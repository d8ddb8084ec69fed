/*
 * Renders MainActivity as it starts under Robolectric with native graphics and writes the decor
 * view to target/screen.png. main runs the class through JUnitCore so it can be started as a
 * program, exiting with 0 on success and 1 otherwise.
 */
package vn.dordera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android does (MainApplication, then MainActivity) and saves
 * what the screen shows to target/screen.png. Run by `mvn -q exec:exec@preview`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Preview {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Preview.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void screen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // setup() has laid the decor view out, so its width and height size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the run.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
