package com.dorsario.lock.jobs;

import static com.dorsario.lock.jobs.ShareSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;

import java.lang.reflect.Field;
import java.util.Map;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.lock.Phone;
import com.dorsario.lock.UserKeyInfoManager;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.key.KeyRemoteReceivedFragment;
import com.dorsario.lock.key.KeyShareFFRetrieveFragment;
import com.dorsario.lock.key.KeySharePasswordSuccessFragment;
import com.dorsario.lock.key.KeyShareRecordFragment;
import com.dorsario.lock.key.KeyShareRecordForeverFragment;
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
import com.dorsario.lock.key.KeyShareRecordProjectListFragment;
import com.dorsario.lock.key.KeyPublicVisitorShareFragment;
import com.dorsario.lock.key.KeyPublicFamilyShareFragment;
import com.dorsario.lock.key.KeyPersonalVisitorShareFragment;
import com.dorsario.lock.key.KeyControlHouseFragment;
import com.dorsario.lock.key.KeyShareRecordEmployeeOrFamilyFragment;
import com.dorsario.lock.key.KeyShareHouseFragment;
import com.dorsario.lock.key.KeyShareRecordVisitorFragment;
import com.dorsario.lock.key.KeyShareRecordDetailFragment;
import com.dorsario.lock.key.KeyRemoteReceivingManagerFragment;
import com.dorsario.lock.key.KeyRemotePersonalDetailFragment;
import com.dorsario.lock.key.KeyRemoteCommonDetailFragment;
import com.dorsario.stubs.backend.BackendState.FamilyInvite;
import com.dorsario.stubs.backend.BackendState.House;
import com.dorsario.stubs.backend.BackendState.VisitorInvite;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Sharing keys from one account to another through the backend stand-in. */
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

    /** The phone's contacts: one person, whose number is kept as the contacts app shows it. */
    public static class Contacts extends AccountJobsTest.ReadOnlyProvider {
        static String name;
        static String number;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{1, name, 1, number});
            return c;
        }
    }

    /** Taps the first row's phone book button and picks this person in the phone's contacts app. */
    private static void pickContact(Activity share, String name, String number) {
        Contacts.name = name;
        Contacts.number = number;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        tap(share, R.id.share_iv_add_contact);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent book = shadowOf(share).getNextStartedActivityForResult().intent;
        Activity picker = Phone.launch(book);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
        Phone.settle(300);
        shadowOf(share).receiveResult(book, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Phone.settle(300);
    }

    /** A time-limited share of a paired lock to a contact; the contact then holds the key. */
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
     * The owner shows the key's QR code face to face; the friend scans it, claims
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
        showTab(family, R.id.vp_key_list, 1);
        Phone.settle(2000);
        String scanned = qrOnScreen(family, null);
        assertTrue(((ImageView) family.findViewById(R.id.iv_qr)).getDrawable() instanceof BitmapDrawable);
        assertTrue(scanned, scanned.contains("Action=QRShare"));

        Activity claim = claimScreen(friend, scanned, family);
        assertTrue(shows(claim, "Back door"));
        tap(claim, R.id.btn_retrieve_now);
        Phone.settle(2000);
        Phone.until(claim::isFinishing, 5000);
        Activity keys = next(claim);
        Phone.until(() -> shows(keys, "Back door"), 5000);
    }

    /**
     * A quick share to a family member by phone number; it waits in the member's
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
        Phone.click(ask.findViewById(R.id.btn_ok));
        Phone.until(() -> state().grants.values().stream().anyMatch(g -> member.phone.equals(g.toPhone) && g.accepted), 5000);
        showTab(receiving, R.id.key_receiving_vp, 1);
        KeyRemoteReceivedFragment receivedTab = fragment(receiving, KeyRemoteReceivedFragment.class);
        receivedTab.setRefreshing(true);
        View received = receivedTab.getView();
        Phone.until(() -> rows(received).contains(owner.phone), 5000);
        Grant g = state().grants.values().stream().filter(x -> member.phone.equals(x.toPhone)).findFirst().get();
        assertEquals(0, ServiceManager.getInstance().getDeviceService().openAuth(g.id, member.phone)
                .toBlocking().first().errorCode);
    }

    /**
     * A visitor gets a one-day key by phone number, or a one-time password for the door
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
        // a contact picked from the phone book fills in the whole number
        pickContact(share, "Ah Wing", "+852 9123-4567");
        assertEquals("85291234567", ((TextView) share.findViewById(R.id.share_et_contact)).getText().toString());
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
        // the code shared on WeChat, which answers that it could not send it: the app says so
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(password.getPackageManager()).installPackage(weChat);
        tap(password, R.id.authorize_share_wechat);
        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp notSent = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp();
        notSent.errCode = com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_SENT_FAILED;
        Bundle answer = new Bundle();
        notSent.toBundle(answer);
        Phone.launch(new Intent().setClassName(password, password.getPackageName() + ".wxapi.WXEntryActivity").putExtras(answer));
        assertEquals(new com.dorsario.lock.share.ShareErrorEvent(com.dorsario.lock.share.ShareErrorEvent.DENIED).getMessage(), toast());

        signIn(visitor);
        KeyManageFragment.openKeyList(host());
        Activity keys = next(host());
        Phone.until(() -> shows(keys, "Porch"), 5000);
    }

    /**
     * The share records of one lock list a permanent share, whose record shows its details,
     * and a time-limited share; taking that back stops the holder's key, and the
     * taken-back record can then be deleted.
     */
    @Test
    public void shareRecordsOfOneLock() {
        Account owner = newAccount();
        Account friend = newAccount();
        Account son = newAccount();
        Grant key = state().addOwnerKey(owner, "C1:00:00:00:30:01", "", "Shed", 0);
        long now = System.currentTimeMillis() / 1000;
        Grant share = state().addGrant(key, friend, "timed", now - 60, now + 3600);
        state().addGrant(key, son, "permanent", 0, 0).toName = "Son";
        signIn(owner);
        KeyShareRecordFragment.start(host(), key.id, 0);
        Activity records = next(host());
        View forever = fragment(records, KeyShareRecordForeverFragment.class).getView();
        Phone.until(() -> rows(forever).contains("Shed"), 5000);
        touchRow(forever, 0);
        Activity detail = next(records);
        for (String shown : new String[]{"Son", son.phone, "Shed", records.getString(R.string.key_share_value_cate_forever)}) {
            assertTrue(shown, shows(detail, shown));
        }
        detail.finish();
        showTab(records, R.id.share_record_personal_vp, 1);
        View time = fragment(records, KeyShareRecordTimeFragment.class).getView();
        Phone.until(() -> rows(time).contains(friend.phone), 5000);

        Phone.click(swipeRow(time, 0).findViewById(R.id.btn_remove));
        Phone.until(() -> share.state == 1, 5000);
        // the list has the answer: the record is taken back, and its button deletes it now
        Phone.until(() -> rowPart(time, 0, R.id.btn_remove) instanceof TextView
                && records.getString(R.string.delete).equals(((TextView) rowPart(time, 0, R.id.btn_remove)).getText().toString()), 5000);
        Phone.settle(1000);
        Phone.click(swipeRow(time, 0).findViewById(R.id.btn_remove));
        Phone.until(() -> share.sourceDeleted, 5000);
        Phone.until(() -> !rows(time).contains(friend.phone), 5000);

        signIn(friend);
        assertEquals(-3, ServiceManager.getInstance().getDeviceService().openAuth(share.id, friend.phone)
                .toBlocking().first().errorCode);
    }

    /** The QR code changes every two minutes, and a lapsed code claims nothing. */
    @Test
    public void qrCodesRefreshAndLapsedCodesAreRefused() throws Exception {
        Account owner = newAccount();
        Account friend = newAccount();
        signIn(owner);
        String mac = "C1:00:00:00:25:03";
        pairedLock(mac);
        KeyShareToFamilyFragment.start(host(), 0, localKey("L2503", mac, "Cellar"), null, null);
        Activity family = next(host());
        showTab(family, R.id.vp_key_list, 1);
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
        // (the lock paired on this phone may be uploaded as the friend's own local key: not a share)
        assertTrue(state().grants.values().stream()
                .noneMatch(g -> friend.phone.equals(g.toPhone) && owner.id.equals(g.fromId)));
    }

    /**
     * The householder shares the house for a day with two people at once;
     * each gets the house's lock for that window, listed in the house's share records, where the
     * detail screen takes one share back and leaves the other.
     */
    @Test
    public void shareAHouseForADayWithTwoPeople() {
        Account owner = newAccount();
        Account cleaner = newAccount();
        Account cook = newAccount();
        House house = houseOf(owner, true, "0", "Flat door", "C1:00:00:00:28:11");
        signIn(owner);
        Activity control = houseControl();
        fragment(control, KeyControlHouseFragment.class);
        tap(control, R.id.house_control_btn_share);
        Activity share = next(control);
        fragment(share, KeyShareHouseFragment.class);
        // a contact picked from the phone book fills in the whole number
        pickContact(share, "Ah Wing", "+852 9123-4567");
        assertEquals("85291234567", ((TextView) share.findViewById(R.id.share_et_contact)).getText().toString());
        tap(share, R.id.share_btn_plus);
        typeRows(share, R.id.share_et_contact, cleaner.phone, cook.phone);
        typeRows(share, R.id.share_et_contact_name, "Cleaner", "Cook");
        tap(share, R.id.share_btn_submit);
        Phone.until(share::isFinishing, 5000);
        Activity done = next(share);
        fragment(done, KeyShareSuccessFragment.class);

        Map<String, VisitorInvite> sent = new java.util.HashMap<>();
        state().visitorInvites.values().stream().filter(v -> owner.id.equals(v.fromId)).forEach(v -> sent.put(v.toPhone, v));
        assertEquals(2, sent.size());
        VisitorInvite toCook = sent.get(cook.phone);
        assertEquals(house.id, toCook.houseId);
        assertEquals(86400, toCook.endTime - toCook.startTime, 60);
        String cookKey = toCook.grantIds.get(0);
        String cleanerKey = sent.get(cleaner.phone).grantIds.get(0);
        signIn(cook);
        assertEquals(0, openWith(cookKey, cook));

        signIn(owner);
        tap(done, R.id.success_btn_record);
        Activity records = next(done);
        showTab(records, R.id.share_record_personal_vp, 1);
        KeyShareRecordVisitorFragment visitors = fragment(records, KeyShareRecordVisitorFragment.class);
        Phone.until(() -> rowWith(visitors.getView(), "Cook") >= 0 && rowWith(visitors.getView(), "Cleaner") >= 0, 5000);
        touchRow(visitors.getView(), rowWith(visitors.getView(), "Cook"));
        Activity detail = next(records);
        fragment(detail, KeyShareRecordDetailFragment.class);
        assertTrue(shows(detail, cook.phone));
        tap(detail, R.id.key_share_record_take);
        Phone.until(() -> toCook.state == 1, 5000);

        signIn(cook);
        assertEquals(-3, openWith(cookKey, cook));
        signIn(cleaner);
        assertEquals(0, openWith(cleanerKey, cleaner));
    }

    /**
     * Only the householder may share a house for good; the
     * member finds it waiting in the receiving manager, accepts it, and opens its details.
     */
    @Test
    public void shareAHouseForGoodAndTheMemberAcceptsIt() {
        Account owner = newAccount();
        Account member = newAccount();
        House house = houseOf(owner, true, "0", "Front door", "C1:00:00:00:28:21");
        signIn(owner);
        Activity control = houseControl();
        tap(control, R.id.house_control_btn_share);
        Activity share = next(control);
        tap(share, R.id.share_rl_cate);
        listDialog(1);
        assertTrue(shows(share, share.getString(R.string.key_share_value_cate_forever)));
        type(share, R.id.share_et_contact, member.phone);
        type(share, R.id.share_et_contact_name, "Daughter");
        tap(share, R.id.share_btn_submit);
        Phone.until(share::isFinishing, 5000);
        FamilyInvite invite = state().familyInvites.values().stream().filter(f -> owner.id.equals(f.fromId)).findFirst().get();
        assertEquals(member.phone, invite.toPhone);
        assertEquals(0, invite.state);

        signIn(member);
        LauncherActivity.dispatchUri(Uri.parse("terminus://app/key/remote/receiving/manager/path"), null, null, host());
        Activity receiving = next(host());
        fragment(receiving, KeyRemoteReceivingManagerFragment.class);
        Phone.until(() -> rows(receiving).contains(owner.phone), 5000);
        clickRow(receiving, 0);
        Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Phone.until(() -> invite.state == 1, 5000);
        assertTrue(state().residence(member.id, house.id) != null);

        Activity detail = firstReceivedKey(receiving, owner.phone);
        fragment(detail, KeyRemotePersonalDetailFragment.class);
        assertTrue(shows(detail, "101"));
        assertTrue(shows(detail, owner.phone));
    }

    /**
     * The share records by project list the householder's house and personal lock; the
     * house's visitor and family shares, and a visitor invitation of the lock, are taken back there.
     */
    @Test
    public void reviewAndRevokeSharesByProject() {
        Account owner = newAccount();
        Account member = newAccount();
        Account guest = newAccount();
        House house = houseOf(owner, true, "0", "Hall door", "C1:00:00:00:29:01");
        FamilyInvite family = state().addFamilyInvite(owner, house, member, true);
        Grant shed = state().addOwnerKey(owner, "C1:00:00:00:29:02", KeyJobsTest.cipher("C1:00:00:00:29:02", "975310"), "Shed", 0);
        signIn(owner);
        long now = System.currentTimeMillis() / 1000;
        String to = "{\"+86 " + guest.phone + "\":\"Guest\"}";
        VisitorInvite visit = state().visitorInvites.get(ServiceManager.getInstance().getDeviceService()
                .shareTemporaryKey(owner.id, owner.phone, to, "86", now, now + 7200, house.id, "101").toBlocking().first().data);
        VisitorInvite toShed = state().visitorInvites.get(ServiceManager.getInstance().getDeviceService()
                .shareTemporaryKey(owner.id, owner.phone, to, "86", now, now + 7200, shed.id, "Shed").toBlocking().first().data);

        KeyShareRecordProjectListFragment.start(host());
        Activity projects = next(host());
        View list = projects.getWindow().getDecorView();
        String village = "Lakeside " + owner.phone;
        Phone.until(() -> rowWith(list, village) >= 0 && rowWith(list, "Shed") >= 0, 5000);
        Phone.click(rowView(list, rowWith(list, village)).findViewById(R.id.view_name));
        Activity byHouse = next(projects);
        KeyPublicVisitorShareFragment visitors = fragment(byHouse, KeyPublicVisitorShareFragment.class);
        Phone.until(() -> rows(visitors.getView()).contains("Guest"), 5000);
        Phone.click(rowView(visitors.getView(), 0).findViewById(R.id.btn_revoke));
        Phone.until(() -> visit.state == 1, 5000);
        showTab(byHouse, R.id.share_record_personal_vp, 1);
        KeyPublicFamilyShareFragment members = fragment(byHouse, KeyPublicFamilyShareFragment.class);
        Phone.until(() -> rows(members.getView()).contains(member.name), 5000);
        Phone.click(rowView(members.getView(), 0).findViewById(R.id.btn_revoke));
        Phone.until(() -> family.state == 3, 5000);
        assertEquals(null, state().residence(member.id, house.id));
        Phone.until(() -> { View c = members.getView().findViewById(R.id.iv_cover); return c != null && c.isShown(); }, 5000);
        Phone.shown(members.getView().findViewById(R.id.iv_cover)); // the "Taken back" stamp

        Phone.click(rowView(list, rowWith(list, "Shed")).findViewById(R.id.view_name));
        Activity byLock = next(projects);
        KeyPersonalVisitorShareFragment lockVisitors = fragment(byLock, KeyPersonalVisitorShareFragment.class);
        Phone.until(() -> rows(lockVisitors.getView()).contains("Guest"), 5000);
        Phone.click(rowView(lockVisitors.getView(), 0).findViewById(R.id.btn_revoke));
        Phone.until(() -> toShed.state == 1, 5000);
        signIn(guest);
        assertEquals(-3, openWith(toShed.grantIds.get(0), guest));
    }

    /**
     * A householder whose own authority ends in twelve hours may not share for good
     * (the option says so and keeps the temporary share), must name a contact other than himself,
     * and may not share past his own end.
     */
    @Test
    public void houseSharesStayWithinTheSharersRights() {
        Account owner = newAccount();
        Account friend = newAccount();
        House house = houseOf(owner, true, "1", "Lodge door", "C1:00:00:00:28:31");
        state().residence(owner.id, house.id).checkOutTime = System.currentTimeMillis() / 1000 + 12 * 3600;
        signIn(owner);
        Activity control = houseControl();
        tap(control, R.id.house_control_btn_share);
        Activity share = next(control);
        tap(share, R.id.share_rl_cate);
        String permanent = share.getString(R.string.key_share_value_cate_forever);
        assertTrue(listDialog(1).contains(permanent + "(" + share.getString(R.string.no_permissions) + ")"));
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_ll_time).getVisibility());

        tap(share, R.id.share_btn_submit);
        assertEquals(share.getString(R.string.house_share_error_hint_contact), toast());
        type(share, R.id.share_et_contact, owner.phone);
        type(share, R.id.share_et_contact_name, "Me");
        tap(share, R.id.share_btn_submit);
        assertEquals(share.getString(R.string.house_share_error_hint_myself), toast());

        type(share, R.id.share_et_contact, friend.phone);
        tap(share, R.id.share_btn_submit);
        Phone.until(() -> dialogText().contains("outlast"), 5000);
        assertTrue(!share.isFinishing());
        assertTrue(state().visitorInvites.values().stream().noneMatch(v -> owner.id.equals(v.fromId)));
    }

    /**
     * A house member whose share is taken back from the house's records can no longer
     * open its door, and the record can then be deleted; a lock's time-limited shares work only
     * inside their window, and one past its end is marked overdue in the records.
     */
    @Test
    public void takenBackAndOutOfWindowSharesAreRefused() {
        Account owner = newAccount();
        Account member = newAccount();
        Account early = newAccount();
        Account late = newAccount();
        String door = "C1:00:00:00:30:11";
        House house = houseOf(owner, true, "0", "Garden door", door);
        FamilyInvite family = state().addFamilyInvite(owner, house, member, true);
        signIn(member);
        assertEquals(0, ServiceManager.getInstance().getDeviceService().remoteOpen(door, "").toBlocking().first().errorCode);

        signIn(owner);
        KeyShareRecordFragment.start(host(), house.id, 2);
        Activity records = next(host());
        View members = fragment(records, KeyShareRecordEmployeeOrFamilyFragment.class).getView();
        Phone.until(() -> rows(members).contains(member.name), 5000);
        Phone.click(swipeRow(members, 0).findViewById(R.id.btn_revoke));
        Phone.until(() -> family.state == 3, 5000);
        signIn(member);
        assertEquals(-3, ServiceManager.getInstance().getDeviceService().remoteOpen(door, "").toBlocking().first().errorCode);
        signIn(owner);
        // the list has the answer: the revoked member's record can be removed
        Phone.until(() -> rowPart(members, 0, R.id.btn_remove) != null && rowPart(members, 0, R.id.btn_remove).getVisibility() == View.VISIBLE, 5000);
        Phone.settle(1000);
        Phone.click(swipeRow(members, 0).findViewById(R.id.btn_remove));
        Phone.until(() -> family.deleted, 5000);

        Grant shed = state().addOwnerKey(owner, "C1:00:00:00:30:12", "", "Tool shed", 0);
        long now = System.currentTimeMillis() / 1000;
        Grant notYet = state().addGrant(shed, early, "timed", now + 3600, now + 7200);
        Grant over = state().addGrant(shed, late, "timed", now - 7200, now - 3600);
        KeyShareRecordFragment.start(host(), shed.id, 0);
        Activity lockRecords = next(host());
        showTab(lockRecords, R.id.share_record_personal_vp, 1);
        View time = fragment(lockRecords, KeyShareRecordTimeFragment.class).getView();
        String overdue = String.format(lockRecords.getString(R.string.key_share_local_time_overdue), late.phone, "Tool shed");
        Phone.until(() -> rows(time).contains(overdue), 5000);
        signIn(early);
        assertEquals(-3, openWith(notYet.id, early));
        signIn(late);
        assertEquals(-8, openWith(over.id, late));
    }

    /** A received lock key opens its details from the received tab; it is given back, then its record deleted. */
    @Test
    public void aReceivedKeyIsGivenBackAndItsRecordDeleted() {
        Account owner = newAccount();
        Account friend = newAccount();
        Grant attic = state().addOwnerKey(owner, "C1:00:00:00:31:01", "", "Attic", 0);
        Grant given = state().addGrant(attic, friend, "permanent", 0, 0);
        signIn(friend);
        KeyRemoteReceivingManagerFragment.launch(host());
        Activity receiving = next(host());
        Activity detail = firstReceivedKey(receiving, owner.phone);
        fragment(detail, KeyRemoteCommonDetailFragment.class);
        assertTrue(shows(detail, owner.phone));
        tap(detail, R.id.btn_receive_return);
        Phone.until(() -> given.refused && detail.isFinishing(), 5000);
        clickRow(fragment(receiving, KeyRemoteReceivedFragment.class).getView(), 0);
        Activity again = next(receiving);
        tap(again, R.id.btn_receive_delete);
        Phone.until(() -> given.logDeleted && again.isFinishing(), 5000);
    }

    /**
     * A householder shows the house's QR code; a friend scans
     * and claims it, and then holds the house with no end.
     */
    @Test
    public void aHouseSharedByQrIsClaimedAndHasNoEnd() throws Exception {
        Account owner = newAccount();
        Account friend = newAccount();
        House house = houseOf(owner, true, "0", "Porch door", "C1:00:00:00:26:01");
        signIn(owner);
        KeyManageFragment.openKeyList(host());
        Activity keys = next(host());
        com.dorsario.lock.db.LockKeyDatabase db = com.dorsario.lock.db.LockKeyDatabase.getInstance();
        Phone.until(() -> !db.findVillages(false).isEmpty(), 15000);
        com.dorsario.lock.key.bean.VillageBean village = db.findVillages(false).get(0);
        com.dorsario.lock.key.bean.HouseBean home = village.houses.get(0);
        // what the key list's share sheet does for a house and "family" (KeyManageFragment.onShareTypeSelected)
        KeyShareToFamilyFragment.start(keys, 1, home.keyBeanList == null ? null : home.keyBeanList.get(0), village, home);
        Activity family = next(keys);
        showTab(family, R.id.vp_key_list, 1);
        String scanned = qrOnScreen(family, null);

        Activity claim = claimScreen(friend, scanned, family);
        tap(claim, R.id.btn_retrieve_now);
        Phone.until(() -> state().residence(friend.id, house.id) != null, 5000);
        KeyManageFragment.openKeyList(claim);
        Activity mine = next(claim);
        String noEnd = mine.getString(R.string.receive_menu_key_end_time) + "：" + mine.getString(R.string.share_record_tab_forever);
        Phone.until(() -> shows(mine, noEnd), 15000);
    }

    /**
     * A lock shared for a time and for good is one row of the records by
     * project; its timed share is listed with the visitors and taken back, its permanent ones
     * (accepted or not yet) listed with the family and taken back there.
     */
    @Test
    public void aLocksTimedAndPermanentSharesAreReviewedByProject() {
        Account owner = newAccount();
        Account friend = newAccount();
        Account son = newAccount();
        Account niece = newAccount();
        Grant shed = state().addOwnerKey(owner, "C1:00:00:00:29:11", KeyJobsTest.cipher("C1:00:00:00:29:11", "975310"), "Tool shed", 0);
        long now = System.currentTimeMillis() / 1000;
        Grant timed = state().addGrant(shed, friend, "timed", now, now + 7200);
        Grant accepted = state().addGrant(shed, son, "permanent", 0, 0);
        Grant waiting = state().addGrant(shed, niece, "permanent", 0, 0);
        waiting.accepted = false;
        signIn(son);
        assertEquals(0, ServiceManager.getInstance().getDeviceService().remoteOpen(shed.mac, "").toBlocking().first().errorCode);
        signIn(owner);
        KeyShareRecordProjectListFragment.start(host());
        Activity projects = next(host());
        View list = projects.getWindow().getDecorView();
        Phone.until(() -> rowWith(list, "Tool shed") >= 0, 5000);
        assertEquals(1, rows(list).split("Tool shed", -1).length - 1);
        Phone.click(rowView(list, rowWith(list, "Tool shed")).findViewById(R.id.view_name));
        Activity byLock = next(projects);
        KeyPersonalVisitorShareFragment visitors = fragment(byLock, KeyPersonalVisitorShareFragment.class);
        Phone.until(() -> rows(visitors.getView()).contains(friend.name), 5000);
        Phone.click(rowView(visitors.getView(), rowWith(visitors.getView(), friend.name)).findViewById(R.id.btn_revoke));
        Phone.until(() -> timed.state == 1, 5000);
        showTab(byLock, R.id.share_record_personal_vp, 1);
        com.dorsario.lock.key.KeyPersonalFamilyShareFragment family = fragment(byLock, com.dorsario.lock.key.KeyPersonalFamilyShareFragment.class);
        Phone.until(() -> rows(family.getView()).contains(son.name) && rows(family.getView()).contains(niece.name), 5000);
        for (Grant g : new Grant[]{accepted, waiting}) {
            View members = family.getView();
            Phone.click(rowView(members, rowWith(members, g.toName)).findViewById(R.id.btn_revoke));
            // taken back on the backend, and the row shows it: covered, with no Take back
            Phone.until(() -> g.state == 1 && rowPart(members, rowWith(members, g.toName), R.id.rl_cover_layer).getVisibility() == View.VISIBLE
                    && rowPart(members, rowWith(members, g.toName), R.id.btn_revoke).getVisibility() == View.GONE, 5000);
        }
        signIn(son);
        assertEquals(-3, ServiceManager.getInstance().getDeviceService().remoteOpen(shed.mac, "").toBlocking().first().errorCode);
    }

    /** The share screen lists the members the key is shared with, on both tabs, each time it opens. */
    @Test
    public void theShareScreenListsTheFamilyEachTimeItOpens() {
        Account owner = newAccount();
        Account son = newAccount();
        Grant gate = state().addOwnerKey(owner, "C1:00:00:00:25:11", "", "Gate", 0);
        state().addGrant(gate, son, "permanent", 0, 0);
        signIn(owner);
        phoneBluetooth();
        for (int i = 0; i < 2; i++) {
            KeyShareToFamilyFragment.start(host(), 0, localKey(gate.id, gate.mac, "Gate"), null, null);
            Activity family = next(host());
            Phone.until(() -> Phone.texts(family).stream().filter(son.phone::equals).count() == 2, 5000);
            family.finish();
        }
    }

    /** A received lock key is listed, and detailed, under the key's name. */
    @Test
    public void aReceivedLockKeyShowsItsName() {
        Account owner = newAccount();
        Account friend = newAccount();
        Grant cellar = state().addOwnerKey(owner, "C1:00:00:00:31:11", "", "Wine cellar", 0);
        state().addGrant(cellar, friend, "permanent", 0, 0);
        signIn(friend);
        KeyRemoteReceivingManagerFragment.launch(host());
        Activity receiving = next(host());
        Activity detail = firstReceivedKey(receiving, "Wine cellar");
        assertTrue(shows(detail, "Wine cellar"));
    }

    /** The QR code the screen shows once its token has arrived (and differs from {@code previous}). */
    private static String qrOnScreen(Activity screen, String previous) {
        String[] seen = new String[1];
        Phone.until(() -> {
            // the screen shows the bitmap 200 ms after it is made; a refresh lost to a busy machine
            // is made up by the next one, two minutes of the phone's clock later
            Phone.settle(500);
            try {
                seen[0] = scanQr(screen, R.id.iv_qr);
            } catch (Exception notYet) {
                return false;
            }
            return !seen[0].equals(previous);
        }, 30000);
        return seen[0];
    }

    /** The received-keys tab of the receiving screen, refreshed until a key from this phone shows; its first key opened. */
    private static Activity firstReceivedKey(Activity receiving, String fromPhone) {
        showTab(receiving, R.id.key_receiving_vp, 1);
        KeyRemoteReceivedFragment received = fragment(receiving, KeyRemoteReceivedFragment.class);
        received.setRefreshing(true);
        Phone.until(() -> rows(received.getView()).contains(fromPhone), 5000);
        clickRow(received.getView(), 0);
        return next(receiving);
    }

    /** The friend signs in on this phone and scans the code: the claim screen opens. */
    private static Activity claimScreen(Account friend, String scanned, Activity from) {
        signIn(friend);
        Bundle scan = new Bundle();
        scan.putString("extra.qrcode_result", scanned);
        LauncherActivity.dispatchUri(Uri.parse(scanned), scan, null, from);
        Activity claim = next(from);
        fragment(claim, KeyShareFFRetrieveFragment.class);
        return claim;
    }
}
