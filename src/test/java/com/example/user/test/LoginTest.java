/*
 * Tests the log_in screen, reached from activityMain through btnStart1. A successful login sends
 * the subscription numbers with city and region codes, stores the token and profile in the
 * "my_shared" preferences, and opens MainActivity. The tests also cover city-dependent region
 * lists, an unknown subscriber, empty-field errors, the help popup menus, the back button, and an
 * unreachable server.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.saymantech.khedmat.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTest {

    private static log_in fill(String main, String secondary) {
        // Unlike AppTest.login, this goes through the app's start screen, so the whole entry path
        // is tested.
        activityMain start = open(activityMain.class);
        click(start, R.id.btnStart1);
        log_in screen = follow(start, log_in.class);
        type(screen, R.id.eshterakasli, main);
        type(screen, R.id.eshterakfari, secondary);
        return screen;
    }

    @Test
    public void loginStoresTheProfileAndOpensMainActivity() {
        log_in screen = fill("100234", "1");
        pick(screen, R.id.shs, 0);
        pick(screen, R.id.amal, 0);
        click(screen, R.id.btnStart);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        follow(screen, MainActivity.class);
        // showedToast searches every toast shown so far, so the wait message passes even though a
        // later toast replaced it.
        assertTrue(ShadowToast.showedToast("لطفا کمی صبر کنید"));

        Map<String, Object> sent = server.last("login");
        assertEquals("100234", sent.get("eshid1"));
        assertEquals("1", sent.get("eshid2"));
        // City 0 with region 0 is sent as maid "1" and oid "101". Region 1 is sent as oid "102",
        // as in wrongNumbersSayUserNotFound.
        assertEquals("1", sent.get("maid"));
        assertEquals("101", sent.get("oid"));
        SharedPreferences prefs = screen.getSharedPreferences("my_shared", Context.MODE_PRIVATE);
        assertTrue(prefs.getString("token_bala", "").length() > 0);
        assertTrue(prefs.getBoolean("bool", false));
        assertEquals("علی", prefs.getString("fname_lgf", null));
        // The stored texts end in ".0" while the values sent had none. The test fixes that stored
        // form.
        assertEquals("1.0", prefs.getString("maid_lg", null));
        assertEquals("101.0", prefs.getString("oid_lg", null));
        // The success toast is the latest one, shown after the wait message.
        assertEquals("عملیات با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maraghehFillsItsRegionsAndShowsItsNames() {
        log_in screen = fill("290871", "2");
        pick(screen, R.id.shs, 1);
        // Picking city 1 replaces the region adapter, which must then hold two items.
        ListAdapter regions = ((BetterSpinner) screen.findViewById(R.id.amal)).getAdapter();
        assertEquals(2, regions.getCount());
        assertEquals("مراغه", regions.getItem(0));
        pick(screen, R.id.amal, 0);
        assertEquals("مراغه", text(screen, R.id.amal));
        click(screen, R.id.btnStart);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        MainActivity main = follow(screen, MainActivity.class);
        // City 1 with region 0 is sent as oid "290".
        assertEquals("290", server.last("login").get("oid"));
        // MainActivity shows the stored names, not the codes, in oid1 and maid1.
        assertEquals("مراغه", text(main, R.id.oid1));
        assertEquals("مراغه", text(main, R.id.maid1));
    }

    @Test
    public void wrongNumbersSayUserNotFound() {
        log_in screen = fill("100234", "9");
        pick(screen, R.id.shs, 0);
        pick(screen, R.id.amal, 1);
        click(screen, R.id.btnStart);
        await(() -> "کاربر یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("102", server.last("login").get("oid"));
        // A failed login starts no activity.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // A null result with a null default means no token key was written at all.
        assertNull(screen.getSharedPreferences("my_shared", Context.MODE_PRIVATE).getString("token_bala", null));
    }

    @Test
    public void emptySubscriptionFieldsShowErrors() {
        log_in screen = fill("", "");
        click(screen, R.id.btnStart);
        assertEquals("اشتراک اصلی فیلد ضروریست", error(screen, R.id.Teshterakasli));
        assertEquals("اشتراک فرعی فیلد ضروریست", error(screen, R.id.Teshterakfari));
        type(screen, R.id.eshterakasli, "100234");
        click(screen, R.id.btnStart);
        assertEquals("", error(screen, R.id.Teshterakasli));
        // Each submit recomputes the errors, so the main field's error clears while the secondary
        // one stays.
        assertEquals("اشتراک فرعی فیلد ضروریست", error(screen, R.id.Teshterakfari));
        // Neither incomplete submit may reach the server.
        assertNull(server.last("login"));
    }

    @Test
    public void helpButtonsShowTheirMenusAndBackCloses() {
        log_in screen = fill("", "");
        // buttons[i] must show the first item of menus[i].
        int[] buttons = {R.id.help1, R.id.help2, R.id.help4};
        int[] menus = {R.menu.popup_help1, R.menu.popup_help2, R.menu.popup_help4};
        for (int i = 0; i < buttons.length; i++) {
            click(screen, buttons[i]);
            // The expected menu is inflated into a throwaway PopupMenu only to read its first
            // item's title.
            android.view.Menu expected = new android.widget.PopupMenu(screen, null).getMenu();
            screen.getMenuInflater().inflate(menus[i], expected);
            // WindowManagerGlobal's private mViews list is read by reflection. Its last entry is
            // the window the click just added.
            List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            assertTrue(shows(windows.get(windows.size() - 1), expected.getItem(0).getTitle().toString()));
        }
        click(screen, R.id.backbutton);
        assertTrue(screen.isFinishing());
    }

    private static boolean shows(View view, String text) {
        // Performs a depth-first search over the view tree, returning true at the first TextView
        // whose text equals the given string exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void unreachableServerIsReportedAndNothingOpens() throws Exception {
        log_in screen = fill("100234", "1");
        serverUnreachable();
        clickForServerError(screen, R.id.btnStart);
        // A failed request must not open MainActivity.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
