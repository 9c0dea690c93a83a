/*
 * Base for the screen tests. Before each test it starts a StubServer and sets khedmat.server so
 * that ApiHelper.url sends every app request there; afterwards it stops the server and clears the
 * property. The helpers drive activities through Robolectric. Because the app's replies arrive
 * from background work, assertions that depend on a reply go through await(), which repeatedly
 * idles the main looper and polls a condition. server.last(name) lets a test read back the fields
 * of the latest request of that name.
 */
package com.example.user.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.saymantech.khedmat.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import khedmat.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against the server stand-in, started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * clickForServerError compares toasts against this text with equals, so it must match the
     * app's text exactly.
     */
    protected static final String SERVER_ERROR = "اتصال با سرور بامشکل مواجه شد";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Passes 0 and reads the real port back through port(), so no test relies on a fixed port.
        server = StubServer.start(0);
        // This must be set before any screen makes its first request, or that request goes to the
        // app's own address.
        System.setProperty("khedmat.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared here so that a port set by this method or by serverUnreachable cannot carry over
        // into the next test.
        System.clearProperty("khedmat.server");
    }

    /** Points the app at a loopback port where nothing listens. */
    protected static void serverUnreachable() throws IOException {
        // Binds port 0 on loopback to learn a free port number, then closes the socket when the
        // try block ends. Nothing listens on that port afterwards, so the app's requests fail.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("khedmat.server", "http://127.0.0.1:" + free.getLocalPort());
        }
    }

    /** Lets the main looper and the app's background tasks run until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Deadline is 10 seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs callbacks that background tasks posted to the main thread, so the
            // results they post reach the views before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // This check comes after the condition check, so a condition that becomes true on the
            // last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its views exist and any
        // request it makes on open has been started.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed only once. The code elsewhere uses peekNextStartedActivity to wait without
        // consuming it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + ", got " + intent,
                intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(expected.getName()));
        // The activity is built with the recorded intent, so any extras the caller put in it reach
        // the new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs work the click posted to the main thread. A reply from the network still
        // needs await().
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the spinner and picks the item at that position from its list. */
    protected static void pick(Activity a, int id, int position) {
        BetterSpinner spinner = a.findViewById(id);
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // BetterSpinner does not expose its list popup, so the private field mPopup is read by
        // reflection. Renaming that field in the library breaks every pick() call.
        ListPopupWindow popup = ReflectionHelpers.getField(spinner, "mPopup");
        assertTrue(popup.isShowing());
        // The position is a 0-based index into the spinner's current adapter.
        popup.performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the Tabriz subscriber of the stand-in's data and opens MainActivity. */
    protected static MainActivity login() {
        return login("100234", "1", 0);
    }

    /** Logs in with the subscription numbers in the city (0 Tabriz, 1 Maragheh) and its first region. */
    protected static MainActivity login(String main, String secondary, int city) {
        log_in screen = open(log_in.class);
        type(screen, R.id.eshterakasli, main);
        type(screen, R.id.eshterakfari, secondary);
        // The city is picked before the region because picking a city replaces the region list, as
        // LoginTest's Maragheh case shows.
        pick(screen, R.id.shs, city);
        pick(screen, R.id.amal, 0);
        click(screen, R.id.btnStart);
        // The wait uses peek rather than get, so follow() can still consume the intent.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return follow(screen, MainActivity.class);
    }

    /** The dialog shown last, once the app's request has answered. */
    protected static AlertDialog dialog() {
        // The instanceof test accepts only the support AlertDialog. A platform
        // android.app.AlertDialog, such as KarkardTest's date picker, never satisfies this wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String toast() {
        // Returns as soon as any toast exists, which may be an earlier one. clickForToast counts
        // toasts to wait for the reply instead.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The new connection form's fields (btn18): view id, key sent, text typed. */
    protected static final Object[][] BRANCH_FORM = {
            {R.id.fname1, "fname", "مریم"}, {R.id.lname1, "lname", "احمدی"}, {R.id.fathername1, "fathername", "حسن"},
            {R.id.postid1, "postid", "5156789012"}, {R.id.mellicode1, "mellicode", "1234567890"},
            {R.id.tell1, "stell", "04133334444"}, {R.id.mtell1, "mtell", "09141234567"},
            {R.id.cid1, "cid", "1250"}, {R.id.est1, "est", "77"}, {R.id.address1, "address", "تبریز، خیابان امام"}};

    /**
     * Uses index 0, the view id, and index 2, the text. BranchTest checks index 1, the key sent,
     * against the server's record.
     */
    protected static void fillBranch(Activity form) {
        for (Object[] field : BRANCH_FORM) {
            type(form, (Integer) field[0], (String) field[2]);
        }
    }

    /** Clicks and returns the toast the click brings, once its request has answered. */
    protected static String clickForToast(Activity a, int id) {
        // The count is taken before the click, so a toast shown earlier is not mistaken for the
        // reply.
        int before = ShadowToast.shownToastCount();
        click(a, id);
        await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and waits for the toast that says the server could not be reached. */
    protected static void clickForServerError(Activity a, int id) {
        int before = ShadowToast.shownToastCount();
        click(a, id);
        // The wait requires both a new toast and the exact SERVER_ERROR text, so an earlier toast
        // such as a "please wait" message does not end it.
        await(() -> ShadowToast.shownToastCount() > before && SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The error a TextInputLayout shows, "" for none. */
    protected static String error(Activity a, int layout) {
        CharSequence error = ((TextInputLayout) a.findViewById(layout)).getError();
        // getError returns null when no error is set, which this method reports as "".
        return error == null ? "" : error.toString();
    }
}
