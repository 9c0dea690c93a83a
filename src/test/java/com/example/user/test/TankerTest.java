/*
 * Tests the tanker purchase screen btn19, reached from khadamet_digar. Two dependent spinners
 * choose a city and then one of that city's regions, and five text fields are validated. A valid
 * submit sends a ForushTanker request, and the reply's tanker code appears in a toast. A second
 * button later asks for the code again using the national code the screen keeps between visits,
 * even though the form opens empty. The helpers read the region spinner's items and fill every
 * text field with valid values.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;

import com.saymantech.khedmat.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Tanker purchase registration (btn19, ForushTanker) and resending its code by national code. */
public class TankerTest extends AppTest {

    private static btn19 openTanker() {
        khadamet_digar services = open(khadamet_digar.class);
        click(services, R.id.btn19);
        return follow(services, btn19.class);
    }



    /**
     * Reads the spinner's adapter, so the test sees whatever region list the last city pick
     * loaded; each item is turned into a string with toString.
     */
    private static List<String> items(Activity a, int spinnerId) {
        ListAdapter adapter = ((BetterSpinner) a.findViewById(spinnerId)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    /**
     * These values pass validation: the national code has 10 digits and the mobile number has 11,
     * within the 10 to 12 range the error text states.
     */
    private static void fill(Activity a) {
        type(a, R.id.fname, "علی");
        type(a, R.id.lname, "رضایی");
        type(a, R.id.mellicode, "1361234567");
        type(a, R.id.username, "تبریز، خیابان امام، پلاک ۱۲");
        type(a, R.id.mtell, "09141234567");
    }

    @Test
    public void registrationIsSentAndItsCodeIsResentByTheSavedNationalCode() {
        btn19 screen = openTanker();
        // The first city and its first region produce mid "1" and oid "101" in the request checked
        // below.
        pick(screen, R.id.spn1, 0);
        pick(screen, R.id.spn2, 0);
        fill(screen);
        String reply = clickForToast(screen, R.id.btnSabt1);
        assertTrue(reply, reply.matches("ثبت نام خرید تانکر انجام شد. کد تانکر: \\d+"));
        // The code is the text after the last space. For example, a reply ending in ": 57" yields
        // "57".
        String code = reply.substring(reply.lastIndexOf(' ') + 1);
        Map<String, Object> sent = server.last("ForushTanker");
        assertEquals("علی", sent.get("fname"));
        assertEquals("رضایی", sent.get("lname"));
        assertEquals("1361234567", sent.get("mellicode"));
        assertEquals("تبریز، خیابان امام، پلاک ۱۲", sent.get("username"));
        assertEquals("09141234567", sent.get("mtell"));
        assertEquals("101", sent.get("oid"));
        assertEquals("1", sent.get("mid"));

        btn19 again = openTanker();   // a later visit: the form is empty, the national code was saved
        assertEquals("", text(again, R.id.mellicode));
        // The resend must echo the same code, and the request carries only the saved mellicode.
        assertEquals("کد تانکر شما: " + code, clickForToast(again, R.id.btnSabt2));
        assertEquals(Map.of("mellicode", "1361234567"), server.last("ForushTanker"));
    }

    @Test
    public void cityFillsTheRegionListAndMaraghehRegistersWithItsCodes() {
        btn19 screen = openTanker();
        pick(screen, R.id.spn1, 0);
        // The first city has ten regions; picking the second city below must replace that list
        // with two entries, not add to it.
        assertEquals(10, items(screen, R.id.spn2).size());
        assertEquals("منطقه یک تبریز", items(screen, R.id.spn2).get(0));
        pick(screen, R.id.spn1, 1);
        assertEquals(List.of("مراغه", "خداجو"), items(screen, R.id.spn2));
        pick(screen, R.id.spn2, 0);
        fill(screen);
        clickForToast(screen, R.id.btnSabt1);
        // The second city's first region is sent as mid "2" and oid "290".
        assertEquals("2", server.last("ForushTanker").get("mid"));
        assertEquals("290", server.last("ForushTanker").get("oid"));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndResendingWithNothingRegisteredSaysNotFound() {
        btn19 screen = openTanker();
        click(screen, R.id.btnSabt1);
        assertEquals("نام فیلد ضروری است", error(screen, R.id.Tilfname));
        assertEquals("نام خانوادگی فیلد ضروری است", error(screen, R.id.Tillname));
        assertEquals("کد ملی فیلد ضروری است", error(screen, R.id.Tilmellicode));
        assertEquals("آدرس فیلد ضروری است", error(screen, R.id.Tilusername));
        assertEquals("شماره موبایل فیلد ضروری است", error(screen, R.id.Tilmtell));

        type(screen, R.id.fname, "علی");
        // Six digits for the national code and four for the mobile number fall short of their
        // length rules.
        type(screen, R.id.mellicode, "136123");
        type(screen, R.id.mtell, "0914");
        click(screen, R.id.btnSabt1);
        // An error is cleared once its field is filled, so errors are recomputed on each submit.
        assertEquals("", error(screen, R.id.Tilfname));
        assertEquals("کد ملی 10 رقمیست", error(screen, R.id.Tilmellicode));
        assertEquals("شماره موبایل نباید بیشتر از 12 یا کمتر از 10 باشد", error(screen, R.id.Tilmtell));
        assertNull(server.last("ForushTanker"));

        fill(screen);   // every field filled, but the national code is short
        type(screen, R.id.mellicode, "136123456");
        click(screen, R.id.btnSabt1);
        assertEquals("کد ملی 10 رقمیست", error(screen, R.id.Tilmellicode));
        // The mobile number from fill passes, so only the national code blocks this submit.
        assertEquals("", error(screen, R.id.Tilmtell));
        assertNull(server.last("ForushTanker"));

        // The \s+ accepts one or more whitespace characters at that spot in the not-found reply.
        assertTrue(clickForToast(screen, R.id.btnSabt2).matches("ثبت نامی با کد ملی\\s+یافت نشد"));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        btn19 screen = openTanker();
        fill(screen);
        // The spinners are left unpicked and the server is cut off after filling, so the submit is
        // what meets the failure.
        serverUnreachable();
        clickForServerError(screen, R.id.btnSabt1);
    }
}
