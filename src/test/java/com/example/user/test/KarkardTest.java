/*
 * Tests the Karkard screen btn11 opened from a logged-in MainActivity. Focusing the date field
 * opens a picker whose confirmed date, formatted as year/month/day in the Persian calendar, fills
 * that field. Submitting btnSabt1 sends the date, reading and name and shows a dialog with a
 * tracking code. btnSabt2 then sends a PayamSherkat request with method "Karkard", and its dialog
 * names that code. Without a prior request, that dialog shows a fixed "no message" text.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.os.Looper;

import com.saymantech.khedmat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Meter reading (btn11, Karkard) with its Persian date picker and the company's message. */
public class KarkardTest extends AppTest {

    private static btn11 openKarkard() {
        MainActivity main = login();
        click(main, R.id.btn11);
        return follow(main, btn11.class);
    }


    @Test
    public void pickedDateAndReadingAreRegisteredAndTheMessageNamesTheTrackingCode() {
        btn11 screen = openKarkard();
        // No picker exists before the date field gains focus.
        assertNull(screen.getFragmentManager().findFragmentByTag("Datepickerdialog"));

        // Requesting focus on edtValue7 is what opens the picker. Idling runs the fragment
        // transaction that shows it.
        screen.findViewById(R.id.edtValue7).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker uses the platform android.app.AlertDialog, which is why it is read from the
        // fragment here rather than through dialog().
        AlertDialog pickerDialog = (AlertDialog) picker.getDialog();
        assertTrue(pickerDialog.isShowing());
        // Today's date is computed with ICU's Persian calendar, which the confirmed picker date is
        // expected to equal.
        Calendar today = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ICU months are 0-based, hence the +1, and no part is zero-padded. Year 1403, month index
        // 6 and day 1 give "1403/7/1".
        String date = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, text(screen, R.id.edtValue7));

        type(screen, R.id.edtValue8, "1890");
        type(screen, R.id.edtText4, "علی رضایی");
        click(screen, R.id.btnSabt1);
        // The type is written in full because android.app.AlertDialog holds the short name in this
        // file.
        android.support.v7.app.AlertDialog registered = dialog();
        String reply = message(registered);
        assertTrue(reply, reply.startsWith("درخواست اعلام کارکرد شما ثبت شد"));
        // Everything after the tracking-code label must be digits, so the reply cannot have text
        // after the code.
        String code = reply.substring(reply.indexOf("کد پیگیری:") + "کد پیگیری:".length());
        assertTrue(reply, code.matches("\\d+"));
        assertEquals(date, server.last("Karkard").get("fdate"));
        assertEquals("1890", server.last("Karkard").get("karkard"));
        assertEquals("علی رضایی", server.last("Karkard").get("username"));

        click(screen, R.id.btnSabt2);
        // dialog() alone would return at once with the registration dialog, which is still
        // showing. This wait makes sure a new dialog has replaced it.
        await(() -> ShadowDialog.getLatestDialog() != registered);
        assertEquals("درخواست اعلام کارکرد شما با کد پیگیری " + code + " در دست بررسی است", message(dialog()));
        // The method field of the message request names which request the message is about.
        assertEquals("Karkard", server.last("PayamSherkat").get("method"));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndNoRequestYetMeansNoMessage() {
        btn11 screen = openKarkard();
        click(screen, R.id.btnSabt1);
        assertEquals("تاریخ قرائت فیلد ضروری است", error(screen, R.id.input111));
        assertEquals("کارکرد کنتور فیلد ضروری است", error(screen, R.id.input112));
        assertEquals("ثبت کننده فیلد ضروری است", error(screen, R.id.input113));

        type(screen, R.id.edtValue8, "1890");
        click(screen, R.id.btnSabt1);
        // Only the reading's error clears once edtValue8 has text.
        assertEquals("تاریخ قرائت فیلد ضروری است", error(screen, R.id.input111));
        assertEquals("", error(screen, R.id.input112));
        assertEquals("ثبت کننده فیلد ضروری است", error(screen, R.id.input113));
        assertNull(server.last("Karkard"));

        click(screen, R.id.btnSabt2);
        // Even with no prior request, the message button still sends PayamSherkat with method
        // "Karkard".
        assertEquals("پیامی دریافت نشده است", message(dialog()));
        assertEquals("Karkard", server.last("PayamSherkat").get("method"));
    }

    @Test
    public void unreachableServerIsReportedOnRequestAndMessage() throws Exception {
        btn11 screen = openKarkard();
        // The date is typed straight into the field, so the picker is not involved.
        type(screen, R.id.edtValue7, "1403/7/1");
        type(screen, R.id.edtValue8, "1890");
        type(screen, R.id.edtText4, "علی رضایی");
        serverUnreachable();
        clickForServerError(screen, R.id.btnSabt1);
        clickForServerError(screen, R.id.btnSabt2);
    }
}
