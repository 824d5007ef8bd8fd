/*
 * Robolectric tests of the main screen: its texts restored from saved preferences, the menu button
 * toggling the drawer, and each drawer item opening its page in a dialog found through
 * ShadowDialog.
 */
package io.github.priratec.marslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MarsHubTest extends MarsLinkTestBase
{
    @Test
    public void mainScreenOpensWithSavedState()
    {
        // lastSolSaved 1 is expected to show as the default set, "Sol: Default".
        prefs.edit().putInt("lastSolSaved", 1).putString("lastEarthDateSaved", "Default")
                .putString("lastUpdateTime", "2026-12-01 10:00").putBoolean("isManualActive", true).commit();

        MarsHub hub = openMarsHub();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("Copyright © " + year + " Ridgeway Studio", text(hub, R.id.copyright));
        assertEquals("Sol: Default", text(hub, R.id.solLoaded));
        assertEquals("Earth Date: Default", text(hub, R.id.earthDateLoaded));
        assertEquals("Last Update: 2026-12-01 10:00", text(hub, R.id.info));
        assertTrue(((ToggleButton) hub.findViewById(R.id.manualSwitch)).isChecked());
        ListView menu = hub.findViewById(R.id.navList);
        // Three drawer entries, with FAQ second at position 1.
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("FAQ", menu.getAdapter().getItem(1));
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawer()
    {
        MarsHub hub = openMarsHub();
        DrawerLayout drawer = hub.findViewById(R.id.drawer_layout);
        View menuButton = hub.findViewById(R.id.menuButton);

        // The same button both opens and closes the drawer at its start edge.
        menuButton.performClick();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        menuButton.performClick();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerItemsOpenTheirPages()
    {
        MarsHub hub = openMarsHub();
        ListView menu = hub.findViewById(R.id.navList);

        // performItemClick takes view, position and id; positions 0 and 2 open pages whose
        // content2 text is checked against menuMoreInfo and menuAbout.
        menu.performItemClick(null, 0, 0);
        assertEquals(hub.getString(R.string.menuMoreInfo), text(ShadowDialog.getLatestDialog(), R.id.content2));
        menu.performItemClick(null, 2, 2);
        assertEquals(hub.getString(R.string.menuAbout), text(ShadowDialog.getLatestDialog(), R.id.content2));
        menu.performItemClick(null, 1, 1);
        Dialog faq = ShadowDialog.getLatestDialog();
        // FAQ entries content1 to content14 are looked up by name, each visible and holding the
        // menuFaq string of the same number.
        for (int i = 1; i <= 14; i++)
        {
            TextView entry = faq.findViewById(hub.getResources().getIdentifier("content" + i, "id", hub.getPackageName()));
            assertEquals(View.VISIBLE, entry.getVisibility());
            assertEquals(hub.getString(hub.getResources().getIdentifier("menuFaq" + i, "string", hub.getPackageName())), entry.getText().toString());
        }
    }

    private static String text(MarsHub hub, int id)
    {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
