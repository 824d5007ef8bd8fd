package io.github.priratec.marslink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host side every test and the start share: AsyncTasks run on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarsLinkTestBase
{
    protected Application app;
    protected SharedPreferences prefs;
    private PausedExecutorService executor;

    @Before
    public void setUpHost()
    {
        app = RuntimeEnvironment.getApplication();
        // The preferences file the app reads and writes, so tests can seed it and check it.
        prefs = app.getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
        executor = new PausedExecutorService();
        // Queues AsyncTask background work until runTasks, so each test decides when a task runs.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDownHost()
    {
        // Undoes the executor override so it does not carry over into the next test.
        ShadowPausedAsyncTask.reset();
        executor.shutdownNow();
    }

    /** Runs the queued AsyncTasks' background work, then their results on the main thread. */
    protected void runTasks()
    {
        // Background work must run first. Its results are posted to the main looper and only run
        // when that looper idles.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that a time the app wrote is now moved by the given hours (a minute may turn meanwhile). */
    protected static void assertTimeFromNow(int hours, String written) throws Exception
    {
        // The app writes times only to the minute, so the check allows two minutes either way.
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(written).getTime();
        // For 12 hours, 43,200,000 ms is added to now before comparing.
        assertTrue(written, Math.abs(System.currentTimeMillis() + hours * 3600000L - shown) < 120000);
    }

    protected MarsHub openMarsHub()
    {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MarsHub.class).setup().get();
    }

    /** Saves solid pictures image1..imageN as the app saves them, as after a downlink of sol 4101. */
    protected void savePictures(int... colours) throws Exception
    {
        File folder = app.getDir("imageDir", Context.MODE_PRIVATE);
        for (int i = 0; i < colours.length; i++)
        {
            // Solid 40x40 pictures, so a single pixel tells which picture is shown.
            Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(folder, "image" + (i + 1))))
            {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // A saved sol marks that a downlink has happened, which the switches need before they turn
        // on.
        prefs.edit().putInt("imageQuantity", colours.length).putInt("lastSolSaved", 4101)
                .putString("lastEarthDateSaved", "2024-02-27").commit();
    }
}
