/*
 * Tests the tracking screen btn20, reached from khadamet_digar, against new-connection requests
 * registered through btn18. A code from a real registration is looked up by tracking code, sent
 * with flag "peygiri", and by national code plus postal code, sent with flag "mellicode". Unknown
 * values get not-found toasts, and an unreachable server is reported.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.saymantech.khedmat.R;

import org.junit.Test;

/** Tracking (btn20, api/test) by tracking code, or by national code and postal code. */
public class TrackingTest extends AppTest {

    /**
     * Opens any service from the khadamet_digar menu and returns the started screen under its own
     * type, so tests can reach its fields without casts.
     */
    private static <T extends Activity> T openService(int button, Class<T> screen) {
        khadamet_digar services = open(khadamet_digar.class);
        click(services, button);
        return follow(services, screen);
    }


    @Test
    public void aNewConnectionRequestIsFoundByItsCodeAndByNationalAndPostalCode() {
        btn18 form = openService(R.id.btn18, btn18.class);
        // fillBranch fills the new-connection form, and btnSabt2 registers it.
        fillBranch(form);
        String registered = clickForToast(form, R.id.btnSabt2);
        assertTrue(registered, registered.matches("درخواست انشعاب شما ثبت شد. کد پیگیری: \\d+"));
        // Takes the code after the last space, as in the tanker test.
        String code = registered.substring(registered.lastIndexOf(' ') + 1);

        btn20 tracking = openService(R.id.btn20, btn20.class);
        type(tracking, R.id.codepey_ed, code);
        assertEquals("درخواست انشعاب جدید با کد پیگیری " + code + " ثبت شده و در دست بررسی است",
                clickForToast(tracking, R.id.barrasi));
        assertEquals("peygiri", server.last("test").get("flag"));

        // This national and postal code pair is expected to find the request registered just
        // above.
        type(tracking, R.id.meliID, "1234567890");
        type(tracking, R.id.postID, "5156789012");
        assertEquals("درخواست انشعاب شما با کد پیگیری " + code + " ثبت شده و در دست بررسی است",
                clickForToast(tracking, R.id.secbarrasi));
        assertEquals("mellicode", server.last("test").get("flag"));
    }

    @Test
    public void unknownCodesSayNotFound() {
        btn20 tracking = openService(R.id.btn20, btn20.class);
        // 987654 was never registered, so the lookup by code must report it as not found.
        type(tracking, R.id.codepey_ed, "987654");
        assertEquals("درخواستی با کد پیگیری 987654 یافت نشد", clickForToast(tracking, R.id.barrasi));

        type(tracking, R.id.meliID, "1369876543");
        type(tracking, R.id.postID, "5153816611");
        assertEquals("درخواست انشعابی با این کد ملی و کد پستی یافت نشد", clickForToast(tracking, R.id.secbarrasi));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        btn20 tracking = openService(R.id.btn20, btn20.class);
        type(tracking, R.id.codepey_ed, "987654");
        serverUnreachable();
        clickForServerError(tracking, R.id.barrasi);
    }
}
