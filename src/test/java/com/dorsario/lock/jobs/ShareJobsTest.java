package com.dorsario.lock.jobs;

import static com.dorsario.lock.jobs.ShareSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;

import com.dorsario.lock.Phone;
import com.dorsario.lock.UserKeyInfoManager;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.key.KeyRemoteReceivedFragment;
import com.dorsario.lock.key.KeyShareFFRetrieveFragment;
import com.dorsario.lock.key.KeySharePasswordSuccessFragment;
import com.dorsario.lock.key.KeyShareRecordFragment;
import com.dorsario.lock.key.KeyShareRecordTimeFragment;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.key.KeyShareToFamilyFragment;
import com.dorsario.lock.key.KeyShareToVistorFragment;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.key.KeyControlFragment;
import com.dorsario.lock.key.KeyManageFragment;
import com.dorsario.lock.key.KeyShareFragment;
import com.dorsario.lock.key.KeyShareSuccessFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.stubs.backend.BackendState.Grant;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 25-31: sharing keys from one account to another through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareJobsTest {

    @BeforeClass
    public static void backend() {
        TestServer.get();
    }

    /**
     * Each test is a fresh start of the app, but UserKeyInfoManager outlives it in this JVM: drop
     * the key syncs it still counts as running from earlier tests, which would hold off new ones.
     */
    @Before
    public void freshKeySync() throws Exception {
        Field running = UserKeyInfoManager.class.getDeclaredField("s");
        running.setAccessible(true);
        ((Map<?, ?>) running.get(UserKeyInfoManager.getInstance())).clear();
    }

    /** Lets the requests a test started finish while its main looper still runs. */
    @After
    public void settle() {
        Phone.settle(1500);
    }

    private static KeyBean localKey(String id, String mac, String name) {
        KeyBean k = new KeyBean();
        k.id = id;
        k.mac = mac;
        k.name = name;
        k.type = 0;
        k.isShareable = true;
        return k;
    }

    /** Job 28: a time-limited share of a paired lock to a contact; the contact then holds the key. */
    @Test
    public void shareOneLockWithContacts() {
        Account owner = newAccount();
        Account friend = newAccount();
        signIn(owner);
        String mac = "C1:00:00:00:28:01";
        pairedLock(mac);
        Activity control = open(KeyControlFragment.class, "Garden gate", "extra_key", localKey("L2801", mac, "Garden gate"));
        tap(control, R.id.key_control_btn_share);
        Activity share = next(control);
        fragment(share, KeyShareFragment.class);

        tap(share, R.id.share_btn_submit);
        assertEquals(share.getString(R.string.house_share_error_hint_contact), toast());

        type(share, R.id.share_et_contact, friend.phone);
        type(share, R.id.share_et_contact_name, "Friend");
        tap(share, R.id.share_btn_submit);
        Phone.until(share::isFinishing, 5000);
        fragment(next(share), KeyShareSuccessFragment.class);

        Grant g = state().grants.values().stream().filter(x -> friend.phone.equals(x.toPhone)).findFirst().get();
        assertEquals("timed", g.kind);
        assertTrue(g.endTime - g.startTime >= 86399);

        signIn(friend);
        KeyManageFragment.openKeyList(control);
        Activity keys = next(control);
        Phone.until(() -> shows(keys, "Garden gate"), 5000);
    }

    /**
     * Jobs 25 and 26: the owner shows the key's QR code face to face; the friend scans it, claims
     * the key and finds it in the key list.
     */
    @Test
    public void shareByQrAndClaim() throws Exception {
        Account owner = newAccount();
        Account friend = newAccount();
        signIn(owner);
        String mac = "C1:00:00:00:25:01";
        pairedLock(mac);
        KeyManageFragment.openKeyList(host());
        Activity list = next(host());
        KeyShareToFamilyFragment.start(list, 0, localKey("L2501", mac, "Back door"), null, null);
        Activity family = next(list);
        ((ViewPager) family.findViewById(R.id.vp_key_list)).setCurrentItem(1);
        Phone.settle(2000);
        String scanned = qrOnScreen(family, null);
        assertTrue(((ImageView) family.findViewById(R.id.iv_qr)).getDrawable() instanceof BitmapDrawable);
        assertTrue(scanned, scanned.contains("Action=QRShare"));

        signIn(friend);
        Bundle scan = new Bundle();
        scan.putString("extra.qrcode_result", scanned);
        LauncherActivity.dispatchUri(Uri.parse(scanned), scan, null, family);
        Activity claim = next(family);
        fragment(claim, KeyShareFFRetrieveFragment.class);
        assertTrue(shows(claim, "Back door"));
        tap(claim, R.id.btn_retrieve_now);
        Phone.settle(2000);
        Phone.until(claim::isFinishing, 5000);
        Activity keys = next(claim);
        Phone.until(() -> shows(keys, "Back door"), 5000);
    }

    /**
     * Jobs 25 and 31: a quick share to a family member by phone number; it waits in the member's
     * receiving manager (opened from its notification link) until accepted, then is a key.
     */
    @Test
    public void quickShareToFamilyIsAcceptedByTheMember() {
        Account owner = newAccount();
        Account member = newAccount();
        signIn(owner);
        String mac = "C1:00:00:00:25:02";
        pairedLock(mac);
        KeyShareToFamilyFragment.start(host(), 0, localKey("L2502", mac, "Side door"), null, null);
        Activity family = next(host());
        tap(family, R.id.btn_share_now);
        assertEquals("请输入手机号", toast());
        type(family, R.id.share_et_contact, member.phone);
        type(family, R.id.share_et_contact_name, "Mum");
        tap(family, R.id.btn_share_now);
        Phone.until(() -> state().grants.values().stream().anyMatch(g -> member.phone.equals(g.toPhone)), 5000);

        signIn(member);
        LauncherActivity.dispatchUri(Uri.parse("terminus://app/key/remote/receiving/manager/path"), null, null, host());
        Activity receiving = next(host());
        Phone.until(() -> rows(receiving).contains(owner.phone), 5000);
        clickRow(receiving, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_ok).performClick();
        Phone.until(() -> state().grants.values().stream().anyMatch(g -> member.phone.equals(g.toPhone) && g.accepted), 5000);
        ((ViewPager) receiving.findViewById(R.id.key_receiving_vp)).setCurrentItem(1);
        KeyRemoteReceivedFragment receivedTab = fragment(receiving, KeyRemoteReceivedFragment.class);
        receivedTab.setRefreshing(true);
        View received = receivedTab.getView();
        Phone.until(() -> rows(received).contains(owner.phone), 5000);
        Grant g = state().grants.values().stream().filter(x -> member.phone.equals(x.toPhone)).findFirst().get();
        assertEquals(0, ServiceManager.getInstance().getDeviceService().openAuth(g.id, member.phone)
                .toBlocking().first().errorCode);
    }

    /**
     * Job 27: a visitor gets a one-day key by phone number, or a one-time password for the door
     * shown on the success screen.
     */
    @Test
    public void shareWithAVisitor() {
        Account owner = newAccount();
        Account visitor = newAccount();
        signIn(owner);
        String mac = "C1:00:00:00:27:01";
        pairedLock(mac);
        KeyShareToVistorFragment.startWithKey(host(), localKey("L2701", mac, "Porch"));
        Activity share = next(host());
        type(share, R.id.share_et_contact, visitor.phone);
        type(share, R.id.share_et_contact_name, "Plumber");
        tap(share, R.id.share_btn_submit);
        Phone.until(() -> state().grants.values().stream().anyMatch(g -> visitor.phone.equals(g.toPhone)), 5000);
        Grant g = state().grants.values().stream().filter(x -> visitor.phone.equals(x.toPhone)).findFirst().get();
        assertTrue(g.endTime - g.startTime <= 86400 && g.endTime > g.startTime);

        tap(share, R.id.rl_pass);
        tap(share, R.id.share_btn_submit);
        Activity password = next(share);
        fragment(password, KeySharePasswordSuccessFragment.class);
        assertTrue(Phone.texts(password).stream().filter(t -> t.matches("\\d")).count() >= 6);

        signIn(visitor);
        KeyManageFragment.openKeyList(host());
        Activity keys = next(host());
        Phone.until(() -> shows(keys, "Porch"), 5000);
    }

    /**
     * Job 30: the share records of one lock list a time-limited share; taking it back stops the
     * holder's key, and the taken-back record can then be deleted.
     */
    @Test
    public void shareRecordsOfOneLock() {
        Account owner = newAccount();
        Account friend = newAccount();
        Grant key = state().addOwnerKey(owner, "C1:00:00:00:30:01", "", "Shed", 0);
        long now = System.currentTimeMillis() / 1000;
        Grant share = state().addGrant(key, friend, "timed", now - 60, now + 3600);
        signIn(owner);
        KeyShareRecordFragment.start(host(), key.id, 0);
        Activity records = next(host());
        ((ViewPager) records.findViewById(R.id.share_record_personal_vp)).setCurrentItem(1);
        View time = fragment(records, KeyShareRecordTimeFragment.class).getView();
        Phone.until(() -> rows(time).contains(friend.phone), 5000);

        rowView(time, 0).findViewById(R.id.btn_remove).performClick();
        Phone.until(() -> share.state == 1, 5000);
        Phone.settle(1000);
        rowView(time, 0).findViewById(R.id.btn_remove).performClick();
        Phone.until(() -> share.sourceDeleted, 5000);
        Phone.until(() -> !rows(time).contains(friend.phone), 5000);

        signIn(friend);
        assertEquals(-3, ServiceManager.getInstance().getDeviceService().openAuth(share.id, friend.phone)
                .toBlocking().first().errorCode);
    }

    /** Job 25/26 rules: the QR code changes every two minutes, and a lapsed code claims nothing. */
    @Test
    public void qrCodesRefreshAndLapsedCodesAreRefused() throws Exception {
        Account owner = newAccount();
        Account friend = newAccount();
        signIn(owner);
        String mac = "C1:00:00:00:25:03";
        pairedLock(mac);
        KeyShareToFamilyFragment.start(host(), 0, localKey("L2503", mac, "Cellar"), null, null);
        Activity family = next(host());
        ((ViewPager) family.findViewById(R.id.vp_key_list)).setCurrentItem(1);
        Phone.settle(2000);
        String first = qrOnScreen(family, null);
        Phone.settle(121000);
        String second = qrOnScreen(family, first);
        assertNotEquals(first, second);

        state().shareTokens.values().stream().filter(t -> owner.id.equals(t.fromId)).forEach(t -> t.expires = 0);
        signIn(friend);
        LauncherActivity.dispatchUri(Uri.parse(second), new Bundle(), null, family);
        Activity claim = next(family);
        tap(claim, R.id.btn_retrieve_now);
        Phone.until(claim::isFinishing, 5000);
        assertEquals("领取钥匙失败", toast());
        assertTrue(state().grants.values().stream().noneMatch(g -> friend.phone.equals(g.toPhone)));
    }

    /** The QR code the screen shows once its token has arrived (and differs from {@code previous}). */
    private static String qrOnScreen(Activity screen, String previous) {
        String[] seen = new String[1];
        Phone.until(() -> {
            Phone.settle(100); // the screen shows the bitmap 200 ms after it is made
            try {
                seen[0] = scanQr(screen, R.id.iv_qr);
            } catch (Exception notYet) {
                return false;
            }
            return !seen[0].equals(previous);
        }, 30000);
        return seen[0];
    }
}
