/*
 * Robolectric tests of upgrading a paired lock's firmware over BLE from its settings page. One
 * test runs the shipped image to success and reads the new version back from the info page. The
 * other has the lock refuse a corrupted per-lock image and checks that a classic lock gets the
 * no-package screen. openUpgrade is the shared path: it finds the key by MAC, opens settings, taps
 * the upgrade row and follows to whichever screen starts. shipImage places an override image that
 * the app prefers over the shipped one. Cleanup runs both before and after each test and deletes
 * those images, so an override never carries over into another test.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.dorsario.lock.Phone;
import com.dorsario.lock.R;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.BleFwUpgradleActivity;
import com.dorsario.lock.key.KeyDeviceInfoFragment;
import com.dorsario.lock.key.KeyDeviceSettingFragment;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.sample.firmware.ClassicFmUpdateActivity;
import com.dorsario.stubs.lock.LockFirmware;
import com.dorsario.stubs.lock.LockPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Upgrading a lock's firmware over BLE from the lock's settings page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirmwareJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Starts the shared backend once for the class.
        TestServer.get();
    }

    @Before
    @After
    public void clearLocksAndKeys() {
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
        deleteImages();
    }

    /** Settings → upgrade → the image shipped with the app goes to the lock block by block, the lock runs its version. */
    @Test
    public void upgradeLockFirmware() throws IOException {
        Accounts.signIn();
        String mac = "8C:DE:52:10:00:38";
        // The returned stub peer holds the lock's firmware state, which the assertions below read
        // directly.
        LockPeer lock = LockAdminSteps.pairedLock(mac);

        Activity upgrade = openUpgrade(mac);
        assertTrue(upgrade instanceof BleFwUpgradleActivity);
        TextView button = upgrade.findViewById(R.id.firmware_update_btn_submit);
        // The submit button is enabled only once the upgrade screen is ready, waited for up to 20
        // seconds.
        Phone.until(button::isEnabled, 20000);
        Phone.click(button);
        // The transfer goes block by block, so success is polled for up to 40 seconds by matching
        // the latest alert's message.
        Phone.until(() -> successShown(upgrade), 40000);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("100", ((TextView) upgrade.findViewById(R.id.firmware_update_tv_progress)).getText().toString());
        // The lock now runs the shipped image's version; the refusal test shows that a lock left
        // alone reports 12.
        assertEquals("13", lock.getFirmware().getVersion());
        // The counter proves the image was applied exactly once.
        assertEquals(1, lock.getFirmware().getUpgrades());
        // Confirming the success dialog is what finishes the upgrade screen.
        Phone.click(done.getButton(AlertDialog.BUTTON_POSITIVE));
        Phone.settle(100);
        assertTrue(upgrade.isFinishing());

        // The lock's information page reads the version the lock now runs.
        KeyBean key = LockKeyDatabase.getInstance().findTerminusKeyByMac(mac);
        // The info screen gets the lock's record from KeyDatabase by MAC together with its key.
        Activity info = Accounts.start(c -> KeyDeviceInfoFragment.start(c, KeyDatabase.getInstance(c).findById(mac), key));
        TextView software = info.findViewById(R.id.tv_software_version);
        // The version is read back from the lock, so the test waits up to 30 seconds for the field
        // to show 13.
        Phone.until(() -> "13".equals(software.getText().toString()), 30000);
    }

    /**
     * The rules the upgrade rests on: an image the lock does not take (not made for it) is refused
     * after the transfer and the button comes back for another try, the version stays; a lock
     * upgraded over classic Bluetooth gets the screen that says no package is there.
     */
    @Test
    public void refusedImageAndClassicLock() throws IOException {
        Accounts.signIn();
        String mac = "8C:DE:52:10:00:39";
        LockPeer lock = LockAdminSteps.pairedLock(mac);
        // Overwriting the first byte of a stub image with 'X' yields an image the lock will not
        // take.
        byte[] foreign = LockFirmware.image("14", 300);
        foreign[0] = 'X';
        // Written before the upgrade screen opens, so the app loads this image instead of the
        // shipped one.
        shipImage(mac, foreign);
        Activity upgrade = openUpgrade(mac);
        TextView button = upgrade.findViewById(R.id.firmware_update_btn_submit);
        Phone.until(button::isEnabled, 20000);
        Phone.click(button);
        // The button is disabled while the transfer runs.
        assertFalse(button.isEnabled());
        // It is enabled again once the lock has refused the image, which gives the user another
        // try.
        Phone.until(button::isEnabled, 40000);
        assertFalse(successShown(upgrade));
        // A refused image leaves the lock's version unchanged.
        assertEquals("12", lock.getFirmware().getVersion());

        String classic = "80:1A:2B:10:00:39";
        LockAdminSteps.pairedLock(classic);
        // Pairing a second lock with this MAC opens the classic upgrade screen rather than the BLE
        // one.
        Activity screen = openUpgrade(classic);
        assertTrue(screen instanceof ClassicFmUpdateActivity);
        assertEquals(screen.getString(R.string.firmware_hint_error_no_zip),
                ((TextView) screen.findViewById(R.id.firmware_update_tv_progress)).getText().toString());
        // With no package there is nothing to send, so submit stays disabled.
        assertFalse(screen.findViewById(R.id.firmware_update_btn_submit).isEnabled());
    }

    /**
     * Returns false when no alert has been shown yet or when it has no message, so it can be
     * polled safely.
     */
    private static boolean successShown(Activity upgrade) {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown != null && shadowOf(shown).getMessage() != null && shadowOf(shown).getMessage().toString()
                .equals(upgrade.getString(R.string.firmware_lock_update_success_specification));
    }

    /** The lock settings page (key details → settings), its upgrade row tapped. */
    private static Activity openUpgrade(String mac) {
        // Failing here gives a clear error, rather than a null key inside the lambda below.
        KeyBean key = LockKeyDatabase.getInstance().findTerminusKeyByMac(mac);
        assertNotNull(key);
        Activity settings = Accounts.start(c -> KeyDeviceSettingFragment.start(c, key));
        Phone.click(settings.findViewById(R.id.view_upgrade));
        // The next screen may start only after asynchronous work, so the test polls for up to 10
        // seconds before following.
        Phone.until(() -> shadowOf(settings).peekNextStartedActivity() != null, 10000);
        return Phone.follow(settings);
    }

    /** An image for this lock alone, as the app finds it before the shipped one: firmware/<MAC>.bin in its files directory. */
    private static void shipImage(String mac, byte[] image) throws IOException {
        // For MAC 8C:DE:52:10:00:39 this writes firmware/8CDE52100039.bin under the app's files
        // directory.
        File dir = new File(Accounts.app().getFilesDir(), "firmware");
        // The mkdirs result is ignored because the directory may already exist from an earlier
        // write.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, mac.replace(":", "") + ".bin"))) {
            out.write(image);
        }
    }

    private static void deleteImages() {
        // listFiles returns null when the directory does not exist, and the loop condition checks
        // for that before indexing.
        File[] files = new File(Accounts.app().getFilesDir(), "firmware").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
