/*
 * Tests the bills screen btn16 opened from a logged-in MainActivity. The screen lays out ten bill
 * slots whose view ids are a base name plus the slot number, with no number for the first slot.
 * The tests compare each slot's label and value with the first subscriber's bills in
 * subscribers.json. They also cover a rejected session token, a subscriber with fewer bills, and
 * an unreachable server.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.saymantech.khedmat.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The bills screen (btn16, gobozList) shows the subscriber's last ten bills on open. */
public class BillsTest extends AppTest {
    /**
     * These are base view names. Slot i uses the name plus i, and slot 0 uses the bare name, so
     * LastGDate, LastGDate1 and so on up to LastGDate9.
     */
    private static final String[] IDS = {"LastGDate", "CurGDate", "OldKarKard", "CurKarKard", "Masraf", "LastBedehi", "AdId", "sumfrosh"};
    /**
     * Each label ends in four spaces before the value. The array is parallel to IDS.
     */
    private static final String[] LABELS = {"تاریخ قرائت قبلی:    ", "تاریخ قرائت فعلی:    ", "قرائت قبلی:    ",
            "قرائت فعلی:    ", "مصرف:    ", "بدهی قبلی:    ", "کد مانع:    ", "جمع مبلغ:    "};
    /**
     * These are the JSON keys in each bill, parallel to IDS. Their spelling differs from the view
     * names, for example OldKarkard against OldKarKard and jam against sumfrosh.
     */
    private static final String[] KEYS = {"LastGDate", "CurGDate", "OldKarkard", "CurKarkard", "Masraf", "LastBedehi", "AdID", "jam"};

    private static int id(String name) throws Exception {
        // Looks the view id up by field name through reflection, so a name with no such field
        // throws and fails the test.
        return R.id.class.getField(name).getInt(null);
    }

    @Test
    public void tenBillsOfTheLoggedInSubscriberAreShownOnOpen() throws Exception {
        // The expected values are read from the working directory's JSON file, taking the bills
        // array of the first element of subscribers.
        JSONArray bills = new JSONObject(Files.readString(Path.of("stubs/server/khedmat/subscribers.json"), StandardCharsets.UTF_8))
                .getJSONArray("subscribers").getJSONObject(0).getJSONArray("bills");
        MainActivity main = login();
        click(main, R.id.btn16);
        btn16 screen = follow(main, btn16.class);
        // A "/" appears in the first slot's date only once the reply has been written into the
        // views.
        await(() -> text(screen, R.id.LastGDate).contains("/"));

        assertEquals("ده قبض آخر علی رضایی", toast());
        // This guards the loop, which reads exactly ten bills.
        assertEquals(10, bills.length());
        for (int i = 0; i < 10; i++) {
            JSONObject bill = bills.getJSONObject(i);
            // For example, i = 3 gives the suffix "3" and the view LastGDate3.
            String suffix = i == 0 ? "" : Integer.toString(i);
            for (int f = 0; f < IDS.length; f++) {
                // Only field 7, the total, ends with a two-space unit suffix after its value.
                String expected = LABELS[f] + bill.getString(KEYS[f]) + (f == 7 ? "  ریال" : "");
                assertEquals(IDS[f] + suffix, expected, text(screen, id(IDS[f] + suffix)));
            }
        }
    }

    @Test
    public void anExpiredSessionShowsTheServersRefusalAndNoBills() throws Exception {
        MainActivity main = login();
        // The test overwrites the stored token after login, so the request the bills screen makes
        // on open carries "expired".
        main.getSharedPreferences("my_shared", Context.MODE_PRIVATE).edit().putString("token_bala", "expired").commit();
        click(main, R.id.btn16);
        // The count is taken before follow(), because creating the activity is what shows the
        // toasts.
        int before = ShadowToast.shownToastCount();
        btn16 screen = follow(main, btn16.class);
        await(() -> ShadowToast.shownToastCount() == before + 2);   // "please wait", then the reply
        assertEquals("توکن نامعتبر است، لطفا دوباره وارد شوید", toast());
        for (String name : IDS) {
            // Suffix 9 is the last slot, which must stay empty when the request is refused.
            assertEquals(name, "", text(screen, id(name + "9")));
        }
    }

    @Test
    public void fewerThanTenBillsShowOnlyThoseAndUnreachableServerIsReported() throws Exception {
        // Logs in as the Maragheh subscriber, city position 1.
        MainActivity main = login("290871", "2", 1);
        click(main, R.id.btn16);
        btn16 screen = follow(main, btn16.class);
        await(() -> text(screen, R.id.LastGDate2).contains("/"));
        // Slot 2 holds a bill while slot 3 is empty, so the screen fills only as many slots as
        // bills arrive.
        assertEquals("تاریخ قرائت قبلی:    1403/01/15", text(screen, R.id.LastGDate2));
        for (String name : IDS) {
            assertEquals(name, "", text(screen, id(name + "3")));
        }

        // Applied after the first load, so opening btn16 again from the same MainActivity makes a
        // request that fails.
        serverUnreachable();
        click(main, R.id.btn16);
        follow(main, btn16.class);
        await(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
    }
}
