/*
 * Calls the extractor classes directly in a plain JVM without Robolectric, while the servers that
 * Host.servers starts answer their https requests. It checks the links and fields extracted for
 * the sample video, the fallback for an unknown one, and what YouTube.main prints.
 */
package speed.downloader.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/** The extractor's rules, through the stand-in videoder over https; a plain JVM, as the command line runs it. */
public class YouTubeTest {
    static final String MEDIA = "https://www.videoder.net/media/YE5b4Bhu2ws/";

    @Before
    public void servers() throws Exception {
        Host.servers();
    }

    @Test
    public void picksQualityAndFormatAndSkipsTheRest() {
        // Links come back in file-name order with the quality upper-cased, e.g. 720p.mp4 gives
        // quality 720P and extension mp4.
        ArrayList<YOUTUBE_DATA> links = YouTube.getURL("https://m.youtube.com/watch?v=YE5b4Bhu2ws");
        // 128k.m4a names no known height: it is skipped
        String[][] expected = {{"360p.3gp", "360P", "3gp"}, {"360p.webm", "360P", "webm"}, {"720p.mp4", "720P", "mp4"}};
        assertEquals(expected.length, links.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(MEDIA + expected[i][0], links.get(i).download_URL);
            assertEquals(expected[i][1], links.get(i).quality);
            assertEquals(expected[i][2], links.get(i).extension);
            assertEquals("Stand-in Sample Video", links.get(i).title);
        }
    }

    @Test
    public void anUnknownVideoHasTheDefaultTitleAndNoLinks() {
        assertEquals("video", Get_Title_Youtube.get_Title("https://m.youtube.com/watch?v=nosuchvideo"));
        // An unknown id gives the title "video" and an empty list rather than null.
        assertEquals(0, YouTube.getURL("https://m.youtube.com/watch?v=nosuchvideo").size());
    }

    @Test
    public void commandLinePrintsTitleAndLinks() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured with autoflush, and System.out is restored in finally even if main
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            YouTube.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("TITLE - Stand-in Sample Video"));
        assertTrue(printed.toString().contains(MEDIA + "720p.mp4"));
    }
}
