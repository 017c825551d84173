/*
 * Home screen whose six tiles are filled from a remote catalog text file. Each line reads title,
 * link, image, and line i fills tile i for the first six lines. Tapping a tile puts its link in
 * the static url field and opens Browser_UNI, which reads that field in onCreate. onCreate also
 * builds the static interstitial that Browser_UNI shows after queueing a download, loads a banner,
 * asks for write-storage permission on Android 6 and later, and starts the catalog fetch.
 */
package speed.downloader.browser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity

{
    /**
     * Static so Browser_UNI can show it; each onCreate here replaces it with a new instance.
     */
    static InterstitialAd mInterstitialAd;

    AdView mAdView;

    ProgressBar progress;
    ImageView one_image, two_image, three_image, four_image, five_image, six_image;
    TextView one_text, two_text, three_text, four_text, five_text, six_text;
    LinearLayout one_linear, two_linear, three_linear, four_linear, five_linear, six_linear;
    /**
     * Tile links taken from the catalog; each one stays null until its catalog line has been
     * parsed.
     */
    String one_str, two_str, three_str, four_str, five_str, six_str;


    /**
     * Passes the chosen page to Browser_UNI; it is written just before startActivity, so the new
     * activity reads the last tile tapped.
     */
    static String url = "";

    static String AD = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);


        progress = findViewById(R.id.progress);

        one_image = findViewById(R.id.one_image);
        one_text = findViewById(R.id.one_text);
        one_linear = findViewById(R.id.one_linear);

        two_image = findViewById(R.id.two_image);
        two_text = findViewById(R.id.two_text);
        two_linear = findViewById(R.id.two_linear);

        three_image = findViewById(R.id.three_image);
        three_text = findViewById(R.id.three_text);
        three_linear = findViewById(R.id.three_linear);

        four_image = findViewById(R.id.four_image);
        four_text = findViewById(R.id.four_text);
        four_linear = findViewById(R.id.four_linear);

        five_image = findViewById(R.id.five_image);
        five_text = findViewById(R.id.five_text);
        five_linear = findViewById(R.id.five_linear);

        six_image = findViewById(R.id.six_image);
        six_text = findViewById(R.id.six_text);
        six_linear = findViewById(R.id.six_linear);


        // All six tiles follow the same pattern: copy that tile's link into url, then open
        // Browser_UNI.
        one_linear.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                url = one_str;
                Intent i = new Intent(MainActivity.this, Browser_UNI.class);
                startActivity(i);
            }
        });


        two_linear.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                url = two_str;
                Intent i = new Intent(MainActivity.this, Browser_UNI.class);
                startActivity(i);
            }
        });


        three_linear.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                url = three_str;
                Intent i = new Intent(MainActivity.this, Browser_UNI.class);
                startActivity(i);
            }
        });


        four_linear.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                url = four_str;
                Intent i = new Intent(MainActivity.this, Browser_UNI.class);
                startActivity(i);
            }
        });


        five_linear.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                url = five_str;
                Intent i = new Intent(MainActivity.this, Browser_UNI.class);
                startActivity(i);
            }
        });


        six_linear.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                url = six_str;
                Intent i = new Intent(MainActivity.this, Browser_UNI.class);
                startActivity(i);
            }
        });


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Loading starts at once, so an ad may be ready by the time the first download is queued.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                // After an interstitial is shown it must be loaded again before it can be shown
                // another time, so each close starts a fresh load.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        //======BANNER============================
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        ImageView openad = findViewById(R.id.openad);
        // Opens Browser_New, the same screen that open_you opens.
        openad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, Browser_New.class);
                startActivity(i);
            }
        });

        // The permission request is asynchronous, so the catalog fetch below starts without
        // waiting for the user's answer.
        permission();

        new HttpGetRequest().execute("https://catalog.example/list/link.txt");


    }

    void permission() {

        // Runtime permission requests exist only from API 23; on older versions the permission is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 453);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant result is not checked; only the default handling runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void open_you(View v) {
        Intent a1 = new Intent(MainActivity.this, Browser_New.class);
        startActivity(a1);
    }

    public void startad(View v) {
        // LOADAD only sleeps for two seconds on the thread pool; its pre- and post-execute steps
        // do nothing.
        new LOADAD().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back finishes the activity directly, and the return value of false reports the key
            // as not handled.
            MainActivity.this.finish();
            return false;

        }

        return super.onKeyDown(keyCode, event);
    }

    private class LOADAD extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
        }

        @Override

        protected Void doInBackground(String... params) {
            try {
                Thread.sleep(2000);

            } catch (Exception e) {
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void unused) {
        }


    }

    /**
     * Besides returning the body, the task keeps it in catalog, which onPostExecute reads instead
     * of its result parameter; both are null after an IOException.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        /**
         * The connect and read timeouts apply separately, so a slow server can hold the task for
         * longer than 15 seconds in total.
         */
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;
        String catalog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String stringUrl = params[0];
            String result = null;
            String inputLine;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                HttpURLConnection connection = (HttpURLConnection)
                        myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                InputStreamReader streamReader = new
                        InputStreamReader(connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                while ((inputLine = reader.readLine()) != null) {
                    // A "\n" is added after each line so the body can be split back into lines
                    // later. split drops trailing empty strings, so the final newline adds no
                    // extra line.
                    stringBuilder.append(inputLine + "\n");
                }
                //Close our InputStream and Buffered reader
                reader.close();
                streamReader.close();
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
                catalog = result;
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // nothing was downloaded
            if (catalog == null) {
                progress.setVisibility(View.GONE);
                return;
            }

            // For example "Cars,p1,i1" as the first line sets one_text to "Cars" and one_str to
            // "p1", and Picasso loads i1 into one_image.
            String[] lines = catalog.split("\n");
            Log.d("TYTY", "" + catalog + " - " + lines.length);

            for (int i = 0; i < lines.length; i++) {
                // a line without a title, a link and an image is skipped and leaves its tile as it was
                if (lines[i].split(",").length < 3) {
                    continue;
                }

                if (i == 0) {
                    String[] fields = lines[i].split(",");
                    // Picasso fetches the picture asynchronously and puts it into the ImageView
                    // when it arrives.
                    Picasso.get().load(fields[2]).into(one_image);
                    one_str = fields[1];
                    one_text.setText(fields[0]);
                }
                if (i == 1) {
                    String[] fields = lines[i].split(",");
                    Picasso.get().load(fields[2]).into(two_image);
                    two_str = fields[1];
                    two_text.setText(fields[0]);
                }
                if (i == 2) {
                    String[] fields = lines[i].split(",");
                    Picasso.get().load(fields[2]).into(three_image);
                    three_str = fields[1];
                    three_text.setText(fields[0]);
                }
                if (i == 3) {
                    String[] fields = lines[i].split(",");
                    Picasso.get().load(fields[2]).into(four_image);
                    four_str = fields[1];
                    four_text.setText(fields[0]);
                }
                if (i == 4) {
                    String[] fields = lines[i].split(",");
                    Picasso.get().load(fields[2]).into(five_image);
                    five_str = fields[1];
                    five_text.setText(fields[0]);
                }
                if (i == 5) {
                    String[] fields = lines[i].split(",");
                    Picasso.get().load(fields[2]).into(six_image);
                    six_str = fields[1];
                    six_text.setText(fields[0]);
                }
            }

            progress.setVisibility(View.GONE);
        }
    }


}
