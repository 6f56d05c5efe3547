/*
 * Launches MainActivity once as a launcher would, with no assertions, and shows its first screen.
 * It polls the main looper until the page number field is filled, prints the title, the current
 * tab, the volume, the page and the page text, then draws the window's decor view into a bitmap
 * and writes it as a PNG.
 */
package info.meltanix.ahadith;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, as the Android host, runs MainActivity as a launcher would, prints what
 * the screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView line = activity.findViewById(R.id.Line);
        // Up to 500 rounds of 10 ms real sleep, about 5 s, after which it prints whatever is
        // shown.
        for (int i = 0; i < 500 && line.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Title:  " + activity.getTitle());
        System.out.println("Tab:    " + MainActivity.tabs.getCurrentTabTag());
        System.out.println("Volume: " + ((Spinner) activity.findViewById(R.id.Volume)).getSelectedItem());
        System.out.println("Page:   " + line.getText());
        System.out.println("Text:   " + ((TextView) activity.findViewById(R.id.Text)).getText());
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream throws when the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pausing at the end runs the activity's pause handling.
        controller.pause();
    }
}
