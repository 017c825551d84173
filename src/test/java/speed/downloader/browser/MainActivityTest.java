/*
 * Launches MainActivity as Android would, via Host.launch, with the servers running. It checks the
 * permission request, how catalog lines fill the six tiles, and which browser activity each tap
 * starts. Two tests break one proxy route by pointing its port property at port 1 and restore the
 * property in finally, so later tests reach the servers again. start() reads the queued intent and
 * builds the activity it names.
 */
package speed.downloader.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void servers() throws Exception {
        Host.servers();
    }

    @Test
    public void asksForStorageOnStart() throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(Host.launch()).getLastRequestedPermission();
        assertEquals(453, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }

    @Test
    public void fillsTilesFromTheCatalogOverHttps() throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            MainActivity main = (MainActivity) Host.launch();
            ImageView[] images = Host.tileImages(main);
            assertTrue(Host.idleUntil(() -> {
                for (ImageView image : images) {
                    if (!(image.getDrawable() instanceof BitmapDrawable)) {
                        return false;
                    }
                }
                return main.progress.getVisibility() == View.GONE;
            }));
            assertEquals("Featured Video", main.one_text.getText().toString());
            assertEquals("https://m.youtube.com/watch?v=YE5b4Bhu2ws", main.one_str);
            assertEquals("Movies Site", main.six_text.getText().toString());
            assertEquals("https://movies.example/", main.six_str);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void withoutCatalogHidesProgressAndLeavesTilesEmpty() throws Exception {
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        try {
            MainActivity main = (MainActivity) Host.launch();
            assertTrue(Host.idleUntil(() -> main.progress.getVisibility() == View.GONE));
            for (TextView text : new TextView[]{main.one_text, main.six_text}) {
                assertEquals("", text.getText().toString());
            }
            assertEquals(null, main.one_str);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void aShortCatalogLineLeavesItsTileAsItWas() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        // six_str being set shows that the real catalog has been applied, so the call below writes
        // over filled tiles.
        assertTrue(Host.idleUntil(() -> main.six_str != null));
        MainActivity.HttpGetRequest request = main.new HttpGetRequest();
        // Line one holds only a name and no commas, so tile one keeps "Featured Video"; line two
        // holds a name, a link and an image, so tile two takes its link. Calling onPostExecute
        // directly runs the UI step without a network fetch.
        request.catalog = "Other Video\nOther Site,https://other.example/,https://catalog.example/images/2.png\n";
        request.onPostExecute(request.catalog);
        assertEquals("Featured Video", main.one_text.getText().toString());
        assertEquals("https://other.example/", main.two_str);
        assertEquals(View.GONE, main.progress.getVisibility());
    }

    @Test
    public void tappingATileOpensItsSite() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        // Tile three's link must be loaded before its tap can start a browser.
        Host.idleUntil(() -> main.three_str != null);
        main.three_linear.performClick();
        Browser_UNI site = start(main, Browser_UNI.class);
        assertEquals("https://music.example/", shadowOf(site.web).getLastLoadedUrl());
    }

    @Test
    public void openadAndTheButtonOpenTheVideoSite() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        main.findViewById(R.id.openad).performClick();
        assertEquals("https://m.youtube.com/", shadowOf(start(main, Browser_New.class).web).getLastLoadedUrl());

        ArrayList<View> buttons = new ArrayList<>();
        // Exactly one view carries this text, so the click lands on that button.
        main.getWindow().getDecorView().findViewsWithText(buttons, "Open the video site", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        // start() removes the intent it reads, so this check sees the button's intent and not the
        // one from openad.
        assertEquals("https://m.youtube.com/", shadowOf(start(main, Browser_New.class).web).getLastLoadedUrl());
    }

    /** Starts the activity that the screen asked for, as Android would, after checking that it is the expected one. */
    static <T extends Activity> T start(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, and building the activity from
        // that same intent hands it whatever the caller put there.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
