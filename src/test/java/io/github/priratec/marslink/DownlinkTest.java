/*
 * Robolectric tests of the downlink and the picture viewer. Most tests start MarsPhotoService with
 * a catalogue of rover sols and trigger a fetch through the update button or a broadcast to
 * marsLinkApiChecker. They drain the queued AsyncTasks with runTasks, then check the marslinkData
 * preferences, the main screen's texts and the picture files under imageDir. The photoService
 * field links startPhotoService to the @After method, which stops any started service whether the
 * test passed or not.
 */
package io.github.priratec.marslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import marsphotos.MarsPhotoService;
import marsphotos.MarsPhotoService.Rover;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class DownlinkTest extends MarsLinkTestBase
{
    private MarsPhotoService photoService;

    @After
    public void stopPhotoService()
    {
        if (photoService != null)
        {
            photoService.stop();
        }
    }

    private void startPhotoService(Map<String, Rover> catalogue) throws Exception
    {
        photoService = MarsPhotoService.start(catalogue);
    }

    /**
     * Opens the main screen, presses the update button and drains the tasks, so the returned
     * activity already shows the downlink's outcome.
     */
    private MarsHub establishDownlink()
    {
        MarsHub hub = openMarsHub();
        hub.findViewById(R.id.updateButton).performClick();
        runTasks();
        return hub;
    }

    private Bitmap saved(String name)
    {
        // Reads back a file the app wrote into its private imageDir folder; decodeFile gives null
        // for a missing or undecodable file.
        return BitmapFactory.decodeFile(new File(app.getDir("imageDir", Context.MODE_PRIVATE), name).getPath());
    }

    @Test
    public void downlinkSavesNewestUsablePicturesOfBothRovers() throws Exception
    {
        startPhotoService(MarsPhotoService.standardCatalogue());

        MarsHub hub = establishDownlink();

        // The standard catalogue's newest sols are expected to be 4101 and 1123, with 20 pictures
        // saved for both rovers together.
        assertEquals(4101, prefs.getInt("lastSolSaved", 0));
        assertEquals(1123, prefs.getInt("lastM20SolSaved", 0));
        assertEquals(20, prefs.getInt("imageQuantity", 0));
        assertEquals("Sol: 4101 MSL / 1123 M20", text(hub, R.id.solLoaded));
        assertEquals("Earth Date: " + prefs.getString("lastEarthDateSaved", ""), text(hub, R.id.earthDateLoaded));
        assertEquals("Last Update: " + prefs.getString("lastUpdateTime", "-"), text(hub, R.id.info));
        assertEquals(View.GONE, hub.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.image20).getVisibility());
        // The widths prove each rover's own trimming was applied: 256 − 2 = 254 for image1 and 480
        // − 2 × 161 = 158 for image11.
        assertEquals(254, saved("image1").getWidth()); //Curiosity's 256 px less 1 px a side
        assertEquals(480 - 322, saved("image11").getWidth()); //Perseverance's 161 px a side trimmed
    }

    @Test
    public void backgroundCheckUpdatesTheOpenMainScreen() throws Exception
    {
        startPhotoService(MarsPhotoService.standardCatalogue());
        MarsHub hub = openMarsHub();

        // Idling the main looper delivers the broadcast to the receiver, and runTasks then drains
        // whatever AsyncTask was queued meanwhile.
        app.sendBroadcast(new Intent(app, marsLinkApiChecker.class));
        shadowOf(Looper.getMainLooper()).idle();
        runTasks();

        assertEquals(4101, prefs.getInt("lastSolSaved", 0));
        // With the main screen open, the check is expected to flag the grid for refresh and to
        // schedule the next check 12 hours ahead.
        assertTrue(prefs.getBoolean("refreshImageGrid", false));
        assertTimeFromNow(12, prefs.getString("nextUpdate", ""));
        assertEquals("Last Update: " + prefs.getString("lastUpdateTime", "-"), text(hub, R.id.info));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.image20).getVisibility());
    }

    @Test
    public void backgroundCheckWithNoMainScreenStillNotifies() throws Exception
    {
        Map<String, Rover> catalogue = MarsPhotoService.standardCatalogue();
        catalogue.get("perseverance").addSol(1124, 6, 6); //newest sol with fewer than 10 usable
        startPhotoService(catalogue);
        ReflectionHelpers.setStaticField(MarsHub.class, "ins", null); //as after a reboot

        app.sendBroadcast(new Intent(app, marsLinkApiChecker.class));
        shadowOf(Looper.getMainLooper()).idle();
        runTasks();

        // Notification id 0; its tap intent must open MarsHub, since no main screen exists to
        // update.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("New MarsLink images from MSL and M20", posted.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(posted.contentIntent).getSavedIntents()[0];
        assertEquals(MarsHub.class.getName(), opens.getComponent().getClassName());
        // Fails if lastUpdateTime was never written, because the default then comes back.
        assertNotEquals("No Connection", prefs.getString("lastUpdateTime", "No Connection"));
        assertEquals(4101, prefs.getInt("lastSolSaved", 0));
        assertEquals(1124, prefs.getInt("lastM20SolSaved", 0));
        // The expected 10 + 6: ten from Curiosity and the 6 usable pictures of Perseverance's sol
        // 1124, so image16 is the last file.
        assertEquals(10 + 6, prefs.getInt("imageQuantity", 0));
        assertNotNull(saved("image16"));
    }

    @Test
    public void secondDownlinkWithNothingNewerKeepsThePictures() throws Exception
    {
        startPhotoService(MarsPhotoService.standardCatalogue());
        MarsHub hub = establishDownlink();
        // A stale time and an unticked picture 3 let the second downlink be told apart from the
        // first.
        prefs.edit().putString("lastUpdateTime", "earlier").putBoolean("showImage3", false).commit();

        hub.findViewById(R.id.updateButton).performClick();
        runTasks();

        // Nothing newer arrived, yet the update time is rewritten to now, while the count stays 20
        // and the tick survives.
        assertTimeFromNow(0, prefs.getString("lastUpdateTime", ""));
        assertEquals("Last Update: " + prefs.getString("lastUpdateTime", "-"), text(hub, R.id.info));
        assertEquals(20, prefs.getInt("imageQuantity", 0));
        assertFalse("new pictures would have selected all again", prefs.getBoolean("showImage3", true));
    }

    @Test
    public void downlinkWithoutTheServiceShowsNoConnection()
    {
        MarsHub hub = establishDownlink();

        assertEquals("Last Update: No connection", text(hub, R.id.info));
        assertEquals(0, prefs.getInt("lastSolSaved", 0));
    }

    @Test
    public void firstDownlinkWithNoUsableSolSavesTheDefaultPictures() throws Exception
    {
        Rover curiosity = Rover.curiosity();
        Rover perseverance = Rover.perseverance();
        // Sols 4080 to 4103 and 1080 to 1103: even Curiosity sols have 3 usable pictures, odd ones
        // 0, and Perseverance sols none, so no sol has enough and the first downlink falls back to
        // the default set.
        for (int sol = 4080; sol < 4104; sol++)
        {
            curiosity.addSol(sol, sol % 2 == 0 ? 3 : 0, 4); //never more than 3 usable
            perseverance.addSol(sol - 3000, 0, 0);
        }
        startPhotoService(Map.of("curiosity", curiosity, "perseverance", perseverance));

        MarsHub hub = establishDownlink();

        assertEquals(20, prefs.getInt("imageQuantity", 0));
        assertEquals("Sol: Default", text(hub, R.id.solLoaded));
        // The default pictures come out 254 px wide, and image20 existing shows all 20 were
        // written.
        assertEquals(254, saved("image20").getWidth());
    }

    @Test
    public void eachRoverKeepsOnlyItsUsableNavigationPictures() throws Exception
    {
        Rover curiosity = Rover.curiosity();
        Rover perseverance = Rover.perseverance();
        // Older sols with nothing usable, leaving 4103 and 1103 as the only sols that can supply
        // pictures.
        for (int sol = 4080; sol < 4103; sol++)
        {
            curiosity.addSol(sol, 0, 0);
            perseverance.addSol(sol - 3000, 0, 0);
        }
        String msl = "https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/04103/opgs/edr/ncam/";
        curiosity.addSol(4103, 3, 6) //3 usable, with left frames and right thumbnails
                .add(4103, "NAVCAM", msl + "NRA_549000001EDR_F0634103NCAM00001M_.JPG")
                .add(4103, "NAVCAM", msl + "NRA_549000002EDR_S0634103NCAM00002M_.JPG");
        perseverance.addSol(1103, 4, 0).add(1103, "NAVCAM_RIGHT", //a right picture that is not NRF
                "https://mars.nasa.gov/mars2020-raw-images/pub/ods/surface/sol/01103/ids/edr/browse/ncam/NRE_1103_667000001_001ECM_N0301103NCAM00001_01_295J01_1200.jpg");
        startPhotoService(Map.of("curiosity", curiosity, "perseverance", perseverance));

        establishDownlink();

        assertEquals(4103, prefs.getInt("lastSolSaved", 0));
        assertEquals(1103, prefs.getInt("lastM20SolSaved", 0));
        // Eight is fewer than the usable pictures plus every added frame (3 + 2 and 4 + 1, ten in
        // all), so some added frames must be dropped.
        assertEquals(4 + 4, prefs.getInt("imageQuantity", 0));
    }

    @Test
    public void tappedPictureOpensZoomableInTheViewer() throws Exception
    {
        // image2 holds the second colour, so the viewer's first pixel shows which file it opened.
        savePictures(0xFF884422, 0xFF224488);
        MarsHub hub = openMarsHub();

        hub.findViewById(R.id.image2).performClick();
        TouchImageView viewer = ShadowDialog.getLatestDialog().findViewById(R.id.imageZoom);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) viewer.getDrawable()).getBitmap();
        assertEquals(0xFF224488, shown.getPixel(0, 0));
        float fitted = scale(viewer);
        // Finger 0 goes down at x 300, then finger 1 at x 500 with pointer index 1 packed above
        // ACTION_POINTER_INDEX_SHIFT: a 200 px span around (400, 400).
        viewer.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 1, 100));
        viewer.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        // Spans of 300, 400, 500 and 600 px reach three times the start, under TouchImageView's
        // cap of 4; the check asks only for 1.5 times the fitted scale.
        for (int spread = 150; spread <= 300; spread += 50)
        {
            viewer.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, spread));
        }
        assertTrue(scale(viewer) > fitted * 1.5f);
    }

    private static float scale(TouchImageView viewer)
    {
        // MSCALE_X of the view's current image matrix, fitted or zoomed.
        float[] values = new float[9];
        viewer.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A touch of one or two fingers, spread apart around (400, 400). */
    private static MotionEvent pinch(int action, int fingers, float spread)
    {
        // Pointer i has id i; finger 0 sits spread px left of x 400 and finger 1 spread px right,
        // both at y 400.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 400 + (i == 0 ? -spread : spread);
            coords[i].y = 400;
        }
        return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static String text(MarsHub hub, int id)
    {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }
}
