/*
 * Holds one download option: title, link, quality label, extension.
 */
package speed.downloader.browser;

public class YOUTUBE_DATA {
    String title = "";
    String download_URL = "";
    String quality = "";
    String extension = "";
}
