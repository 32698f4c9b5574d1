/*
 * Robolectric tests of the account screens against the shared test backend. Each test acts as a
 * user through type, tap, press, draw and typeGrid, and waits with Phone.until while the app's
 * requests reach the backend. It then checks both the screen and BackendState, where accounts,
 * tokens, SMS codes and uploads are read directly. Every activity a test opens goes through open
 * or host and is kept in OPENED, so closeScreens can destroy it afterwards. loggedOut runs before
 * and after each test, so each one starts with no session, country +86 and no app-lock passwords.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXApiImplV10;

import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.component.imagecroper.PhotoCroperActivity;
import com.dorsario.component.imagepicker.model.ImageEntry;
import com.dorsario.component.imagepicker.ui.PhotoBrowserActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.login.UserSession;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.lock.setting.AboutFragment;
import com.dorsario.lock.setting.NotificationFragment;
import com.dorsario.lock.setting.PromptFragment;
import com.dorsario.lock.setting.RecordFragment;
import com.dorsario.lock.login.RegisterVerifyFragment;
import com.dorsario.lock.user.userinfo.GuideBirthdayUserinfoFragment;
import com.dorsario.lock.user.userinfo.GuideLabelUserinfoFragment;
import com.dorsario.lock.user.userinfo.GuideSexUserinfoFragment;
import com.dorsario.lock.setting.SecurityFragment;
import com.dorsario.lock.setting.securitysetting.BindingFragment;
import com.dorsario.lock.setting.securitysetting.PrivacyFragment;
import com.dorsario.lock.setting.securitysetting.passwordreset.PasswordNewFragment;
import com.dorsario.lock.setting.securitysetting.gesture.fragment.GrestureFragment;
import com.dorsario.lock.setting.securitysetting.gesture.fragment.VerificationGesturePasswordFragment;
import com.dorsario.lock.setting.securitysetting.number.fragment.NumberFragment;
import com.dorsario.lock.setting.securitysetting.number.fragment.VerificationNumberPasswordFragment;
import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.user.fragment.SettingFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.component.editText.GridPasswordView;
import com.dorsario.lock.lite.wxapi.WXEntryActivity;
import com.dorsario.lock.login.BindWeiXinFragment;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.LoginVerifyDeviceFragment;
import com.dorsario.lock.login.RegisterFragment;
import com.dorsario.lock.login.RegisterLiteFragment;
import com.dorsario.lock.login.RegisterPasswordFragment;
import com.dorsario.lock.utils.Md5Utils;
import com.dorsario.stubs.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Log in, verify a device, WeChat, register, profile, log out, settings, app lock. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {


    /**
     * Starts at a multiple of 1000 below 1,000,000 taken from the clock and counts up, so the
     * numbers newPhone gives within one class loader never repeat.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);
    /**
     * The backend's live state: tests both seed it, with addAccount and addWeChatUser, and read
     * what the app did to it.
     */
    private static BackendState state;

    @BeforeClass
    public static void startBackend() {
        state = TestServer.get().state;
    }

    /**
     * Also called from closeScreens, so whatever a failed test left is cleared as well. The
     * country is reset to China +86 because most accounts below are added under 86.
     */
    @Before
    public void loggedOut() {
        AppPreferences.clearLoginSession(app());
        AppPreferences.setCountry(app(), new CountryCodeBean(app().getString(R.string.china), "86"));
        AppPreferences.clearNumberPassword(app());
        AppPreferences.clearGesturePassword(app());
        AppPreferences.clearGestureDrawLine(app());
    }

    /**
     * Every controller that open and host built in the current test, in order.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Screens end as on a phone: a test's activities are destroyed, so none stays subscribed to app events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : OPENED) {
            try {
                // Takes each activity through pause, stop and destroy. One the test already
                // finished may refuse a step, and that refusal is ignored.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        OPENED.clear();
        // Clears the WeChat sign-in property and makes the backend reachable again, so a test that
        // failed midway leaves neither behind.
        System.clearProperty(WXApiImplV10.SIGNED_IN_PROPERTY);
        loggedOut();
        TestServer.get().unreachable = false;
    }

    /** Starts the activity an intent names, as Phone.launch does, and remembers it for closeScreens. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        // Works as Phone.launch does, but also keeps the controller in OPENED; only explicit
        // intents work.
        try {
            ActivityController<?> c = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            OPENED.add(c);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String newPhone() {
        // Example: a counter value of 42001 gives 13600042001, an 11-digit number; the eight-digit
        // pad holds for values up to 99,999,999.
        return "136" + String.format("%08d", NEXT.incrementAndGet());
    }

    static String toast() {
        // ShadowToast keeps the latest toast until a new one appears, so an old message may still
        // be read here; that is why tests wait with until for the text they expect.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // A toast with its own view gives the text of android.R.id.message in it; otherwise
        // ShadowToast's record of the toast's text is used.
        TextView msg = t.getView() == null ? null : (TextView) t.getView().findViewById(android.R.id.message);
        return msg != null ? msg.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        // Searches the activity's support fragment manager with KeyJobsTest.find, and fails the
        // test when no such fragment is there.
        T f = KeyJobsTest.find(((FragmentActivity) a).getSupportFragmentManager(), cls);
        if (f != null) {
            return f;
        }
        throw new AssertionError(cls.getSimpleName() + " not shown in " + a);
    }

    /** The screen a job's caller shows when it starts the job (e.g. MeFragment's activity). */
    static Activity host() {
        // A bare FragmentActivity whose only role is to be the context a screen is started from;
        // it is kept in OPENED like the rest.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class);
        OPENED.add(c);
        return c.setup().get();
    }

    static Activity next() {
        // Reads the application-level start list, which gets every startActivity in the app
        // whatever context made it. Null when nothing was started since the last read.
        Intent i = shadowOf(app()).getNextStartedActivity();
        return i == null ? null : open(i);
    }

    /**
     * Sets the text in one step, as a paste would. Text watchers still run, so buttons that depend
     * on the text update.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // A disabled view fails here, naming its id, before Phone.click checks that it is shown.
        assertTrue("tappable: " + a.getResources().getResourceEntryName(id), v.isEnabled());
        Phone.click(v);
    }

    static Activity loginScreen() {
        // Emptied first, so next returns the login activity and not an earlier start.
        shadowOf(app()).clearNextStartedActivities();
        LoginFragment.startLogin(app());
        Activity login = next();
        // Gives the fragment time to attach before fragment looks for it.
        Phone.settle(300);
        fragment(login, LoginFragment.class);
        return login;
    }

    /**
     * Selects tab 1 of pagerindicator, the password form. Tab 0 is the SMS-code form, which
     * logInWithSmsCodeAndCountryPicker uses without switching.
     */
    static void passwordTab(Activity login) {
        ((TabLayout) login.findViewById(R.id.pagerindicator)).getTabAt(1).select();
        Phone.settle(100);
    }

    /** Log in with phone and password; MainActivity follows and the session token is kept. */
    @Test
    public void logInWithPassword() {
        String phone = newPhone();
        // The account exists only on the backend; the app learns of it through the login.
        state.addAccount("86", phone, "secret1");
        Activity login = loginScreen();
        passwordTab(login);
        type(login, R.id.et_username, phone);
        // Five characters: the login button must stay off until six are typed.
        type(login, R.id.et_pwd, "12345");
        assertTrue("under six characters the login button stays off", !login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_pwd, "secret2");
        tap(login, R.id.btn_login);
        // A wrong password keeps the screen open, and the backend's error text arrives as a toast.
        Phone.until(() -> "wrong phone number or password".equals(toast()), 5000);
        type(login, R.id.et_pwd, "secret1");
        tap(login, R.id.btn_login);
        Phone.until(login::isFinishing, 5000);
        // The login activity starts MainActivity itself before finishing.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The token the app stored must be one the backend issued to this account.
        assertEquals(state.account("86", phone).id, state.byToken(AppPreferences.getAccessToken(app())).id);
    }

    /** Log in with an SMS code, the country code picked from the list first. */
    @Test
    public void logInWithSmsCodeAndCountryPicker() {
        String phone = newPhone();
        state.addAccount("852", phone, "secret1");
        Activity login = loginScreen();
        tap(login, R.id.tv_country_code);
        // Taken from the login activity's for-result list, which carries the request code that
        // receiveResult needs below.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity picker = open(pick);
        // The country list fills in from the backend, so time passes before it is searched.
        Phone.settle(1000);
        pickCountry(picker, "Hong Kong + 852");
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // is handed to the login activity here.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_country_code)).getText().toString());

        type(login, R.id.et_username, phone);
        tap(login, R.id.tv_ver_code);
        // lastCode reads the code the backend sent for this country, phone and purpose, here
        // login.
        Phone.until(() -> state.lastCode("852", phone, "login") != null, 5000);
        type(login, R.id.et_pwd_message, state.lastCode("852", phone, "login"));
        tap(login, R.id.btn_login);
        Phone.until(login::isFinishing, 5000);
        assertEquals(state.account("852", phone).id, state.byToken(AppPreferences.getAccessToken(app())).id);
    }

    /** A login from a new device answers -5; the SMS code sent to the phone lets it in (ValiLogin). */
    @Test
    public void verifyNewDevice() {
        String phone = newPhone();
        BackendState.Account a = state.addAccount("86", phone, "secret1");
        // A known device other than this one makes the backend treat this login as coming from a
        // new device.
        a.devices.add("another-phone");
        Activity login = loginScreen();
        passwordTab(login);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_pwd, "secret1");
        tap(login, R.id.btn_login);
        Phone.until(login::isFinishing, 5000);
        // The login screen finishes and starts the device check in its place.
        Activity verify = next();
        fragment(verify, LoginVerifyDeviceFragment.class);
        Phone.until(() -> state.lastCode("86", phone, "device") != null, 5000);
        String code = state.lastCode("86", phone, "device");
        // wrong changes the first digit, so this code is sure to fail.
        typeGrid(verify, R.id.et_verify_code, wrong(code));
        tap(verify, R.id.btn_login);
        Phone.until(() -> "wrong or expired verification code".equals(toast()), 5000);
        // A failed check must leave no token behind.
        assertTrue(TextUtils.isEmpty(AppPreferences.getAccessToken(app())));
        typeGrid(verify, R.id.et_verify_code, code);
        tap(verify, R.id.btn_login);
        Phone.until(verify::isFinishing, 5000);
        Phone.until(() -> !TextUtils.isEmpty(AppPreferences.getAccessToken(app())), 5000);
        assertEquals(a.id, state.byToken(AppPreferences.getAccessToken(app())).id);
        // Once the check passes, this phone's JPush registration id is among the account's
        // devices.
        assertTrue(a.devices.contains(JPushInterface.getRegistrationID(app())));
    }

    /** Register on RegisterLiteFragment (phone + SMS code), then set the password. */
    @Test
    public void registerAccount() {
        String phone = newPhone();
        Activity login = loginScreen();
        passwordTab(login);
        tap(login, R.id.tv_register);
        Activity lite = next();
        fragment(lite, RegisterLiteFragment.class);
        // With the number still empty, the check is local: the toast is there at once, with no
        // wait.
        tap(lite, R.id.tv_ver_code);
        assertEquals(lite.getString(R.string.login_phone_number_must_not_empty), toast());
        // A number that already has an account must be refused when a code is asked for.
        type(lite, R.id.et_username, state.addAccount("86", newPhone(), "taken1").phone);
        tap(lite, R.id.tv_ver_code);
        Phone.until(() -> "this phone number is already registered".equals(toast()), 5000);
        type(lite, R.id.et_username, phone);
        tap(lite, R.id.tv_ver_code);
        // Registration codes are filed under purpose 1 and password-reset codes under purpose 2,
        // as the tests below read them.
        Phone.until(() -> state.lastCode("86", phone, "1") != null, 5000);
        type(lite, R.id.et_verify_code, state.lastCode("86", phone, "1"));
        tap(lite, R.id.btn_login);
        Phone.until(lite::isFinishing, 5000);
        Activity pw = next();
        fragment(pw, RegisterPasswordFragment.class);
        type(pw, R.id.et_password, "abc");
        type(pw, R.id.et_password_confirm, "abc");
        // Three characters: refused at once with the length hint, before any request.
        tap(pw, R.id.btn_login);
        assertEquals(pw.getString(R.string.password_length_hint), toast());
        type(pw, R.id.et_password, "newpass1");
        type(pw, R.id.et_password_confirm, "newpass2");
        tap(pw, R.id.btn_login);
        // Two different passwords are refused before any request is sent.
        assertEquals(pw.getString(R.string.password_not_same), toast());
        type(pw, R.id.et_password_confirm, "newpass1");
        tap(pw, R.id.btn_login);
        Phone.until(pw::isFinishing, 5000);
        BackendState.Account a = state.account("86", phone);
        assertNotNull(a);
        // The backend keeps the MD5 of the password, lowercased here before it is compared with
        // md5Hex.
        assertEquals(Md5Utils.md5Hex("newpass1"), a.passwordMd5.toLowerCase());
        // Registering also logs in.
        assertEquals(a.id, state.byToken(AppPreferences.getAccessToken(app())).id);
    }

    /** A forgotten password is reset from the login screen (RegisterFragment, code, new password). */
    @Test
    public void recoverForgottenPassword() {
        String phone = newPhone();
        BackendState.Account a = state.addAccount("86", phone, "oldpass1");
        Activity login = loginScreen();
        passwordTab(login);
        tap(login, R.id.tv_find_password);
        // Find password starts RegisterFragment for a result, so it is opened from that list.
        Activity reg = open(shadowOf(login).getNextStartedActivityForResult().intent);
        fragment(reg, RegisterFragment.class);
        type(reg, R.id.et_username, phone);
        tap(reg, R.id.btn_login);
        // Sending the number finishes this screen and starts the code screen for a result.
        Phone.until(reg::isFinishing, 5000);
        Activity verify = open(shadowOf(reg).getNextStartedActivityForResult().intent);
        // Read with no wait, since the code must already have been sent under purpose 2 by the
        // time the screen closed.
        String code = state.lastCode("86", phone, "2");
        typeGrid(verify, R.id.gpv_passwordType, wrong(code));
        tap(verify, R.id.btn_login);
        Phone.until(() -> "wrong or expired verification code".equals(toast()), 5000);
        typeGrid(verify, R.id.gpv_passwordType, code);
        tap(verify, R.id.btn_login);
        Phone.until(verify::isFinishing, 5000);
        Activity pw = next();
        type(pw, R.id.et_password, "newpass1");
        type(pw, R.id.et_password_confirm, "newpass1");
        tap(pw, R.id.btn_login);
        Phone.until(pw::isFinishing, 5000);
        assertEquals(Md5Utils.md5Hex("newpass1"), a.passwordMd5.toLowerCase());
        // After the reset the login screen opens again with the phone number filled in.
        Activity again = next();
        assertEquals(phone, ((TextView) again.findViewById(R.id.et_username)).getText().toString());
        // The WeChat button is hidden here, and its label must be hidden with it.
        assertTrue("no WeChat label without its button", !again.findViewById(R.id.iv_weixin_login).isShown()
                && !Phone.texts(again).contains(again.getString(R.string.login_with_wechat)));
    }


    /** A logged-in session for a new account, as a login leaves it (token and user id kept). */
    static BackendState.Account signedIn(String password) {
        // Writes the token, user id and user name straight into preferences. No screen is used, so
        // the app keeps no user row of the kind loggedInThroughApp waits for.
        BackendState.Account a = state.addAccount("86", newPhone(), password);
        AppPreferences.setAccessToken(app(), state.issueToken(a));
        AppPreferences.setUserId(app(), a.id);
        AppPreferences.setUserName(app(), a.phone);
        return a;
    }

    static void confirmDialog() {
        // The latest dialog must still be showing, and its OK button has the id btn_ok.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        Phone.click(d.findViewById(R.id.btn_ok));
    }

    /** Log out from SettingFragment; the server forgets the token and the session is cleared. */
    @Test
    public void logOut() {
        signedIn("secret1");
        String token = AppPreferences.getAccessToken(app());
        SettingFragment.open(host());
        Activity settings = next();
        tap(settings, R.id.btn_setting_logout);
        confirmDialog();
        // The settings screen closes once the logout is done.
        Phone.until(settings::isFinishing, 5000);
        assertTrue(TextUtils.isEmpty(AppPreferences.getAccessToken(app())));
        assertTrue(!state.tokens.containsKey(token));
        // An empty logout token means nothing is left to send again.
        assertEquals("", AppPreferences.getLogoutToken(app()));
    }

    /** A logout that fails for want of network is kept and sent again when the network returns. */
    @Test
    public void failedLogoutIsRetriedWhenTheNetworkReturns() {
        BackendState.Account a = signedIn("secret1");
        String token = AppPreferences.getAccessToken(app());
        SettingFragment.open(host());
        Activity settings = next();
        // With the backend unreachable, the logout request fails.
        TestServer.get().unreachable = true;
        try {
            tap(settings, R.id.btn_setting_logout);
            confirmDialog();
            Phone.until(settings::isFinishing, 10000);
        } finally {
            // Restored even when a step above fails, so later tests reach the backend.
            TestServer.get().unreachable = false;
        }
        assertTrue(TextUtils.isEmpty(AppPreferences.getAccessToken(app())));
        // The failed logout is kept as user id, colon, token; for example, user 7 with token abc
        // gives 7:abc.
        assertEquals(a.id + ":" + token, AppPreferences.getLogoutToken(app()));
        assertTrue(state.tokens.containsKey(token));
        // A connectivity broadcast is what makes the app send the kept logout again.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.until(() -> !state.tokens.containsKey(token), 5000);
        // The kept value is emptied once the backend has taken it.
        Phone.until(() -> "".equals(AppPreferences.getLogoutToken(app())), 5000);
    }

    /** Push 400101 (the account logged in elsewhere) ends the session and asks to log in again. */
    @Test
    public void loggedOutByPush() {
        signedIn("secret1");
        SettingFragment.open(host());
        Activity settings = next();
        // Shaped as a JPush message broadcast: an empty message, with the send type in the JSON
        // extras.
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "")
                .putExtra("cn.jpush.android.EXTRA", "{\"NewSendType\":400101}");
        // setPackage keeps the broadcast to this app's receivers.
        app().sendBroadcast(push.setPackage(app().getPackageName()));
        // Lets the receiver run, clear the session and show its dialog.
        Phone.settle(200);
        assertTrue(TextUtils.isEmpty(AppPreferences.getAccessToken(app())));
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(findText(d.getWindow().getDecorView(), settings.getString(R.string.log_in_again)));
        confirmDialog();
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The dialog's OK opens MainActivity on tab 3.
        assertEquals(3, main.getIntExtra("extra.change_tab", -1));
    }


    /** Taps digits on the app lock's NumericKeyboard (3 columns, 4 rows, 0 in the middle of the last). */
    static void press(Activity a, String digits) {
        View kb = a.findViewById(R.id.numeric_keyboard);
        for (char c : digits.toCharArray()) {
            int d = c - '0';
            // Maps a digit to a key cell. Digits 1 to 9 fill rows 0 to 2 from left to right, and 0
            // sits at row 3, column 1. Example: 5 gives d-1 = 4, so row 1 and column 1, and the
            // touch lands at 1.5/3 of the width and 1.5/4 of the height.
            int row = d == 0 ? 3 : (d - 1) / 3;
            int col = d == 0 ? 1 : (d - 1) % 3;
            float x = (col + 0.5f) * kb.getWidth() / 3;
            float y = (row + 0.5f) * kb.getHeight() / 4;
            // A down and an up at the same point, 10 ms apart, make one tap.
            kb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            kb.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Set a number password (typed twice) from Security → security setting → number password. */
    static void setNumberPassword(String digits) {
        SecurityFragment.launch(host());
        Activity security = next();
        tap(security, R.id.ll_security_setting);
        Activity set = next();
        tap(set, R.id.rl_number_password);
        Activity number = next();
        tap(number, R.id.rl_modify_number);
        // Changing the number before one is set is refused with a toast, and the screen stays
        // open.
        assertEquals(number.getString(R.string.security_number_password_before), toast());
        // Turning the switch on starts the entry screen for a result.
        Phone.click(((CommonListItemView) number.findViewById(R.id.rl_setting_number)).getSwitch());
        Activity entry = open(shadowOf(number).getNextStartedActivityForResult().intent);
        press(entry, digits);
        // After the first entry, the prompt asks for the same digits again.
        assertEquals(entry.getString(R.string.security_input_confirm),
                ((TextView) entry.findViewById(R.id.tv_number_prompt)).getText().toString());
        // A second entry that differs must be refused; 111111 is used when the password itself is
        // 000000.
        press(entry, "000000".equals(digits) ? "111111" : "000000");
        assertEquals(entry.getString(R.string.security_number_not_equals), toast());
        press(entry, digits);
        assertEquals(entry.getString(R.string.security_number_success), toast());
        // Two equal entries store the password and close the entry screen.
        assertTrue(entry.isFinishing());
    }

    /** After more than 30 s in the background the number password is asked for; the right one lets in. */
    @Test
    public void appLockAsksAfterThirtySecondsInTheBackground() throws Exception {
        signedIn("secret1");
        setNumberPassword("135790");
        // The stored value is the MD5 of the digits with inputCode appended, as the other password
        // tests also check.
        assertEquals(Md5Utils.md5Hex("135790inputCode"), AppPreferences.getNumberPassword(app()));
        // Emptied so that only starts caused by coming back to the foreground are seen below.
        shadowOf(app()).clearNextStartedActivities();
        DeviceInfo.setForeground(false);
        Phone.settle(100);
        DeviceInfo.setForeground(true);
        Phone.settle(100);
        // Only 100 ms away, far under 30 s, so no lock screen starts.
        assertEquals("back within 30 s: no lock", null, shadowOf(app()).getNextStartedActivity());
        DeviceInfo.setForeground(false);
        Phone.settle(100);
        // A real sleep of 30.5 s, because settle moves only the looper's clock and not the wall
        // clock.
        Thread.sleep(30_500);
        DeviceInfo.setForeground(true);
        Phone.settle(100);
        Activity lock = next();
        fragment(lock, VerificationNumberPasswordFragment.class);
        // A wrong password shows the error prompt and keeps the lock open.
        press(lock, "135791");
        assertTrue(((TextView) lock.findViewById(R.id.tv_number_prompt)).getText().toString()
                .startsWith(lock.getString(R.string.security_gesture_password_error)));
        assertTrue(!lock.isFinishing());
        press(lock, "135790");
        assertTrue(lock.isFinishing());
        // The right password finishes with RESULT_OK, and the session stays.
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(UserSession.isLoggedIn(app()));
    }

    /** The home screen stopping with no other screen in front is the app going to the background. */
    @Test
    public void homeScreenLeftCountsAsBackground() {
        signedIn("secret1");
        TerminusApplication application = (TerminusApplication) app();
        // Built directly rather than from an intent, and kept in OPENED so closeScreens destroys
        // it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        OPENED.add(home);
        Phone.settle(100);
        // Cleared first, so a nonzero time afterwards can only come from this stop.
        application.clearLastBackgroundTime();
        // Pause then stop is what the app sees when the home screen goes to the background.
        home.pause().stop();
        Phone.settle(100);
        assertTrue("background noticed", application.getLastBackgroundTime() != 0);
    }

    /**
     * With the lock screen, or the login screen (started with no tag), in front, the
     * quick-open notification's open button puts no home screen over it.
     */
    @Test
    public void lockScreenStaysInFrontOfTheNotification() {
        signedIn("secret1");
        AppPreferences.setQuick(app(), true);
        // Runs the same check once with each of the two screens in front.
        for (Runnable front : new Runnable[] {
                () -> VerificationNumberPasswordFragment.launch(app(), new Bundle()), () -> LoginFragment.startLogin(app())}) {
            front.run();
            // Opens the front screen, so it is in place when the notification is used.
            next();
            com.dorsario.lock.notification.DoorOpener.showNotification(app());
            android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Finds the notification by the id it is posted under, inflates its remote views into
            // a frame, and clicks the open button.
            shadowOf(nm).getNotification(123).contentView.apply(app(), new android.widget.FrameLayout(app()))
                    .findViewById(R.id.iv_open).performClick();
            // Opens whatever the click started first.
            next();
            // Every other start left must be implicit, or name a class other than MainActivity.
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                assertTrue(i.toString(), i.getComponent() == null || !MainActivity.class.getName().equals(i.getComponent().getClassName()));
            }
        }
    }

    /** Change the number password (old one first), then clear it with the switch. */
    @Test
    public void changeAndClearNumberPassword() {
        signedIn("secret1");
        setNumberPassword("112233");
        NumberFragment.start(host());
        Activity number = next();
        tap(number, R.id.rl_modify_number);
        // Changing the password asks for the old one first.
        Activity modify = next();
        press(modify, "112234");
        assertTrue(((TextView) modify.findViewById(R.id.tv_number_prompt)).getText().toString()
                .startsWith(modify.getString(R.string.security_gesture_password_error)));
        press(modify, "112233");
        // The right old password closes this screen and opens the entry for the new one.
        assertTrue(modify.isFinishing());
        Activity entry = next();
        press(entry, "445566");
        // Entered twice: once, then to confirm.
        press(entry, "445566");
        assertEquals(Md5Utils.md5Hex("445566inputCode"), AppPreferences.getNumberPassword(app()));
        NumberFragment.start(host());
        Activity again = next();
        // Turning the switch off clears the password at once, with a toast.
        Phone.click(((CommonListItemView) again.findViewById(R.id.rl_setting_number)).getSwitch());
        assertEquals(again.getString(R.string.security_number_cancel_success), toast());
        assertTrue(TextUtils.isEmpty(AppPreferences.getNumberPassword(app())));
    }

    /** Draws a pattern through the dots (1-9, row by row) on the gesture pad inside this container. */
    static void draw(Activity a, int containerId, String dots) {
        ViewGroup pad = (ViewGroup) a.findViewById(containerId);
        // The container's last child is the view given the touches.
        View line = pad.getChildAt(pad.getChildCount() - 1);
        // The pad is treated as a 3x3 grid of square cells, each a third of the line view's width;
        // the rows use the same cell size.
        float block = line.getWidth() / 3f;
        for (int i = 0; i < dots.length(); i++) {
            int d = dots.charAt(i) - '1';
            // Example: dot 6 gives d = 5, so column 2 and row 1, and the touch lands at 2.5 and
            // 1.5 cells.
            float x = (d % 3 + 0.5f) * block;
            float y = (d / 3 + 0.5f) * block;
            // The first dot presses down and later dots move; an up at the last dot ends the
            // pattern.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            line.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x, y, 0));
            if (i == dots.length() - 1) {
                line.dispatchTouchEvent(MotionEvent.obtain(0, i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Lets the pad handle the pattern before the caller checks it.
        Phone.settle(100);
    }

    /** Set a gesture password (drawn twice; under four dots refused); the gesture lock then accepts it. */
    @Test
    public void gesturePassword() {
        signedIn("secret1");
        GrestureFragment.launch(host());
        Activity gesture = next();
        Phone.click(((CommonListItemView) gesture.findViewById(R.id.rl_setting_gesture)).getSwitch());
        // Switching gestures on starts the drawing screen for a result.
        Activity set = open(shadowOf(gesture).getNextStartedActivityForResult().intent);
        // Three dots are refused with the four-dot message.
        draw(set, R.id.fl_gesture_edit_container, "123");
        assertEquals(set.getString(R.string.security_number_gesture_four),
                ((TextView) set.findViewById(R.id.tv_gesture_again)).getText().toString());
        draw(set, R.id.fl_gesture_edit_container, "1236");
        // The same four dots twice store the password and finish the screen.
        draw(set, R.id.fl_gesture_edit_container, "1236");
        assertTrue(set.isFinishing());
        assertEquals(Md5Utils.md5Hex("1236inputCode"), AppPreferences.getGesturePassword(app()));
        VerificationGesturePasswordFragment.launch(app(), new Bundle());
        Activity lock = next();
        // A different pattern is refused, and the lock stays open.
        draw(lock, R.id.fl_gesture_verify_container, "1478");
        assertTrue(!lock.isFinishing());
        assertTrue(((TextView) lock.findViewById(R.id.tv_gesture_verify_tip)).getText().toString()
                .startsWith(lock.getString(R.string.security_gesture_password_error)));
        // Lets 1.5 s of main-looper time pass before the second try.
        Phone.settle(1500);
        draw(lock, R.id.fl_gesture_verify_container, "1236");
        assertTrue(lock.isFinishing());
    }

    /** A forgotten app-lock password logs out and opens the login screen for the same account. */
    @Test
    public void forgottenAppLockPasswordLeadsToLogin() {
        BackendState.Account a = signedIn("secret1");
        setNumberPassword("246802");
        VerificationNumberPasswordFragment.launch(app(), new Bundle());
        Activity lock = next();
        // Forgetting the password logs out at once and closes the lock.
        tap(lock, R.id.tv_number_forget);
        assertTrue(lock.isFinishing());
        assertTrue(!UserSession.isLoggedIn(app()));
        Activity login = next();
        fragment(login, LoginFragment.class);
        passwordTab(login);
        // Only the password is typed, so this passes only if the phone number is already filled in
        // on the login screen.
        type(login, R.id.et_pwd, "secret1");
        tap(login, R.id.btn_login);
        Phone.until(login::isFinishing, 5000);
        assertEquals(a.id, state.byToken(AppPreferences.getAccessToken(app())).id);
        // Null and empty both count as cleared.
        assertEquals("a login from the lock clears the forgotten password", "", 
                String.valueOf(AppPreferences.getNumberPassword(app())).replace("null", ""));
    }


    /**
     * Taps the WeChat button on the login screen with the phone's WeChat app signed in as this user
     * (none: null); WeChat answers by starting the app's WXEntryActivity, which is followed here.
     */
    static Activity signInWithWeChat(Activity login, String openId) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing com.tencent.mm makes the app see WeChat as installed;
        // weChatSignInNotInstalledCancelledOrRefused removes it to see the opposite.
        shadowOf(app().getPackageManager()).installPackage(weChat);
        if (openId == null) {
            // WXApiImplV10 reads this property as the account WeChat is signed in with. Cleared,
            // the answer is a cancel, as weChatSignInNotInstalledCancelledOrRefused checks.
            System.clearProperty(WXApiImplV10.SIGNED_IN_PROPERTY);
        } else {
            System.setProperty(WXApiImplV10.SIGNED_IN_PROPERTY, openId);
        }
        shadowOf(app()).clearNextStartedActivities();
        tap(login, R.id.iv_weixin_login);
        // WeChat's answer arrives later as a started activity, so the wait is on the start list.
        Phone.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        Activity entry = next();
        assertTrue(entry instanceof WXEntryActivity);
        // WXEntryActivity hands the answer on and finishes at once.
        assertTrue(entry.isFinishing());
        return entry;
    }

    /** Log in with WeChat for a WeChat account bound to a phone account. */
    @Test
    public void logInWithWeChat() {
        BackendState.Account a = state.addAccount("86", newPhone(), "secret1");
        // The WeChat user and the phone account are linked both ways, as a bound pair.
        BackendState.WeChatUser u = state.addWeChatUser("o" + a.phone, "Wei");
        u.accountId = a.id;
        a.openId = u.openId;
        Activity login = loginScreen();
        signInWithWeChat(login, u.openId);
        Phone.until(login::isFinishing, 5000);
        Phone.until(() -> !TextUtils.isEmpty(AppPreferences.getAccessToken(app())), 5000);
        assertEquals(a.id, state.byToken(AppPreferences.getAccessToken(app())).id);
    }

    /** A WeChat login from a new device answers -5; the SMS code sent to the bound phone lets it in. */
    @Test
    public void weChatLoginFromNewDeviceIsVerified() {
        BackendState.Account a = state.addAccount("86", newPhone(), "secret1");
        // As in verifyNewDevice, a known other device makes this one new.
        a.devices.add("another-phone");
        BackendState.WeChatUser u = state.addWeChatUser("o" + a.phone, "Wei");
        u.accountId = a.id;
        a.openId = u.openId;
        Activity login = loginScreen();
        signInWithWeChat(login, u.openId);
        Phone.until(login::isFinishing, 5000);
        Activity verify = next();
        fragment(verify, LoginVerifyDeviceFragment.class);
        // The code goes to the bound phone, under purpose device.
        Phone.until(() -> state.lastCode("86", a.phone, "device") != null, 5000);
        typeGrid(verify, R.id.et_verify_code, state.lastCode("86", a.phone, "device"));
        tap(verify, R.id.btn_login);
        Phone.until(verify::isFinishing, 5000);
        Phone.until(() -> !TextUtils.isEmpty(AppPreferences.getAccessToken(app())), 5000);
        assertEquals(a.id, state.byToken(AppPreferences.getAccessToken(app())).id);
    }

    /** An unbound WeChat account gets -1 and is bound to an existing phone account, then logged in. */
    @Test
    public void bindWeChatToPhoneAccount() {
        BackendState.Account a = state.addAccount("86", newPhone(), "secret1");
        BackendState.WeChatUser u = state.addWeChatUser("o" + a.phone, "Wei");
        Activity login = loginScreen();
        signInWithWeChat(login, u.openId);
        // An unbound WeChat user is sent to the bind screen instead of being logged in.
        Phone.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        Activity bind = next();
        fragment(bind, BindWeiXinFragment.class);
        type(bind, R.id.et_username, a.phone);
        type(bind, R.id.et_pwd, "wrongpw");
        tap(bind, R.id.btn_login);
        // Binding checks the phone account's password, and a wrong one is refused.
        Phone.until(() -> "wrong phone number or password".equals(toast()), 5000);
        type(bind, R.id.et_pwd, "secret1");
        tap(bind, R.id.btn_login);
        Phone.until(bind::isFinishing, 5000);
        // Binding links the WeChat user to the account on the backend and logs in.
        assertEquals(a.id, u.accountId);
        assertEquals(a.id, state.byToken(AppPreferences.getAccessToken(app())).id);
    }


    /** Binding WeChat to a phone account from a new device asks for the SMS code, which lets it in. */
    @Test
    public void bindWeChatFromNewDeviceIsVerified() {
        BackendState.Account a = state.addAccount("86", newPhone(), "secret1");
        a.devices.add("another-phone");
        BackendState.WeChatUser u = state.addWeChatUser("o" + a.phone, "Wei");
        signInWithWeChat(loginScreen(), u.openId);
        Phone.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        Activity bind = next();
        type(bind, R.id.et_username, a.phone);
        type(bind, R.id.et_pwd, "secret1");
        tap(bind, R.id.btn_login);
        // Binding from a new device closes the bind screen and opens the device check.
        Phone.until(bind::isFinishing, 5000);
        Activity verify = next();
        fragment(verify, LoginVerifyDeviceFragment.class);
        Phone.until(() -> state.lastCode("86", a.phone, "device") != null, 5000);
        typeGrid(verify, R.id.et_verify_code, state.lastCode("86", a.phone, "device"));
        tap(verify, R.id.btn_login);
        Phone.until(verify::isFinishing, 5000);
        assertEquals(a.id, u.accountId);
        assertEquals(a.id, state.byToken(AppPreferences.getAccessToken(app())).id);
    }


    /** A WeChat user without a phone account registers one with the SMS code sent to it and is bound. */
    @Test
    public void registerAndBindWeChat() {
        String phone = newPhone();
        BackendState.WeChatUser u = state.addWeChatUser("o" + phone, "Wei");
        // Set so the new account can be checked for the sex WeChat reports.
        u.sex = 1;
        Activity login = loginScreen();
        signInWithWeChat(login, u.openId);
        Phone.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        Activity bind = next();
        fragment(bind, BindWeiXinFragment.class);
        // A number with no account: the bind screen registers it with this password.
        type(bind, R.id.et_username, phone);
        type(bind, R.id.et_pwd, "newpass1");
        tap(bind, R.id.btn_login);
        Phone.until(bind::isFinishing, 5000);
        Activity verify = next();
        fragment(verify, RegisterVerifyFragment.class);
        String code = state.lastCode("86", phone, "1");
        assertNotNull("the registration code went out with PrepareForBind", code);
        typeGrid(verify, R.id.gpv_passwordType, wrong(code));
        tap(verify, R.id.btn_login);
        Phone.until(() -> "wrong or expired verification code".equals(toast()), 5000);
        // A wrong code must create no account.
        assertEquals(null, state.account("86", phone));
        typeGrid(verify, R.id.gpv_passwordType, code);
        tap(verify, R.id.btn_login);
        Phone.until(verify::isFinishing, 5000);
        BackendState.Account a = state.account("86", phone);
        assertEquals(a.id, u.accountId);
        assertEquals(Md5Utils.md5Hex("newpass1"), a.passwordMd5.toLowerCase());
        // The nickname and sex are copied from the WeChat user.
        assertEquals("Wei", a.nickname);
        assertEquals(1, a.sex);
        Phone.until(() -> !TextUtils.isEmpty(AppPreferences.getAccessToken(app())), 5000);
        assertEquals(a.id, state.byToken(AppPreferences.getAccessToken(app())).id);
    }

    /** No WeChat app, no signed-in WeChat account (cancel) or one WeChat does not know: no login. */
    @Test
    public void weChatSignInNotInstalledCancelledOrRefused() {
        // Removes any WeChat package that an earlier test installed.
        shadowOf(app().getPackageManager()).removePackage("com.tencent.mm");
        Activity login = loginScreen();
        tap(login, R.id.iv_weixin_login);
        assertEquals(login.getString(R.string.wechat_is_not_installed), toast());
        Activity entry = signInWithWeChat(login, null);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, new SendAuth.Resp(entry.getIntent().getExtras()).errCode);
        // The WeChat button must be enabled again after a failed attempt before the next tap.
        Phone.until(login.findViewById(R.id.iv_weixin_login)::isEnabled, 5000);
        entry = signInWithWeChat(login, "o-unknown");
        assertEquals(BaseResp.ErrCode.ERR_AUTH_DENIED, new SendAuth.Resp(entry.getIntent().getExtras()).errCode);
        Phone.until(login.findViewById(R.id.iv_weixin_login)::isEnabled, 5000);
        assertTrue(!login.isFinishing());
        assertTrue(TextUtils.isEmpty(AppPreferences.getAccessToken(app())));
        // Nothing is left on the start list after the last attempt.
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
    }

    /** Logs in through the login screen, so the app also keeps the user's row. */
    static BackendState.Account loggedInThroughApp(String password) {
        BackendState.Account a = state.addAccount("86", newPhone(), password);
        Activity login = loginScreen();
        passwordTab(login);
        type(login, R.id.et_username, a.phone);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.btn_login);
        Phone.until(login::isFinishing, 5000);
        // Waits for the user row the app writes after the login, which signedIn does not make.
        Phone.until(() -> UserSession.getCurrentPhone(app()) != null, 5000);
        // Drops MainActivity's start, so the caller's next reads its own screens.
        shadowOf(app()).clearNextStartedActivities();
        return a;
    }

    /** Change the login password with an SMS code (Security → password reset → new password). */
    @Test
    public void changeLoginPassword() {
        BackendState.Account a = loggedInThroughApp("secret1");
        SecurityFragment.launch(host());
        Activity security = next();
        tap(security, R.id.ll_password_reset);
        Activity reset = next();
        tap(reset, R.id.rl_security_reset_verify_code);
        Activity pw = next();
        fragment(pw, PasswordNewFragment.class);
        // At this screen size, the new-password field's hint must fit in the text area left beside
        // the Show control.
        EditText hinted = (EditText) pw.findViewById(R.id.et_pwd_new);
        assertTrue("the hint fits beside Show", hinted.getPaint().measureText(hinted.getHint().toString())
                <= hinted.getWidth() - hinted.getTotalPaddingLeft() - hinted.getTotalPaddingRight());
        tap(pw, R.id.btn_request_verify_code);
        Phone.until(() -> state.lastCode("86", a.phone, "2") != null, 5000);
        String code = state.lastCode("86", a.phone, "2");
        // A valid password with a wrong code must be refused with this screen's toast.
        type(pw, R.id.et_request_verify_code, wrong(code));
        type(pw, R.id.et_pwd_new, "newpass1");
        tap(pw, R.id.btn_request_verify_code_next);
        Phone.until(() -> pw.getString(R.string.security_password_reset_new_no).equals(toast()), 5000);
        type(pw, R.id.et_request_verify_code, code);
        tap(pw, R.id.btn_request_verify_code_next);
        Phone.until(pw::isFinishing, 5000);
        // A changed password ends the session and opens the login screen.
        assertEquals(pw.getString(R.string.password_reset_successful_please_re_login), toast());
        assertEquals(Md5Utils.md5Hex("newpass1"), a.passwordMd5.toLowerCase());
        assertTrue(!UserSession.isLoggedIn(app()));
        fragment(next(), LoginFragment.class);
    }

    /** Change the phone number: password check, SMS code to the new number, log in again. */
    @Test
    public void changePhoneNumber() {
        BackendState.Account a = loggedInThroughApp("secret1");
        String newPhone = newPhone();
        SecurityFragment.launch(host());
        Activity security = next();
        tap(security, R.id.rl_phone_number);
        Activity number = next();
        tap(number, R.id.btn_security_phone_change);
        Activity change = next();
        type(change, R.id.et_phone_number, newPhone);
        type(change, R.id.update_phone_edt_pwd, "wrongpw");
        tap(change, R.id.btn_security_phone_change_next);
        // The current password is checked first, and a wrong one is refused.
        Phone.until(() -> "wrong phone number or password".equals(toast()), 5000);
        type(change, R.id.update_phone_edt_pwd, "secret1");
        tap(change, R.id.btn_security_phone_change_next);
        Phone.until(change::isFinishing, 5000);
        Activity code = next();
        tap(code, R.id.btn_request_verify_code);
        // The code goes to the new number, under purpose switch.
        Phone.until(() -> state.lastCode("86", newPhone, "switch") != null, 5000);
        type(code, R.id.et_request_verify_code, state.lastCode("86", newPhone, "switch"));
        tap(code, R.id.btn_request_verify_code_next);
        Phone.until(code::isFinishing, 5000);
        // The same account object now carries the new number and is found by it.
        assertEquals(newPhone, a.phone);
        assertEquals(a, state.account("86", newPhone));
        // The stored user name follows the new number, while the session ends.
        assertEquals(newPhone, AppPreferences.getUserName(app()));
        assertTrue(!UserSession.isLoggedIn(app()));
    }


    /** The settings screen: system-message switch, logout shown only with a session. */
    @Test
    public void settingsSwitches() {
        SettingFragment.open(host());
        Activity loggedOut = next();
        // Logged out, the logout button is gone.
        assertEquals(View.GONE, loggedOut.findViewById(R.id.btn_setting_logout).getVisibility());
        signedIn("secret1");
        SettingFragment.open(host());
        Activity settings = next();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_setting_logout).getVisibility());
        boolean before = AppPreferences.isNotifySysMsg(app());
        CommonListItemView notification = (CommonListItemView) settings.findViewById(R.id.ll_setting_notification);
        assertEquals(before, notification.getSwitch().isChecked());
        // Each click flips the stored setting right away, and two clicks restore it.
        Phone.click(notification.getSwitch());
        assertEquals(!before, AppPreferences.isNotifySysMsg(app()));
        Phone.click(notification.getSwitch());
        assertEquals(before, AppPreferences.isNotifySysMsg(app()));
        // NotificationFragment's switch stores the same setting as the switch on the settings
        // screen.
        assertEquals(!before, flipAndReopen(NotificationFragment.class, R.id.rl_setting_notification_notice));
        assertEquals(!before, AppPreferences.isNotifySysMsg(app()));
        // Read after the call, so the check is that the reopened screen shows the stored prompt
        // setting.
        assertEquals(!AppPreferences.isPromptOpenDoor(app()), flipAndReopen(PromptFragment.class, R.id.rl_setting_prompt_leave));
        boolean record = AppPreferences.isUserTime(app());
        assertEquals(!record, flipAndReopen(RecordFragment.class, R.id.rl_setting_record_leave));
        assertEquals(!record, AppPreferences.isUserTime(app()));
    }

    /** Opens a switch screen, flips its switch, opens it again and answers what its switch shows. */
    static boolean flipAndReopen(Class<? extends Fragment> screen, int switchId) {
        // Opens the fragment in a CommonFragmentActivity with no title.
        Activity first = open(CommonFragmentActivity.createIntent(app(), null, screen));
        CommonListItemView item = (CommonListItemView) first.findViewById(switchId);
        boolean was = item.getSwitch().isChecked();
        Phone.click(item.getSwitch());
        assertEquals(!was, item.getSwitch().isChecked());
        // A fresh screen reads the setting anew, so its switch shows what was stored.
        Activity again = open(CommonFragmentActivity.createIntent(app(), null, screen));
        return ((CommonListItemView) again.findViewById(switchId)).getSwitch().isChecked();
    }

    /** Logged out, the notification, prompt and record screens close and ask for a login. */
    @Test
    public void settingSwitchScreensNeedALogin() {
        for (Class<? extends Fragment> screen : java.util.Arrays.asList(
                NotificationFragment.class, PromptFragment.class, RecordFragment.class)) {
            // Emptied each turn, so next reads the login screen this screen starts.
            shadowOf(app()).clearNextStartedActivities();
            Activity a = open(CommonFragmentActivity.createIntent(app(), null, screen));
            // Without a session, the screen finishes during setup.
            assertTrue(a.isFinishing());
            fragment(next(), LoginFragment.class);
        }
    }

    /** About (version number, website), privacy and binding pages open from settings and security. */
    @Test
    public void aboutPrivacyAndBindingPages() {
        SettingFragment.open(host());
        Activity settings = next();
        tap(settings, R.id.rl_setting_about);
        Activity about = next();
        fragment(about, AboutFragment.class);
        // the manifest's versionName
        String shown = ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString();
        assertTrue(shown, shown.endsWith(" 1.0.0"));
        tap(about, R.id.rl_setting_about_pc);
        // The website opens through the system with ACTION_VIEW rather than inside the app.
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());
        SecurityFragment.launch(host());
        Activity security = next();
        // Privacy and binding each open their own screen from the same security screen, which
        // stays open between the taps.
        tap(security, R.id.ll_privacy);
        fragment(next(), PrivacyFragment.class);
        tap(security, R.id.ll_account_binding);
        fragment(next(), BindingFragment.class);
    }


    /** The profile guide: sex, then nickname and birthday (prefilled by the server), then labels. */
    @Test
    public void fillInProfile() {
        BackendState.Account a = loggedInThroughApp("secret1");
        // The guide's first page is opened directly with GuideSexUserinfoFragment.
        Activity sex = open(CommonFragmentActivity.createIntent(app(), null, null, GuideSexUserinfoFragment.class));
        // The chosen sex is read from the drawn pixels with ringed, not from view state.
        assertTrue("Male is chosen at first", ringed(sex, R.id.btn_sex_boy) && !ringed(sex, R.id.btn_sex_girl));
        tap(sex, R.id.btn_sex_girl);
        assertTrue("Female is chosen", ringed(sex, R.id.btn_sex_girl) && !ringed(sex, R.id.btn_sex_boy));
        tap(sex, R.id.btn_sex_next);
        Activity birthday = next();
        fragment(birthday, GuideBirthdayUserinfoFragment.class);
        EditText nick = (EditText) birthday.findViewById(R.id.et_user_nickname);
        // The nickname comes from the backend, so it arrives after the screen opens.
        Phone.until(() -> nick.length() > 0, 5000);
        // The prefill is User plus the last four digits of the number; 13600042001 gives User2001.
        assertEquals("User" + a.phone.substring(7), nick.getText().toString());
        // An 800x500 photo, so the crop must keep the centred 500x500 square.
        pickAvatar(birthday, photoInGallery(800, 500));
        Phone.until(() -> !a.photoUrl.isEmpty(), 5000);
        // The uploaded bytes are read from the backend under the URL it gave.
        Bitmap uploaded = BitmapFactory.decodeByteArray(uploadOf(a.photoUrl), 0, uploadOf(a.photoUrl).length);
        assertEquals("cropped to the centred square", 500, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
        Phone.until(() -> a.photoUrl.equals(UserSession.getCurrentUser(app()).getAvatar()), 5000);
        ImageView avatar = (ImageView) birthday.findViewById(R.id.img_user_pic);
        Phone.until(() -> showsSquarePicture(avatar), 5000);
        type(birthday, R.id.et_user_nickname, "");
        assertTrue("no nickname, no next", !birthday.findViewById(R.id.btn_birthday_next).isEnabled());
        type(birthday, R.id.et_user_nickname, "Mei");
        tap(birthday, R.id.btn_birthday_next);
        Phone.until(() -> "Mei".equals(a.nickname), 5000);
        // Female is sent as 0.
        assertEquals(0, a.sex);
        Phone.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        Activity labels = next();
        fragment(labels, GuideLabelUserinfoFragment.class);
        // The labels load from the backend.
        Phone.until(() -> findText(labels, "Travel") != null, 5000);
        clickRow(findText(labels, "Travel"));
        clickRow(findText(labels, "Reading"));
        tap(labels, R.id.btn_label_commint);
        Phone.until(labels::isFinishing, 5000);
        // Travel and Reading are sent as ids 2 and 4.
        assertEquals(java.util.Arrays.asList("2", "4"), a.labels);
        // The last page ends the guide on MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(labels).getNextStartedActivity().getComponent().getClassName());
    }

    /** An avatar whose upload fails (no network) is reported and not kept; a cancelled crop uploads nothing. */
    @Test
    public void avatarUploadFailureIsReported() {
        BackendState.Account a = loggedInThroughApp("secret1");
        // A 400x600 photo, left in the gallery for both picks below.
        photoInGallery(400, 600);
        GuideBirthdayUserinfoFragment.launch(host(), 1);
        Activity screen = next();
        Phone.until(() -> ((EditText) screen.findViewById(R.id.et_user_nickname)).length() > 0, 5000);
        tap(screen, R.id.img_user_pic);
        Activity picker = open(startedForResult(screen));
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
        // Two entries: the camera tile and the photo.
        Phone.until(() -> grid.getAdapter().getCount() == 2, 5000);
        Phone.settle(100);
        Phone.click(grid.getChildAt(1));
        Activity crop = open(startedForResult(picker));
        // Cancel on the crop returns to the picker without a result.
        clickRow(findText(crop, crop.getString(android.R.string.cancel)));
        assertTrue(crop.isFinishing());
        assertTrue("back on the picker", !picker.isFinishing());
        TestServer.get().unreachable = true;
        // The same photo again, now with the backend unreachable.
        pickAvatar(screen, Gallery.PHOTOS.get(0));
        Phone.until(() -> screen.getString(R.string.avatar_upload_failed).equals(toast()), 10000);
        TestServer.get().unreachable = false;
        // Nothing was stored, either on the backend or in the app's user row.
        assertEquals("", a.photoUrl);
        assertTrue(TextUtils.isEmpty(UserSession.getCurrentUser(app()).getAvatar()));
    }

    /** The phone's gallery (its media store): the photos a test put there. */
    public static class Gallery extends ReadOnlyProvider {
        /**
         * Filled by photoInGallery; static because Robolectric makes the provider instance itself.
         */
        static final List<File> PHOTOS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row carries an id, the file path and the time the file was modified.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_MODIFIED});
            for (int i = 0; i < PHOTOS.size(); i++) {
                // Ids start at 1, and the time is in whole seconds: 12,345 ms gives 12.
                c.addRow(new Object[]{i + 1, PHOTOS.get(i).getAbsolutePath(), PHOTOS.get(i).lastModified() / 1000});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri answers image/jpeg.
            return "image/jpeg";
        }
    }

    /** A provider of the phone's own that the app only reads: it keeps nothing written to it. */
    abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Answers true, so the provider counts as started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are dropped: insert gives no uri, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A w x h photo (a disc on blue) taken with the phone and kept in its gallery. */
    static File photoInGallery(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.rgb(30, 120, 200));
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        // A yellow disc on blue, its radius a third of the shorter side, so the crop's centring
        // shows in the picture.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 3f, paint);
        // nanoTime in the name makes each call write a new file.
        File f = new File(app().getExternalFilesDir("DCIM"), "IMG_" + System.nanoTime() + ".jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The gallery holds only the latest photo.
        Gallery.PHOTOS.clear();
        Gallery.PHOTOS.add(f);
        // Registers Gallery under the MediaStore authority, so the app's media queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Granted so the picker's permission check passes.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return f;
    }

    /** Taps the avatar, picks the photo in the avatar picker's grid and crops it ("ok"). */
    static void pickAvatar(Activity screen, File photo) {
        tap(screen, R.id.img_user_pic);
        Intent pick = startedForResult(screen);
        Activity picker = open(pick);
        assertTrue(picker instanceof PhotoBrowserActivity);
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
        Phone.until(() -> grid.getAdapter().getCount() == 2, 5000);
        // The grid's first entry has an empty path and stands for the camera.
        assertEquals("the camera first, then the photo", "", ((ImageEntry) grid.getAdapter().getItem(0)).getPath());
        assertEquals(photo.getAbsolutePath(), ((ImageEntry) grid.getAdapter().getItem(1)).getPath());
        // Lets the grid lay out its children before one is clicked.
        Phone.settle(100);
        Phone.click(grid.getChildAt(1));
        Intent cropIntent = startedForResult(picker);
        Activity crop = open(cropIntent);
        assertTrue(crop instanceof PhotoCroperActivity);
        clickRow(findText(crop, crop.getString(R.string.ok)));
        assertTrue(crop.isFinishing());
        // Results are handed back by hand, from crop to picker and then from picker to screen, in
        // the order they would arrive.
        shadowOf(picker).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The activity this one just started for a result (taken off the phone's list of started ones too). */
    static Intent startedForResult(Activity from) {
        // Drains the same start from the application-level list too, so a later next does not open
        // it again.
        shadowOf(app()).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    static byte[] uploadOf(String url) {
        // Strips the base URL and the slash after it and lowercases the rest to get the key the
        // upload is filed under; a URL ending /Abc.jpg after the base gives abc.jpg.
        return state.files.get(url.substring(TestServer.get().baseUrl().length() + 1).toLowerCase());
    }

    /** Whether the screen shows a ring round this button: its edge stands out from the page beside it. */
    static boolean ringed(Activity a, int id) {
        View b = a.findViewById(id);
        View root = a.getWindow().getDecorView();
        // Draws the whole window into a bitmap, then compares two pixels across the button's left
        // edge at half its height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        b.getLocationInWindow(at);
        int y = at[1] + b.getHeight() / 2;
        // Compares 4 px inside with 4 px outside the left edge; a gap in luminance above 0.1, on
        // the 0 to 1 scale, counts as a ring.
        return Math.abs(Color.luminance(shot.getPixel(at[0] + 4, y)) - Color.luminance(shot.getPixel(at[0] - 4, y))) > 0.1f;
    }

    /** Whether the image view shows the square picture of this size (not its 96 px placeholder). */
    /** Whether the image view shows a loaded square picture (the last layer of a cross-fade, as Glide wraps it), not its placeholder. */
    static boolean showsSquarePicture(ImageView v) {
        android.graphics.drawable.Drawable d = v.getDrawable();
        // The loaded image is taken from the last layer of the cross-fade.
        if (d instanceof android.graphics.drawable.TransitionDrawable) {
            android.graphics.drawable.TransitionDrawable t = (android.graphics.drawable.TransitionDrawable) d;
            d = t.getDrawable(t.getNumberOfLayers() - 1).getCurrent();
        }
        Bitmap b = d instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
                ? ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) d).getBitmap() : null;
        // A placeholder, any other kind of drawable, or a bitmap that is not square gives false.
        return b != null && b.getWidth() > 0 && b.getWidth() == b.getHeight();
    }

    static String wrong(String code) {
        // Changes only the first digit, keeping the length: 123456 gives 923456, and 987654 gives
        // 087654.
        return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
    }

    /** Types a code into a GridPasswordView digit by digit, as its hidden input field receives it. */
    static void typeGrid(Activity a, int id, String code) {
        GridPasswordView grid = (GridPasswordView) a.findViewById(id);
        // Empties the grid first, so a second call replaces the code instead of adding to it.
        grid.clearPassword();
        EditText input = firstEditText(grid);
        input.setText("");
        for (char c : code.toCharArray()) {
            // One append per digit, so the view handles each digit as it would a key press.
            input.append(String.valueOf(c));
        }
    }

    static EditText firstEditText(View v) {
        // Depth-first; null when the tree holds no EditText.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = firstEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Taps the country's row shown in the picker's letter-grouped list. */
    static void pickCountry(Activity picker, String label) {
        ExpandableListView list = (ExpandableListView) picker.findViewById(android.R.id.list);
        // A one-slot array lets the lambda keep the row it found.
        View[] row = new View[1];
        try {
            // the list fills in once the backend's country codes arrive
            Phone.until(() -> {
                // Only rows the list has laid out are searched, so the label must be in the part
                // the list shows.
                for (int i = 0; row[0] == null && i < list.getChildCount(); i++) {
                    if (findText(list.getChildAt(i), label) != null) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }, 10000);
        } catch (AssertionError e) {
            // Replaces until's timeout message with the label that was missing.
            throw new AssertionError("no country row " + label);
        }
        Phone.click(row[0]);
    }

    static void clickRow(View v) {
        // Climbs from the given view to the nearest ancestor with a click listener, such as the
        // list row around a label.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        Phone.click(v);
    }

    static TextView findText(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text);
    }

    static TextView findText(View v, String text) {
        // Matches the whole text exactly; the first hit in depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
