/*
 * Tests the new connection form btn18, opened from khadamet_digar without logging in. One test
 * fills every text field from BRANCH_FORM, sets the spinners, and checks that the server got the
 * typed texts and the codes the spinner picks map to. The others check the field errors when input
 * is empty or invalid, and the server-error toast.
 */
package com.example.user.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.saymantech.khedmat.R;

import java.util.Map;

import org.junit.Test;

/** The new connection request form (btn18); its licence upload is in UploadTest. */
public class BranchTest extends AppTest {

    private static btn18 openForm() {
        khadamet_digar services = open(khadamet_digar.class);
        click(services, R.id.btn18);
        return follow(services, btn18.class);
    }

    @Test
    public void formSendsEveryFieldAndTheCodesItsSpinnersSet() {
        btn18 form = openForm();
        pick(form, R.id.shs1, 0);
        // In city 0, region position 4 is sent as amal "109".
        pick(form, R.id.amal1, 4);
        pick(form, R.id.coderah1, 2);
        pick(form, R.id.parna1, 1);
        pick(form, R.id.payanno1, 5);
        pick(form, R.id.arsehm1, 0);
        pick(form, R.id.arseht1, 3);
        pick(form, R.id.aianm1, 2);
        // The spinners are set before the texts. Either order works, since nothing is sent until
        // btnSabt2.
        fillBranch(form);
        String reply = clickForToast(form, R.id.btnSabt2);
        assertTrue(reply, reply.matches("درخواست انشعاب شما ثبت شد. کد پیگیری: \\d+"));

        Map<String, Object> sent = server.last("CreateNewBranch");
        for (Object[] field : BRANCH_FORM) {
            // The key is used as the assertion message, so a failure names the field.
            assertEquals((String) field[1], field[2], sent.get(field[1]));
        }
        // The other spinners send their position plus one: coderah 2 gives "3", parna 1 gives "2",
        // payanno 5 gives "6", arsehm 0 gives "1", arseht 3 gives "4", aianm 2 gives "3".
        assertEquals("109", sent.get("amal"));
        assertEquals("3", sent.get("coderah"));
        assertEquals("2", sent.get("parna"));
        assertEquals("6", sent.get("payanno"));
        assertEquals("1", sent.get("arsehm"));
        assertEquals("4", sent.get("arseht"));
        assertEquals("3", sent.get("aianm"));

        // Switching to city 1 changes the amal codes, so position 1 there must be sent as "292".
        pick(form, R.id.shs1, 1);
        pick(form, R.id.amal1, 1);
        click(form, R.id.btnSabt2);
        // No toast is awaited here; the test waits instead until the server has recorded the
        // second request.
        await(() -> "292".equals(server.last("CreateNewBranch").get("amal")));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        btn18 form = openForm();
        click(form, R.id.btnSabt2);
        // An empty submit must set an error on each of til1 to til8.
        int[] layouts = {R.id.til1, R.id.til2, R.id.til3, R.id.til4, R.id.til5, R.id.til6, R.id.til7, R.id.til8};
        for (int layout : layouts) {
            assertTrue(error(form, layout).length() > 0);
        }
        fillBranch(form);   // every field filled, but the national code is short
        type(form, R.id.mellicode1, "123");
        click(form, R.id.btnSabt2);
        // Errors are recomputed on each submit, so til1 clears once its field is filled.
        assertEquals("", error(form, R.id.til1));
        // This is the error til4 shows for the three-digit mellicode1 value.
        assertEquals("\u06a9\u062f \u0645\u0644\u06cc 10 \u0631\u0642\u0645\u06cc\u0633\u062a", error(form, R.id.til4));
        // Neither submit may reach the server.
        assertNull(server.last("CreateNewBranch"));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        btn18 form = openForm();
        fillBranch(form);
        // The port is switched only after filling, just before the submit.
        serverUnreachable();
        clickForServerError(form, R.id.btnSabt2);
    }
}
