/*
 * Signs in a placed reader with a saved loginId and displayName, opens the lesson list and its
 * drawer, and checks that the header shows both values. Each menu item is then tapped by title
 * through open, which returns the intent it started. Home, Settings, Games and Community Code
 * (flagged fromMenu) start activity screens, and About starts a VIEW intent on about_link. Stories
 * instead saves filter term 30 and starts a list that shows only The Sun.
 */
package org.prilario.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.activities.GetCommunityCodeActivity;
import org.prilario.activities.MainActivity;
import org.prilario.activities.MainActivityTest;
import org.prilario.activities.SettingsActivity;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.robolectric.RobolectricTestRunner;

/** The drawer of the lesson list: its header and what each item opens. */
@RunWith(RobolectricTestRunner.class)
public class SetNavigationViewTest {

    @Test
    public void drawerShowsTheAccountAndOpensWhatItsItemsName() {
        MainActivityTest.placed();
        // The header's username and emailid views show these two values, as asserted below.
        AppRun.loginPrefs().edit().putString("loginId", "reader@example.com").putString("displayName", "reader").apply();
        Activity main = AppRun.start(null);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);

        assertEquals("reader", ((TextView) drawer.getHeaderView(0).findViewById(R.id.username)).getText().toString());
        assertEquals("reader@example.com",
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.emailid)).getText().toString());

        assertEquals(MainActivity.class.getName(), open(drawer, "Home").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), open(drawer, "Settings").getComponent().getClassName());
        assertEquals(GameActivity.class.getName(), open(drawer, "Games").getComponent().getClassName());
        Intent code = open(drawer, "Community Code");
        assertEquals(GetCommunityCodeActivity.class.getName(), code.getComponent().getClassName());
        assertTrue(code.getBooleanExtra("fromMenu", false));
        Intent about = open(drawer, "About");
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(main.getString(R.string.about_link), about.getDataString());
        // The drawer was opened once above, so this shows that the item taps have closed it.
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        Intent filtered = open(drawer, "Stories");
        // Stories stores its filter as the one-element set {30} under active_term_1 in
        // filter_terms.
        assertEquals(Collections.singleton("30"), main.getSharedPreferences("filter_terms", Context.MODE_PRIVATE)
                .getStringSet("active_term_1", null));
        // Opening the intent that Stories started shows the filter at work: Cat and Hat is left
        // out.
        Activity stories = AppRun.open(filtered);
        assertTrue(AppRun.visibleText(stories).contains("The Sun"));
        assertFalse(AppRun.visibleText(stories).contains("Cat and Hat"));
    }

    /** Taps the drawer item with this title and returns the screen it starts. */
    private static Intent open(NavigationView drawer, String title) {
        // Matches titles exactly and takes the first match; if nothing matches, it throws an
        // AssertionError carrying the title.
        Menu menu = drawer.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                // getNextStartedActivity consumes the intent, so each call sees only what was
                // started since the previous one, or null.
                return shadowOf(AppRun.app()).getNextStartedActivity();
            }
        }
        throw new AssertionError(title);
    }
}
