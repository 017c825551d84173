package speed.downloader.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Does the host's part for the tests and the start command: the stand-in servers, the launch, the main looper. */
final class Host {
    private Host() {
    }

    /** Starts the stand-in servers in their own JVM on the port that http.proxyPort names, unless they are up. */
    static void servers() throws Exception {
        // http.proxyPort must be set: Integer.getInteger gives null otherwise, and unboxing it
        // throws. The https proxy listens on the next port.
        int port = Integer.getInteger("http.proxyPort");
        // StandInServers.start opens port + 1 after the http port, so once it accepts, both are
        // up.
        if (listening(port + 1)) {
            return;
        }
        // Relative paths: run from the project root, where target/classes holds the compiled
        // servers. The child also takes its default data folder and keystore from there.
        Process servers = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "servers.StandInServers", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
        // The child JVM ends with the test JVM, not after each test, so later tests reuse it.
        Runtime.getRuntime().addShutdownHook(new Thread(servers::destroy));
        // At most 100 tries 100 ms apart, about ten seconds; it returns either way and reports
        // nothing.
        for (int i = 0; i < 100 && !listening(port + 1); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        // A successful connect shows that something listens; the socket is closed at once.
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates the manifest's content providers, then starts the activity of the launcher intent. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Each provider class must be on the test classpath, or Class.forName throws
        // ClassNotFoundException.
        for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        // The manifest must declare a launcher activity; it is started with the launcher intent
        // itself.
        Intent launcher = pm.getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
    }

    static ImageView[] tileImages(MainActivity main) {
        return new ImageView[]{main.one_image, main.two_image, main.three_image, main.four_image, main.five_image,
                main.six_image};
    }

    /** Runs the main looper while the app's background work goes on, until done or about twenty seconds pass. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms looper time plus a 50 ms real sleep, about twenty seconds. The sleep
        // lets real background threads progress, and idleFor runs what they posted.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked once more, so a condition met in the last round still counts.
        return done.getAsBoolean();
    }
}
