package com.rh.match;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.rh.match.domain.BC;
import com.rh.match.utils.HttpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in (stubs/backend/server.py) once for the test run, on the port that
 * the build sets, resets its state and lets the main looper run until a condition holds.
 */
public final class Backend {
    public static final int PORT = Integer.getInteger("backend.port", 18090);

    public static synchronized void start() throws Exception {
        if (!up()) {
            final Process p = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "" + PORT)
                    .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 100 && !up(); i++) {
                Thread.sleep(100);
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/reset").openConnection();
        c.setRequestMethod("POST");
        c.getResponseCode();
        c.disconnect();
    }

    private static boolean up() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes the step with the app's server out of reach (nothing listens on port 1), waits for the
     * app's server-error toast, then points the app back at the stand-in; the step's result.
     */
    public static <T> T fails(Callable<T> step) throws Exception {
        String url = BC.INTERNET_URL;
        BC.INTERNET_URL = "http://127.0.0.1:1/web/index.php?store_id=3&r=api/";
        try {
            T result = step.call();
            await(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
            return result;
        } finally {
            BC.INTERNET_URL = url;
        }
    }

    /**
     * Runs the main looper until no request of the app is under way and no picture is loading, so
     * that none of the test's work is handed to the main looper once the test has ended: the next
     * test's set-up runs that looper before it has an ActivityThread. TestMyApplication calls it
     * after each test.
     */
    public static void settle() throws Exception {
        Dispatcher requests = ((OkHttpClient) ReflectionHelpers.getField(HttpUtils.getInstance(), "client")).dispatcher();
        await(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0 && (!Glide.isSetup()
                || ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(
                        Glide.get(RuntimeEnvironment.getApplication()), "engine"), "jobs")).isEmpty()));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
