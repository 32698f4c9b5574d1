package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.PtrFrameLayout;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.user.smartdoor.DeviceListFragment;
import com.dorsario.lock.user.smartdoor.GateWayAddFragment;
import com.dorsario.lock.user.smartdoor.GateWayPwdFragment;
import com.dorsario.lock.user.smartdoor.GateWayUsersFragment;
import com.dorsario.lock.user.smartdoor.MyGatewayAddFragment;
import com.dorsario.lock.user.smartdoor.SmartDoorDetailsFragment;
import com.dorsario.lock.user.smartdoor.SmartDoorLogsFragment;
import com.dorsario.lock.user.smartdoor.SmartDoorUsersFragment;
import com.dorsario.lock.user.smartdoor.MyGatewayListFragment;
import com.dorsario.lock.user.smartdoor.MyGatewayManageFragment;
import com.dorsario.lock.user.smartdoor.MyGatewayUpdatePasswordFragment;
import com.dorsario.stubs.backend.BackendState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** My smart gateways, and the gateway and smart-door console. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatewayJobsTest {

    private BackendState state;
    private BackendState.Account account;
    private String suffix;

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
        state = TestServer.get().state;
        account = Accounts.signIn();
        suffix = account.phone.substring(5);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The row a list screen shows with this text, as attached to the screen. */
    private static View shownRow(Activity screen, String text) {
        Phone.until(() -> Accounts.findText(screen.getWindow().getDecorView(), text) != null, 5000);
        View found = Accounts.findText(screen.getWindow().getDecorView(), text);
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** A finger down at y, moved to toY and lifted. */
    private static void drag(View view, float y, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void gatewaysAreAddedAndTheirPasswordChangedWithAnSmsCode() {
        BackendState.SmartDevice hall = state.addFactoryDevice("A1" + suffix, "Hall gateway", "123456");
        state.addDevice(account, "B2" + suffix, "Garage gateway", "654321");
        Activity list = Accounts.start(MyGatewayListFragment::start);
        MyGatewayListFragment gateways = Accounts.hosted(list, MyGatewayListFragment.class);
        Phone.until(() -> Accounts.row(gateways, "Garage gateway") != null, 5000);
        // a short pull: the header closes again, also when a tap catches it closing
        Phone.settle(300);
        PtrFrameLayout ptr = gateways.getPtrFrameLayout();
        int[] rest = new int[2];
        gateways.getListView().getLocationInWindow(rest);
        drag(ptr, 100, 200);
        drag(ptr, 300, 300);
        Phone.settle(500);
        int[] now = new int[2];
        gateways.getListView().getLocationInWindow(now);
        assertEquals(rest[1], now[1]);

        Phone.click(list.findViewById(R.id.right_title_bar));
        Activity add = Phone.follow(list);
        assertNotNull(Accounts.hosted(add, MyGatewayAddFragment.class));
        Phone.settle(300);
        type(add, R.id.et_gateway_no, hall.mac);
        type(add, R.id.et_pwd, "000000");
        Phone.click(add.findViewById(R.id.btn_add));
        Phone.until(() -> "wrong device password".equals(Accounts.lastToast()), 5000);
        assertFalse(add.isFinishing());
        type(add, R.id.et_pwd, "123456");
        Phone.click(add.findViewById(R.id.btn_add));
        Phone.until(add::isFinishing, 5000);
        assertEquals(account.id, hall.ownerId);
        Phone.until(() -> Accounts.row(gateways, "Hall gateway") != null, 5000);

        Phone.click(shownRow(list, "Hall gateway"));
        Activity manage = Phone.follow(list);
        assertNotNull(Accounts.hosted(manage, MyGatewayManageFragment.class));
        // rename: the editor opens once the gateway's details have come
        Phone.until(() -> Accounts.field(Accounts.hosted(manage, MyGatewayManageFragment.class), "deviceInfo") != null, 10000);
        // the header keeps the user's name, the gateway's name stands under it
        assertEquals(manage.getString(R.string.init_name), ((TextView) manage.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Hall gateway", ((TextView) manage.findViewById(R.id.tv_gw_name)).getText().toString());
        Phone.click(manage.findViewById(R.id.view_modify_name));
        Activity editor = KeyJobsTest.forResult(manage);
        int req = KeyJobsTest.askedCode;
        type(editor, R.id.et_content, "Hall");
        Phone.click(editor.findViewById(R.id.right_title_bar));
        KeyJobsTest.returnTo(manage, req, editor);
        Phone.until(() -> "Hall".equals(hall.name), 5000);

        Phone.click(manage.findViewById(R.id.view_modify_pwd));
        Activity pwd = Phone.follow(manage);
        assertNotNull(Accounts.hosted(pwd, MyGatewayUpdatePasswordFragment.class));
        Phone.settle(300);
        Phone.click(pwd.findViewById(R.id.tv_forget_pwd));
        Phone.until(() -> state.lastCode("86", account.phone, "login") != null, 5000);
        Phone.settle(200);
        type(pwd, R.id.et_new_pwd, "246810");
        type(pwd, R.id.et_re_pwd, "246810");
        // a wrong code: the backend's message, and the screen stays
        type(pwd, R.id.et_pwd, "000000".equals(state.lastCode("86", account.phone, "login")) ? "111111" : "000000");
        Phone.click(pwd.findViewById(R.id.btn_modify_user));
        Phone.until(() -> "wrong or expired verification code".equals(Accounts.lastToast()), 5000);
        assertFalse(pwd.isFinishing());
        type(pwd, R.id.et_pwd, state.lastCode("86", account.phone, "login"));
        Phone.click(pwd.findViewById(R.id.btn_modify_user));
        Phone.until(() -> "246810".equals(hall.password), 5000);
        Phone.until(pwd::isFinishing, 5000);
    }

    @Test
    public void consoleShowsGatewaysDoorsAndTheirLogs() {
        BackendState.SmartDevice gateway = state.addDevice(account, "C3" + suffix, "Office gateway", "111111");
        BackendState.SmartDevice door = state.addDevice(account, "D4" + suffix, "Office door", "222222");
        door.parentMac = gateway.mac;
        door.model = "SD-7";
        Map<String, Object> log = new HashMap<>();
        log.put("Mac", door.mac);
        log.put("Mobile", account.phone);
        log.put("Time", System.currentTimeMillis() / 1000);
        log.put("OpenType", 1);
        log.put("Result", 1);
        door.logs.add(log);

        Activity console = Phone.launch(TitleBarFragmentActivity.newIntent(Accounts.app(), "Devices", null,
                DeviceListFragment.class));
        DeviceListFragment devices = Accounts.hosted(console, DeviceListFragment.class);
        ExpandableListView list = (ExpandableListView) devices.getListView();
        Phone.settle(500);
        Phone.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1, 5000);

        KeyJobsTest.tapRow(list, door.mac);
        Activity details = Phone.follow(console);
        assertNotNull(Accounts.hosted(details, SmartDoorDetailsFragment.class));
        Phone.until(() -> "SD-7".equals(((TextView) details.findViewById(R.id.smart_door_model)).getText().toString()), 5000);

        Phone.click(details.findViewById(R.id.smart_door_switch_alarm));
        Phone.until(() -> "1".equals(door.settings.get("AlarmNotify")), 5000);

        Phone.click(details.findViewById(R.id.smart_door_logs));
        Activity logs = Phone.follow(details);
        SmartDoorLogsFragment logList = Accounts.hosted(logs, SmartDoorLogsFragment.class);
        Phone.settle(500);
        Phone.until(() -> logList.getListAdapter() != null && logList.getListAdapter().getCount() == 1, 5000);
    }

    /** Add a gateway from the console with a new PIN, open it, change its password with an SMS code, see its users. */
    @Test
    public void gatewayIsAddedOpenedAndItsPasswordChanged() {
        BackendState.SmartDevice gateway = state.addDevice(account, "C5" + suffix, "Hall gateway", "135790");
        gateway.ownerId = null;
        Activity console = Phone.launch(TitleBarFragmentActivity.newIntent(Accounts.app(), "Devices", null,
                DeviceListFragment.class));
        DeviceListFragment devices = Accounts.hosted(console, DeviceListFragment.class);
        Phone.settle(500);
        Phone.click(console.findViewById(R.id.right_title_bar));
        Activity add = Phone.follow(console);
        assertNotNull(Accounts.hosted(add, GateWayAddFragment.class));
        type(add, R.id.divice_no, gateway.mac);
        type(add, R.id.gw_pwd_et, "135790");
        type(add, R.id.gw_newpwd_et, "246801");
        type(add, R.id.gw_renewpwd_et, "246802");
        Phone.click(add.findViewById(R.id.gw_add_btn));
        Phone.settle(200);
        assertEquals(add.getString(R.string.pwd_no_same), Accounts.lastToast());
        type(add, R.id.gw_renewpwd_et, "246801");
        Phone.click(add.findViewById(R.id.gw_add_btn));
        Phone.until(add::isFinishing, 5000);
        assertEquals(account.id, gateway.ownerId);
        assertEquals("246801", gateway.password);

        ExpandableListView list = (ExpandableListView) devices.getListView();
        Phone.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1, 5000);
        KeyJobsTest.tapRow(list, "Hall gateway");
        Activity detail = Phone.follow(console);
        CommonListItemView name = (CommonListItemView) detail.findViewById(R.id.gateway_name);
        Phone.until(() -> "Hall gateway".equals(name.getRightTextView().getText().toString()), 5000);

        Phone.click(detail.findViewById(R.id.gateway_pwd));
        Activity pwd = Phone.follow(detail);
        assertNotNull(Accounts.hosted(pwd, GateWayPwdFragment.class));
        Phone.click(pwd.findViewById(R.id.device_pwd_forget));
        Phone.until(() -> state.lastCode("86", account.phone, "login") != null, 5000);
        type(pwd, R.id.device_pwd_key, state.lastCode("86", account.phone, "login"));
        type(pwd, R.id.device_pwd_newkey, "975310");
        type(pwd, R.id.device_pwd_renewkey, "975310");
        Phone.click(pwd.findViewById(R.id.right_title_bar));
        Phone.until(() -> "975310".equals(gateway.password), 5000);
        Phone.until(() -> pwd.getString(R.string.save_success).equals(Accounts.lastToast()), 5000);

        Phone.click(detail.findViewById(R.id.gateway_user));
        Activity users = Phone.follow(detail);
        assertNotNull(Accounts.hosted(users, GateWayUsersFragment.class));
        Phone.until(() -> ShareSteps.rows(users).contains(account.phone), 5000);
    }

    /** Scroll a console longer than the screen to its end: each gateway's name and door are on their own rows. */
    @Test
    public void aLongConsoleShowsEachGatewayOnItsOwnRow() {
        for (int i = 1; i <= 8; i++) {
            BackendState.SmartDevice gateway = state.addDevice(account, "G" + i + suffix, "Gateway " + i, "111111");
            state.addDevice(account, "H" + i + suffix, "Door " + i, "222222").parentMac = gateway.mac;
        }
        Activity console = Phone.launch(TitleBarFragmentActivity.newIntent(Accounts.app(), "Devices", null,
                DeviceListFragment.class));
        ExpandableListView list = (ExpandableListView) Accounts.hosted(console, DeviceListFragment.class).getListView();
        Phone.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 8, 5000);
        Phone.settle(300);
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(200);
            Phone.settle(50);
        }
        Phone.settle(300);
        List<String> shown = Phone.texts(console);
        assertEquals(Arrays.asList("Gateway 7", "H7" + suffix, "Gateway 8", "H8" + suffix),
                shown.subList(shown.size() - 4, shown.size()));
    }

    /** A smart door's users: add one behind the door's password (a wrong one and an empty phone refused). */
    @Test
    public void aSmartDoorUserIsAddedBehindTheDoorsPassword() {
        BackendState.SmartDevice door = state.addDevice(account, "D6" + suffix, "Garden door", "314159");
        String guest = Accounts.freshPhone();
        Activity host = ShareSteps.host();
        SmartDoorUsersFragment.start(host, door.mac);
        Activity users = Phone.follow(host);
        Accounts.hosted(users, SmartDoorUsersFragment.class);
        Phone.settle(500);
        Phone.click(users.findViewById(R.id.right_title_bar));
        Phone.settle(300);
        Phone.click(org.robolectric.Shadows.shadowOf(Accounts.application()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_key_list));
        Activity password = Phone.follow(users);
        type(password, R.id.et_password, "271828");
        Phone.click(password.findViewById(R.id.btn_next));
        Phone.until(() -> "wrong device password".equals(Accounts.lastToast()), 5000);
        type(password, R.id.et_password, "314159");
        Phone.click(password.findViewById(R.id.btn_next));
        Phone.until(() -> org.robolectric.Shadows.shadowOf(password).peekNextStartedActivity() != null, 5000);
        Activity add = Phone.follow(password);
        Phone.until(() -> "Garden door".equals(((TextView) add.findViewById(R.id.tv_device_name)).getText().toString()), 5000);
        Phone.click(add.findViewById(R.id.btn_submit));
        assertEquals(add.getString(R.string.login_phone_number_must_not_empty), Accounts.lastToast());
        type(add, R.id.et_user_phone, guest);
        type(add, R.id.et_user_name, "Gardener");
        type(add, R.id.et_user_times, "3");
        Phone.click(add.findViewById(R.id.btn_submit));
        Phone.settle(300);
        Phone.click(((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Phone.until(() -> door.auths.stream().anyMatch(a -> guest.equals(a.mobile) && "Gardener".equals(a.name) && a.times == 3), 5000);
        Phone.until(add::isFinishing, 5000);
        // the door's users: one with a number of uses and a time window
        SmartDoorUsersFragment.start(host, door.mac);
        Activity again = Phone.follow(host);
        Phone.until(() -> ShareSteps.rows(again).contains("Gardener"), 5000);
    }
}
