/*
 * Drives the three browser activities under Robolectric against the local servers that
 * Host.servers starts before each test. Each download check loads the sample video page and taps
 * the download button through qualities(). It then reads the dialog's entries with items(), clicks
 * them and inspects the newest DownloadManager request through lastRequest(). Other tests cover
 * the back key and how each WebView handles links. Every wait goes through Host.idleUntil, so the
 * app's background fetches must finish within its roughly twenty-second limit.
 */
package speed.downloader.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {
    /**
     * The sample video page; each expected download URL below is MEDIA followed by a file name
     * such as 720p.mp4, and TITLE is the title the app reads for that video.
     */
    static final String VIDEO = "https://m.youtube.com/watch?v=YE5b4Bhu2ws";
    static final String MEDIA = "https://www.videoder.net/media/YE5b4Bhu2ws/";
    static final String TITLE = "Stand-in Sample Video";

    @Before
    public void servers() throws Exception {
        // Starts the servers only when their https port is not already answering, so the tests
        // share one server process.
        Host.servers();
    }

    @Test
    public void browserNewDownloadsTheChosenQuality() throws Exception {
        Browser_New screen = Robolectric.buildActivity(Browser_New.class).setup().get();
        // Browser_New and Browser_UNI share the same expectations, so each hands its own WebView
        // to one check.
        downloadsTheChosenQuality(screen, screen.web);
    }

    @Test
    public void browserUniDownloadsTheChosenQuality() throws Exception {
        Browser_UNI screen = Robolectric.buildActivity(Browser_UNI.class).setup().get();
        downloadsTheChosenQuality(screen, screen.web);
    }

    /** The library's video lists its qualities and formats and the chosen one is enqueued; a video with no files
     * lists none. */
    private static void downloadsTheChosenQuality(Activity screen, WebView web) throws Exception {
        web.loadUrl(VIDEO);
        ListView list = qualities(screen);
        // Three entries, not four: the 128k m4a file names no known height and is left out here,
        // while Browser lists it.
        assertArrayEquals(new Object[]{"360P 3gp", "360P webm", "720P mp4"}, items(list));
        // Each row is {list position, file name, extension}; position 2 is the 720P mp4, so only
        // the first and last entries are clicked.
        for (String[] file : new String[][]{{"0", "360p.3gp", ".3gp"}, {"2", "720p.mp4", ".mp4"}}) {
            shadowOf(list).performItemClick(Integer.parseInt(file[0]));
            // Each click enqueues a new request, so the newest one belongs to this click.
            ShadowDownloadManager.ShadowRequest chosen = shadowOf(lastRequest(screen));
            assertEquals(MEDIA + file[1], chosen.getUri().toString());
            assertEquals(TITLE, chosen.getTitle().toString());
            // The file is saved under the title plus the chosen extension, e.g.
            // .../Download/<TITLE>.mp4 for position 2.
            assertTrue(chosen.getDestination().getPath().endsWith("/Download/" + TITLE + file[2]));
            assertEquals("video/*", chosen.getMimeType().toString());
        }
        // Only the latest toast is checked, after both clicks.
        assertEquals("Downloading. see Downloads", ShadowToast.getTextOfLatestToast());

        web.loadUrl("https://m.youtube.com/watch?v=nosuchvideo");
        // A video with no files offers no list, so qualities returns null because no dialog is
        // left showing.
        assertNull(qualities(screen));
    }

    @Test
    public void browserReadsItsSettingsAndDownloadsWhatKeepvidLists() throws Exception {
        Browser screen = Robolectric.buildActivity(Browser.class).setup().get();
        // Browser loads its settings in the background; CANSHOW turning YES marks their arrival,
        // after which settings must hold the served file's text exactly.
        assertTrue(Host.idleUntil(() -> "YES".equals(Others.getstr("CANSHOW", screen))));
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/Apps/Youtube/SVI_HD_VD_YOUTUBE.php"))),
                screen.settings);

        screen.web.loadUrl(VIDEO);
        ListView list = qualities(screen);
        // This list comes from the settings-driven page, so labels keep a leading space and
        // include the 128k m4a audio entry.
        assertArrayEquals(new Object[]{" 128k m4a", " 360p 3gp", " 360p webm", " 720p mp4"}, items(list));
        String[][] expected = {{"128k.m4a", ".m4a", "audio/*"}, {"360p.3gp", ".3gp", "video/*"},
                {"360p.webm", ".webm", "video/*"}, {"720p.mp4", ".mp4", "video/*"}};
        for (int i = 0; i < expected.length; i++) {
            shadowOf(list).performItemClick(i);
            ShadowDownloadManager.ShadowRequest chosen = shadowOf(lastRequest(screen));
            assertEquals(MEDIA + expected[i][0], chosen.getUri().toString());
            // Here the request title is compared with the WebView's own page title.
            assertEquals(screen.web.getTitle(), chosen.getTitle().toString());
            assertTrue(chosen.getDestination().getPath().endsWith(expected[i][1]));
            assertEquals(expected[i][2], chosen.getMimeType().toString());
        }
    }

    @Test
    public void backKeyGoesBackInTheWebViewElseClosesTheScreen() throws Exception {
        Browser_New screen = Robolectric.buildActivity(Browser_New.class).setup().get();
        // With two history entries, the first back press steps back once; with one entry left, the
        // second press finishes the screen.
        shadowOf(screen.web).pushEntryToHistory("https://m.youtube.com/");
        shadowOf(screen.web).pushEntryToHistory(VIDEO);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screen.dispatchKeyEvent(back);
        assertEquals(1, shadowOf(screen.web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.dispatchKeyEvent(back);
        assertTrue(screen.isFinishing());

        // MainActivity finishes on its first back press.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void followingALinkStaysInTheScreen() {
        // The class name in the assertion message tells which of the three activities failed to
        // keep the link in its own WebView.
        for (Class<? extends Activity> type : Arrays.asList(Browser.class, Browser_New.class, Browser_UNI.class)) {
            WebView web = Robolectric.buildActivity(type).setup().get().findViewById(R.id.web1);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, VIDEO);
            assertEquals(type.getSimpleName(), VIDEO, shadowOf(web).getLastLoadedUrl());
        }
    }

    /** Taps the download button; the list of the dialog it shows, or null when it shows none. */
    private static ListView qualities(Activity screen) throws Exception {
        // Clearing earlier dialogs makes getLatestDialog refer only to what this tap opens.
        ShadowDialog.reset();
        screen.findViewById(R.id.download_but).performClick();
        // Stops waiting when a dialog came and went without a list, as for a video with no files,
        // or when a showing dialog holds the list; after the time limit the result is still read.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()
                || list() != null);
        return list();
    }

    private static ListView list() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as no dialog.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.lv);
    }

    private static Object[] items(ListView list) {
        Object[] items = new Object[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getAdapter().getItem(i);
        }
        return items;
    }

    private static DownloadManager.Request lastRequest(Activity screen) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request count minus one indexes the newest request; callers use this only after a
        // click has enqueued one.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }
}
