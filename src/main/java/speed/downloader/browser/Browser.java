/*
 * Runs a mobile YouTube page in a WebView and turns the page the user is on into a list of
 * downloadable formats. On create, LOADING_Data fetches a settings string in the background and
 * stores it in settings, AD and MainActivity.AD. dload snapshots the WebView URL into deeplink and
 * starts Finding_Data. Finding_Data asks keepvid.com for that URL, cuts entries out of the reply
 * using the eight "<->" markers in settings, and fills parallel name and link lists. Picking a
 * label queues a DownloadManager request into Downloads. settings must be loaded before a download
 * is attempted; while it is empty, parsing throws and no list appears.
 */
package speed.downloader.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Browser extends Activity {
    /**
     * Its current URL starts each lookup, and its page title names each download.
     */
    WebView web;
    /**
     * Set on the UI thread by dload, then rewritten and read on a worker thread by
     * Finding_Data.doInBackground.
     */
    String deeplink;
    /**
     * Empty until LOADING_Data finishes; after that it is the trimmed reply from the settings
     * endpoint, or empty if the fetch failed.
     */
    String settings = "";
    /**
     * Holds the same string as settings; only its "MINE" prefix is ever checked.
     */
    String AD = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browser);


        web = findViewById(R.id.web1);
        

        // Runs on the thread pool rather than the default serial executor, so a later Finding_Data
        // is not queued behind this fetch.
        new LOADING_Data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        




        web.setWebViewClient(new MYBrowserClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("https://m.youtube.com/");

    }


    /**
     * Reads getUrl here because WebView methods must run on the UI thread; the background task
     * only sees the copied string.
     */
    public void dload(View v) {
        deeplink = web.getUrl();
        new Finding_Data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Plain GET that joins the response lines with no separators, so "a\nb" becomes "ab"; any
     * exception yields "" or whatever was read before it.
     */
    public static String connection(String uri) {
        String result = "";
        try {
            final URL url1 = new URL(uri);
            final HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
            final BufferedReader in = new BufferedReader(new InputStreamReader(conn1.getInputStream(), "UTF-8"));
            String response;
            while ((response = in.readLine()) != null) {
                result += response;
            }

            in.close();
            conn1.disconnect();
        } catch (Exception ignored) {

        }
        return result;
    }


    /**
     * Replaces both path separators so a page title cannot point into a subfolder: "AC/DC
     * Live.mp4" becomes "AC_DC Live.mp4".
     */
    private static String fileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // While the WebView has history, Back steps back a page and the event is consumed;
            // otherwise the activity finishes.
            if (web.canGoBack()) {
                web.goBack();
                return true;
            } else {
                if (AD.startsWith("MINE")) {

                } else {

                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Keeps link navigation inside this WebView instead of handing it to another app.
     */
    class MYBrowserClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Used by the string overload on older platforms; loads the URL into the same view and
            // returns false, so the WebView keeps the page itself.
            view.loadUrl(url);
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // On API 24 and later, returning false lets the WebView load every link itself.
            return false;
        }

    }





    /**
     * Carries out one lookup: the page is fetched and parsed off the UI thread, and the choice
     * dialog is built in onPostExecute.
     */
    private class Finding_Data extends AsyncTask<String, Void, Void> {
        /**
         * Created with the task, which happens on the UI thread in dload. It is cancelable, so the
         * user can dismiss it while the lookup runs.
         */
        private ProgressDialog dilaogd = new ProgressDialog(Browser.this);
        /**
         * Parallel to link: name.get(i) is the label the user sees, and link.get(i) is its
         * download URL.
         */
        ArrayList<String> name = new ArrayList<>();
        ArrayList<String> link = new ArrayList<>();

        protected void onPreExecute() {
            dilaogd.setTitle("Getting Video Size... Please Wait");
            dilaogd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            MediaMetadataRetriever metaRetriver = null;
            Uri videoUri = null;
            try {
                metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(videoUri.toString());
                metaRetriver.getFrameAtTime();

            } catch (Exception e) {

            } finally {
                try {
                    if (metaRetriver != null) {

                        metaRetriver.release();

                    }
                } catch (Exception ex) {
                    Log.d("DAD", "" + ex);
                    return null;
                }
            }


            try {
                deeplink = deeplink.trim().replace("http://m.", "http://").replace("http://www.m.", "http://www.");
                deeplink = deeplink.trim().replace("https://m.", "https://").replace("https://www.m.", "https://www.");
                // The page URL is encoded so that its own "?", "&" and "=" do not break
                // keepvid.com's query string.
                String URL = "http://keepvid.com/?url=" + URLEncoder.encode(deeplink.trim(), "UTF-8");
                String src = conn(URL);
                String markers[];
                String listStart, listEnd, entrySeparator, beforeName, afterName, beforeLink, afterLink, blankWords;
                Log.d("DAD", "settings -  " + settings);
                // Expected order: list start, list end, entry separator, text before and after a
                // name, text before and after a link, and blank words. Fewer than eight pieces
                // (for example settings still "") throws here; the outer catch then leaves both
                // lists empty.
                markers = settings.trim().split("<->");
                Log.d("DAD", "URL -  " + URL);
                Log.d("DAD", "src - " + src);
                Log.d("DAD", "src length- " + src.length());
                listStart = markers[0];
                listEnd = markers[1];
                entrySeparator = markers[2];
                beforeName = markers[3];
                afterName = markers[4];
                beforeLink = markers[5];
                afterLink = markers[6];
                blankWords = markers[7];


                try {
                    Log.d("DAD", "--");
                    Log.d("DAD", "" + src.indexOf(listStart) + " = " + src.indexOf(listEnd));

                    
                    // Cut the list section out of the page and split it into entries
                    String listSection = src.substring(src.indexOf(listStart), src.indexOf(listEnd));
                    // split takes a regular expression, so separator characters with regex meaning
                    // act as regex. If either list marker is absent, indexOf gives -1, substring
                    // throws and the inner catch leaves the lists empty.
                    String[] entries = listSection.split(entrySeparator);
                    Log.d("DAD", "len = " + entries.length);


                    // Piece 0 is the text before the first separator and is skipped. Because
                    // pieces from index 6 onward are skipped, at most five entries (1 to 5) are
                    // read.
                    for (int i = 1; i < entries.length; i++) {
                        if (i >= 6) {
                            continue;
                        }
                        int pos_name_start = entries[i].indexOf(beforeName);
                        // Searches for the end marker only after the start marker. For the entry
                        // "<b>720p</b>" with markers "<b>" and "</b>": start is 0, the search
                        // begins at 3, the end is 7, and the name is "720p". If any entry throws,
                        // the inner catch ends the loop and keeps what was already added.
                        int pos_name_end = entries[i].indexOf(afterName, after(beforeName, pos_name_start));
                        String namex = entries[i].substring(pos_name_start + beforeName.length(), pos_name_end);
                        // "<*>" is escaped because split uses a regex; "HD<*>Video" yields the
                        // words "HD" and "Video".
                        String[] words = blankWords.split("<\\*>");

                        for (int v = 0; v < words.length; v++) {
                            String replace = words[v];
                            // Each blank word and each tab becomes a space, and runs of spaces are
                            // halved twice per word, so four spaces shrink to one.
                            namex = namex.replace(replace, " ").replace("\t", " ").replace("\t", " ").replace("  ", " ").replace("  ", " ");
                        }


                        Log.d("DAD", "name = " + namex);
                        System.out.println(namex);
                        // Removes the text "UNKNOWN" or "Unknown" from the label while keeping the
                        // rest.
                        String replace_name = namex.replace("UNKNOWN", "").replace("Unknown", "");
                        name.add(replace_name);

                        int link_start = entries[i].indexOf(beforeLink);
                        int link_end = entries[i].indexOf(afterLink, after(beforeLink, link_start));

                        String linkx = "https://" + entries[i].substring(link_start + beforeLink.length(), link_end);

                        link.add(linkx);
                    }
                } catch (Exception e) {
                    Log.d("DAD", "" + e);
                }

            } catch (Exception ex) {
                Log.d("DAD", "" + ex);
            }

            return null;
        }

        /**
         * Returns the index just past a marker found at n: for the marker "<b>" at 4, this gives
         * 7.
         */
        private int after(String marker, int n) {
            return (marker.length() + n);
        }

        /**
         * Runs on the UI thread. With no entries, only the spinner is closed. If the user already
         * dismissed the spinner, no list is shown either.
         */
        protected void onPostExecute(Void a) {
            if (name.size() == 0) {
                if (dilaogd.isShowing()) {
                    dilaogd.dismiss();
                }
                return;
            } else {
                if (dilaogd.isShowing()) {
                    dilaogd.dismiss();
                } else {
                    return;
                }
                final Dialog dialog = new Dialog(Browser.this);
                dialog.setContentView(R.layout.list_layout);
                dialog.setTitle("Select Video Quality");
                String[] items = new String[name.size()];
                for (int i = 0; i < name.size(); i++) {

                    items[i] = name.get(i);
                }
                ListView lv = dialog.findViewById(R.id.lv);
                lv.setAdapter(new ArrayAdapter(Browser.this, android.R.layout.simple_list_item_1, items));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DownloadManager mManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // The clicked row's position indexes link, because items was filled from
                        // name in the same order.
                        Uri Download_Uri = Uri.parse(link.get(position));
                        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                        //Setting title of request
                        request.setTitle(web.getTitle());
                        if (name.get(position).contains("3gp") || name.get(position).contains("3GP")) {
                            String title = fileName(web.getTitle() + ".3gp");
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);

                            //Set the mime type to match the video type

                            request.setMimeType("video/*");
                        } else if (name.get(position).contains("webm") || name.get(position).contains("WEBM")) {
                            String title = fileName(web.getTitle() + ".webm");
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);

                            //Set the mime type to match the video type

                            request.setMimeType("video/*");
                        } else if (name.get(position).contains("m4a") || name.get(position).contains("M4A")) {
                            String title = fileName(web.getTitle() + ".m4a");
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);

                            //Set the mime type to match the audio type

                            request.setMimeType("audio/*");
                        } else {
                            String title = fileName(web.getTitle() + ".mp4");
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);

                            //Set the mime type to match the video type

                            request.setMimeType("video/*");
                        }


                        // Keep the notification visible while running and after completion
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


                        // DownloadManager performs the transfer on its own, so it continues after
                        // this dialog or the activity closes.
                        mManager.enqueue(request);
                        Toast.makeText(Browser.this, "Downloading. see Downloads", Toast.LENGTH_SHORT).show();
                        if (AD.startsWith("MINE")) {

                        } else {

                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }


    /**
     * Loads the settings string once per activity creation. The spinner cannot be cancelled, so
     * the page cannot be used until the fetch returns.
     */
    private class LOADING_Data extends AsyncTask<String, Void, Void> {
        private ProgressDialog dilaogd = new ProgressDialog(Browser.this);


        @Override
        protected void onPreExecute() {
            dilaogd.setTitle("Fetching data.");
            dilaogd.setCancelable(false);
            dilaogd.setCanceledOnTouchOutside(false);
            dilaogd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String w = connection("http://apps-config.example/Apps/Youtube/SVI_HD_VD_YOUTUBE.php");
                // connection returns "" on failure, so settings and AD become empty rather than
                // null.
                settings = w.trim();
                AD = settings;
                // Shares the value with MainActivity through its static AD field.
                MainActivity.AD = AD;
                Log.d("DAD", "" + w);
            } catch (Exception ignored) {
                Log.d("DAD", "" + ignored);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dilaogd.isShowing()) {
                dilaogd.dismiss();
            }

            Toast.makeText(Browser.this, "Loading Youtube Please Wait...", Toast.LENGTH_LONG).show();

            // Any value without the "MINE" prefix, including "" after a failed fetch, saves
            // CANSHOW = YES through Others.savestr.
            if (AD.startsWith("MINE")) {
                Log.d("DAD", "YESSSSSS");
            } else {

                Log.d("DAD", "NOOOOOO");
                Others.savestr("CANSHOW", "YES", Browser.this);

            }
        }
    }


    /**
     * Same line-joining read as connection, but sends desktop browser request headers; any error
     * is logged under "HDVKE" and the result is returned as read so far.
     */
    public static String conn(String uri) {
        String result = "";
        try {
            final URL url1 = new URL(uri);
            final HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
            conn1.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:50.0) Gecko/20100101 Firefox/50.0");
            conn1.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            conn1.setRequestProperty("Upgrade-Insecure-Requests", "1");
            conn1.setRequestProperty("Cache-Control", "max-age=0");
            conn1.setRequestProperty("Access-Control-Request-Method", "POST");
            conn1.setRequestProperty("Access-Control-Request-Headers", "content-type");
            conn1.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            conn1.setRequestProperty("Connection", "Keep-Alive");

            final BufferedReader in = new BufferedReader(new InputStreamReader(conn1.getInputStream(), "UTF-8"));
            String response;
            while ((response = in.readLine()) != null) {
                result += response;
            }

            in.close();
            conn1.disconnect();
        } catch (Exception ignored) {
            Log.d("HDVKE", "" + ignored);
        }

        return result;

    }


}
