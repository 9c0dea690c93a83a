/*
 * Runs every logged-in service screen through the same steps from one Screen description each. It
 * types the fields and submits, then checks the dialog's tracking code and that the server got
 * each text under its key. It confirms the dialog, which finishes the screen, then reopens the
 * screen and asks for the company's message, which must contain that code. Further tests loop over
 * ALL for empty-field errors, the reply when no request exists, an expired token, and an
 * unreachable server.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.saymantech.khedmat.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The logged-in service screens: a request with its tracking code, then the company's message on it. */
public class ServiceTest extends AppTest {

    /** One service screen: how MainActivity opens it, its fields (id, typed text, key sent), its buttons. */
    static final class Screen {
        /**
         * The MainActivity button that opens the screen.
         */
        final int button;
        final Class<? extends AppCompatActivity> type;
        /**
         * The name under which server.last finds this screen's request.
         */
        final String method;
        final int submit;
        /**
         * The button that asks for the company's message.
         */
        final int payam;
        /**
         * The array is read in steps of 3, so its length must be a multiple of 3 or the loops
         * index past its end.
         */
        final Object[] fields;

        Screen(int button, Class<? extends AppCompatActivity> type, String method, int submit, int payam, Object... fields) {
            this.button = button;
            this.type = type;
            this.method = method;
            this.submit = submit;
            this.payam = payam;
            this.fields = fields;
        }
    }

    static final Screen SIFON = new Screen(R.id.btn3, btn3.class, "Sifon", R.id.btnSabt1, R.id.btnShs,
            R.id.username, "رضایی", "username", R.id.shp, "نشت آب", "shp");
    static final Screen VAHED = new Screen(R.id.btn6, btn6.class, "TaghirVahed", R.id.btnSabt1, R.id.btnShp,
            R.id.vahedcrn, "3", "vahedcrn", R.id.shp, "ساخت طبقه", "shp", R.id.username, "رضایی", "username");
    static final Screen MAKAN = new Screen(R.id.btn7, btn7.class, "TaghirMakan", R.id.btnSabt1, R.id.btnShs,
            R.id.username, "رضایی", "username", R.id.shp, "تغییر ورودی", "shp");
    static final Screen TAVIZ = new Screen(R.id.btn8, btn8.class, "Taviz", R.id.btnSabt1, R.id.btnSabt2,
            R.id.edtText9, "شکستگی شیشه", "shp", R.id.edtText4, "رضایی", "username");
    static final Screen AZMAYESH = new Screen(R.id.btn9, btn9.class, "Azmayesh", R.id.btnSabt1, R.id.btnSabt2,
            R.id.edtText9, "کند کار می کند", "shp", R.id.edtText4, "رضایی", "username");
    static final Screen QOTR = new Screen(R.id.btn12, btn12.class, "TaghirQotr", R.id.btnSabt1, R.id.btnSabt2,
            R.id.edtValue8, "یک اینچ", "shp", R.id.edtText4, "رضایی", "username");
    static final Screen JAMAVARY = new Screen(R.id.btn13, btn13.class, "Jamavary", R.id.btnSabt1, R.id.btnSabt2,
            R.id.edtValue8, "تخریب ساختمان", "shp", R.id.edtText4, "رضایی", "username");
    /**
     * The keys sent differ in case from the view names, for example "KId" for R.id.kid, and the
     * test checks them exactly.
     */
    static final Screen ZARFIYAT = new Screen(R.id.btn15, btn15.class, "Zarfiyat", R.id.btnSabt1, R.id.btnshs,
            R.id.username, "رضایی", "username", R.id.kid, "مسکونی", "KId", R.id.Nzg, "5", "NZg",
            R.id.Zg, "3", "Zg", R.id.shp, "افزایش واحد", "shp");
    /**
     * The order of ALL must match the rows of layouts in emptyFieldsShowErrorsAndSendNothing,
     * which are matched by index.
     */
    static final Screen[] ALL = {SIFON, VAHED, MAKAN, TAVIZ, AZMAYESH, QOTR, JAMAVARY, ZARFIYAT};

    private static AppCompatActivity openFrom(MainActivity main, Screen screen) {
        click(main, screen.button);
        return follow(main, screen.type);
    }

    private static void fill(AppCompatActivity form, Screen screen) {
        for (int i = 0; i < screen.fields.length; i += 3) {
            type(form, (Integer) screen.fields[i], (String) screen.fields[i + 1]);
        }
    }

