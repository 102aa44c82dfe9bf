/*
 * Stand-in for the host's activity manager as ActivityManagerNative.getDefault() hands it out: keeps
 * the current user, switches users (telling the registered user-switch observers and sending
 * ACTION_USER_SWITCHED); every other IActivityManager call answers its type's default.
 */
package com.lge.stubs;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IUserSwitchObserver;
import android.content.Intent;
import android.content.pm.UserInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNativeEx {
    private static int sCurrentUser;
    private static final List<IUserSwitchObserver> sObservers = new ArrayList<IUserSwitchObserver>();
    private static final IActivityManager sActivityManager = (IActivityManager) Proxy.newProxyInstance(
            IActivityManager.class.getClassLoader(), new Class<?>[] { IActivityManager.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getCurrentUser":
                        return new UserInfo(sCurrentUser, null, 0);
                    case "getCurrentUserId":
                        return sCurrentUser;
                    case "switchUser":
                        switchUser((Integer) args[0]);
                        return true;
                    case "registerUserSwitchObserver":
                        sObservers.add((IUserSwitchObserver) args[0]);
                        return null;
                    case "unregisterUserSwitchObserver":
                        sObservers.remove(args[0]);
                        return null;
                    default:
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                                : type == long.class ? (Object) 0L : null;
                }
            });

    private static void switchUser(int userId) throws Exception {
        sCurrentUser = userId;
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_USER_SWITCHED).putExtra(Intent.EXTRA_USER_HANDLE, userId));
        // Observers get only onUserSwitchComplete, and the switch finishes right here; the real
        // activity manager first calls onUserSwitching on each observer and waits for its reply
        // before completing.
        for (IUserSwitchObserver observer : new ArrayList<IUserSwitchObserver>(sObservers)) {
            observer.onUserSwitchComplete(userId);
        }
    }

    @Implementation
    protected static IActivityManager getDefault() {
        return sActivityManager;
    }

    /** The start of a run: the owner is the current user and nobody observes. */
    public static void reset() {
        sCurrentUser = 0;
        sObservers.clear();
    }
}
