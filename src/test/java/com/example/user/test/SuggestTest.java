/*
 * Tests the survey screen btn17, reached through login and the main menu. Each question's answer
 * boxes form a group: checking one locks the others and unchecking unlocks them. Submitting
 * requires an email, a suggestion and an answer to all four questions before a Suggest request
 * reaches the server, whose reply message appears in a dialog. The fixed layout of QUESTIONS lets
 * tests address answers by question and position.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.saymantech.khedmat.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The survey (btn17, Suggest): answers lock their siblings; email and suggestion required. */
public class SuggestTest extends AppTest {
    /** The answers of questions 1 to 4, in the order the app reads them (que1: "2", "0", "1"; others: "0", "1"). */
    private static final int[][] QUESTIONS = {
            {R.id.checkBox7, R.id.checkBox5, R.id.checkBox},
            {R.id.checkBox8, R.id.checkBox2},
            {R.id.checkBox9, R.id.checkBox3},
            {R.id.checkBox10, R.id.checkBox4}};

    /**
     * Opens the survey through login and the main menu, so the screen starts in the same signed-in
     * state a user would have.
     */
    private static btn17 openSurvey() {
        MainActivity main = login();
        click(main, R.id.btn17);
        return follow(main, btn17.class);
    }


    /**
     * Picks the third answer of question 1, the first of questions 2 and 4 and the second of
     * question 3, and fills both text fields, but does not submit.
     */
    private static btn17 answeredSurvey() {
        btn17 screen = openSurvey();
        click(screen, QUESTIONS[0][2]);
        click(screen, QUESTIONS[1][0]);
        click(screen, QUESTIONS[2][1]);
        click(screen, QUESTIONS[3][0]);
        type(screen, R.id.email, "ali@example.com");
        type(screen, R.id.suggest, "قبض را پیامکی بفرستید");
        return screen;
    }

    @Test
    public void aFullAnswerIsSentAndTheServersMessageShows() {
        btn17 screen = answeredSurvey();
        click(screen, R.id.btnSabt1);

        assertEquals("نظر شما ثبت شد، از همکاری شما سپاسگزاریم", message(dialog()));
        // The expected values follow the order given on QUESTIONS. The third box of que1 sends
        // "1", the first box of que2 "0", the second of que3 "1" and the first of que4 "0".
        Map<String, Object> sent = server.last("Suggest");
        assertEquals("ali@example.com", sent.get("email"));
        assertEquals("1", sent.get("que1"));
        assertEquals("0", sent.get("que2"));
        assertEquals("1", sent.get("que3"));
        assertEquals("0", sent.get("que4"));
        assertEquals("قبض را پیامکی بفرستید", sent.get("suggest"));
    }

    @Test
    public void checkingAnAnswerLocksItsSiblingsAndUncheckingUnlocksThem() {
        btn17 screen = openSurvey();
        for (int[] question : QUESTIONS) {
            for (int answer : question) {
                click(screen, answer);
                for (int other : question) {
                    // While an answer is checked, only that box stays clickable in its question.
                    assertEquals(other == answer, screen.findViewById(other).isClickable());
                }
                // The second click unchecks the same box, and every box in the group must be
                // clickable again.
                click(screen, answer);
                for (int other : question) {
                    assertEquals(true, screen.findViewById(other).isClickable());
                }
            }
        }
    }

    @Test
    public void emptyEmailSuggestionOrAnswersAreRefusedBeforeSending() {
        btn17 screen = openSurvey();
        click(screen, R.id.btnSabt1);
        assertEquals("ایمیل فیلد ضروری است", error(screen, R.id.temail));
        assertEquals("پیشنهادات فیلد ضروریست", error(screen, R.id.tsuggest));
        assertEquals("لطفا به سوالات پاسخ دهید", toast());

        // Only questions 1 to 3 are answered, so question 4 alone keeps the submit refused.
        for (int q = 0; q < 3; q++) {
            click(screen, QUESTIONS[q][0]);
        }
        type(screen, R.id.email, "ali@example.com");
        type(screen, R.id.suggest, "قبض را پیامکی بفرستید");
        // Counting toasts proves this click raised a new toast, not just left the one from the
        // first click.
        int before = ShadowToast.shownToastCount();
        click(screen, R.id.btnSabt1);
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals("لطفا به سوالات پاسخ دهید", toast());
        // No Suggest request reached the server on either refused submit.
        assertNull(server.last("Suggest"));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        btn17 screen = answeredSurvey();
        // The server is cut off only after the form is filled, so the failure comes from the
        // submit itself.
        serverUnreachable();
        clickForServerError(screen, R.id.btnSabt1);
    }
}
