/*
 * Adds extra lock-screen credentials on top of LockPatternUtils: knock codes, a backup PIN, a
 * separate My Folder lock (PIN, knock code or pattern), kids-mode credentials, and a remote lock
 * state (OMADM) that forces the device to report itself as secure. Most credential checks and
 * saves go over binder to the "lock_settings" service through two lazily cached interfaces. Flags,
 * lengths and type values are kept as lock-setting keys through getLong, setLong and getBoolean.
 * getLockScreenType picks the active type in a fixed order: pattern first, then the knock-code
 * secure setting, then PIN or password from the stored type values. The kids-mode helpers save the
 * power-button and timeout settings in paired secure settings so that
 * rollbackLockSettingForNormalMode can undo changeLockSettingForKidsMode.
 */
package com.android.internal.widget;

import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.app.admin.PasswordMetrics;
import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class LockPatternUtilsEx extends LockPatternUtils {
    /**
     * Read once when the class loads, with "COM" when the property is unset. clearLock compares it
     * against three operator codes to decide whether to reapply the remote-lock code.
     */
    private static final String carrier = SystemProperties.get("ro.build.target_operator", "COM");

    public static final String PASSWORD_EXPIRE_MODE = "PASSWORD_EXPIRE";
    /**
     * Several of these keys are also written as string literals further down, for example
     * "lockscreen.knockoneverchosen" and the two backup-PIN keys. Changing a constant's value does
     * not change those literal uses, so both must be kept in step.
     */
    public static final String KNOCK_ON_EVER_CHOSEN_KEY = "lockscreen.knockoneverchosen";
    public static final String KNOCK_CODE_DUPULICATED = "lockscreen.knockcode_dupulicated";
    public static final String LOCKSCREEN_KNOCK_ON_LENGTH = "lockscreen.knockon_length";
    public static final String BACKUPPIN_FOR_KNOCK_ON_EVER_CHOSEN_KEY = "lockscreen.backuppinknockoneverchosen";
    public static final String BACKUPPIN_FOR_PATTERN_EVER_CHOSEN_KEY = "lockscreen.backuppinpatterneverchosen";
    public static final String LOCKSCREEN_MYFOLDER_KNOCK_ON_LENGTH = "lockscreen.myfolder_knockon_length";

    public static final String LOCKSCREEN_KNOCK_ON_ENABLED = "lockscreen.knockon_enabled";

    public static final String LOCKSCREEN_MYFOLDER_LOCKTYPE = "lockscreen.myfolder_locktype";
    public static final String LOCKSCREEN_MYFOLDER_PATTERN_ENABLED = "lockscreen.myfolder_pattern_enabled";

    /**
     * Values stored under LOCKSCREEN_MYFOLDER_LOCKTYPE. Each My Folder save method writes its own
     * value, even when it clears a credential with null. clearMyFolderLock therefore writes NONE
     * as its last step.
     */
    public static final int MYFOLDER_LOCKTYPE_NONE        = 0;
    public static final int MYFOLDER_LOCKTYPE_KNOCKCODE   = 1;
    public static final int MYFOLDER_LOCKTYPE_PATTERN     = 2;
    public static final int MYFOLDER_LOCKTYPE_PIN         = 3;

    /**
     * Each constant carries a description string, returned unchanged by getDescription.
     */
    public enum LockScreenType {
        NONE("unlock_set_none"),
        KNOCKCODE("unlock_set_knockcode"),
        PATTERN("unlock_set_pattern"),
        PIN("unlock_set_pin"),
        PASSWORD("unlock_set_password");

        private String description;

        private LockScreenType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private static final String TAG = "LockPatternUtilsEx";

    /**
     * HiddenPattern set
     */
    private boolean mHiddenPatternDisabled = false;

    /**
     * Both caches wrap the same "lock_settings" binder through two different interfaces. Each
     * stays null until its getter first succeeds.
     */
    private ILockSettings mLockSettingsService;
    private ILockSettingsEx mLockSettingsServiceEx;

    public LockPatternUtilsEx(Context context) {
        super(context);
    }

    /**
     * Binds lazily. If the service is not registered yet, asInterface gets a null binder and
     * returns null, so nothing is cached and the lookup is retried on the next call.
     */
    private ILockSettings getLockSettings() {
        if (mLockSettingsService == null) {
            ILockSettings service = ILockSettings.Stub.asInterface(ServiceManager.getService("lock_settings"));
            mLockSettingsService = service;
            return service;
        }
        return mLockSettingsService;
    }

    /**
     * Same lazy binding as getLockSettings, but through the extended interface used for knock
     * code, backup PIN, My Folder and kids-mode calls.
     */
    private ILockSettingsEx getLockSettingsEx() {
        if (mLockSettingsServiceEx == null) {
            ILockSettingsEx service = ILockSettingsEx.Stub.asInterface(ServiceManager.getService("lock_settings"));
            mLockSettingsServiceEx = service;
            return service;
        }
        return mLockSettingsServiceEx;
    }

    /**
     * Zero marks an unset salt. The first call for a user stores a new random long, and later
     * calls reuse it. The value is returned as unpadded hex, so a salt of 255 gives "ff", and a
     * negative salt gives 16 hex digits in two's complement.
     */
    private String getSalt(int userId) {
        long salt = getLong("lockscreen.password_salt", 0L, userId);
        if (salt == 0) {
            try {
                salt = SecureRandom.getInstance("SHA1PRNG").nextLong();
                setLong("lockscreen.password_salt", salt, userId);
                Log.v(TAG, "Initialized lock password salt");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Couldn't get SecureRandom number", e);
            }
        }
        return Long.toHexString(salt);
    }

    /**
     * Returns NONE unless a password is saved. It returns PIN when the primary type holds the PIN
     * value, or when biometric weak is primary and the alternate key holds the PIN value. It
     * returns PASSWORD for any of three other primary type values.
     */
    private LockScreenType isLockPassword() {
        LockScreenType mode = LockScreenType.NONE;
        long passwordType = getLong("lockscreen.password_type", 0L);
        long passwordTypeOld = getLong("lockscreen.password_type_alternate", 0L);
        if (savedPasswordExists() &&
                ((passwordType == 131072L) || (usingBiometricWeak() && (passwordTypeOld == 131072L)))) {
            mode = LockScreenType.PIN;
        } else if (savedPasswordExists() &&
                ((passwordType == 262144L) || (passwordType == 327680L) || (passwordType == 393216L))) {
            mode = LockScreenType.PASSWORD;
        }
        return mode;
    }

    /**
     * Same decision as the no-argument version, but reads the type keys, the saved-password check
     * and the biometric check for the given user.
     */
    private LockScreenType isLockPassword(int userId) {
        LockScreenType mode = LockScreenType.NONE;
        long passwordType = getLong("lockscreen.password_type", 0L, userId);
        long passwordTypeOld = getLong("lockscreen.password_type_alternate", 0L, userId);
        if (savedPasswordExists(userId) &&
                ((passwordType == 131072L) || (usingBiometricWeak(userId) && (passwordTypeOld == 131072L)))) {
            mode = LockScreenType.PIN;
        } else if (savedPasswordExists(userId) &&
                ((passwordType == 262144L) || (passwordType == 327680L) || (passwordType == 393216L))) {
            mode = LockScreenType.PASSWORD;
        }
        return mode;
    }

    private boolean isMyFolderPatternEnabled() {
        return this.getBoolean(LOCKSCREEN_MYFOLDER_PATTERN_ENABLED, false);
    }

    /**
     * The int type is stored as a long. getMyFolderLockType casts it back to int.
     */
    private void setMyFolderLockType(int type) {
        this.setLong(LOCKSCREEN_MYFOLDER_LOCKTYPE, type);
    }

    private void setMyFolderPatternEnabled(boolean enabled) {
        this.setBoolean(LOCKSCREEN_MYFOLDER_PATTERN_ENABLED, enabled);
    }

    /**
     * Writes zero to the lockout deadline key for the current user.
     */
    public void ResetLockoutAttemptDeadline() {
        setLong("lockscreen.lockoutattemptdeadline", 0L);
    }

    /**
     * A "Power_button_state" of -1 means nothing has been saved yet, so only the first call after
     * a rollback changes anything. Repeated calls do nothing until
     * rollbackLockSettingForNormalMode puts -1 back.
     */
    public void changeLockSettingForKidsMode() {
        int state = Settings.Secure.getIntForUser(this.mContext.getContentResolver(),
                                                "Power_button_state",
                                                -1,
                                                UserHandle.USER_CURRENT);
        if (state == -1) {
            // Saves the current instant-lock state as 1 or 0 so the rollback can restore it. For
            // example, with instant lock off, 0 is stored and instant lock is then turned on.
            int currentState = getPowerButtonInstantlyLocks() ? 1 : 0;
            Settings.Secure.putIntForUser(this.mContext.getContentResolver(),
                    "Power_button_state",
                    currentState,
                    UserHandle.USER_CURRENT);

            if (currentState != 1) {
                setPowerButtonInstantlyLocks(true);
            }

            // Saves the old lock-after-timeout value under a separate key before forcing it to 0.
            // For example, 5000 is saved and the timeout becomes 0.
            int oldState = Settings.Secure.getIntForUser(this.mContext.getContentResolver(),
                    "lock_screen_lock_after_timeout",
                    0,
                    UserHandle.USER_CURRENT);

            Settings.Secure.putIntForUser(this.mContext.getContentResolver(),
                    "lock_screen_lock_after_timeout",
                    0,
                    UserHandle.USER_CURRENT);

            Settings.Secure.putIntForUser(this.mContext.getContentResolver(),
                    "Lock_timeout_before_guest_mode",
                    oldState,
                    UserHandle.USER_CURRENT);
        }
    }

    /**
     * The check methods below share one pattern. Each resolves the current or calling user,
     * forwards the credential to the extended service, and returns false on RemoteException, which
     * makes a failed call look the same as a wrong credential.
     */
    public boolean checkBackupPin(String pin) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkBackupPin(pin, userId);
        } catch (RemoteException re) {
        }
        return matched;
    }

    public boolean checkBackupPinFile() {
        return savedBackupPinExists();
    }

    public boolean checkKnockOn(String knockOn) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkKnockOn(knockOn, userId);
        } catch (RemoteException re) {
        }
        return matched;
    }

    public boolean checkMyFolderKnockCode(String knockCode) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkMyFolderKnockCode(knockCode, userId);
        } catch (RemoteException re) {
        }
        return matched;
    }

    /**
     * The cell list is turned into a string with patternToString before it is sent, so the service
     * compares strings, not cells.
     */
    public boolean checkMyFolderPattern(List<LockPatternView.Cell> pattern) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkMyFolderPattern(LockPatternUtilsEx.patternToString(pattern), userId);
        } catch (RemoteException re) {
        }
        return matched;
    }

    public boolean checkMyFolderPin(String pin) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkMyFolderPassword(pin, userId);
        } catch (RemoteException re) {
        }
        return matched;
    }

    /**
     * The autoLockstatus string is passed to the service unchanged along with the credential.
     */
    public boolean checkPasswordKidsMode(String password, String autoLockstatus) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkPasswordKidsMode(password, userId, autoLockstatus);
        } catch (RemoteException re) {
        }
        return matched;
    }

    public boolean checkPasswords(String pass) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkPasswords(pass, userId);
        } catch (RemoteException re) {
        }
        return matched;
    }

    /**
     * Asks the service which users the password matches, with no user id. A RemoteException gives
     * an empty list instead of null.
     */
    public List<UserInfo> checkPasswordsGetUsers(String password) {
        List<UserInfo> matchedUsers = null;
        try {
            matchedUsers = getLockSettingsEx().checkPasswordsGetUsers(password);
        } catch (RemoteException re) {
            matchedUsers = new ArrayList<>(0);
        }
        return matchedUsers;
    }

    public boolean checkPasswordsKidsMode(String pass, String autoLockstatus) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkPasswordsKidsMode(pass, userId, autoLockstatus);
        } catch (RemoteException re) {
        }
        return matched;
    }

    public boolean checkPatternKidsMode(List<LockPatternView.Cell> pattern) {
        int userId = getCurrentOrCallingUserId();
        boolean matched = false;
        try {
            matched = getLockSettingsEx().checkPatternKidsMode(LockPatternUtilsEx.patternToString(pattern), userId);
        } catch (RemoteException re) {
        }
        return matched;
    }

    /**
     * The base clearLock runs first. The three knock-code secure settings and the duplicate flag
     * are then reset for the current user. Resetting KNOCKON_LOCK_SET matters because
     * getLockScreenType reports KNOCKCODE while it is 1.
     */
    @Override
    public void clearLock(boolean isFallback) {
        Log.d(TAG, "clearLock()");
        super.clearLock(isFallback);
        Settings.Secure.putIntForUser(this.mContext.getContentResolver(),
                                    "KNOCKON_LOCK_SET",
                                    0,
                                    UserHandle.USER_CURRENT);
        Settings.Secure.putIntForUser(this.mContext.getContentResolver(),
                                    "user_knockon_length_change",
                                    0,
                                    UserHandle.USER_CURRENT);
        Settings.Secure.putIntForUser(this.mContext.getContentResolver(),
                                    "KNOCKON_LENGTH_KEY",
                                    0,
                                    UserHandle.USER_CURRENT);
        setDupulicatedKnockCode(false);
        // For the three listed operator codes, an active remote lock is put back right after
        // clearing by saving its code again as a numeric password.
        if (("SPR".equals(carrier) || "BM".equals(carrier) || "TRF".equals(carrier)) && isOMADM()) {
            Log.d(TAG, "clearLock() : OMADM");
            setOMADMPolicy();
        }
    }

    /**
     * The order matters. Each save call below writes its own lock type, so saveMyFolderPattern
     * leaves the type at PATTERN. Only the final setMyFolderLockType call leaves the type at NONE.
     */
    public void clearMyFolderLock() {
        Log.d(TAG, "clear My Folder lock.");
        saveMyFolderPin(null);
        saveMyFolderKnockCode(null);
        setLong(LOCKSCREEN_MYFOLDER_KNOCK_ON_LENGTH, 0L);
        saveMyFolderPattern(null);
        setMyFolderPatternEnabled(false);
        setMyFolderLockType(MYFOLDER_LOCKTYPE_NONE);
    }

    public void clearOMADM(boolean deleteGallery) {
        Log.d(TAG, "clearOMADM()");
        // the gallery is deleted only when the flag is false
        if (!deleteGallery) {
            Log.d(TAG, "deleteGallery()");
            deleteGallery();
        }
        // After the gallery step, the password and pattern are removed, a successful attempt is
        // reported, and both password-type keys are then written directly with fixed values.
        saveLockPassword(null, 65536);
        setLockPatternEnabled(false);
        saveLockPattern(null);
        reportSuccessfulPasswordAttempt();
        setLong("lockscreen.password_type", 65536L);
        setLong("lockscreen.password_type_alternate", 0L);
    }

    @Override
    protected void finishBiometricWeak() {
        // While the remote lock is active, the base biometric-weak completion is skipped.
        if (!isOMADM()) {
            super.finishBiometricWeak();
        }
    }

    /**
     * Queries the device policy service directly over binder. A missing service, an
     * IllegalArgumentException or a RemoteException all give 0.
     */
    public int getCurrentFailedPasswordAttempts(int userId) {
        int attempts = 0;
        IDevicePolicyManager dpm = IDevicePolicyManager.Stub.asInterface(ServiceManager.getService(Context.DEVICE_POLICY_SERVICE));
        if (dpm != null) {
            try {
                attempts = dpm.getCurrentFailedPasswordAttempts(mContext.getPackageName(), userId, false);
            } catch (IllegalArgumentException e) {
            } catch (RemoteException e) {
            }
        }
        return attempts;
    }

    /**
     * When the primary type is biometric weak, the real fallback quality is kept in the alternate
     * key, so that key is returned instead. Unset keys default to PASSWORD_QUALITY_SOMETHING.
     */
    protected int getKeyguardStoredPasswordQuality(int userId) {
        int quality = (int) getLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, userId);
        if (quality == DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK) {
            quality = (int) getLong("lockscreen.password_type_alternate",
                    DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, userId);
        }
        return quality;
    }

    public LockScreenType getLockScreenType() {
        LockScreenType mode = LockScreenType.NONE;
        // A pattern wins over the knock-code flag, and the flag wins over PIN or password. The
        // knock-code setting is read for getCurrentUser().
        if (isLockPattern())
            mode = LockScreenType.PATTERN;
        else if (Settings.Secure.getIntForUser(this.mContext.getContentResolver(),
                "KNOCKON_LOCK_SET", 0, getCurrentUser()) == 1)
            mode = LockScreenType.KNOCKCODE;
        else
            mode = isLockPassword();
        return mode;
    }

    public LockScreenType getLockScreenType(int userId) {
        LockScreenType mode = LockScreenType.NONE;
        // Same precedence as the no-argument version, but every check uses the given userId.
        if (isLockPattern(userId))
            mode = LockScreenType.PATTERN;
        else if (Settings.Secure.getIntForUser(this.mContext.getContentResolver(),
                "KNOCKON_LOCK_SET", 0, userId) == 1)
            mode = LockScreenType.KNOCKCODE;
        else
            mode = isLockPassword(userId);
        return mode;
    }

    /**
     * Returns 0, not defaultValue, when the service cannot be bound. defaultValue is returned only
     * on RemoteException. Callers that pass a nonzero default, such as the quality lookups,
     * therefore see 0 while the service is unavailable.
     */
    protected long getLong(String name, long defaultValue, int userId) {
        long value = 0;
        try {
            getLockSettings();
            if (mLockSettingsService != null) {
                value = mLockSettingsService.getLong(name, defaultValue, userId);
            }
        } catch (RemoteException re) {
            value = defaultValue;
        }
        return value;
    }

    public long getMyFolderKnockOnPasswordLength() {
        return getLong(LOCKSCREEN_MYFOLDER_KNOCK_ON_LENGTH, 0L);
    }

    public int getMyFolderLockType() {
        // Returns NONE when the type was never stored.
        return (int) getLong(LOCKSCREEN_MYFOLDER_LOCKTYPE, MYFOLDER_LOCKTYPE_NONE);
    }

    public String getOMADMLockCode() {
        Log.d(TAG, "OMADM getOMADM LockCode");
        // Settings.System.getString returns null when the code has never been written.
        return Settings.System.getString(this.mContext.getContentResolver(), "lg_omadm_lwmo_lock_code");
    }

    public boolean isBackupPinforKnockOnEverChosen() {
        return getBoolean("lockscreen.backuppinknockoneverchosen", false);
    }

    public boolean isBackupPinforPatternOnEverChosen() {
        return getBoolean("lockscreen.backuppinpatterneverchosen", false);
    }

    public boolean isDupulicatedKnockCode() {
        return this.getBoolean(KNOCK_CODE_DUPULICATED, false);
    }

    public boolean isDupulicatedKnockCode(int userId) {
        return this.getBoolean(KNOCK_CODE_DUPULICATED, false, userId);
    }

    /**
     * HiddenPattern is disabled?
     */
    public boolean isHiddenPatternDisabled() {
        return mHiddenPatternDisabled;
    }

    public boolean isKnockOnEverChosen() {
        return getBoolean("lockscreen.knockoneverchosen", false);
    }

    public boolean isLockPattern() {
        // All three conditions must hold: the stored quality is SOMETHING, the pattern is enabled,
        // and the service reports a pattern credential.
        return getKeyguardStoredPasswordQuality() == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING &&
            isLockPatternEnabled() && savedPatternExists();
    }

    public boolean isLockPattern(int userId) {
        boolean pattern = getKeyguardStoredPasswordQuality(userId) == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING &&
                        isLockPatternEnabled(userId) && savedPatternExists(userId);
        return pattern;
    }

    protected boolean isLockPatternEnabled(int userId) {
        boolean patternEnabled;
        // The alternate key also defaults to SOMETHING, so an unset alternate counts as a pattern.
        boolean isAlternatePattern = getLong("lockscreen.password_type_alternate",
                DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, userId) == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;

        patternEnabled = getBoolean("lock_pattern_autolock", false, userId);

        // Enabled only when the autolock flag is true and either the primary type is SOMETHING, or
        // biometric weak is primary with a pattern alternate. For example, flag true with the
        // primary type unset returns true. Flag false always returns false.
        boolean state = patternEnabled && ((getLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, userId) == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) ||
        (usingBiometricWeak(userId) && isAlternatePattern));
        return state;
    }

    /**
     * Reads the remote-lock state from a system setting and logs it on every call. Only the value
     * 1 counts as on. The initial true is overwritten in both branches.
     */
    public boolean isOMADM() {
        boolean isOMADM = true;
        if (Settings.System.getInt(this.mContext.getContentResolver(), "lg_omadm_lwmo_lock_state", 0) == 1) {
            Log.d(TAG, "OMADM Lock is ON");
            isOMADM = true;
        } else {
            Log.d(TAG, "OMADM Lock is OFF");
            isOMADM = false;
        }
        return isOMADM;
    }

    @Override
    public boolean isSecure() {
        // While the remote lock is on, the device reports itself secure whatever credential is
        // stored.
        return !isOMADM() ? super.isSecure() : true;
    }

    /**
     * The password and the per-user hex salt are joined and digested with SHA-1 and MD5. The two
     * hex strings are concatenated and returned as bytes, so each hash has a fixed length. Null
     * input gives null, and a missing algorithm logs the name being tried and returns null.
     */
    public byte[] passwordToHash(String password, int userId) {
        if (password == null) {
            return null;
        }
        String algo = null;
        byte[] hashed = null;
        try {
            byte[] saltedPassword = (password + getSalt(userId)).getBytes();

            algo = "SHA-1";
            byte[] sha1 = MessageDigest.getInstance(algo).digest(saltedPassword);

            algo = "MD5";
            byte[] md5 = MessageDigest.getInstance(algo).digest(saltedPassword);

            hashed = (toHex(sha1) + toHex(md5)).getBytes();
        } catch (NoSuchAlgorithmException e) {
            android.util.Log.w(TAG, "Failed to encode string because of missing algorithm: " + algo);
        }
        return hashed;
    }

    public String readBackupPin(String pin) {
        // Returns the given pin itself when the service confirms it matches the backup PIN, and
        // null otherwise, including on a remote failure.
        return (readBackupPinFile(pin)) ? pin : null;
    }

    public boolean readBackupPinFile(String pin) {
        return checkBackupPin(pin);
    }

    public void reportFailedPasswordAttempt(int userId) {
        // Reports the failed attempt for the given user to the device policy manager.
        getDevicePolicyManager().reportFailedPasswordAttempt(userId);
    }

    public void reportSuccessfulPasswordAttempt(int userId) {
        getDevicePolicyManager().reportSuccessfulPasswordAttempt(userId);
    }

    /**
     * Acts only when kids mode saved a state, that is, when the marker is not -1.
     */
    public void rollbackLockSettingForNormalMode() {
        int currentState = Settings.Secure.getIntForUser(
                this.mContext.getContentResolver(),
                "Power_button_state",
                -1,
                UserHandle.USER_CURRENT);

        if (currentState != -1) {
            // Restores the saved 1 or 0. The marker is then put back to -1 so a later
            // changeLockSettingForKidsMode saves fresh values.
            setPowerButtonInstantlyLocks(currentState == 1);

            Settings.Secure.putIntForUser(
                    this.mContext.getContentResolver(),
                    "Power_button_state",
                    -1,
                    UserHandle.USER_CURRENT);

            // Broadcasts an intent so listeners can refresh the instant-lock state that was just
            // restored.
            this.mContext.sendBroadcast(new Intent("com.lge.intent.action.UPDATE_POWER_BUTTON_INSTANT_LOCK"));

            // Restores the timeout saved before kids mode, for example 5000. If the saved key is
            // missing it falls back to 0.
            int oldState = Settings.Secure.getIntForUser(this.mContext.getContentResolver(),
                    "Lock_timeout_before_guest_mode",
                    0,
                    UserHandle.USER_CURRENT);

            Settings.Secure.putIntForUser(this.mContext.getContentResolver(),
                    "lock_screen_lock_after_timeout",
                    oldState,
                    UserHandle.USER_CURRENT);
        }
    }

    public void saveBackupPin(String pin) {
        int userId = getCurrentOrCallingUserId();
        saveLockBackupPin(pin, userId);
    }

    /**
     * The ever-chosen flag is set only for a non-null knock code. Passing null clears the
     * credential but leaves the flag as it was.
     */
    public void saveKnockOnPassword(String knockOn, int type) {
        int userId = getCurrentOrCallingUserId();
        saveLockKnockOn(knockOn, type, userId);
        if (knockOn != null) {
            setBoolean("lockscreen.knockoneverchosen", true);
        }
    }

    public void saveKnockOnPassword(String knockOn, int type, boolean enableKnockon) {
        int userId = getCurrentOrCallingUserId();
        saveLockKnockOn(knockOn, type, userId);
        if (knockOn != null) {
            setBoolean("lockscreen.knockoneverchosen", true);
        }
    }

    /**
     * For user 0 with a non-null PIN, the encryption password is also updated. A RemoteException
     * is logged and the encryption update is skipped.
     */
    public void saveLockBackupPin(String pin, int userId) {
        try {
            getLockSettingsEx().setLockBackupPin(pin, userId);
            if (pin != null && userId == 0) {
                updateEncryptionPassword(pin);
            }
        } catch (RemoteException re) {
            Log.e(TAG, "Unable to save lock password " + re);
        }
    }

    public void saveLockKnockOn(String knockOn, int type) {
        int userId = getCurrentOrCallingUserId();
        saveLockKnockOn(knockOn, type, userId);
    }

    /**
     * The credential is stored through the service first. A null knock code only reports an empty
     * credential to the device policy manager. A non-null one also updates encryption for user 0,
     * computes a quality and clears the gallery and knock-code data.
     */
    public void saveLockKnockOn(String knockOn, int type, int userId) {
        DevicePolicyManager dpm;
        try {
            getLockSettingsEx().setLockKnockOn(knockOn, userId);
            dpm = getDevicePolicyManager();
            if (knockOn != null) {
                if (userId == 0) {
                    updateEncryptionPassword(knockOn);
                }
                int computedType = computePasswordQuality(knockOn, type);
                deleteGallery();
                clearKnockCodeDB(computedType);
                // The stored type is the larger of the requested type and the computed quality, so
                // the requested type can raise the stored quality but never lower it.
                setLong("lockscreen.password_type", Math.max(type, computedType), userId);
                int numNonLetters, numSymbols;
                int numLetters, numLowerCase, numUpperCase, numNumericalDigits;
                // A computed quality of 0 reports no credential. Otherwise each character is
                // counted into a class. For example, "aB3!" gives 2 letters (1 upper, 1 lower), 1
                // digit, 1 symbol and 2 non-letters. The metrics then carry length 4 and length
                // minus digits of 3.
                if (computedType != 0) {
                    numNonLetters = 0;
                    numSymbols = 0;
                    numNumericalDigits = 0;
                    numLowerCase = 0;
                    numUpperCase = 0;
                    numLetters = 0;
                    int i = 0;
                    while (i < knockOn.length()) {
                        char c = knockOn.charAt(i);
                        if (c >= 'A' && c <= 'Z') {
                            numLetters++;
                            numUpperCase++;
                        } else if (c >= 'a' && c <= 'z') {
                            numLetters++;
                            numLowerCase++;
                        } else if (c >= '0' && c <= '9') {
                            numNumericalDigits++;
                            numNonLetters++;
                        } else {
                            numSymbols++;
                            numNonLetters++;
                        }
                        i++;
                    }
                    dpm.reportPasswordChanged(new PasswordMetrics(CREDENTIAL_TYPE_PASSWORD,
                            knockOn.length(), numLetters, numUpperCase,
                            numLowerCase, numNumericalDigits,
                            numSymbols, numNonLetters, knockOn.length() - numNumericalDigits, 0), userId);
                } else {
                    dpm.reportPasswordChanged(new PasswordMetrics(CREDENTIAL_TYPE_NONE), userId);
                }
                // The history is a comma-separated list of hashes, newest first, stored per user.
                // A requested history length of 0 empties it.
                String passwordHistoryString = getString("lockscreen.passwordhistory", userId);
                if (passwordHistoryString == null) {
                    passwordHistoryString = "";
                }
                int passwordHistoryLength = getRequestedPasswordHistoryLength();
                if (passwordHistoryLength == 0) {
                    passwordHistoryString = "";
                } else {
                    // The new hash is put in front and the string is cut to N hashes plus N-1
                    // commas. For example, with N = 2 and hash length H, the first 2H+1 characters
                    // keep the two newest hashes and the comma between them.
                    byte[] hash = passwordToHash(knockOn, userId);
                    passwordHistoryString = new String(hash) + "," + passwordHistoryString;
                    passwordHistoryString = passwordHistoryString.substring(0,
                            Math.min(hash.length * passwordHistoryLength
                                    + passwordHistoryLength - 1,
                                    passwordHistoryString.length()));
                }
                setString("lockscreen.passwordhistory", passwordHistoryString, userId);
            } else {
                dpm.reportPasswordChanged(new PasswordMetrics(CREDENTIAL_TYPE_NONE), userId);
            }
        } catch (RemoteException re) {
            Log.e(TAG, "Unable to save lock password " + re);
        }
    }

    /**
     * Passes the password, the current or calling user and autoLockstatus to the service. A
     * RemoteException is only logged.
     */
    public void saveLockPasswordKidsMode(String password, String autoLockstatus) {
        try {
            getLockSettingsEx().setLockPasswordKidsMode(password,
                                                getCurrentOrCallingUserId(),
                                                autoLockstatus);
        } catch (RemoteException re) {
            Log.e(TAG, "Unable to save lock password " + re);
        }
    }

    public void saveLockPatternKidsMode(List<LockPatternView.Cell> pattern) {
        saveLockPatternKidsMode(pattern, false);
    }

    public void saveLockPatternKidsMode(List<LockPatternView.Cell> pattern, boolean isFallback) {
        try {
            // The pattern is sent as its patternToString form for the current or calling user.
            getLockSettingsEx().setLockPatternKidsMode(LockPatternUtilsEx.patternToString(pattern),
                                                getCurrentOrCallingUserId());
        } catch (RemoteException re) {
            Log.e(TAG, "Couldn't save lock pattern kids mode" + re);
        }
    }

    /**
     * Marks the same knock-on ever-chosen key that lock-screen knock codes use, but only for a
     * non-null code.
     */
    public void saveMyFolderKnockCode(String pin) {
        int userId = getCurrentOrCallingUserId();
        saveMyFolderKnockCode(pin, userId);
        if (pin != null) {
            setBoolean("lockscreen.knockoneverchosen", true);
        }
    }

    public void saveMyFolderKnockCode(String pin, int userId) {
        try {
            getLockSettingsEx().setMyFolderKnockCode(pin, userId);
            // The length is stored per user, with 0 for null. The lock type is set to KNOCKCODE
            // even when clearing.
            long length = (pin != null) ? pin.length() : 0;
            setLong(LOCKSCREEN_MYFOLDER_KNOCK_ON_LENGTH, length, userId);
            setMyFolderLockType(MYFOLDER_LOCKTYPE_KNOCKCODE);
        } catch (RemoteException re) {
            Log.e(TAG, "Unable to save My Folder Pin " + re);
        }
    }

    public void saveMyFolderPattern(List<LockPatternView.Cell> pattern) {
        try {
            // The enabled flag and the general pattern ever-chosen key are set only for a non-null
            // pattern. The lock type becomes PATTERN in both cases.
            getLockSettingsEx().setMyFolderPattern(LockPatternUtilsEx.patternToString(pattern),
                                                getCurrentOrCallingUserId());
            if (pattern != null) {
                setMyFolderPatternEnabled(true);
            }
            if (pattern != null) {
                setBoolean("lockscreen.patterneverchosen", true);
            }
            setMyFolderLockType(MYFOLDER_LOCKTYPE_PATTERN);
        } catch (RemoteException re) {
            Log.e(TAG, "Couldn't save lock pattern kids mode" + re);
        }
    }

    public void saveMyFolderPin(String pin) {
        int userId = getCurrentOrCallingUserId();
        saveMyFolderPin(pin, userId);
    }

    public void saveMyFolderPin(String pin, int userId) {
        try {
            // The lock type becomes PIN even when pin is null.
            getLockSettingsEx().setMyFolderPassword(pin, userId);
            setMyFolderLockType(MYFOLDER_LOCKTYPE_PIN);
        } catch (RemoteException re) {
            Log.e(TAG, "Unable to save My Folder Pin " + re);
        }
    }

    /**
     * These existence checks ask the service about the current or calling user and return false on
     * RemoteException.
     */
    public boolean savedBackupPinExists() {
        boolean passwordSet = false;
        try {
            passwordSet = getLockSettingsEx().haveBackupPin(getCurrentOrCallingUserId());
        } catch (RemoteException re) {
        }
        return passwordSet;
    }

    public boolean savedKidsModeFileExists(String autoLockstatus) {
        boolean passwordSet = false;
        try {
            passwordSet = getLockSettingsEx().havePasswordKidsMode(getCurrentOrCallingUserId(),
                                                            autoLockstatus);
        } catch (RemoteException re) {
        }
        return passwordSet;
    }

    public boolean savedMyFolderKnockCodeExists() {
        boolean passwordSet = false;
        try {
            passwordSet = getLockSettingsEx().haveMyFolderKnockCode(getCurrentOrCallingUserId());
        } catch (RemoteException re) {
        }
        return passwordSet;
    }

    public boolean savedMyFolderPatternExists() {
        boolean passwordSet = false;
        try {
            // A stored pattern counts only while the local enabled flag is true. After
            // clearMyFolderLock this returns false even if the service still holds data.
            if (isMyFolderPatternEnabled()
                    && getLockSettingsEx().haveMyFolderPattern(
                            getCurrentOrCallingUserId())) {
                passwordSet = true;
            }
        } catch (RemoteException re) {
        }
        return passwordSet;
    }

    public boolean savedMyFolderPinExists() {
        boolean passwordSet = false;
        try {
            passwordSet = getLockSettingsEx().haveMyFolderPassword(
                    getCurrentOrCallingUserId());
        } catch (RemoteException re) {
        }
        return passwordSet;
    }

    /**
     * Any credential type constant at least CREDENTIAL_TYPE_PIN counts as a saved password. An
     * unbound service or a RemoteException gives false.
     */
    protected boolean savedPasswordExists(int userId) {
        boolean currentPassword = false;
        try {
            getLockSettings();
            if (mLockSettingsService != null) {
                currentPassword = mLockSettingsService.getCredentialType(userId) >= CREDENTIAL_TYPE_PIN;
            }
        } catch (RemoteException re) {
        }
        return currentPassword;
    }

    public boolean savedPatternExists(int userId) {
        boolean currentPattern = false;
        try {
            getLockSettings();
            if (mLockSettingsService != null) {
               // True only for an exact pattern credential type. Unbound or failing service gives
               // false.
               currentPattern = mLockSettingsService.getCredentialType(userId) == CREDENTIAL_TYPE_PATTERN;
            }
        } catch (RemoteException re) {
        }
        return currentPattern;
    }

    public boolean savedPatternKidsModeExists() {
        boolean passwordSet = false;
        try {
            passwordSet = getLockSettingsEx()
                    .havePatternKidsMode(getCurrentOrCallingUserId());
        } catch (RemoteException re) {
        }
        return passwordSet;
    }

    public void setBackupPinforKnockOnEverChosen(boolean everChosen) {
        int userId = getCurrentOrCallingUserId();
        // Writes the flag for the current or calling user.
        setBackupPinforKnockOnEverChosen(everChosen, userId);
    }

    public void setBackupPinforKnockOnEverChosen(boolean everChosen, int userId) {
        setBoolean("lockscreen.backuppinknockoneverchosen", everChosen, userId);
    }

    public void setBackupPinforPatternOnEverChosen(boolean everChosen) {
        int userId = getCurrentOrCallingUserId();
        // Writes the flag for the current or calling user.
        setBackupPinforPatternOnEverChosen(everChosen, userId);
    }

    public void setBackupPinforPatternOnEverChosen(boolean everChosen, int userId) {
        setBoolean("lockscreen.backuppinpatterneverchosen", everChosen, userId);
    }

    public void setDupulicatedKnockCode(boolean dupulicated) {
        this.setBoolean(KNOCK_CODE_DUPULICATED, dupulicated);
    }

    public void setDupulicatedKnockCode(boolean dupulicated, int userId) {
        this.setBoolean(KNOCK_CODE_DUPULICATED, dupulicated, userId);
    }

    /**
     * Changes only this instance's in-memory flag.
     */
    public void setHiddenPatternDisabled(boolean disable) {
        mHiddenPatternDisabled = disable;
    }

    public void setOMADMPolicy() {
        Log.d(TAG, "OMADM setOMADMPolicy");
        // Reapplies the stored remote-lock code as a numeric-quality password. If the setting is
        // absent, null is passed through.
        String unlockCode = Settings.System.getString(this.mContext.getContentResolver(),
                                            "lg_omadm_lwmo_lock_code");
        saveLockPassword(unlockCode, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, true);
    }

    public void setPolicy() {
        Log.d(TAG, "OMADM setPolicy");
        // Writes 0 as the password type for the current user.
        setLong("lockscreen.password_type", 0L);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        // Stored as 1 or 0 for the current user.
        Settings.System.putIntForUser(this.mContext.getContentResolver(), "haptic_feedback_enabled",
                enabled ? 1 : 0, UserHandle.USER_CURRENT);
    }

    public void updateEmergencyCallButtonState(Button button, boolean isPhone, int defaultString, int phoneString) {
        // The button is shown only when the device can place emergency calls and isPhone is true.
        // The phoneString argument becomes the left drawable resource and defaultString the text.
        if (isEmergencyCallCapable() && isPhone) {
            button.setVisibility(View.VISIBLE);
            button.setCompoundDrawablesWithIntrinsicBounds(phoneString, 0, 0, 0);
            button.setText(defaultString);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    protected boolean usingBiometricWeak(int userId) {
        // Unset keys default to SOMETHING, so a user with no stored type is not treated as using
        // biometric weak.
        return ((int) getLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, userId)
                == DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK);
    }
}
