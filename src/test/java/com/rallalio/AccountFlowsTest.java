/*
 * Drives the account screens under Robolectric against the backend named by rallalio.api.url,
 * checking what the screens show and what the backend answers afterward. Each test builds a screen
 * with open, sometimes from a mailed-style link, fills fields, clicks, and reads either
 * txt_error_message or the newest alert. Server replies arrive asynchronously, so they are awaited
 * with waitUntil or nextAlert, while local checks are read right after the click. Each user email
 * comes from newEmail rather than a fixed address.
 */
package com.rallalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.rallalio.activity.ForgotPasswordActivity;
import com.rallalio.activity.LoginActivity;
import com.rallalio.activity.RegisterActivity;
import com.rallalio.activity.ResetPasswordActivity;
import com.rallalio.activity.SplashActivity;
import com.rallalio.app.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the helpers and the app field inherited from TestBase: click, type, waitUntil, backend,
 * newEmail, mailedKey, activeUser and answerWithHttpErrors.
 */
public class AccountFlowsTest extends TestBase {

    /**
     * With no link the screen starts from a default intent. With a link it starts from an
     * ACTION_VIEW intent whose data is that link, as when a mailed link opens the app. setup()
     * drives the activity through create, start and resume first.
     */
    private static <T extends Activity> T open(Class<T> screen, String link) {
        if (link == null) {
            return Robolectric.buildActivity(screen).setup().get();
        }
        return Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static String link(String route, String key) {
        return System.getProperty("rallalio.api.url").replace("/app/api/", "/" + route + "?key=") + key;
    }

    /* Clicks the button and returns the text of txt_error_message. */
    private static String submit(Activity screen, int buttonId) {
        // The error is read straight after the click, so only checks that set it synchronously can
        // be asserted this way.
        click(screen.findViewById(buttonId));
        return ((TextView) screen.findViewById(R.id.txt_error_message)).getText().toString();
    }

    private String err(int id) {
        return app.getString(id);
    }

    /* Waits for an alert newer than the one given. */
    private static AlertDialog nextAlert(AlertDialog previous) {
        // Passing null accepts any alert. Passing the last alert seen makes the wait skip it, so
        // an older dialog is never taken for the new one.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String startedScreen(Activity activity) {
        // Takes the next intent the activity started and returns its target class name. It throws
        // if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void typeDigits(EditText field, String digits) {
        // Appending one character at a time runs the field's text watchers once per keystroke.
        for (char digit : digits.toCharArray()) {
            field.append(String.valueOf(digit));
        }
    }

    private static void fillRegistration(RegisterActivity screen, String email) {
        type(screen, R.id.edt_firstname, "Ada");
        type(screen, R.id.edt_lastname, "Lee");
        type(screen, R.id.edt_email_address, email);
        // The digits are typed one by one so the field formats them into the form the register
        // check accepts.
        typeDigits(screen.findViewById(R.id.edt_phone), "5551234567");
        type(screen, R.id.edt_home_zipcode, "90802");
        type(screen, R.id.edt_work_zipcode, "94105");
        type(screen, R.id.edt_password, "secret1");
        type(screen, R.id.edt_confirm_password, "secret1");
    }

    /* Rule (job 3): the register checks run in field order; the first failing field's message shows. */
    @Test
    public void registerChecksInFieldOrder() {
        RegisterActivity screen = open(RegisterActivity.class, null);
        String email = newEmail();
        // Each step fixes only the field named by the last message and submits again, so the
        // messages must follow the field order.
        assertEquals(err(R.string.err_enter_firstname), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_firstname, "Ada");
        assertEquals(err(R.string.err_enter_lastname), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_lastname, "Lee");
        assertEquals(err(R.string.err_enter_email), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_email_address, "ada.example.com");
        assertEquals(err(R.string.err_enter_valid_email), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_email_address, email);
        assertEquals(err(R.string.err_enter_phone_no), submit(screen, R.id.btn_register));
        // Ten bare digits set in one go are refused, while the formatted "(555) 123-4567" is
        // accepted.
        type(screen, R.id.edt_phone, "5551234567");
        assertEquals(err(R.string.err_enter_valid_phone_no), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_phone, "(555) 123-4567");
        assertEquals(err(R.string.err_enter_home_zip), submit(screen, R.id.btn_register));
        // "9080" has four digits and, further down, "941051" has six. Both are refused, while the
        // five-digit codes pass.
        type(screen, R.id.edt_home_zipcode, "9080");
        assertEquals(err(R.string.err_enter_valid_zip), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_home_zipcode, "90802");
        assertEquals(err(R.string.err_enter_work_zip), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_work_zipcode, "941051");
        assertEquals(err(R.string.err_enter_valid_zip), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_work_zipcode, "94105");
        assertEquals(err(R.string.err_enter_password), submit(screen, R.id.btn_register));
        // A five-character password fails the length check that the seven-character "secret1"
        // passes.
        type(screen, R.id.edt_password, "12345");
        assertEquals(err(R.string.err_password_length), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_password, "secret1");
        assertEquals(err(R.string.err_enter_confirm_password), submit(screen, R.id.btn_register));
        type(screen, R.id.edt_confirm_password, "secret2");
        assertEquals(err(R.string.err_password_not_match), submit(screen, R.id.btn_register));
        // No failed check opened a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /* Rule (job 3): the phone field formats digits typed one by one as "(xxx) xxx-xxxx", and not while deleting. */
    @Test
    public void phoneFieldFormatsTypedDigits() {
        EditText phone = open(RegisterActivity.class, null).findViewById(R.id.edt_phone);
        // After three digits the field already holds "(555) ", with the area code closed and a
        // space added.
        typeDigits(phone, "555");
        assertEquals("(555) ", phone.getText().toString());
        typeDigits(phone, "1234567");
        assertEquals("(555) 123-4567", phone.getText().toString());

        // The formatted text has 14 characters, so deleting 9 from the end leaves the 5 of
        // "(555)". The trailing space is not added back while deleting.
        for (int i = 0; i < 9; i++) {
            phone.getText().delete(phone.length() - 1, phone.length());
        }
        assertEquals("(555)", phone.getText().toString());
    }

    /* Job 3: the server registers the user, "Congratulations!" and Ok opens login; the same email again is refused. */
    @Test
    public void registerThenSameEmailIsRefused() throws Exception {
        String email = newEmail();
        RegisterActivity screen = open(RegisterActivity.class, null);
        fillRegistration(screen, email);
        click(screen.findViewById(R.id.btn_register));
        // The first alert after the click is the server's success dialog.
        AlertDialog done = nextAlert(null);
        assertEquals("Congratulations!", shadowOf(done).getTitle().toString());
        // The new account is not active yet, so logging in with its password returns the
        // activation message.
        assertEquals("Please activate your account using the link we sent to your email.",
                backend("login", "email", email, "pwd", "secret1").getString("msg"));
        click(done.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), startedScreen(screen));
        // Ok both starts login and finishes the register screen.
        assertTrue(screen.isFinishing());

        RegisterActivity again = open(RegisterActivity.class, null);
        fillRegistration(again, email);
        click(again.findViewById(R.id.btn_register));
        // The refusal is the alert that follows the success dialog.
        assertEquals("An account with this email address already exists.", message(nextAlert(done)));
        // On refusal the register screen stays open.
        assertFalse(again.isFinishing());
    }

    /* Job 4: login opened with the mailed activation link activates the user and shows the server's message. */
    @Test
    public void activationLinkActivatesAccount() throws Exception {
        String email = newEmail();
        // The user is registered through the backend directly, without the register screen, before
        // the mailed key is used in the link.
        backend("registerUserNew", "email", email, "password", "secret1", "fname", "Ada");
        open(LoginActivity.class, link("activate", mailedKey(email)));
        assertEquals("Your account has been activated.", message(nextAlert(null)));
        // Status "1" from login shows the account is now active on the server.
        assertEquals("1", backend("login", "email", email, "pwd", "secret1").getString("status"));
    }

    /* Rule (jobs 4, 7): a link's key follows its single '='; no key or two '=' show the expired-link message. */
    @Test
    public void linkWithoutSingleKeyHasExpired() throws Exception {
        String email = newEmail();
        backend("registerUserNew", "email", email, "password", "secret1", "fname", "Ada");
        String key = mailedKey(email);
        // Two links have an empty key, and two have "&from=mail" after the key, which adds a
        // second '='. Each kind is tried on both the activation and the reset route.
        String[] links = {link("activate", ""), link("activate", key + "&from=mail"), link("reset", ""), link("reset", key + "&from=mail")};
        AlertDialog previous = null;
        for (String link : links) {
            // Reset links open the reset screen, and activation links open the login screen.
            Class<? extends Activity> screen = link.contains("/reset") ? ResetPasswordActivity.class : LoginActivity.class;
            open(screen, link);
            // Each link must raise a new alert, so the previous one is passed on to be skipped.
            previous = nextAlert(previous);
            // The link is the assertion message, so a failure names the link that showed the wrong
            // text.
            assertEquals(link, err(R.string.err_link_expired), message(previous));
        }
    }

    /* Rule (job 5): the login checks: email present, email valid, password present, password of 6+. */
    @Test
    public void loginChecksInOrder() {
        LoginActivity screen = open(LoginActivity.class, null);
        assertEquals(err(R.string.err_enter_email), submit(screen, R.id.btn_login));
        // An address with no dot in its domain is reported as invalid.
        type(screen, R.id.edt_email_address, "ada@example");
        assertEquals(err(R.string.err_enter_valid_email), submit(screen, R.id.btn_login));
        type(screen, R.id.edt_email_address, "ada@example.com");
        assertEquals(err(R.string.err_enter_password), submit(screen, R.id.btn_login));
        type(screen, R.id.edt_password, "12345");
        // A five-character password fails the six-character minimum.
        assertEquals(err(R.string.err_password_length_six), submit(screen, R.id.btn_login));
        // No screen is started while a local check fails.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /* Job 5: the server's refusal (wrong password, inactive user) shows in txt_error_message. */
    @Test
    public void loginRefusalShowsServerMessage() throws Exception {
        String active = newEmail(), inactive = newEmail();
        // One user is made active and one only registered, to produce the two different refusals.
        activeUser(active, "secret1");
        backend("registerUserNew", "email", inactive, "password", "secret1", "fname", "Ada");
        LoginActivity screen = open(LoginActivity.class, null);
        TextView error = screen.findViewById(R.id.txt_error_message);
        type(screen, R.id.edt_email_address, active);
        type(screen, R.id.edt_password, "wrong12");
        click(screen.findViewById(R.id.btn_login));
        // The reply arrives asynchronously, so the test waits for the text instead of reading it
        // once.
        waitUntil(() -> error.getText().toString().equals("The password you entered is incorrect."));
        type(screen, R.id.edt_email_address, inactive);
        type(screen, R.id.edt_password, "secret1");
        click(screen.findViewById(R.id.btn_login));
        waitUntil(() -> error.getText().toString().equals("Please activate your account using the link we sent to your email."));
        // Neither refusal creates a session.
        assertFalse(new SessionManager(app).isLoggedIn());

        // A request that fails (here an HTTP error status) says so too.
        answerWithHttpErrors();
        // The inactive user's fields are still in place and are sent again, and the failed
        // request's message replaces the earlier refusal.
        click(screen.findViewById(R.id.btn_login));
        waitUntil(() -> error.getText().toString().equals(app.getString(R.string.err_request_failed)));
    }

    /* Job 5: a successful login creates the session and opens the home screen; skip just closes login. */
    @Test
    public void loginCreatesSessionAndOpensHome() throws Exception {
        String email = newEmail();
        String userId = activeUser(email, "secret1").getString("user_id");
        LoginActivity screen = open(LoginActivity.class, null);
        type(screen, R.id.edt_email_address, email);
        type(screen, R.id.edt_password, "secret1");
        click(screen.findViewById(R.id.btn_login));
        // Login finishing is the sign that the reply was handled, and only then is the session
        // read.
        waitUntil(screen::isFinishing);
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        // The stored user_id is the one the backend returned when the user was created.
        assertEquals(userId, session.getUserDetails().get("user_id"));
        assertEquals(email, session.getUserDetails().get("email"));
        assertEquals(SplashActivity.class.getName(), startedScreen(screen));

        LoginActivity skipped = open(LoginActivity.class, null);
        click(skipped.findViewById(R.id.txt_skip_registration));
        assertTrue(skipped.isFinishing());
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }

    /* Job 6: forgot password checks the email, shows the server's refusal of an unknown one. */
    @Test
    public void forgotPasswordChecksAndUnknownEmail() {
        ForgotPasswordActivity screen = open(ForgotPasswordActivity.class, null);
        // Forgot password uses the same email messages and order as login.
        assertEquals(err(R.string.err_enter_email), submit(screen, R.id.btn_reset_password));
        type(screen, R.id.edt_email_address, "ada.example.com");
        assertEquals(err(R.string.err_enter_valid_email), submit(screen, R.id.btn_reset_password));
        type(screen, R.id.edt_email_address, newEmail());
        click(screen.findViewById(R.id.btn_reset_password));
        // An unknown email gets the server's refusal in an alert, not in txt_error_message.
        assertEquals("No account was found for this email address.", message(nextAlert(null)));
        assertFalse(screen.isFinishing());
    }

    /* Job 6: forgot password mails a reset link; the dialog's Ok opens login. */
    @Test
    public void forgotPasswordMailsLinkAndReturnsToLogin() throws Exception {
        String email = newEmail();
        activeUser(email, "secret1");
        // The key mailed for activation is kept to show that the reset request mails a different
        // one.
        String activationKey = mailedKey(email);
        ForgotPasswordActivity screen = open(ForgotPasswordActivity.class, null);
        type(screen, R.id.edt_email_address, email);
        click(screen.findViewById(R.id.btn_reset_password));
        AlertDialog sent = nextAlert(null);
        assertEquals("We have sent a password reset link to your email.", message(sent));
        // A new key was mailed after the reset request.
        assertNotEquals(activationKey, mailedKey(email));
        click(sent.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), startedScreen(screen));
        assertTrue(screen.isFinishing());
    }

    /* Rule (job 7): reset checks the new password (present, 6+) and then its confirmation (present, matching). */
    @Test
    public void resetChecksInOrder() {
        // The key "k" is enough to open the screen, and none of the checks below shows an alert.
        ResetPasswordActivity screen = open(ResetPasswordActivity.class, link("reset", "k"));
        assertEquals(err(R.string.err_enter_new_password), submit(screen, R.id.btn_reset_password));
        type(screen, R.id.edt_new_passsword, "12345");
        assertEquals(err(R.string.err_password_length), submit(screen, R.id.btn_reset_password));
        type(screen, R.id.edt_new_passsword, "newpass1");
        assertEquals(err(R.string.err_enter_confirm__new_password), submit(screen, R.id.btn_reset_password));
        type(screen, R.id.edt_confrom_new_password, "newpass2");
        assertEquals(err(R.string.err_password_not_match), submit(screen, R.id.btn_reset_password));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /* Job 7: the mailed reset link sets the new password; Ok opens login, and only the new password logs in. */
    @Test
    public void resetFromMailedLinkSetsNewPassword() throws Exception {
        String email = newEmail();
        activeUser(email, "secret1");
        // The reset is requested through the backend directly before the link is built from the
        // mailed key.
        backend("forgotPassword", "email", email);
        ResetPasswordActivity screen = open(ResetPasswordActivity.class, link("reset", mailedKey(email)));
        type(screen, R.id.edt_new_passsword, "newpass1");
        type(screen, R.id.edt_confrom_new_password, "newpass1");
        click(screen.findViewById(R.id.btn_reset_password));
        AlertDialog done = nextAlert(null);
        assertEquals("Your password has been reset.", message(done));
        click(done.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), startedScreen(screen));
        // "1" for the new password and "0" for the old one show that the change took effect on the
        // server.
        assertEquals("1", backend("login", "email", email, "pwd", "newpass1").getString("status"));
        assertEquals("0", backend("login", "email", email, "pwd", "secret1").getString("status"));
    }
}
