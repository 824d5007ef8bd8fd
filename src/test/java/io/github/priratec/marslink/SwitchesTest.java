/*
 * Robolectric tests of the main screen's four switches and of the receivers and foreground service
 * behind them. Most tests save solid RED, GREEN and BLUE pictures first, so a wallpaper's top-left
 * pixel tells which picture was set, and alarmInterval finds an alarm by the receiver class its
 * intent targets. The two nested shadows replace WallpaperManager per test through @Config: one
 * records clear(), the other makes every setBitmap fail and caps the retries. The remaining tests
 * send broadcasts or build the persistor service directly and read the preferences, alarms and
 * notification it leaves.
 */
package io.github.priratec.marslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowWallpaperManager;

public class SwitchesTest extends MarsLinkTestBase
{
    private static final int RED = 0xFFAA2200, GREEN = 0xFF22AA00, BLUE = 0xFF0022AA;

    private List<ScheduledAlarm> alarms()
    {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The repeat interval of the alarm that wakes the given receiver, or 0 when none is set. */
    private long alarmInterval(Class<?> receiver)
    {
        // Returns the first alarm whose saved intent targets the receiver's class; in the tests
        // below 1800000 ms is 30 minutes and 43200000 ms is 12 hours.
        for (ScheduledAlarm alarm : alarms())
        {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
            {
                return alarm.getIntervalMs();
            }
        }
        return 0;
    }

    private int wallpaperColour(int which)
    {
        // Pixel (0, 0) of the bitmap Robolectric holds for the system or lock wallpaper; the saved
        // pictures are solid, so any pixel names the picture.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(which).getPixel(0, 0);
    }

    private static void click(MarsHub hub, int id)
    {
        hub.findViewById(id).performClick();
    }

    private static String text(MarsHub hub, int id)
    {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    @Test
    public void manualSelectionSavesTicksAndSelectsAllWhenOff() throws Exception
    {
        savePictures(RED, GREEN, BLUE);
        MarsHub hub = openMarsHub();

        // Turning manual selection on shows a tick box per saved picture: with three pictures
        // check3 appears and check4 stays hidden, and the second starts ticked.
        click(hub, R.id.manualSwitch);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.check3).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.check4).getVisibility());
        CheckBox second = hub.findViewById(R.id.check2);
        assertTrue(second.isChecked());
        second.performClick();
        assertFalse(prefs.getBoolean("showImage2", true));
        assertTrue(prefs.getBoolean("isManualActive", false));

