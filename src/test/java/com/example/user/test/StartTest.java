/*
 * Drives the app's entry screens under Robolectric. It resolves the package's launcher intent,
 * advances the splash screen's timed hand-off on the main looper, and taps through the start menu,
 * the other-services menu and the main menu, checking which activity each tap starts. The route
 * taken depends on the "my_shared" preferences file: a stored token_bala or a true "bool" flag
 * sends the user to MainActivity. Preferences written in one step of a test steer the clicks that
 * follow in the same test.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.support.v7.app.AppCompatActivity;

import com.saymantech.khedmat.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens that lead to the others: Splash, activityMain, khadamet_digar, MainActivity. */
public class StartTest extends AppTest {

    /**
     * Asserts that the launcher intent names Splash before building it, so moving the launcher
     * entry to another activity fails here. The controller is returned only created, so callers
     * can inspect the screen before start and resume.
     */
    private static ActivityController<Splash> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, launcher).create();
    }

    @Test
    public void splashAnimatesThenOpensActivityMainWithoutToken() {
        // The time is taken before create so that the idle below is measured from when Splash
        // began, not from when the test reaches the looper.
        long created = SystemClock.uptimeMillis();
        ActivityController<Splash> controller = launch();
        Splash splash = controller.get();
        // The three animations are checked right after create, before the lifecycle is advanced.
        assertTrue(splash.findViewById(R.id.layout).getAnimation() instanceof AlphaAnimation);
        assertTrue(splash.findViewById(R.id.splashlogo).getAnimation() instanceof TranslateAnimation);
        assertTrue(splash.findViewById(R.id.splashtext).getAnimation() instanceof AlphaAnimation);
        controller.start().resume().visible();
        // Idles the main looper up to 3990 ms after creation. For example, if 30 ms have already
        // passed since created, it idles 3960 ms. Nothing may have started by then, yet 100 ms
        // more must bring the hand-off, which places the splash delay between 3990 and 4090 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 3990 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        follow(splash, activityMain.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainActivityWithStoredToken() {
        // commit() writes synchronously, so the token is stored before Splash reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_shared", Context.MODE_PRIVATE)
                .edit().putString("token_bala", "t").commit();
        Splash splash = launch().start().resume().visible().get();
        // Four seconds covers the whole splash delay bounded by the previous test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void activityMainOpensLoginOrMainActivityAndOtherServices() {
        activityMain start = open(activityMain.class);
        // The masked title bit must be zero, meaning the action bar hides the title.
        assertEquals(0, start.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        click(start, R.id.btnKhadamat);
        follow(start, khadamet_digar.class);
        // Without the "bool" flag this button leads to log_in. After the flag is set to true
        // below, the same button leads to MainActivity.
        click(start, R.id.btnStart1);
        follow(start, log_in.class);
        start.getSharedPreferences("my_shared", Context.MODE_PRIVATE).edit().putBoolean("bool", true).commit();
        click(start, R.id.btnStart1);
        follow(start, MainActivity.class);
        // No second intent is queued, so each tap started exactly one activity.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void otherServicesOpenTheirScreensAndGoBack() {
        khadamet_digar other = open(khadamet_digar.class);
        click(other, R.id.btn18);
        follow(other, btn18.class);
        click(other, R.id.btn19);
        follow(other, btn19.class);
        click(other, R.id.btn20);
        follow(other, btn20.class);
        click(other, R.id.backbuttonID);
        follow(other, activityMain.class);
    }

    @Test
    public void mainActivityShowsProfileAndOpensEveryService() {
        // login() returns a MainActivity for a signed-in account, and these fields show that
        // account's profile.
        MainActivity main = login();
        assertEquals("علی", text(main, R.id.fname1));
        assertEquals("رضایی", text(main, R.id.lname1));
        assertEquals("100234", text(main, R.id.eshid11));
        assertEquals("1", text(main, R.id.eshid21));
        assertEquals("منطقه یک تبریز", text(main, R.id.oid1));
        assertEquals("تبریز", text(main, R.id.maid1));
        // buttons and screens are parallel arrays: entry i of one must match entry i of the other,
        // so a new service has to be added to both at the same position.
        int[] buttons = {R.id.btn3, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10,
                R.id.btn11, R.id.btn12, R.id.btn13, R.id.btn14, R.id.btn15, R.id.btn16, R.id.btn17};
        Class<?>[] screens = {btn3.class, btn5.class, btn6.class, btn7.class, btn8.class, btn9.class, btn10.class,
                btn11.class, btn12.class, btn13.class, btn14.class, btn15.class, btn16.class, btn17.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // btn25 leaves the app through a browsable VIEW intent. Only the presence of a data Uri is
        // checked, not its value.
        click(main, R.id.btn25);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNotNull(site.getData());
    }

    @Test
    public void exitClearsPrefsAndBackOpensActivityMain() {
        MainActivity main = login();
        Context context = RuntimeEnvironment.getApplication();
        // A token must exist after login, otherwise the emptiness check below would prove nothing
        // about exit.
        assertNotNull(context.getSharedPreferences("my_shared", Context.MODE_PRIVATE).getString("token_bala", null));
        click(main, R.id.exit);
        assertTrue(main.isFinishing());
        // Every key in my_shared is gone, not just the token.
        assertTrue(context.getSharedPreferences("my_shared", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A fresh MainActivity starts while the preferences are empty; pressing back must open
        // activityMain and finish this screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        follow(again, activityMain.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void layoutOnlyScreensAreRegisteredAndShowTheirLayout() throws Exception {
        Class<?>[] screens = {btn1.class, btn2.class, btn4.class, Peygiri_darkhast.class};
        Context context = RuntimeEnvironment.getApplication();
        for (Class<?> screen : screens) {
            // getActivityInfo throws NameNotFoundException for an activity missing from the
            // manifest, which fails the test through the throws clause.
            context.getPackageManager().getActivityInfo(new ComponentName(context, screen), 0);
            @SuppressWarnings("unchecked")
            AppCompatActivity shown = open((Class<? extends AppCompatActivity>) screen);
            assertNotNull(shown.findViewById(android.R.id.content));
            // The content root must have a child, which shows the screen's layout was inflated
            // into it.
            assertTrue(((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }

    @Test
    public void formScreenBackButtonCloses() {
        btn10 form = open(btn10.class);
        click(form, R.id.bk10);
        assertTrue(form.isFinishing());
    }

    @Test
    public void btn14LoadFailsAndShowsNothing() throws Exception {
        btn14 screen = open(btn14.class);
        String before = text(screen, R.id.editText8);
        click(screen, R.id.btnSabt2);
        // Fifty rounds of a 10 ms sleep followed by draining the main looper give a background
        // load about half a second to post a result. The field must stay as it was and the screen
        // must stay open.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before, text(screen, R.id.editText8));
        assertFalse(((Activity) screen).isFinishing());
    }
}
