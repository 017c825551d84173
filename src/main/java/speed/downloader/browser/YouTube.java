/*
 * Builds a list of download links for a video page URL by sending that URL to an external
 * extractor page and scraping the returned HTML. getURL fetches the title, gets the extractor page
 * through sendGET, splits the body at link markers, and turns each link with both a known
 * resolution and a known container into a YOUTUBE_DATA record that shares the one title. An
 * exception ends the scan and returns whatever was collected, so an empty list can mean failure or
 * no matches.
 */
package speed.downloader.browser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class YouTube {

    private static final String USER_AGENT = "Mozilla/5.0";

    public static void main(String[] args) {
        getURL("https://www.youtube.com/watch?v=YE5b4Bhu2ws");
    }

    public static ArrayList<YOUTUBE_DATA> getURL(String url) {

        ArrayList<YOUTUBE_DATA> list = new ArrayList<>();
        try {

            // Runs before url is overwritten, because the title lookup needs the original page
            // URL.
            String title = Get_Title_Youtube.get_Title(url);
            System.out.println("TITLE - " + title);
            url = "https://www.videoder.net/extract?url=" + URLEncoder.encode(url, "UTF-8");
            String response = sendGET(url);
            System.out.println(response);
            // every download link in the extractor page starts after this marker
            String pieces[] = response.split("href='https://");
            System.out.println(pieces.length + "----");
            // Piece 0 is the text before the first marker, so the scan starts at 1.
            for (int i = 1; i < pieces.length; ++i) {
                System.out.println(pieces[i]);
                String piece = pieces[i];
                // A link ends at a quote followed by a space, so an end of 0 or -1 means the link
                // is empty or unterminated.
                int end = piece.indexOf("' ");
                System.out.println("end - " + end);
                YOUTUBE_DATA data = null;
                if (end > 0) {
                    String downloadUrl = "https://" + piece.substring(0, end);
                    String extension = "";
                    String quality = "";
                    // contains searches the whole piece up to the next marker, and the first match
                    // wins, so a piece that mentions both 720p and 1080p is labelled 1080P.
                    if (piece.contains("1080p")) {
                        quality = "1080P";
                    } else if (piece.contains("720p")) {
                        quality = "720P";
                    } else if (piece.contains("360p")) {
                        quality = "360P";
                    } else if (piece.contains("240p")) {
                        quality = "240P";
                    } else if (piece.contains("144p")) {
                        quality = "144P";
                    } else {
                        continue;
                    }
                    // 3gp is checked first, so a piece naming both 3gp and mp4 becomes 3gp.
                    if (piece.contains("3gp")) {
                        extension = "3gp";
                    } else if (piece.contains("mp4")) {
                        extension = "mp4";
                    } else if (piece.contains("webm")) {
                        extension = "webm";
                    } else {
                        continue;
                    }
                    data = new YOUTUBE_DATA();
                    data.title = title;
                    data.download_URL = downloadUrl;
                    data.extension = extension;
                    data.quality = quality;
                    list.add(data);

                }
            }

        } catch (Exception e) {
            System.out.println("" + e);

        }
        return list;
    }

    // HTTP GET request
    public static String sendGET(String url) throws IOException {

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

// optional default is GET
        con.setRequestMethod("GET");

//add request header
        con.setRequestProperty("User-Agent", USER_AGENT);

        int responseCode = con.getResponseCode();

        // Any status other than 200 returns an empty string, which splits into a single piece, so
        // getURL returns an empty list.
        if (responseCode == HttpURLConnection.HTTP_OK) { // success
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine drops line breaks, so lines are joined with nothing between them.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();
        } else {
            System.out.println("GET request not worked");
        }
        return "";
    }

}
