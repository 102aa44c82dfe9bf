/*
 * Overrides user creation to add a multi-user policy gate, a fixed cap of 24 users, and a step
 * that kills processes whose ps user column contains the new user's id. createUser checks the
 * caller's permission and the Mdm policy, then, holding mInstallLock and then mPackagesLock,
 * writes a partial user record, has the package manager create the user's data, marks the record
 * complete and runs the ps cleanup. After both locks are released it broadcasts ACTION_USER_ADDED
 * and clears a per-user theme property. isUserLimitReachedLocked is the cap check createUser calls
 * with both locks held.
 */
package com.android.server.pm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Slog;

import com.lge.cappuccino.Mdm;

import java.io.File;
import java.io.InputStreamReader;

class UserManagerServiceEx extends UserManagerService {
    private static final String TAG = "UserManagerServiceEx";
    private static final int MAX_SUPPORTED_USERS = 24;

    public UserManagerServiceEx(Context context, PackageManagerService pm,
            Object packagesLock, Object installLock) {
        super(context, pm, packagesLock, installLock);
    }

    /**
     * Creates a user with the specified name and flags.
     *
     * <p>
     * Requires {@link android.Manifest.permission#MANAGE_USERS} permission.
     *
     * @param name the user's name
     * @param flags flags that identify the type of user and other properties.
     * @see UserInfo
     *
     * @return the UserInfo object for the created user, or null if the user
     * could not be created.
     */
    @Override
    public UserInfo createUser(String name, int flags) {
        // Runs before the calling identity is cleared, so the check sees the real binder caller.
        checkManageUsersPermission("Only the system can create users");
        // When an Mdm instance exists and disallows multiple users, null is returned before any
        // lock is taken or broadcast sent; a null instance leaves creation allowed.
        if (Mdm.getInstance() != null && Mdm.getInstance().getAllowMultiUser(null) == false)
            return null;

        // The binder caller is cleared so file writes, package setup and the broadcast run as this
        // process; the finally block restores it on every exit past this point.
        final long ident = Binder.clearCallingIdentity();
        UserInfo userInfo = null;
        try {
            // Lock order is mInstallLock, then mPackagesLock; createNewUserLILPw below runs with
            // both held.
            synchronized (mInstallLock) {
                synchronized (mPackagesLock) {
                    // When the cap is reached userInfo stays null, so the method returns null and
                    // no broadcast is sent.
                    if (isUserLimitReachedLocked()) {
                        // Limit reached: no user is created
                    } else {
                        final int userId = getNextAvailableIdLocked();
                        userInfo = new UserInfo(userId, name, null, flags);
                        File userPath = new File(mBaseUserPath, Integer.toString(userId));
                        // The serial counter only increases, so a reused userId still gets a new
                        // serial number.
                        userInfo.serialNumber = mNextSerialNumber++;
                        long now = System.currentTimeMillis();
                        // Clock readings at or below the fixed cutoff are stored as 0 rather than
                        // as a creation time.
                        userInfo.creationTime = (now > 946080000000L) ? now : 0;
                        // The record is written with partial set before the package manager
                        // creates user data; partial is cleared and the record rewritten only
                        // after createNewUserLILPw returns.
                        userInfo.partial = true;
                        Environment.getUserSystemDirectory(userInfo.id).mkdirs();
                        // mUsers is updated before writeUserListLocked runs and before the cap
                        // check of any later call sees it.
                        mUsers.put(userId, userInfo);
                        writeUserListLocked();
                        writeUserLocked(userInfo);
                        mPm.createNewUserLILPw(userId, userPath);
                        userInfo.partial = false;
                        writeUserLocked(userInfo);
                        updateUserIdsLocked();
                        Bundle restrictions = new Bundle();
                        // The new user starts with an empty restriction bundle.
                        mUserRestrictions.append(userId, restrictions);


                        {
                      //kill any processes still running under the new user's id
                      InputStreamReader isr=null;
                      Process ps=null;
                      try{
                        // The whole ps output is read in 1024-char chunks before waitFor, so the
                        // child does not stall on a full output pipe while this thread waits.
                        ps=Runtime.getRuntime().exec("ps");
                        StringBuffer buffer = new StringBuffer();
                        isr = new InputStreamReader( ps.getInputStream() );
                          char[] taste = new char[1024];
                          int data;
                          while( (data = isr.read( taste )) != -1 ) {
                            buffer.append( taste, 0, data );
                          }
                          ps.waitFor();
                          String str = buffer.toString();

                        String[] processList = str.split( "\n" );
                        int i=0;
                        // the first line is the ps header
                        for(String process : processList){
                          // Rows are split on runs of whitespace; a row qualifies when it is not
                          // the header, has more than 8 fields, and its first field contains "u"
                          // followed by the user id. Example: for userId 10, a row starting
                          // "u10_a3 1234" kills pid 1234; field 8 is only logged.
                          String[] processInfo = process.split("[\\s]+");
                          if( i != 0 && processInfo.length > 8 && processInfo[0].contains("u"+userId) ){
                            Slog.i(TAG, "uid : "+processInfo[0]+", pid : "+processInfo[1]+", process : "+processInfo[8]);
                            // A non-numeric pid field throws here; the catch below then ends the
                            // scan, so later rows are not examined.
                            int pid = Integer.parseInt(processInfo[1]);
                            android.os.Process.killProcessQuiet(pid);
                          }
                          i++;
                        }
                      }catch(Exception e){
                        Slog.i(TAG, "UserManagerServiceEx createUser Error");
                        e.printStackTrace();
                      }
                      finally{
                        if( isr != null){
                          try{
                            isr.close();
                          }
                          catch (Exception e)
                          {
                            Slog.i(TAG, "UserManagerServiceEx isr close Error");
                            e.printStackTrace();
                          }
                        }
                        // The ps process is destroyed whenever it was started, including after a
                        // normal exit.
                        if( ps != null){
                          ps.destroy();
                        }
                      }
                    }


                    }
                }
            }
            // The broadcast goes out only when a user was created, after the locks are released,
            // and only to receivers holding MANAGE_USERS.
            if (userInfo != null) {
                Intent addedIntent = new Intent(Intent.ACTION_USER_ADDED);
                addedIntent.putExtra(Intent.EXTRA_USER_HANDLE, userInfo.id);
                mContext.sendBroadcastAsUser(addedIntent, UserHandle.ALL,
                        android.Manifest.permission.MANAGE_USERS);
                // The property key is the theme prefix with the user id appended; its value is set
                // to empty.
                SystemProperties.set("persist.sys.theme" + Integer.toString(userInfo.id), "");
            }
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
        return userInfo;
    }

    /**
     * Every entry in mUsers counts, partial ones included; with 24 entries the next creation is
     * refused.
     */
    protected boolean isUserLimitReachedLocked() {
        int nUsers = mUsers.size();
        Slog.i(TAG, "isUserLimitReachedLocked(): " + (nUsers >= MAX_SUPPORTED_USERS));
        return nUsers >= MAX_SUPPORTED_USERS;
    }

}
