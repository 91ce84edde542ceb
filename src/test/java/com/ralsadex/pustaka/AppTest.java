package com.ralsadex.pustaka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.StubServer;

/**
 * Base of the app's tests: the replacement server runs in this JVM, and before each test the
 * content providers of the manifest are started as the device starts them with the app
 * (Robolectric does not).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startAppAndServer() throws Exception {
        server = StubServer.ensureStarted();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ralsadex.pustaka.firebaseinitprovider");
    }

    /**
     * Waits until the app's AsyncTasks have ended and their results were handled on the main
     * looper, so that none of them lands while Robolectric sets up the next test.
     */
    @After
    public void finishTasks() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds, while worker threads finish (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the view shows the picture that Glide decoded from its file or address. */
    public static void waitForPicture(ImageView view) throws Exception {
        waitFor(() -> {
            Drawable shown = view.getDrawable();
            // with a placeholder, Glide fades from it to the picture
            if (shown instanceof TransitionDrawable) {
                shown = ((TransitionDrawable) shown).getDrawable(1);
            }
            return shown instanceof GlideBitmapDrawable;
        });
    }

    /**
     * Posts a form to the replacement server the way the app does, with the fields given as
     * name, value, name, value, and returns the reply.
     */
    public static String post(String url, String... fields) throws Exception {
        HttpClient client = new HttpClient(url);
        client.connectForMultipart();
        for (int i = 0; i < fields.length; i += 2) {
            client.addFormPart(fields[i], fields[i + 1]);
        }
        client.finishMultipart();
        return client.getResponse();
    }

    /** Lets the clock run by the given time on the main looper. */
    public static void runClock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Answers the activity's permission requests as the device's dialog does when the user
     * allows: the permissions are granted and the request's result comes back to the activity,
     * until it asks no more. Returns the permissions asked, one request after another.
     */
    public static List<String> grantPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        List<String> asked = new ArrayList<>();
        ShadowActivity.IntentForResult request;
        while ((request = shadow.getNextStartedActivityForResult()) != null) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
                continue;
            }
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            asked.addAll(Arrays.asList(names));
            shadowOf(activity.getApplication()).grantPermissions(names);
            int[] results = new int[names.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
        return asked;
    }
}
