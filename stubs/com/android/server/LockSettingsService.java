/*
 * Stand-in of the host's lock settings service in its old form (a binder registered as
 * "lock_settings"): keeps the lock settings it is given per user, writes the password or pattern
 * hash file of the credential it is given, and answers the host's ILockSettings calls it has a
 * method for on the same binder.
 */
package com.android.server;

import android.content.Context;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.UserHandle;
import android.util.Slog;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls made through ILockSettings reach this object by a proxy, which hands each method to the
 * public method here with the same name and parameter types and rethrows what that method throws;
 * asBinder gives this binder.
 */
public class LockSettingsService extends Binder {
    private static final String TAG = "LockSettingsService";
    private static final String PERMISSION = "android.permission.ACCESS_KEYGUARD_SECURE_STORAGE";
    private static final String LOCK_PASSWORD_FILE = "password.key";
    private static final String LOCK_PATTERN_FILE = "gesture.key";

    protected final Context mContext;
    protected LockPatternUtils mLockPatternUtils;
    /**
     * Settings live only in this in-memory map, keyed "userId/key", so they are lost when the
     * process ends, where the host keeps them in a database.
     */
    private final Map<String, String> mSettings = new HashMap<String, String>();
    private final IInterface mLocalInterface;

    public LockSettingsService(Context context) {
        mContext = context;
        mLockPatternUtils = new LockPatternUtils(context);
        mLocalInterface = (IInterface) Proxy.newProxyInstance(ILockSettings.class.getClassLoader(),
                new Class<?>[] { ILockSettings.class }, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return this;
                    }
                    try {
                        return LockSettingsService.class.getMethod(method.getName(), method.getParameterTypes())
                                .invoke(this, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return ILockSettings.Stub.DESCRIPTOR.equals(descriptor) ? mLocalInterface : null;
    }

    protected final void checkWritePermission(int userId) {
        mContext.enforceCallingOrSelfPermission(PERMISSION, "LockSettingsWrite");
    }

    protected final void checkPasswordReadPermission(int userId) {
        mContext.enforceCallingOrSelfPermission(PERMISSION, "LockSettingsRead");
    }

    public synchronized void setString(String key, String value, int userId) {
        checkWritePermission(userId);
        mSettings.put(userId + "/" + key, value);
    }

    public synchronized String getString(String key, String defaultValue, int userId) {
        String value = mSettings.get(userId + "/" + key);
        return value == null ? defaultValue : value;
    }

    public void setLong(String key, long value, int userId) {
        setString(key, Long.toString(value), userId);
    }

    public long getLong(String key, long defaultValue, int userId) {
        String value = getString(key, null, userId);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public void setBoolean(String key, boolean value, int userId) {
        setString(key, value ? "1" : "0", userId);
    }

    public boolean getBoolean(String key, boolean defaultValue, int userId) {
        String value = getString(key, null, userId);
        return value == null ? defaultValue : value.equals("1") || value.equals("true");
    }

    protected String getLockPasswordFilename(int userId) {
        return getLockFilename(userId, LOCK_PASSWORD_FILE);
    }

    protected String getLockPatternFilename(int userId) {
        return getLockFilename(userId, LOCK_PATTERN_FILE);
    }

    private String getLockFilename(int userId, String name) {
        File dir = userId == UserHandle.USER_OWNER
                ? new File(Environment.getDataDirectory(), "system") : Environment.getUserSystemDirectory(userId);
        return new File(dir, name).getAbsolutePath();
    }

    /** Writes the hash, or empties the file when there is none. */
    protected void writeFile(String name, byte[] hash) {
        File file = new File(name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (hash != null) {
                out.write(hash);
            }
        } catch (IOException e) {
            Slog.e(TAG, "Error writing to file " + e);
        }
    }

    public boolean setLockCredential(LockscreenCredential credential, LockscreenCredential saved, int userId) {
        checkWritePermission(userId);
        String value = credential.isNone() ? null : new String(credential.getCredential());
        boolean pattern = credential.isPattern();
        writeFile(getLockPasswordFilename(userId), pattern ? null : mLockPatternUtils.passwordToHash(value, userId));
        writeFile(getLockPatternFilename(userId),
                pattern ? LockPatternUtils.patternToHash(LockPatternUtils.stringToPattern(value)) : null);
        return true;
    }

    public int getCredentialType(int userId) {
        checkPasswordReadPermission(userId);
        if (new File(getLockPatternFilename(userId)).length() > 0) {
            return LockPatternUtils.CREDENTIAL_TYPE_PATTERN;
        }
        if (new File(getLockPasswordFilename(userId)).length() > 0) {
            return LockPatternUtils.CREDENTIAL_TYPE_PASSWORD;
        }
        return LockPatternUtils.CREDENTIAL_TYPE_NONE;
    }
}
