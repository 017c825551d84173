/*
 * Shows a web page in a WebView and, when the download button is tapped, offers the streams found
 * for the page currently shown as files to download. A tap stores the WebView's current URL in
 * deeplink and starts Finding_Data on the thread pool. In the background, Finding_Data asks
 * YouTube.getURL for the streams and fills two parallel lists, one of labels and one of download
 * links. Back on the UI thread it shows the labels in a dialog, and a pick queues a
 * DownloadManager job and shows MainActivity's shared interstitial ad.
 */
package speed.downloader.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Browser_UNI extends Activity

{

	WebView web;
	ImageView download_but;
	String settings = "", AD = "";
	/**
	 * Set on the UI thread just before each Finding_Data task is started, and read by that task's
	 * background step.
	 */
	String deeplink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser);
		download_but=findViewById(R.id.download_but);

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);


		web = findViewById(R.id.web1);
		web.getSettings().setJavaScriptEnabled(true);
		// The address comes from the static MainActivity.url, which a home-screen tile sets just
		// before it starts this activity.
		web.loadUrl(MainActivity.url);
		// Keeps link navigations inside this WebView instead of handing them to another app.
		web.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});



		download_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The URL is read here on the UI thread, so the task works on the page shown at
				// the moment of the tap.
				deeplink = web.getUrl();
				// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
				// queueing behind them on the default serial executor.
				new Finding_Data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		});
	}

	/**
	 * Does the same as the download button's listener; the public void (View) signature is the
	 * form Android needs for a handler named in a layout's onClick attribute.
	 */
	public void dload(View v) {


		deeplink = web.getUrl();
		new Finding_Data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * The API 24+ overload, which takes a WebResourceRequest, returns false without loading, so
	 * WebView handles that navigation itself.
	 */
	class MYBrowserClient extends WebViewClient {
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
	 * Joins the body lines with no separator, so a body of "a\nb" comes back as "ab". Any
	 * exception is swallowed, and the text read up to that point is returned, often "".
	 */
	public static String connection(String url) {
		String line1 = "";
		String response = "";
		try {
			URL url1 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
			BufferedReader in = new BufferedReader(
					new InputStreamReader(
							conn.getInputStream(), "UTF-8"));
			while ((line1 = in.readLine()) != null) {
				response += line1;
			}
			in.close();
			conn.disconnect();
		} catch (Exception ex) {

		}
		return response;
	}

	/**
	 * Replaces each forward slash and backslash with an underscore, so a title cannot add
	 * directory levels under Downloads; for example "AC/DC live.mp4" becomes "AC_DC live.mp4".
	 */
	private static String fileName(String name) {
		return name.replaceAll("[/\\\\]", "_");
	}

	/**
	 * Index i in name labels the URL at index i in link, and the click handler depends on that
	 * pairing. title keeps the title of the last stream in the list.
	 */
	private class Finding_Data extends AsyncTask<String, Void, Void> {
		private ProgressDialog dilaogd = new ProgressDialog(Browser_UNI.this);
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> link = new ArrayList<String>();
		String title = "";


		protected void onPreExecute() {

			dilaogd.setTitle("Getting Video Size... Please Wait");

			dilaogd.show();
		}

		@Override

		protected Void doInBackground(String... params) {

			// Any exception is logged, and the lists keep whatever was added before it was thrown.
			try {
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				Uri videoUri = null;

				try {
					mediaMetadataRetriever.setDataSource(videoUri.toString());

					mediaMetadataRetriever.getFrameAtTime();

				} catch (Exception e) {


				} finally {
					// Releasing in finally frees the retriever's native resources whether or not
					// the probe threw.
					if (mediaMetadataRetriever != null) {
						mediaMetadataRetriever.release();
					}
				}

				// Each entry adds its download_URL and the label "quality extension"; for example
				// quality "720p" with extension "mp4" gives "720p mp4".
				ArrayList<YOUTUBE_DATA> list = YouTube.getURL(deeplink);

				if (list.size() > 0) {


					for (int i = 0; i < list.size(); i++) {
						link.add(list.get(i).download_URL);
						name.add(list.get(i).quality + " " + list.get(i).extension);

						title = list.get(i).title;
					}

				}

			} catch (Exception e) {
				Log.d("DAD", "" + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// When no streams were found, the progress dialog closes and no list is shown.
			if (name.size() == 0 && dilaogd.isShowing()) {
				dilaogd.dismiss();
				return;
			}
			// If the progress dialog was already closed some other way, the list is not shown
			// either.
			if (dilaogd.isShowing()) {

				dilaogd.dismiss();


			} else {
				return;
			}

			final Dialog dialog = new Dialog(Browser_UNI.this);
			dialog.setContentView(R.layout.list_layout);
			dialog.setTitle("Select Video Quality");

			// The adapter's positions match the indexes in name and link, so position can be used
			// directly as an index into link.
			String[] items = new String[name.size()];


			for (int j = 0; j < name.size(); j++) {
				items[j] = name.get(j);
			}
			ListView lv = dialog.findViewById(R.id.lv);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					Browser_UNI.this, android.R.layout.simple_list_item_1, items);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

					DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(link.get(position));
					DownloadManager.Request request = new DownloadManager.Request(uri);
					request.setTitle(title);

					if (name.get(position).contains("3gp") || name.get(position).contains("3GP")) {

						String newname = fileName(title + ".3gp");
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newname);
						request.setMimeType("video/*");
					} else if (name.get(position).contains("webm") || name.get(position).contains("WEBM")) {
						String newname = fileName(title + ".webm");
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newname);
						request.setMimeType("video/*");
					} else if (name.get(position).contains("m4a") || name.get(position).contains("M4A")) {
						String newname = fileName(title + ".m4a");
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newname);
						request.setMimeType("audio/*");
					} else {
						String newname = fileName(title + ".mp4");
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newname);
						request.setMimeType("video/*");
					}


					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

					// The download runs in the system download service, so it continues after this
					// activity closes. The id that enqueue returns is not kept.
					downloadmanager.enqueue(request);
					Toast.makeText(Browser_UNI.this, "Downloading. see Downloads", Toast.LENGTH_SHORT).show();

					// The interstitial is created in MainActivity.onCreate; the null check covers
					// the case where that has not run.
					if (MainActivity.mInterstitialAd != null) {
						MainActivity.mInterstitialAd.show();
					}

					dialog.dismiss();

				}
			});

			dialog.show();


		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the WebView's history first, and the activity finishes only when
			// there is no earlier page.
			if (web.canGoBack()) {
				web.goBack();
				return true;
			} else {
				AD.startsWith("MINE");
				finish();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Works like connection, but sends desktop-Firefox browser headers and logs failures under
	 * "HDVKE". It returns the lines joined with no separator, or the part read before an error.
	 */
	public static String conn(String url) {

		String response = "", line1 = "";

		try {
			URL url1 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();

			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:50.0) Gecko/20100101 Firefox/50.0");
			conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			conn.setRequestProperty("Upgrade-Insecure-Requests", "1");
			conn.setRequestProperty("Cache-Control", "max-age=0");


			conn.setRequestProperty("Access-Control-Request-Method", "POST");
			conn.setRequestProperty("Access-Control-Request-Headers", "content-type");
			conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			conn.setRequestProperty("Connection", "Keep-Alive");

			BufferedReader in = new BufferedReader(
					new InputStreamReader(
							conn.getInputStream(), "UTF-8"));


			while ((line1 = in.readLine()) != null) {
				response += line1;
			}
			in.close();
			conn.disconnect();
		} catch (Exception ex) {
			Log.d("HDVKE", "" + ex);
		}
		return response;
	}
}
