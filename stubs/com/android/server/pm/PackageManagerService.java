package com.android.server.pm;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the host's package manager service in its old form (DESIGN.md list 2b): it creates
 * the user manager, as the vendor's host does, and sets up the folders of the users it is given.
 * It installs, scans and resolves no packages.
 */
public class PackageManagerService {
    static UserManagerService sUserManager;
    final Object mInstallLock = new Object();
    final Object mPackages = new Object();

    public PackageManagerService(Context context, Installer installer, boolean factoryTest, boolean onlyCore) {
        sUserManager = new UserManagerServiceEx(context, this, mPackages, mInstallLock);
    }

    /** Sets up a new user's data folder. */
    void createNewUserLILPw(int userHandle, File path) {
        path.mkdirs();
    }
}
