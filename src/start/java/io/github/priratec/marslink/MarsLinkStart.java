package io.github.priratec.marslink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import marsphotos.MarsPhotoService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: MarsHub launched in Robolectric, its host, against the photo service
 * stand-in, on the host side the tests use. Prints the main screen's texts, establishes a
 * downlink as the update button does, prints them again and writes a screenshot of the screen to
 * the file named by marslink.screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class MarsLinkStart extends MarsLinkTestBase
{
    @Test
    public void start() throws Exception
    {
        // Stopped in the finally block, so a failure in any screen step still stops the service.
        MarsPhotoService photoService = MarsPhotoService.start(MarsPhotoService.standardCatalogue());
        try
        {
            MarsHub hub = openMarsHub();
            System.out.println("MarsLink main screen:");
            printTexts(hub.getWindow().getDecorView());

            System.out.println("Establish Downlink pressed:");
            hub.findViewById(R.id.updateButton).performClick();
            // The click only queues the downlink task. runTasks runs it and delivers its result
            // before the texts are read again.
            runTasks();
            View screen = hub.getWindow().getDecorView();
            printTexts(screen);

            // Sized from the decor view after layout, so the picture spans the 360x760dp screen
            // set by the class's qualifiers.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // marslink.screenshot must be set. Without it the path is null and the stream cannot
            // be opened.
            try (FileOutputStream out = new FileOutputStream(System.getProperty("marslink.screenshot")))
            {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + System.getProperty("marslink.screenshot"));
        } finally
        {
            photoService.stop();
        }
    }

    private static void printTexts(View view)
    {
        // A view that is not visible is skipped with its whole subtree, so only what the screen
        // shows is printed.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Empty texts are left out, so only labels with content appear.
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
