/*
 * Keeps users only in memory, starting with the owner as id 0, and gives new users the lowest free
 * id from 10 up; unlike the platform's service, it reads no saved user list when built, so users
 * written in an earlier run are not restored.
 */
package com.android.server.pm;

import android.Manifest;
import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for the host's user manager service in its old form (DESIGN.md list 2b): it keeps the
 * users, starting with the owner, and writes the user list and each user's file under
 * /data/system/users as plain XML.
 */
public class UserManagerService {
    private static UserManagerService sInstance;
    final Context mContext;
    final PackageManagerService mPm;
    final Object mPackagesLock;
    final Object mInstallLock;
    final File mUsersDir = new File(Environment.getDataDirectory(), "system/users");
    final File mBaseUserPath = new File(Environment.getDataDirectory(), "user");
    final SparseArray<UserInfo> mUsers = new SparseArray<UserInfo>();
    final SparseArray<Bundle> mUserRestrictions = new SparseArray<Bundle>();
    int mNextSerialNumber = 1;
    int[] mUserIds = new int[0];

    UserManagerService(Context context, PackageManagerService pm, Object packagesLock, Object installLock) {
        mContext = context;
        mPm = pm;
        mPackagesLock = packagesLock;
        mInstallLock = installLock;
        UserInfo owner = new UserInfo(0, "Owner", null, UserInfo.FLAG_ADMIN | UserInfo.FLAG_PRIMARY);
        owner.serialNumber = 0;
        mUsers.put(0, owner);
        mUserRestrictions.put(0, new Bundle());
        updateUserIdsLocked();
        sInstance = this;
    }

    public static UserManagerService getInstance() {
        return sInstance;
    }

    static void checkManageUsersPermission(String message) {
        int uid = Binder.getCallingUid();
        if (uid != Process.SYSTEM_UID && uid != 0 && ActivityThread.currentApplication()
                .checkCallingOrSelfPermission(Manifest.permission.MANAGE_USERS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("You need MANAGE_USERS permission to: " + message);
        }
    }

    /**
     * Unlike the platform's service, this stub sends no user-added broadcast and sets no creation
     * time on the new user.
     */
    public UserInfo createUser(String name, int flags) {
        checkManageUsersPermission("Only the system can create users");
        synchronized (mPackagesLock) {
            if (isUserLimitReachedLocked()) {
                return null;
            }
            UserInfo userInfo = new UserInfo(getNextAvailableIdLocked(), name, null, flags);
            userInfo.serialNumber = mNextSerialNumber++;
            mUsers.put(userInfo.id, userInfo);
            writeUserListLocked();
            writeUserLocked(userInfo);
            mPm.createNewUserLILPw(userInfo.id, new File(mBaseUserPath, Integer.toString(userInfo.id)));
            updateUserIdsLocked();
            return userInfo;
        }
    }

    protected boolean isUserLimitReachedLocked() {
        return mUsers.size() >= android.os.UserManager.getMaxSupportedUsers();
    }

    int getNextAvailableIdLocked() {
        int id = 10;
        while (mUsers.indexOfKey(id) >= 0) {
            id++;
        }
        return id;
    }

    void updateUserIdsLocked() {
        mUserIds = new int[mUsers.size()];
        for (int i = 0; i < mUserIds.length; i++) {
            mUserIds[i] = mUsers.keyAt(i);
        }
    }

    void writeUserListLocked() {
        StringBuilder xml = new StringBuilder("<users nextSerialNumber=\"" + mNextSerialNumber + "\">\n");
        for (int i = 0; i < mUsers.size(); i++) {
            xml.append("    <user id=\"").append(mUsers.keyAt(i)).append("\" />\n");
        }
        write(new File(mUsersDir, "userlist.xml"), xml.append("</users>\n").toString());
    }

    void writeUserLocked(UserInfo userInfo) {
        write(new File(mUsersDir, userInfo.id + ".xml"), "<user id=\"" + userInfo.id + "\" serialNumber=\""
                + userInfo.serialNumber + "\" flags=\"" + userInfo.flags + "\" created=\"" + userInfo.creationTime
                + "\" partial=\"" + userInfo.partial + "\">\n    <name>" + android.text.TextUtils.htmlEncode(String.valueOf(userInfo.name)) + "</name>\n</user>\n");
    }

    private static void write(File file, String text) {
        file.getParentFile().mkdirs();
        // The file is overwritten in place, not through an atomic file as the platform's service
        // writes it.
        try (PrintWriter out = new PrintWriter(new FileOutputStream(file))) {
            out.print(text);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
