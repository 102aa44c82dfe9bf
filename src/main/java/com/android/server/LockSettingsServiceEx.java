/*
 * Extends the lock settings service with extra credential stores, each kept as a hashed file per
 * user: a backup PIN, folder password, pattern and knock code, and kids-mode credentials per lock
 * type. Binder calls go first to the extension stub in onTransact and fall through to the base
 * service when the stub does not handle the code. Setters check write permission, hash the input
 * with the shared mLockPatternUtils and store it with the inherited writeFile. Checkers check read
 * permission, read the whole file and compare its bytes with a fresh hash of the candidate. The
 * have* methods test only file length, and haveBackupPin can also move an older-named file.
 */
package com.android.server;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.Environment;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Slog;

import com.android.internal.widget.ILockSettingsEx;
import com.android.internal.widget.LockPatternUtilsEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class LockSettingsServiceEx extends LockSettingsService implements ILockSettingsEx {

    private static final String TAG = "LockSettingsServiceEx";

    /**
     * The backup PIN has two possible file names: getLockBackupPinFilename picks this one when
     * datFile is false and the older one below when it is true.
     */
    private static final String LOCK_BACKUP_PIN_FILE = "backuppin.key";
    private static final String LOCK_BACKUP_PIN_FILE_OLD = "backuppin.dat";
    private static final String MYFOLDER_PASSWORD_FILE = "myfolder_password.key";
    private static final String MYFOLDER_PATTERN_FILE = "myfolder_gesture.key";
    private static final String MYFOLDER_KNOCK_FILE = "myfolder_knock.key";
    // files to Support kids mode
    private static final String LOCK_PATTERN_KIDS_MODE_FILE = "gesture_kids.key";
    private static final String LOCK_PIN_KIDS_MODE_FILE = "pin_kids.key";
    private static final String LOCK_PASSWORD_KIDS_MODE_FILE = "password_kids.key";
    private static final String LOCK_KNOCKCODE_KIDS_MODE_FILE = "knockcode_kids.key";

    private static final boolean SUPPORT_DAT_FILE = true;

    /**
     * Used only by checkPasswordsGetUsers to list the users whose password files are checked.
     */
    private UserManager mUserManager;

    public LockSettingsServiceEx(Context context) {
        super(context);
        mUserManager = (UserManager)context.getSystemService(Context.USER_SERVICE);
        mLockPatternUtils = null;
        // The extended utilities replace the base instance, because checkPasswordsInternal casts
        // mLockPatternUtils to LockPatternUtilsEx and would get a ClassCastException otherwise.
        // Every other method here calls it through the base type.
        mLockPatternUtils = new LockPatternUtilsEx(context);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The extension stub sees every transaction first, so a code it handles never reaches the
        // base service.
        boolean handledByEx =
                ILockSettingsEx.Stub.onTransact(this, code, data, reply, flags);
        return handledByEx || super.onTransact(code, data, reply, flags);
    }

    /**
     * Tests a whitespace-separated list of candidate passwords against the user's main lock
     * password file and returns true on the first match. It returns false when the file is empty
     * or unreadable, or when the list is null or empty.
     */
    private boolean checkPasswordsInternal(String dbgPwdlist, int userId)
    {
        boolean matched = false;
        checkPasswordReadPermission(userId);

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(
                    getLockPasswordFilename(userId), "r");

            // The buffer is sized to the whole file so that the byte comparison covers all of the
            // stored hash.
            byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            raf.close();
            // An empty file counts as no match here, unlike the single-value checkers below, which
            // return true for an empty file.
            if (got <= 0) {
                return matched;
            }
            if (dbgPwdlist != null && dbgPwdlist.length() > 0) {

                matched = false ;
                // StringTokenizer splits on spaces, tabs and line breaks. For example, "1234 abcd"
                // gives the candidates "1234" and "abcd", each hashed and compared in turn.
                StringTokenizer T = new StringTokenizer(dbgPwdlist);

                while (T.hasMoreTokens()) {
                    String p =T.nextToken();

                    // Hashed with the user ID, so the same string can give a different hash for
                    // each user.
                    byte[] hashTest = ((LockPatternUtilsEx) mLockPatternUtils).passwordToHash(p,
                            userId);
                    if (Arrays.equals(stored, hashTest))  {
                        matched = true;
                        break;
                    }
                }
            }
            return matched;
        } catch (FileNotFoundException fnfe) {
            Slog.w(TAG, "Cannot find file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        } finally {
            // Closes the file on the exception path; on the normal path the file is already
            // closed, and closing it again has no effect.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Slog.e(TAG, "I/O exception on close after exception",
                            e);
                    e.printStackTrace();
                }
            }
        }
        return matched;
    }

    /**
     * Maps a lock-type description (PIN, password, knock code or pattern) to its kids-mode file
     * name. A lock type that matches none of these descriptions gets no kids-mode file name.
     */
    private String getKidsModeFilenameByLockType(int userId, String lockType) {
        String dataSystemDirectory =
                android.os.Environment.getDataDirectory().getAbsolutePath() + "/system/";
        String fileName = "";
        if (LockPatternUtilsEx.LockScreenType.PIN.getDescription().equals(lockType)) {
            fileName = LOCK_PIN_KIDS_MODE_FILE;
        } else if(LockPatternUtilsEx.LockScreenType.PASSWORD.getDescription().equals(lockType)) {
            fileName = LOCK_PASSWORD_KIDS_MODE_FILE;
        } else if (LockPatternUtilsEx.LockScreenType.KNOCKCODE.getDescription().equals(lockType)) {
            fileName = LOCK_KNOCKCODE_KIDS_MODE_FILE;
        } else if(LockPatternUtilsEx.LockScreenType.PATTERN.getDescription().equals(lockType)) {
            fileName = LOCK_PATTERN_KIDS_MODE_FILE;
        }

        // The owner's files sit directly in the data directory's system folder; every other user's
        // files sit in that user's own system directory.
        if (userId == UserHandle.USER_OWNER) {
            return dataSystemDirectory + fileName;
        } else {
            return new File(Environment.getUserSystemDirectory(userId), fileName)
                    .getAbsolutePath();
        }
    }

    /**
     * Builds the backup PIN path for the user; datFile chooses between the current and the older
     * file name.
     */
    private String getLockBackupPinFilename(int userId, boolean datFile) {
        String dataSystemDirectory =
                android.os.Environment.getDataDirectory().getAbsolutePath() + "/system/";
        if (userId == UserHandle.USER_OWNER) {
            return dataSystemDirectory + (
                    (datFile == false) ? LOCK_BACKUP_PIN_FILE : LOCK_BACKUP_PIN_FILE_OLD);
        } else {
            return new File(Environment.getUserSystemDirectory(userId), (
                    (datFile == false) ? LOCK_BACKUP_PIN_FILE : LOCK_BACKUP_PIN_FILE_OLD)
            ).getAbsolutePath();
        }
    }

    /**
     * The pattern kids-mode file is named the same as the PATTERN entry in
     * getKidsModeFilenameByLockType, so both methods resolve to one file for a given user.
     */
    private String getLockPatternKidsModeFilename(int userId) {
        String dataSystemDirectory =
                android.os.Environment.getDataDirectory().getAbsolutePath() + "/system/";
        if (userId == UserHandle.USER_OWNER) {
            return dataSystemDirectory + LOCK_PATTERN_KIDS_MODE_FILE;
        } else {
            return new File(Environment.getUserSystemDirectory(userId),
                    LOCK_PATTERN_KIDS_MODE_FILE).getAbsolutePath();
        }
    }

    /**
     * The three folder helpers follow the same owner-versus-user rule, each with its own file
     * name.
     */
    private String getMyFolderKnockCodeFilename(int userId) {
        String dataSystemDirectory =
                android.os.Environment.getDataDirectory().getAbsolutePath() + "/system/";
        if (userId == UserHandle.USER_OWNER) {
            return dataSystemDirectory + MYFOLDER_KNOCK_FILE;
        } else {
            return new File(Environment.getUserSystemDirectory(userId),
                    MYFOLDER_KNOCK_FILE).getAbsolutePath();
        }
    }

    private String getMyFolderPasswordFilename(int userId) {
        String dataSystemDirectory =
                android.os.Environment.getDataDirectory().getAbsolutePath() + "/system/";
        if (userId == UserHandle.USER_OWNER) {
            return dataSystemDirectory + MYFOLDER_PASSWORD_FILE;
        } else {
            return new File(Environment.getUserSystemDirectory(userId),
                    MYFOLDER_PASSWORD_FILE).getAbsolutePath();
        }
    }

    private String getMyFolderPatternFilename(int userId) {
        String dataSystemDirectory =
                android.os.Environment.getDataDirectory().getAbsolutePath() + "/system/";
        if (userId == UserHandle.USER_OWNER) {
            return dataSystemDirectory + MYFOLDER_PATTERN_FILE;
        } else {
            return new File(Environment.getUserSystemDirectory(userId),
                    MYFOLDER_PATTERN_FILE).getAbsolutePath();
        }
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkBackupPin(java.lang.String, int)
     */
    @Override
    public boolean checkBackupPin(String pin, int userId) throws RemoteException {
        // matched starts as true and stays true if the file cannot be found or read, because the
        // catch blocks only log.
        boolean matched = true;
        checkPasswordReadPermission(userId);
        try {
            RandomAccessFile raf = new RandomAccessFile(
                    getLockBackupPinFilename(userId, false), "r");
            byte[] stored = new byte[(int)raf.length()];
            int got = raf.read(stored, 0, stored.length);

            raf.close();
            if (got <= 0) {
                // An empty file is read as no backup PIN stored, and any PIN is accepted.
                return true;
            }

            // The PIN is hashed without a user ID, in the same way setLockBackupPin hashes it.
            matched = Arrays.equals(stored, mLockPatternUtils.passwordToHash(pin));

        } catch (FileNotFoundException fnfe) {
            Slog.e(TAG, "Cannot read file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        }
        return matched;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkKnockOn(java.lang.String, int)
     */
    @Override
    public boolean checkKnockOn(String knockCode, int userId) throws RemoteException {
        boolean matched = true;
        checkPasswordReadPermission(userId);
        try {
            RandomAccessFile raf = new RandomAccessFile(
                    getLockPasswordFilename(userId), "r");
            byte[] stored = new byte[(int)raf.length()];
            int got = raf.read(stored, 0, stored.length);

            raf.close();
            if (got <= 0) {
                return true;
            }

            matched = Arrays.equals(stored, mLockPatternUtils.passwordToHash(knockCode));

        } catch (FileNotFoundException fnfe) {
            Slog.e(TAG, "Cannot read file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        }

        return matched;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkMyFolderKnockCode(java.lang.String, int)
     */
    @Override
    public boolean checkMyFolderKnockCode(String knockCode, int userId)
            throws RemoteException {
        // Follows the same rule as checkBackupPin: an empty, missing or unreadable file yields
        // true; otherwise the result is a byte-for-byte comparison of the hashes.
        boolean matched = true;
        checkPasswordReadPermission(userId);
        try {
            RandomAccessFile raf = new RandomAccessFile(
                    getMyFolderKnockCodeFilename(userId), "r");
            byte[] stored = new byte[(int)raf.length()];
            int got = raf.read(stored, 0, stored.length);

            raf.close();
            if (got <= 0) {
                return true;
            }

            matched = Arrays.equals(stored, mLockPatternUtils.passwordToHash(knockCode));

        } catch (FileNotFoundException fnfe) {
            Slog.e(TAG, "Cannot read file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        }

        return matched;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkMyFolderPassword(java.lang.String, int)
     */
    @Override
    public boolean checkMyFolderPassword(String pw, int userId)
            throws RemoteException {
        // Compares against passwordToHash(pw), the same hashing that setMyFolderPassword uses when
        // it writes this file.
        boolean matched = true;
        checkPasswordReadPermission(userId);
        try {
            RandomAccessFile raf = new RandomAccessFile(
                    getMyFolderPasswordFilename(userId), "r");
            byte[] stored = new byte[(int)raf.length()];
            int got = raf.read(stored, 0, stored.length);

            raf.close();
            if (got <= 0) {
                return true;
            }

            matched = Arrays.equals(stored, mLockPatternUtils.passwordToHash(pw));

        } catch (FileNotFoundException fnfe) {
            Slog.e(TAG, "Cannot read file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        }

        return matched;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkMyFolderPattern(java.lang.String, int)
     */
    @Override
    public boolean checkMyFolderPattern(String pattern, int userId)
            throws RemoteException {
        boolean matched = true;
        checkPasswordReadPermission(userId);
        try {
            RandomAccessFile raf = new RandomAccessFile(
                    getMyFolderPatternFilename(userId), "r");
            byte[] stored = new byte[(int)raf.length()];
            int got = raf.read(stored, 0, stored.length);

            raf.close();
            if (got <= 0) {
                return true;
            }

            // The pattern string goes through stringToPattern and then patternToHash, the same
            // steps setMyFolderPattern uses, so equal input strings give equal bytes.
            matched = Arrays.equals(stored,
                    mLockPatternUtils.patternToHash(mLockPatternUtils.stringToPattern(pattern)));

        } catch (FileNotFoundException fnfe) {
            Slog.e(TAG, "Cannot read file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        }
        return matched;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkPasswordKidsMode(java.lang.String, int, java.lang.String)
     */
    @Override
    public boolean checkPasswordKidsMode(String pin, int userId, String lockType) throws RemoteException {
        boolean matched = true;
        checkPasswordReadPermission(userId);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(
                    getKidsModeFilenameByLockType(userId, lockType), "r");
            byte[] stored = new byte[(int)raf.length()];
            int got = raf.read(stored, 0, stored.length);
            raf.close();
            if (got <= 0) {
                return true;
            }
            // Returns from inside try; the finally block still runs before the result is returned.
            return Arrays.equals(stored, mLockPatternUtils.passwordToHash(pin));
        } catch (FileNotFoundException fnfe) {
            Slog.e(TAG, "Cannot read file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Slog.e(TAG, "Cannot read file " + e);
                }
            }
        }
        // Reached only after a caught exception, and then returns the initial true.
        return matched;

    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkPasswords(java.lang.String, int)
     */
    @Override
    public boolean checkPasswords(String pwd, int userId) throws RemoteException {
        return checkPasswordsInternal(pwd, userId);
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkPasswordsGetUsers(java.lang.String)
     */
    @Override
    public List<UserInfo> checkPasswordsGetUsers(String pwd)
            throws RemoteException {
        // Each listed user's password file is checked with the same candidate list. Only users
        // with a match are returned, and a null user list gives an empty result.
        List<UserInfo> userList = mUserManager.getUsers();
        List<UserInfo> ret = new ArrayList<UserInfo>(0);
        if(userList != null ){
            for (int i = 0; i < userList.size(); i++) {
                if(checkPasswordsInternal(pwd, userList.get(i).id)){
                    ret.add(userList.get(i));

                }
            }
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkPasswordsKidsMode(java.lang.String, int, java.lang.String)
     */
    @Override
    public boolean checkPasswordsKidsMode(String dbgPwdlist, int userid,
            String lockType) throws RemoteException {
        boolean matched = true;
        checkPasswordReadPermission(userid);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(getKidsModeFilenameByLockType(userid, lockType), "r");
            byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            raf.close();
            if (got <= 0) {
                return true;
            }
            // Once the file has content, the result starts as false. A null or empty candidate
            // list therefore fails, while an empty file has already returned true above.
            matched = false;
            if (dbgPwdlist != null && dbgPwdlist.length() > 0) {
                StringTokenizer T = new StringTokenizer(dbgPwdlist);
                while (T.hasMoreTokens()) {
                    String p =T.nextToken();
                    // Candidates are hashed without the user ID, in the same way
                    // setLockPasswordKidsMode stores the value.
                    byte[] hashTest = mLockPatternUtils.passwordToHash(p);
                    if (Arrays.equals(stored, hashTest))  {
                        matched = true;
                        break;
                    }
                }
            }
            return matched;
        } catch (FileNotFoundException fnfe) {
            Slog.e(TAG, "Cannot find file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Slog.e(TAG, "I/O exception on close after exception" + e);
                }
            }
        }
        return matched;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#checkPatternKidsMode(java.lang.String, int)
     */
    @Override
    public boolean checkPatternKidsMode(String pattern, int userId)
            throws RemoteException {
        // Uses the same result rules as checkMyFolderPattern, but reads the pattern kids-mode
        // file.
        boolean matched = true;
        checkPasswordReadPermission(userId);
        try {
            RandomAccessFile raf = new RandomAccessFile(
                    getLockPatternKidsModeFilename(userId), "r");
            byte[] stored = new byte[(int)raf.length()];
            int got = raf.read(stored, 0, stored.length);

            raf.close();
            if (got <= 0) {
                return true;
            }

            matched = Arrays.equals(stored,
                    mLockPatternUtils.patternToHash(mLockPatternUtils.stringToPattern(pattern)));

        } catch (FileNotFoundException fnfe) {
            Slog.e(TAG, "Cannot read file " + fnfe);
        } catch (IOException ioe) {
            Slog.e(TAG, "Cannot read file " + ioe);
        }
        return matched;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#haveBackupPin(int)
     */
    @Override
    public boolean haveBackupPin(int userId) throws RemoteException {
        boolean result = false;
        // Requires write permission because this call can rename a file.
        checkWritePermission(userId);

        // Check for backward compatibility.
        File dataFile = new File(getLockBackupPinFilename(userId, false));
        // File.length() returns 0 for a missing file, so a missing file and an empty file both
        // count as no backup PIN.
        result = (dataFile.length() > 0) ? true : false;

        if (!result) {
            // If the current file has nothing in it, a non-empty file under the older name is
            // renamed to the current name, so later calls and checkBackupPin read it from there.
            File oldFile = new File(getLockBackupPinFilename(userId, true));
            result = (oldFile.length() > 0) ? true : false;
            if (result) {
                oldFile.renameTo(new File(getLockBackupPinFilename(userId, false)));
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#haveMyFolderKnockCode(int)
     */
    @Override
    public boolean haveMyFolderKnockCode(int userId) throws RemoteException {
        // Do we need to permission check here?
        File dataFile = new File(getMyFolderKnockCodeFilename(userId));
        // True only for an existing, non-empty file. The file's contents are not read.
        return dataFile.length() > 0;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#haveMyFolderPassword(int)
     */
    @Override
    public boolean haveMyFolderPassword(int userId) throws RemoteException {
        // Do we need to permission check here?
        File dataFile = new File(getMyFolderPasswordFilename(userId));
        return dataFile.length() > 0;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#haveMyFolderPattern(int)
     */
    @Override
    public boolean haveMyFolderPattern(int userId) throws RemoteException {
        // Do we need to permission check here?
        File dataFile = new File(getMyFolderPatternFilename(userId));
        return dataFile.length() > 0;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#havePasswordKidsMode(int, java.lang.String)
     */
    @Override
    public boolean havePasswordKidsMode(int userId, String lockType) throws RemoteException {
        // Do we need to permission check here?
        File dataFile = new File(getKidsModeFilenameByLockType(userId, lockType));
        return dataFile.length() > 0;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#havePatternKidsMode(int)
     */
    @Override
    public boolean havePatternKidsMode(int userId) throws RemoteException {
        // Do we need to permission check here?
        File dataFile = new File(getLockPatternKidsModeFilename(userId));
        return dataFile.length() > 0;
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#setLockBackupPin(java.lang.String, int)
     */
    @Override
    public void setLockBackupPin(String pin, int userId) throws RemoteException {
        checkWritePermission(userId);

        // Hashed without a user ID, matching how checkBackupPin hashes the candidate.
        byte[] hashedPin = mLockPatternUtils.passwordToHash(pin);
        writeFile(getLockBackupPinFilename(userId, false), hashedPin);
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#setLockKnockOn(java.lang.String, int)
     */
    @Override
    public void setLockKnockOn(String knock, int userId) throws RemoteException {
        checkWritePermission(userId);
        // Hashed with the user ID and written over the user's main lock password file, the same
        // file checkKnockOn and checkPasswordsInternal read.
        byte[] hashedPin = mLockPatternUtils.passwordToHash(knock, userId);
        writeFile(getLockPasswordFilename(userId), hashedPin);
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#setLockPasswordKidsMode(java.lang.String, int, java.lang.String)
     */
    @Override
    public void setLockPasswordKidsMode(String pwd, int userId, String lockType)
            throws RemoteException {
        checkWritePermission(userId);
        byte[] hashedPwd = mLockPatternUtils.passwordToHash(pwd);
        // The target file depends on lockType, so checkPasswordKidsMode must pass the same lock
        // type to find this value.
        writeFile(getKidsModeFilenameByLockType(userId, lockType), hashedPwd);
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#setLockPatternKidsMode(java.lang.String, int)
     */
    @Override
    public void setLockPatternKidsMode(String pattern, int userId)
            throws RemoteException {
        checkWritePermission(userId);
        // The pattern is stored as the hash of its parsed form, which checkPatternKidsMode
        // recomputes to compare.
        byte[] bytes = mLockPatternUtils.patternToHash(mLockPatternUtils.stringToPattern(pattern));
        writeFile(getLockPatternKidsModeFilename(userId), bytes);
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#setMyFolderKnockCode(java.lang.String, int)
     */
    @Override
    public void setMyFolderKnockCode(String knock, int userId)
            throws RemoteException {
        checkWritePermission(userId);
        // Hashed without a user ID, as checkMyFolderKnockCode recomputes it.
        byte[] hashedPwd = mLockPatternUtils.passwordToHash(knock);
        writeFile(getMyFolderKnockCodeFilename(userId), hashedPwd);
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#setMyFolderPassword(java.lang.String, int)
     */
    @Override
    public void setMyFolderPassword(String pwd, int userId)
            throws RemoteException {
        checkWritePermission(userId);
        byte[] hashedPwd = mLockPatternUtils.passwordToHash(pwd);
        writeFile(getMyFolderPasswordFilename(userId), hashedPwd);
    }

    /* (non-Javadoc)
     * @see com.android.internal.widget.ILockSettingsEx#setMyFolderPattern(java.lang.String, int)
     */
    @Override
    public void setMyFolderPattern(String pattern, int userId)
            throws RemoteException {
        checkWritePermission(userId);
        // Uses the same parse-then-hash steps as checkMyFolderPattern, so a stored pattern matches
        // only the same pattern string.
        byte[] bytes = mLockPatternUtils.patternToHash(mLockPatternUtils.stringToPattern(pattern));
        writeFile(getMyFolderPatternFilename(userId), bytes);

    }
}
