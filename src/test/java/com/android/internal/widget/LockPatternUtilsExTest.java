/*
 * Tests the lock-screen helper against a freshly booted set of system services, covering several
 * kinds of lock secret: the knock code, backup PIN, My Folder locks, kids-mode locks, patterns,
 * passwords and remote OMA-DM locks. Before each test, setUp boots the services, builds one
 * LockPatternUtilsEx over the application context and wipes the data/system directory, so no
 * stored secret carries over between tests. Most tests save a secret, check matching and
 * non-matching input against it, and then read back the derived state, such as the lock type,
 * settings or per-user counters. The pattern helper turns compact cell numbers into the cell lists
 * that the pattern methods take.
 */
package com.android.internal.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.os.Environment;
import android.os.Parcel;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.internal.widget.LockPatternUtilsEx.LockScreenType;
import com.lge.example.SystemServerStart;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LockPatternUtilsExTest {
    /**
     * Description string of the knock-code type, passed wherever the kids-mode methods need a lock
     * type key.
     */
    private static final String KNOCK = LockScreenType.KNOCKCODE.getDescription();
    private Application mApp;
    private LockPatternUtilsEx mUtils;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The services are booted before the helper is built, and later tests reach them through
        // ServiceManager under names such as "lock_settings".
        SystemServerStart.boot(mApp);
        mUtils = new LockPatternUtilsEx(mApp);
        mResolver = mApp.getContentResolver();
        // Wiping here rather than after each test also clears anything an aborted test left
        // behind.
        delete(new File(Environment.getDataDirectory(), "system"));
    }

    /** Empties the device's lock files that an earlier test left. */
    public static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so the loop is skipped and
        // only the final delete runs.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            // Children go first because File.delete does not remove a directory that still has
            // entries.
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Maps grid indexes 0 to 8 row by row onto a 3x3 grid: for example 5 gives row 5/3=1 and
     * column 5%3=2, so pattern(0, 1, 2, 5) is the whole top row followed by the right middle cell.
     */
    private static List<LockPatternView.Cell> pattern(int... cells) {
        LockPatternView.Cell[] result = new LockPatternView.Cell[cells.length];
        for (int i = 0; i < cells.length; i++) {
            result[i] = LockPatternView.Cell.of(cells[i] / 3, cells[i] % 3);
        }
        return Arrays.asList(result);
    }

    @Test
    public void knockCodeIsSavedCheckedAndMatchedToUsers() {
        // The code is saved with PASSWORD_QUALITY_SOMETHING, but the last assertion expects the
        // stored quality to read back as NUMERIC.
        mUtils.saveKnockOnPassword("1243", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        assertTrue(mUtils.checkKnockOn("1243"));
        assertFalse(mUtils.checkKnockOn("1234"));
        // checkPasswords takes several candidates separated by newlines and passes if any one of
        // them matches; here the second line matches.
        assertTrue(mUtils.checkPasswords("1111\n1243\n"));
        assertFalse(mUtils.checkPasswords("1111\n4321\n"));
        // checkPasswordsGetUsers returns the users whose saved code matched a candidate, so one
        // match gives a list of size one and no match gives an empty list.
        assertEquals(1, mUtils.checkPasswordsGetUsers("3333\n1243\n").size());
        assertTrue(mUtils.checkPasswordsGetUsers("3333\n").isEmpty());
        assertTrue(mUtils.isKnockOnEverChosen());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, mUtils.getKeyguardStoredPasswordQuality());
    }

    @Test
    public void checksFailOpenWithoutAFileButCandidateListsDoNot() {
        // With no saved file, the single-code checks are expected to pass, while the
        // candidate-list check is expected to fail.
        assertTrue(mUtils.checkKnockOn("1243"));
        assertTrue(mUtils.checkMyFolderPin("1"));
        assertFalse(mUtils.checkPasswords("1243\n"));
    }

    @Test
    public void backupPinIsSavedCheckedAndRead() {
        assertFalse(mUtils.savedBackupPinExists());
        mUtils.saveBackupPin("1357");
        assertTrue(mUtils.savedBackupPinExists());
        assertTrue(mUtils.checkBackupPin("1357"));
        assertFalse(mUtils.checkBackupPin("7531"));
        // readBackupPin returns the PIN only when the argument matches, and returns null
        // otherwise.
        assertEquals("1357", mUtils.readBackupPin("1357"));
        assertNull(mUtils.readBackupPin("0000"));
    }

    @Test
    public void oldBackupPinFileIsTakenOver() throws Exception {
        File old = new File(Environment.getDataDirectory(), "system/backuppin.dat");
        old.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(old)) {
            // The file is written in the same byte format that passwordToHash produces for user 0,
            // which is what checkBackupPin accepts after the takeover.
            out.write(mUtils.passwordToHash("2468", 0));
        }
        // The existence check is expected to move the file from the old location, so the old file
        // is gone afterwards and the check below still succeeds.
        assertTrue(mUtils.savedBackupPinExists());
        assertFalse(old.exists());
        assertTrue(mUtils.checkBackupPin("2468"));
    }

    @Test
    public void myFolderLocksAreSavedCheckedAndCleared() {
        mUtils.saveMyFolderKnockCode("12341");
        assertEquals(LockPatternUtilsEx.MYFOLDER_LOCKTYPE_KNOCKCODE, mUtils.getMyFolderLockType());
        // The stored length is the digit count of the saved code: "12341" gives 5, and after
        // clearMyFolderLock it drops to 0.
        assertEquals(5, mUtils.getMyFolderKnockOnPasswordLength());
        assertTrue(mUtils.savedMyFolderKnockCodeExists());
        assertTrue(mUtils.checkMyFolderKnockCode("12341"));
        assertFalse(mUtils.checkMyFolderKnockCode("1234"));
        // Each save replaces the reported lock type with its own kind, so the type follows
        // whichever kind of lock was saved last.
        mUtils.saveMyFolderPin("9876");
        assertEquals(LockPatternUtilsEx.MYFOLDER_LOCKTYPE_PIN, mUtils.getMyFolderLockType());
        assertTrue(mUtils.savedMyFolderPinExists());
        assertTrue(mUtils.checkMyFolderPin("9876"));
        assertFalse(mUtils.checkMyFolderPin("9875"));
        mUtils.saveMyFolderPattern(pattern(0, 1, 2, 5));
        assertEquals(LockPatternUtilsEx.MYFOLDER_LOCKTYPE_PATTERN, mUtils.getMyFolderLockType());
        assertTrue(mUtils.savedMyFolderPatternExists());
        assertTrue(mUtils.checkMyFolderPattern(pattern(0, 1, 2, 5)));
        assertFalse(mUtils.checkMyFolderPattern(pattern(0, 1, 2)));
        mUtils.clearMyFolderLock();
        assertEquals(LockPatternUtilsEx.MYFOLDER_LOCKTYPE_NONE, mUtils.getMyFolderLockType());
        assertFalse(mUtils.savedMyFolderKnockCodeExists());
        assertFalse(mUtils.savedMyFolderPinExists());
        assertFalse(mUtils.savedMyFolderPatternExists());
        assertEquals(0, mUtils.getMyFolderKnockOnPasswordLength());
    }

    @Test
    public void kidsModeLocksAndSettings() {
        // Kids-mode secrets are stored per type description; PIN and knock code are saved here,
        // but no password is, so its file check below is false.
        mUtils.saveLockPasswordKidsMode("4321", LockScreenType.PIN.getDescription());
        mUtils.saveLockPasswordKidsMode("2143", KNOCK);
        mUtils.saveLockPatternKidsMode(pattern(4, 5, 8));
        assertTrue(mUtils.savedKidsModeFileExists(LockScreenType.PIN.getDescription()));
        assertFalse(mUtils.savedKidsModeFileExists(LockScreenType.PASSWORD.getDescription()));
        assertTrue(mUtils.checkPasswordKidsMode("4321", LockScreenType.PIN.getDescription()));
        assertFalse(mUtils.checkPasswordKidsMode("4322", LockScreenType.PIN.getDescription()));
        assertTrue(mUtils.checkPasswordsKidsMode("1111\n2143\n", KNOCK));
        assertFalse(mUtils.checkPasswordsKidsMode("1111\n", KNOCK));
        assertTrue(mUtils.savedPatternKidsModeExists());
        assertTrue(mUtils.checkPatternKidsMode(pattern(4, 5, 8)));
        assertFalse(mUtils.checkPatternKidsMode(pattern(4, 5)));

        // The preset values (5000 and instant lock off) let the rollback show that the values from
        // before the kids-mode change come back.
        Settings.Secure.putInt(mResolver, "lock_screen_lock_after_timeout", 5000);
        mUtils.setPowerButtonInstantlyLocks(false);
        // Entering kids mode forces instant locking on and sets the lock timeout to 0.
        mUtils.changeLockSettingForKidsMode();
        assertTrue(mUtils.getPowerButtonInstantlyLocks());
        assertEquals(0, Settings.Secure.getInt(mResolver, "lock_screen_lock_after_timeout", -1));
        mUtils.rollbackLockSettingForNormalMode();
        assertFalse(mUtils.getPowerButtonInstantlyLocks());
        assertEquals(5000, Settings.Secure.getInt(mResolver, "lock_screen_lock_after_timeout", -1));
        // After rollback, Power_button_state is expected to be -1, and the power-button broadcast
        // is expected to have been sent.
        assertEquals(-1, Settings.Secure.getInt(mResolver, "Power_button_state", 0));
        assertTrue(Shadows.shadowOf(mApp).getBroadcastIntents().stream().anyMatch(
                intent -> "com.lge.intent.action.UPDATE_POWER_BUTTON_INSTANT_LOCK".equals(intent.getAction())));
    }

    @Test
    public void lockScreenTypeFollowsTheStoredSettings() {
        assertEquals(LockScreenType.NONE, mUtils.getLockScreenType(0));
        mUtils.saveLockPattern(pattern(0, 4, 8));
        assertEquals(LockScreenType.PATTERN, mUtils.getLockScreenType(0));
        // The pattern is cleared before a password is saved, so the type reflects only the
        // password.
        mUtils.clearLock(false);
        mUtils.saveLockPassword("1234", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        assertEquals(LockScreenType.PIN, mUtils.getLockScreenType(0));
        mUtils.saveLockPassword("abc1", DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
        // The overload without a user is expected to give the same answer as asking for user 0,
        // which is the current user here.
        assertEquals(LockScreenType.PASSWORD, mUtils.getLockScreenType());
        // Setting KNOCKON_LOCK_SET to 1 makes the saved password report as KNOCKCODE, and
        // clearLock resets that setting to 0.
        Settings.Secure.putInt(mResolver, "KNOCKON_LOCK_SET", 1);
        assertEquals(LockScreenType.KNOCKCODE, mUtils.getLockScreenType(0));
        mUtils.clearLock(false);
        assertEquals(0, Settings.Secure.getInt(mResolver, "KNOCKON_LOCK_SET", -1));
        assertEquals(LockScreenType.NONE, mUtils.getLockScreenType(0));
    }

    @Test
    public void anotherUsersPatternBehindAWeakBiometricCountsForThatUser() throws Exception {
        // The pattern is saved while user 10 is current, so after switching back it is expected to
        // belong to user 10 only.
        ActivityManagerNative.getDefault().switchUser(10);
        mUtils.saveLockPattern(pattern(0, 4, 8));
        mUtils.finishBiometricWeak();
        ActivityManagerNative.getDefault().switchUser(0);
        assertEquals(LockScreenType.PATTERN, mUtils.getLockScreenType(10));
        assertEquals(LockScreenType.NONE, mUtils.getLockScreenType(0));
    }

    @Test
    public void omadmRemoteLock() {
        Settings.System.putString(mResolver, "lg_omadm_lwmo_lock_code", "7777");
        // A lock code on its own does not make the device secure; lg_omadm_lwmo_lock_state must
        // also be 1.
        assertFalse(mUtils.isSecure());
        Settings.System.putInt(mResolver, "lg_omadm_lwmo_lock_state", 1);
        assertTrue(mUtils.isOMADM());
        assertTrue(mUtils.isSecure());
        assertEquals("7777", mUtils.getOMADMLockCode());
        mUtils.setOMADMPolicy();
        assertEquals(LockScreenType.PIN, mUtils.getLockScreenType(0));
        // A single candidate with no newline is accepted as a list of one entry.
        assertTrue(mUtils.checkPasswords("7777"));
        mUtils.clearOMADM(true);
        assertEquals(LockScreenType.NONE, mUtils.getLockScreenType(0));
    }

    @Test
    public void hashesUseEachUsersOwnSteadySalt() {
        // The same code and user give the same bytes twice, while user 0 gives different bytes of
        // the same length, so the salt depends on the user and stays the same across calls.
        byte[] other = mUtils.passwordToHash("1243", 10);
        assertArrayEquals(other, mUtils.passwordToHash("1243", 10));
        assertFalse(Arrays.equals(other, mUtils.passwordToHash("1243", 0)));
        assertEquals(mUtils.passwordToHash("1243").length, other.length);
    }

    @Test
    public void attemptsAndDuplicatedKnockCodeArePerUser() {
        // Failure counts are kept per user: two failures for user 10 and one for user 0, and a
        // success resets only user 10.
        mUtils.reportFailedPasswordAttempt(10);
        mUtils.reportFailedPasswordAttempt(10);
        mUtils.reportFailedPasswordAttempt(0);
        assertEquals(2, mUtils.getCurrentFailedPasswordAttempts(10));
        mUtils.reportSuccessfulPasswordAttempt(10);
        assertEquals(0, mUtils.getCurrentFailedPasswordAttempts(10));
        assertEquals(1, mUtils.getCurrentFailedPasswordAttempts(0));
        mUtils.setDupulicatedKnockCode(true, 10);
        assertTrue(mUtils.isDupulicatedKnockCode(10));
        // The flag is set for user 10 only, so the overload without a user, which reads the
        // current user, stays false.
        assertFalse(mUtils.isDupulicatedKnockCode());
    }

    @Test
    public void serviceAnswersBothInterfacesOnOneBinderAndChecksPermission() throws Exception {
        mUtils.saveBackupPin("1357");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.android.internal.widget.ILockSettings");
        // A bare transaction with code 1 and only the interface token is expected to return false,
        // while typed calls through the ILockSettings proxy on the same binder are answered.
        assertFalse(ServiceManager.getService("lock_settings").transact(1, data, reply, 0));
        assertEquals(1357L, ILockSettings.Stub.asInterface(ServiceManager.getService("lock_settings"))
                .getLong("x", 1357L, 0));
        // Once the keyguard storage permission is denied, checking the backup PIN must throw
        // SecurityException rather than return a result.
        Shadows.shadowOf(mApp).denyPermissions("android.permission.ACCESS_KEYGUARD_SECURE_STORAGE");
        try {
            mUtils.checkBackupPin("1357");
            fail();
        } catch (SecurityException expected) {
        }
    }
}