        // Turning it off hides the boxes and ticks every picture again, up to showImage20, undoing
        // the unticked 2.
        click(hub, R.id.manualSwitch);
        assertEquals(View.GONE, second.getVisibility());
        assertTrue(prefs.getBoolean("showImage2", false));
        assertTrue(prefs.getBoolean("showImage20", false));
    }

    @Test
    @Config(shadows = WallpaperClearSpy.class)
    public void backgroundSwitchSetsRotatesAndClearsTheWallpaper() throws Exception
    {
        savePictures(RED, GREEN, BLUE);
        MarsHub hub = openMarsHub();

        // The first wallpaper is picture 1 (RED) on both screens, and the rotation alarm repeats
        // every 30 minutes.
        click(hub, R.id.backgroundSwitch);
        runTasks();
        assertEquals(RED, wallpaperColour(WallpaperManager.FLAG_SYSTEM));
        assertEquals(RED, wallpaperColour(WallpaperManager.FLAG_LOCK));
        assertEquals(1, prefs.getInt("lastImageSetForBackground", 0));
        assertEquals(1800000, alarmInterval(marsLinkBackgroundChange.class));

        assertFalse(WallpaperClearSpy.cleared);
        // Turning off cancels the alarm, resets the counter to 0 (the default −1 proves it was
        // written) and clears the wallpaper.
        click(hub, R.id.backgroundSwitch);
        runTasks();
        assertEquals(0, alarmInterval(marsLinkBackgroundChange.class));
        assertEquals(0, prefs.getInt("lastImageSetForBackground", -1));
        assertFalse(prefs.getBoolean("isBackgroundActive", true));
        assertTrue(WallpaperClearSpy.cleared);
    }

    /** Robolectric's wallpaper shadow leaves clear() to a system service it lacks: this one records the call. */
    @Implements(WallpaperManager.class)
    public static class WallpaperClearSpy extends ShadowWallpaperManager
    {
        /**
         * Static so the test can read what the shadow instance recorded.
         */
        static boolean cleared;

        @Implementation
        protected void clear()
        {
            cleared = true;
        }
    }

    @Test
    @Config(shadows = FailingWallpaperWrites.class)
    public void wallpaperWritesThatAlwaysFailEndTheRotation() throws Exception
    {
        savePictures(RED, GREEN, BLUE);
        // Rotation starts after picture 2, so a successful write would move the counter on.
        prefs.edit().putInt("lastImageSetForBackground", 2).commit();
        MarsHub hub = openMarsHub();

        FailingWallpaperWrites.writes = 0;
        click(hub, R.id.backgroundSwitch);
        runTasks();
        // Twenty write attempts per run, both from the switch and from a direct broadcast;
        // afterwards the counter still reads 2 and the persistor is started anyway.
        assertEquals(20, FailingWallpaperWrites.writes);

        FailingWallpaperWrites.writes = 0;
        new marsLinkBackgroundChange().onReceive(app, new Intent(app, marsLinkBackgroundChange.class));
        assertEquals(20, FailingWallpaperWrites.writes);
        assertEquals(2, prefs.getInt("lastImageSetForBackground", 0));
        assertEquals(alarmPersistorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A wallpaper service whose every write fails with an I/O error; past 100 writes it stops the run. */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperWrites extends ShadowWallpaperManager
    {
        /**
         * Counts setBitmap calls; the test resets it to 0 before each run it measures.
         */
        static int writes;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which)
        {
            // The 100 cap turns endless retrying into a test failure instead of a hang.
            if (++writes > 100)
            {
                throw new AssertionError("the rotation keeps retrying failed wallpaper writes");
            }
            // The explicit RuntimeException type argument lets the call compile without a throws
            // clause while the IOException itself is what gets thrown.
            return FailingWallpaperWrites.<RuntimeException>raise(new IOException("wallpaper write failed"));
        }

        /** Throws the checked exception that the real setBitmap declares and this shadow's parent does not. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> int raise(Throwable failure) throws T
        {
            // Erasure makes this cast unchecked, so the original exception propagates unchanged;
            // the int return type only lets callers write it in a return.
            throw (T) failure;
        }
    }

    @Test
    public void autoUpdateSwitchSchedulesTheCheck() throws Exception
    {
        savePictures(RED);
        MarsHub hub = openMarsHub();

        // Turning auto-update on stores the flag, sets a 12-hour check alarm and shows the next
        // check time, 12 hours from now, on the label.
        click(hub, R.id.updateSwitch);
        assertTrue(prefs.getBoolean("isUpdateActive", false));
        assertEquals(43200000, alarmInterval(marsLinkApiChecker.class));
        assertTimeFromNow(12, prefs.getString("nextUpdate", ""));
        assertEquals("Next Update: " + prefs.getString("nextUpdate", ""), text(hub, R.id.autoUpdateText));

        // Off cancels the alarm and restores the plain label.
        click(hub, R.id.updateSwitch);
        assertEquals(0, alarmInterval(marsLinkApiChecker.class));
        assertEquals("Auto-update", text(hub, R.id.autoUpdateText));
    }

    @Test
    public void serviceSwitchTurnsOnBothAlarmsAndStopsThePersistor() throws Exception
    {
        savePictures(RED);
        MarsHub hub = openMarsHub();

        // The service switch also turns on both other switches and their alarms.
        click(hub, R.id.serviceSwitch);
        assertTrue(prefs.getBoolean("isServiceActive", false));
        assertTrue(((ToggleButton) hub.findViewById(R.id.backgroundSwitch)).isChecked());
        assertTrue(((ToggleButton) hub.findViewById(R.id.updateSwitch)).isChecked());
        assertEquals(1800000, alarmInterval(marsLinkBackgroundChange.class));
        assertEquals(43200000, alarmInterval(marsLinkApiChecker.class));

        click(hub, R.id.serviceSwitch);
        assertFalse(prefs.getBoolean("isServiceActive", true));
        // Turning it off stops the persistor service.
        assertEquals(alarmPersistorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchesRefuseBeforeTheFirstDownlink()
    {
        // No pictures were saved, so every switch is expected to refuse.
        MarsHub hub = openMarsHub();
        int[][] switches = {{R.id.backgroundSwitch, R.id.backgroundText}, {R.id.updateSwitch, R.id.autoUpdateText},
                {R.id.serviceSwitch, R.id.autoServiceText}, {R.id.manualSwitch, R.id.manualText}};
        for (int[] pair : switches)
        {
            // Each refused switch stays unchecked and its label shows the warning in the accent
            // colour.
            click(hub, pair[0]);
            assertFalse(((ToggleButton) hub.findViewById(pair[0])).isChecked());
            TextView label = hub.findViewById(pair[1]);
            assertEquals("Establish downlink before activating", label.getText().toString());
            assertEquals(hub.getColor(R.color.accent_material_dark_1), label.getCurrentTextColor());
        }
        assertTrue(alarms().isEmpty());
        // No alarm set and none of the three flags written.
        assertFalse(prefs.contains("isBackgroundActive") || prefs.contains("isUpdateActive") || prefs.contains("isServiceActive"));
    }

    @Test
    public void wallpaperBroadcastSetsTheNextPictureAndStartsThePersistor() throws Exception
    {
        savePictures(RED, GREEN, BLUE);
        // After picture 1 comes picture 2, GREEN, set on both screens.
        prefs.edit().putInt("lastImageSetForBackground", 1).commit();

        app.sendBroadcast(new Intent(app, marsLinkBackgroundChange.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GREEN, wallpaperColour(WallpaperManager.FLAG_SYSTEM));
        assertEquals(GREEN, wallpaperColour(WallpaperManager.FLAG_LOCK));
        assertEquals(2, prefs.getInt("lastImageSetForBackground", 0));
        assertEquals(alarmPersistorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wallpaperRotationWrapsAroundAndSkipsUntickedPictures() throws Exception
    {
        savePictures(RED, GREEN, BLUE);
        // After picture 3 of 3 the rotation wraps to picture 1, which is unticked, so picture 2
        // (GREEN) is chosen.
        prefs.edit().putInt("lastImageSetForBackground", 3).putBoolean("showImage1", false).commit();

        new marsLinkBackgroundChange().onReceive(app, new Intent(app, marsLinkBackgroundChange.class));

        assertEquals(GREEN, wallpaperColour(WallpaperManager.FLAG_SYSTEM));
        assertEquals(2, prefs.getInt("lastImageSetForBackground", 0));
    }

    @Test
    public void bootRestoresTheAlarmsAndStartsThePersistor() throws Exception
    {
        // Only the flags are stored, no pictures; boot is expected to restore both alarms from
        // them.
        prefs.edit().putBoolean("isBackgroundActive", true).putBoolean("isUpdateActive", true)
                .putBoolean("isServiceActive", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1800000, alarmInterval(marsLinkBackgroundChange.class));
        assertEquals(43200000, alarmInterval(marsLinkApiChecker.class));
        assertTimeFromNow(12, prefs.getString("nextUpdate", ""));
        assertEquals(alarmPersistorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void starterStartsThePersistorInTheForeground()
    {
        // Calls the receiver directly rather than through a broadcast.
        new ServiceStarterClass().onReceive(app, new Intent(app, ServiceStarterClass.class));

        assertEquals(alarmPersistorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Starts the persistor as Android does and returns the sub-text of its foreground notification. */
    private String persistorSubText(int curiositySol, int m20Sol)
    {
        // Each call overwrites the sols, so one test can read several sub-texts in turn.
        prefs.edit().putInt("lastSolSaved", curiositySol).putInt("lastM20SolSaved", m20Sol)
                .putString("lastEarthDateSaved", "2024-02-27").commit();
        // create() then startCommand(flags 0, startId 1) mirror how Android starts the service;
        // foreground id 7 on channel "default" is expected.
        alarmPersistorService service = Robolectric.buildService(alarmPersistorService.class).create().startCommand(0, 1).get();
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("default", shown.getChannelId());
        return shown.extras.getString(Notification.EXTRA_SUB_TEXT);
    }

    @Test
    public void persistorRunsInTheForegroundWithTheSavedSols()
    {
        // Both sols and the saved Earth date make up the sub-text.
        assertEquals("Sol: 4101 MSL / 1123 M20 - Earth Date: 2024-02-27", persistorSubText(4101, 1123));
        assertTrue(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default") != null);
    }

    @Test
    public void persistorSubTextForTheDefaultSetAndForOneRover()
    {
        // Curiosity sol 1 stands for the default set and shows just "Active"; a sol of 0 drops
        // that rover from the text.
        assertEquals("Active", persistorSubText(1, 0));
        assertEquals("Sol: 1123 M20 - Earth Date: 2024-02-27", persistorSubText(0, 1123));
        assertEquals("Sol: 4101 MSL - Earth Date: 2024-02-27", persistorSubText(4101, 0));
    }
}
