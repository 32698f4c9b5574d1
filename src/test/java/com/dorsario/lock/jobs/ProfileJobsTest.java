/*
 * Checks the profile tab, feedback form and balance screen against a test backend. Before each
 * test an account is signed in and its backend record kept; after each test the account signs out.
 * The tests compare screens with that record's phone number and read its feedback list to see what
 * the backend received. The signed-out cases sign out first within the test.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.share.ShareActivity;
import com.dorsario.lock.webkit.WebViewFragment;
import com.dorsario.lock.user.fragment.AmountFragment;
import com.dorsario.lock.user.fragment.FeedbackFragment;
import com.dorsario.stubs.backend.BackendState;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile tab, feedback and balance. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    /**
     * The backend's record for the signed-in account, replaced before every test.
     */
    private BackendState.Account account;

    @BeforeClass
    public static void backend() {
        TestServer.get();
    }

    @After
    public void signOutAfter() {
        Accounts.signOut();
    }

    @Before
    public void fresh() {
        account = Accounts.signIn();
    }

    @Test
    public void profileTabShowsTheUserAndOpensHelpAndSharing() {
        MainActivity main = Accounts.startMain(1);
        // The init_name text shows once the profile tab has its content; up to 5 s.
        Phone.until(() -> Phone.texts(main).contains(main.getString(R.string.init_name)), 5000);
        // Spaces are removed so the shown number can be compared with the stored one.
        String phone = Phone.shown((TextView) main.findViewById(R.id.tv_my_number)).getText().toString().replace(" ", "");
        // Only the part from the eighth character on must end the shown number.
        assertTrue(phone, phone.endsWith(account.phone.substring(7)));

        Phone.click(main.findViewById(R.id.ll_setting_help));
        Activity help = Phone.follow(main);
        // The help row opens a web page whose URL ends with this path.
        assertTrue(help.getIntent().getStringExtra(WebViewFragment.EXTRA_URL).endsWith("/projects/Help/indexNew.html"));

        Phone.click(main.findViewById(R.id.rl_my_share));
        Activity share = Phone.follow(main);
        assertTrue(share instanceof ShareActivity);
        // The share screen starts a chooser that wraps the SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("download_app"));
        // After starting the chooser the share screen finishes itself.
        assertTrue(share.isFinishing());
    }

    /** Signed out, a tap on the profile tab's "log in" prompt or on one of its rows opens the login screen. */
    @Test
    public void profileTabAsksASignedOutUserToLogIn() {
        Accounts.signOut();
        MainActivity main = Accounts.startMain(1);
        for (int id : new int[] {R.id.rl_user_name, R.id.rl_key_administration}) {
            // Cleared before each click, so follow picks up only the activity this click started.
            shadowOf(main).clearNextStartedActivities();
            Phone.click(main.findViewById(id));
            Activity next = Phone.follow(main);
            // A null next gives a null to assertNotNull, failing with the message.
            assertNotNull("login asked for", next == null ? null : Accounts.hosted(next, LoginFragment.class));
        }
    }

    @Test
    public void feedbackReachesTheBackend() {
        Activity screen = Accounts.start(FeedbackFragment::open);
        assertNotNull(Accounts.hosted(screen, FeedbackFragment.class));
        EditText contact = screen.findViewById(R.id.feedback_numberedit);
        // The contact field is filled with the signed-in phone number.
        assertEquals("the contact is the signed-in phone", account.phone, contact.getText().toString());
        ((EditText) screen.findViewById(R.id.feedback_issueedit)).setText("The gate opens slowly at night");
        assertTrue(screen.findViewById(R.id.btn_feedback_ok).isEnabled());
        Phone.click(screen.findViewById(R.id.btn_feedback_ok));
        Phone.until(screen::isFinishing, 5000);
        // The backend stores the phone, a colon and the text as one entry.
        assertEquals(account.phone + ": The gate opens slowly at night", account.feedback.get(0));
    }

    @Test
    public void feedbackNeedsContentAndAValidContact() {
        Activity screen = Accounts.start(FeedbackFragment::open);
        EditText content = screen.findViewById(R.id.feedback_issueedit);
        content.setText("");
        // Empty content leaves the button disabled, yet clicking it still shows the
        // feedback_hint_no toast.
        assertFalse(screen.findViewById(R.id.btn_feedback_ok).isEnabled());
        Phone.click(screen.findViewById(R.id.btn_feedback_ok));
        assertEquals(screen.getString(R.string.feedback_hint_no), Accounts.lastToast());
        content.setText("ok");
        // "ok" has two characters, too few to enable sending.
        assertFalse("four characters or fewer do not enable sending", screen.findViewById(R.id.btn_feedback_ok).isEnabled());

        ((EditText) screen.findViewById(R.id.feedback_numberedit)).setText("12345");
        content.setText("The app forgets my keys");
        Phone.click(screen.findViewById(R.id.btn_feedback_ok));
        Phone.settle(300);
        assertEquals(screen.getString(R.string.feedback_phone_number_no), Accounts.lastToast());
        // The refused send reaches the backend not at all and leaves the screen open.
        assertTrue(account.feedback.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void balanceShowsTheStoredAmount() {
        Activity screen = Accounts.start(AmountFragment::open);
        String shown = ((TextView) screen.findViewById(R.id.tv_less_money)).getText().toString();
        // A fresh account's stored balance shows as 0.00.
        assertTrue(shown, shown.contains("0.00"));

        Accounts.signOut();
        Activity login = Accounts.start(AmountFragment::open);
        // Signed out, the balance screen finishes at once instead of showing an amount.
        assertTrue("signed out, the balance screen closes", login.isFinishing());
    }
}
