/*
 * Stand-in of the host's lock pattern utility in its old form (android-all's class of this name is
 * left out of the run-time jar): a plain store of the lock settings that keeps them through the
 * "lock_settings" service, with the members the vendor's subclass uses.
 */
package com.android.internal.widget;

import android.app.ActivityManagerNative;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.UserInfo;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each setting read or write goes through the cached lock_settings binder for the current user,
 * and reads fall back to the default on a remote failure. Credentials are saved with
 * setLockCredential first, and only then are their quality and enabled flag stored.
 */
public class LockPatternUtils {
    private static final String TAG = "LockPatternUtils";

    public static final int CREDENTIAL_TYPE_NONE = -1;
    public static final int CREDENTIAL_TYPE_PATTERN = 1;
    public static final int CREDENTIAL_TYPE_PIN = 3;
    public static final int CREDENTIAL_TYPE_PASSWORD = 4;

    protected static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
    protected static final String PATTERN_ENABLED_KEY = "lock_pattern_autolock";
    protected static final String POWER_BUTTON_INSTANTLY_LOCKS = "lockscreen.power_button_instantly_locks";

    protected final Context mContext;
    private ILockSettings mLockSettings;

    public LockPatternUtils(Context context) {
        mContext = context;
    }

    private ILockSettings lockSettings() {
        if (mLockSettings == null) {
            mLockSettings = ILockSettings.Stub.asInterface(ServiceManager.getService("lock_settings"));
        }
        return mLockSettings;
    }

    public DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public int getCurrentUser() {
        try {
            UserInfo user = ActivityManagerNative.getDefault().getCurrentUser();
            return user != null ? user.id : 0;
        } catch (RemoteException re) {
            return 0;
        }
    }

    /**
     * This is always the current user, where the host gives callers other than the system their
     * own calling user's id.
     */
    public int getCurrentOrCallingUserId() {
        return getCurrentUser();
    }

    protected long getLong(String name, long defaultValue) {
        return getLong(name, defaultValue, getCurrentOrCallingUserId());
    }

    protected long getLong(String name, long defaultValue, int userId) {
        try {
            return lockSettings().getLong(name, defaultValue, userId);
        } catch (RemoteException re) {
            return defaultValue;
        }
    }

    protected void setLong(String name, long value) {
        setLong(name, value, getCurrentOrCallingUserId());
    }

    protected void setLong(String name, long value, int userId) {
        try {
            lockSettings().setLong(name, value, userId);
        } catch (RemoteException re) {
            Log.e(TAG, "Couldn't write long " + name + re);
        }
    }

