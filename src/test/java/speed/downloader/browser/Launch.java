/*
 * Starts the servers, launches the app through its launcher intent and prints one line for each
 * main-screen tile with its text, its link and whether its image arrived. It asserts nothing, and
 * both waits give up after Host.idleUntil's time limit even if the screen never fills.
 */
package speed.downloader.browser;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app in its host, from the launcher intent, printing what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Host.servers();
        MainActivity main = (MainActivity) Host.launch();
        // The progress view turns GONE once the catalog fetch has ended, whether or not it worked.
        Host.idleUntil(() -> main.progress.getVisibility() == View.GONE);
        ImageView[] images = Host.tileImages(main);
        TextView[] texts = {main.one_text, main.two_text, main.three_text, main.four_text, main.five_text,
                main.six_text};
        String[] links = {main.one_str, main.two_str, main.three_str, main.four_str, main.five_str, main.six_str};
        Host.idleUntil(() -> {
            for (int i = 0; i < 6; i++) {
                // A tile without a link is not waited on; a tile with one is waited on until its
                // image is a bitmap.
                if (links[i] != null && !(images[i].getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
        System.out.println("Main screen:");
        for (int i = 0; i < 6; i++) {
            System.out.println("  tile " + (i + 1) + ": " + texts[i].getText() + " -> " + links[i]
                    + (images[i].getDrawable() instanceof BitmapDrawable ? " (image loaded)" : " (no image)"));
        }
    }
}
