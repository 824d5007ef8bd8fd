package io.github.priratec.marslink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import device.AppDataFolder;

import java.io.FileOutputStream;

import marsphotos.MarsPhotoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start here: MarsHub launched in Robolectric, its host, against the photo service
 * stand-in. Prints the main screen's texts, establishes a downlink as the update button does,
 * prints them again and writes a screenshot of the screen to the file named by marslink.screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class MarsLinkStart
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AppDataFolder.linkImageDir(app);
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MarsPhotoService photoService = MarsPhotoService.start(MarsPhotoService.standardCatalogue());
        try
        {
            MarsHub hub = Robolectric.buildActivity(MarsHub.class).setup().get();
            System.out.println("MarsLink main screen:");
            printTexts(hub.getWindow().getDecorView());

            System.out.println("Establish Downlink pressed:");
            hub.findViewById(R.id.updateButton).performClick();
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            View screen = hub.getWindow().getDecorView();
            printTexts(screen);

            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("marslink.screenshot")))
            {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + System.getProperty("marslink.screenshot"));
        } finally
        {
            photoService.stop();
            executor.shutdownNow();
        }
    }

    private static void printTexts(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