    protected boolean getBoolean(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue, getCurrentOrCallingUserId());
    }

    protected boolean getBoolean(String name, boolean defaultValue, int userId) {
        try {
            return lockSettings().getBoolean(name, defaultValue, userId);
        } catch (RemoteException re) {
            return defaultValue;
        }
    }

    protected void setBoolean(String name, boolean value) {
        setBoolean(name, value, getCurrentOrCallingUserId());
    }

    protected void setBoolean(String name, boolean value, int userId) {
        try {
            lockSettings().setBoolean(name, value, userId);
        } catch (RemoteException re) {
            Log.e(TAG, "Couldn't write boolean " + name + re);
        }
    }

    protected String getString(String name, int userId) {
        try {
            return lockSettings().getString(name, null, userId);
        } catch (RemoteException re) {
            return null;
        }
    }

    protected void setString(String name, String value, int userId) {
        try {
            lockSettings().setString(name, value, userId);
        } catch (RemoteException re) {
            Log.e(TAG, "Couldn't write string " + name + re);
        }
    }

    private int getCredentialType(int userId) {
        try {
            return lockSettings().getCredentialType(userId);
        } catch (RemoteException re) {
            return CREDENTIAL_TYPE_NONE;
        }
    }

    public boolean savedPasswordExists() {
        return getCredentialType(getCurrentOrCallingUserId()) >= CREDENTIAL_TYPE_PIN;
    }

    public boolean savedPatternExists() {
        return getCredentialType(getCurrentOrCallingUserId()) == CREDENTIAL_TYPE_PATTERN;
    }

    public int getKeyguardStoredPasswordQuality() {
        return getKeyguardStoredPasswordQuality(getCurrentOrCallingUserId());
    }

    protected int getKeyguardStoredPasswordQuality(int userId) {
        return (int) getLong(PASSWORD_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, userId);
    }

    public boolean usingBiometricWeak() {
        return getLong(PASSWORD_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING)
                == DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK;
    }

    protected void finishBiometricWeak() {
        setLong(PASSWORD_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK);
    }

    public boolean isLockPatternEnabled() {
        return getBoolean(PATTERN_ENABLED_KEY, false)
                && getKeyguardStoredPasswordQuality() == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
    }

    public void setLockPatternEnabled(boolean enabled) {
        setBoolean(PATTERN_ENABLED_KEY, enabled);
    }

    public boolean isSecure() {
        return (isLockPatternEnabled() && savedPatternExists())
                || (getKeyguardStoredPasswordQuality() != DevicePolicyManager.PASSWORD_QUALITY_SOMETHING
                        && savedPasswordExists());
    }

    public boolean getPowerButtonInstantlyLocks() {
        return getBoolean(POWER_BUTTON_INSTANTLY_LOCKS, true);
    }

    public void setPowerButtonInstantlyLocks(boolean enabled) {
        setBoolean(POWER_BUTTON_INSTANTLY_LOCKS, enabled);
    }

    public void clearLock(boolean isFallback) {
        saveLockPassword(null, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, isFallback);
        setLockPatternEnabled(false);
        saveLockPattern(null);
        setLong(PASSWORD_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        int userId = getCurrentOrCallingUserId();
        try {
            lockSettings().setLockCredential(pattern == null ? LockscreenCredential.createNone()
                    : LockscreenCredential.createPattern(pattern), LockscreenCredential.createNone(), userId);
        } catch (RemoteException re) {
            Log.e(TAG, "Couldn't save lock pattern " + re);
            return;
        }
        if (pattern != null) {
            setLong(PASSWORD_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, userId);
            setLockPatternEnabled(true);
        }
    }

    public void saveLockPassword(String password, int quality) {
        saveLockPassword(password, quality, false);
    }

    /**
     * isFallback is not read, so the host's biometric-fallback path is never taken here, and no
     * password history is kept.
     */
    public void saveLockPassword(String password, int quality, boolean isFallback) {
        int userId = getCurrentOrCallingUserId();
        try {
            lockSettings().setLockCredential(LockscreenCredential.createPasswordOrNone(password),
                    LockscreenCredential.createNone(), userId);
        } catch (RemoteException re) {
            Log.e(TAG, "Unable to save lock password " + re);
            return;
        }
        if (password != null) {
            setLong(PASSWORD_TYPE_KEY, Math.max(quality, computePasswordQuality(password, quality)), userId);
        }
    }

    /** The quality that the characters of a password give: numeric, alphabetic, alphanumeric or complex. */
    public int computePasswordQuality(String password, int quality) {
        // Any character that is neither a letter nor a digit gives COMPLEX here, where the host
        // gives ALPHANUMERIC or ALPHABETIC: "a1!" gives COMPLEX, "a1" gives ALPHANUMERIC. The
        // quality argument is not read.
        boolean letters = false, digits = false, others = false;
        for (char c : password.toCharArray()) {
            if (Character.isLetter(c)) {
                letters = true;
            } else if (Character.isDigit(c)) {
                digits = true;
            } else {
                others = true;
            }
        }
        if (others) {
            return DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
        } else if (letters && digits) {
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        } else if (letters) {
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
        } else if (digits) {
            return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        }
        return DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
    }

    public int getRequestedPasswordHistoryLength() {
        return getDevicePolicyManager().getPasswordHistoryLength(null);
    }

    /** Storage encryption is the host's; the stand-in keeps no encrypted volume. */
    public void updateEncryptionPassword(String password) {
    }

    /** The vendor's gallery lock data is not part of the stand-in host. */
    public void deleteGallery() {
    }

    /** The vendor's knock-code database is not part of the stand-in host. */
    public void clearKnockCodeDB(int quality) {
    }

    public boolean isEmergencyCallCapable() {
        return mContext.getResources().getBoolean(com.android.internal.R.bool.config_voice_capable);
    }

    public void reportFailedPasswordAttempt() {
        getDevicePolicyManager().reportFailedPasswordAttempt(getCurrentOrCallingUserId());
    }

    public void reportSuccessfulPasswordAttempt() {
        getDevicePolicyManager().reportSuccessfulPasswordAttempt(getCurrentOrCallingUserId());
    }

    public byte[] passwordToHash(String password) {
        return passwordToHash(password, getCurrentOrCallingUserId());
    }

    /** Hex of the SHA-1 of the password with the user's salt. */
    public byte[] passwordToHash(String password, int userId) {
        if (password == null) {
            return null;
        }
        try {
            // A missing salt counts as 0 here, where the host makes and stores a random one. The
            // host also appends the MD5 hex after the SHA-1 hex.
            String salted = password + Long.toHexString(getLong("lockscreen.password_salt", 0L, userId));
            return toHex(MessageDigest.getInstance("SHA-1").digest(salted.getBytes())).getBytes();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** Cells as the characters '1' to '9', row by row. */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        return pattern == null ? "" : new String(patternToByteArray(pattern));
    }

    public static byte[] patternToByteArray(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Row 1, column 2 gives '1' + 5 = '6'. The host stores the bare values 0 to 8, so
            // pattern hashes made here do not match the host's.
            bytes[i] = (byte) ('1' + cell.getRow() * 3 + cell.getColumn());
        }
        return bytes;
    }

    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
        // A null string gives an empty list here, where the host's getBytes call throws.
        if (string != null) {
            for (byte b : string.getBytes()) {
                result.add(LockPatternView.Cell.of((b - '1') / 3, (b - '1') % 3));
            }
        }
        return result;
    }

    public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(patternToByteArray(pattern));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
