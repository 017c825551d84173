/*
 * Shows the same in-WebView mobile YouTube page with a banner ad, and offers downloads for the
 * page being viewed. The download button and dload both copy the WebView URL into deeplink and
 * start Finding_Data. Finding_Data gets format entries from YouTube.getURL instead of scraping
 * with fetched markers, so no settings load has to come first. Choosing an entry queues a
 * DownloadManager request named after the entries' title, then shows MainActivity's interstitial
 * if one exists.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Browser_New extends Activity {
    WebView web;
    String deeplink;
    /**
     * Runs the same lookup as dload when tapped.
     */
    ImageView download_but;
    String settings = "";
    String AD = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browser);

        download_but = findViewById(R.id.download_but);
        // The banner gets a default ad request as soon as the layout is set.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        web = findViewById(R.id.web1);

        web.setWebViewClient(new MYBrowserClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("https://m.youtube.com/");


        download_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copied on the UI thread, because the WebView must not be touched from the worker
                // thread.
                deeplink = web.getUrl();
                new Finding_Data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });


    }


    /**
     * Same steps as the download button, exposed with a View parameter so it can be used as a
     * click handler.
     */
    public void dload(View v) {
        deeplink = web.getUrl();
        new Finding_Data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Joins the response lines with no separators and returns "" or a partial result on any
     * exception.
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
     * Turns "/" and "\" into "_" so the saved name stays in the Downloads folder.
     */
    private static String fileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and finishes the activity once no history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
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
     * GET with desktop browser headers; the lines are joined without separators and errors are
     * logged, not thrown.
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


    class MYBrowserClient extends WebViewClient {

        /**
         * Loads the link into this same view and returns false, so the WebView keeps handling it.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            return false;
        }

    }





    /**
     * Gathers format entries off the UI thread and shows them as a pick list when done.
     */
    private class Finding_Data extends AsyncTask<String, Void, Void> {
        private ProgressDialog dilaogd = new ProgressDialog(Browser_New.this);
        /**
         * Parallel to link: the same index gives a label and its download URL.
         */
        ArrayList<String> name = new ArrayList<>();
        ArrayList<String> link = new ArrayList<>();
        /**
         * Overwritten by each entry, so it ends up holding the last entry's title; it names the
         * download and its file.
         */
        String title = "";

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

                // Each entry supplies a download_URL, a quality, an extension and a title. An
                // empty list returns at once, so no dialog appears. An exception is logged and
                // leaves whatever was already added.
                ArrayList<YOUTUBE_DATA> list = YouTube.getURL(deeplink);
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        link.add(list.get(i).download_URL);
                        // The label is quality and extension joined by a space, for example "360p
                        // webm", which later selects the .webm branch.
                        name.add(list.get(i).quality + " " + list.get(i).extension);
                        title = list.get(i).title;
                    }
                } else {
                    return null;
                }

            } catch (Exception ex) {
                Log.d("DAD", "" + ex);
            }

            return null;
        }



        protected void onPostExecute(Void a) {
            // With no entries, only the spinner is closed. If the user already cancelled the
            // spinner, the list is skipped too.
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
                final Dialog dialog = new Dialog(Browser_New.this);
                dialog.setContentView(R.layout.list_layout);
                dialog.setTitle("Select Video Quality");
                String[] items = new String[name.size()];
                for (int i = 0; i < name.size(); i++) {

                    items[i] = name.get(i);
                }
                ListView lv = dialog.findViewById(R.id.lv);
                lv.setAdapter(new ArrayAdapter(Browser_New.this, android.R.layout.simple_list_item_1, items));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DownloadManager mManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // position indexes link, since items was copied from name in the same
                        // order.
                        Uri Download_Uri = Uri.parse(link.get(position));
                        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                        //Setting title of request
                        request.setTitle(title);
                        // Matches the extension inside the label, checked in this order: 3gp,
                        // webm, m4a, and mp4 as the fallback. "720 mp4" saves as "<title>.mp4".
                        if (name.get(position).contains("3gp") || name.get(position).contains("3GP")) {
                            String title1 = fileName(title + ".3gp");
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title1);

                            //Set the mime type to match the video type

                            request.setMimeType("video/*");
                        } else if (name.get(position).contains("webm") || name.get(position).contains("WEBM")) {
                            String title1 = fileName(title + ".webm");
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title1);

                            //Set the mime type to match the video type

                            request.setMimeType("video/*");
                        } else if (name.get(position).contains("m4a") || name.get(position).contains("M4A")) {
                            String title1 = fileName(title + ".m4a");
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title1);

                            //Set the mime type to match the audio type

                            request.setMimeType("audio/*");
                        } else {
                            String title1 = fileName(title + ".mp4");
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title1);

                            //Set the mime type to match the video type

                            request.setMimeType("video/*");
                        }


                        // Keep the notification visible while running and after completion
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


                        // The transfer is handed to DownloadManager, so it keeps running after the
                        // dialog closes.
                        mManager.enqueue(request);
                        Toast.makeText(Browser_New.this, "Downloading. see Downloads", Toast.LENGTH_SHORT).show();
                        // The interstitial is shown after each queued download, and only when
                        // MainActivity has already loaded one.
                        if (MainActivity.mInterstitialAd != null) {
                            MainActivity.mInterstitialAd.show();
                        }

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

}