    private static void confirm(AlertDialog dialog, AppCompatActivity screen) {
        // The positive button must also finish the screen, which is checked just after.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** Sends the screen's request, checks the dialog and what the server got, then asks for the company's message. */
    private String requestThenMessage(Screen screen) {
        MainActivity main = login();
        AppCompatActivity form = openFrom(main, screen);
        fill(form, screen);
        click(form, screen.submit);
        AlertDialog done = dialog();
        Map<String, Object> sent = server.last(screen.method);
        for (int i = 0; i < screen.fields.length; i += 3) {
            // Each typed text must arrive unchanged under its key.
            assertEquals(screen.fields[i + 1], sent.get(screen.fields[i + 2]));
        }
        String answer = message(done);
        // The regex removes everything up to the last non-digit, leaving only the trailing digits.
        // A reply ending in "code: 4521" gives "4521", and one ending in a non-digit gives "",
        // which fails the next check.
        String code = answer.replaceAll(".*\\D", "");
        assertTrue(answer, code.matches("\\d+"));
        assertTrue(answer.startsWith("درخواست"));
        confirm(done, form);

        // The screen is reopened from the same MainActivity, because the first instance was
        // finished by confirm().
        AppCompatActivity again = openFrom(main, screen);
        click(again, screen.payam);
        AlertDialog payam = dialog();
        assertTrue(message(payam), message(payam).contains(code));
        confirm(payam, again);
        return code;
    }

    @Test
    public void sifonRequestThenMessageAndLastTrackingCode() {
        String code = requestThenMessage(SIFON);
        // A newly opened btn3 must still show the last code, so it keeps that code across
        // activities.
        assertEquals("آخرین کد پیگیری دریافت شده:" + code, text(open(btn3.class), R.id.trackingTxt));
    }

    @Test
    public void unitCountChange() {
        requestThenMessage(VAHED);
    }

    @Test
    public void relocation() {
        requestThenMessage(MAKAN);
    }

    @Test
    public void meterReplacement() {
        requestThenMessage(TAVIZ);
    }

    @Test
    public void meterTest() {
        requestThenMessage(AZMAYESH);
    }

    @Test
    public void pipeSizeChange() {
        requestThenMessage(QOTR);
    }

    @Test
    public void collection() {
        requestThenMessage(JAMAVARY);
    }

    @Test
    public void capacityChange() {
        requestThenMessage(ZARFIYAT);
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        MainActivity main = login();
        // Row s lists the layouts of ALL[s] that must show an error after an empty submit.
        int[][] layouts = {{R.id.Tusername}, {R.id.Tvahedcrn, R.id.Tusername}, {R.id.Tusername}, {R.id.ellatinput, R.id.sabtkonandeinput},
                {R.id.input91, R.id.input92}, {R.id.input121, R.id.input122}, {R.id.input131, R.id.input132},
                {R.id.Tusername, R.id.Tkid, R.id.TNzg, R.id.TZg, R.id.Tshp}};
        for (int s = 0; s < ALL.length; s++) {
            AppCompatActivity form = openFrom(main, ALL[s]);
            click(form, ALL[s].submit);
            for (int layout : layouts[s]) {
                assertTrue(ALL[s].method, error(form, layout).length() > 0);
            }
            // No request of that screen's method may be recorded.
            assertNull(ALL[s].method, server.last(ALL[s].method));
        }
    }

    @Test
    public void messageWithNoRequestSaysNoneReceived() {
        MainActivity main = login();
        for (Screen screen : ALL) {
            AppCompatActivity form = openFrom(main, screen);
            click(form, screen.payam);
            AlertDialog payam = dialog();
            assertEquals(screen.method, "پیامی دریافت نشده است", message(payam));
            confirm(payam, form);
        }
    }

    @Test
    public void refusedRequestShowsTheServersReason() {
        MainActivity main = login();
        // The token is replaced after login through the application's preferences, which are the
        // same "my_shared" file the screens read.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_shared", Context.MODE_PRIVATE)
                .edit().putString("token_bala", "expired").commit();
        for (Screen screen : ALL) {
            AppCompatActivity form = openFrom(main, screen);
            fill(form, screen);
            click(form, screen.submit);
            AlertDialog refused = dialog();
            // The refusal text from the server must contain the token word checked here.
            assertTrue(screen.method, message(refused).contains("توکن"));
            confirm(refused, form);
        }
    }

    @Test
    public void unreachableServerIsReportedOnRequestAndMessage() throws Exception {
        MainActivity main = login();
        // The port is switched after login so that login itself succeeds.
        serverUnreachable();
        for (Screen screen : ALL) {
            AppCompatActivity form = openFrom(main, screen);
            fill(form, screen);
            clickForServerError(form, screen.submit);
            // The message button must report the same error as the submit button.
            clickForServerError(form, screen.payam);
        }
    }
}
