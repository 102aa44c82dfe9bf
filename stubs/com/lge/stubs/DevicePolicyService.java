/*
 * Stand-in for the host's device policy service ("device_policy"): counts the failed password
 * attempts reported for each user until a successful one; every other IDevicePolicyManager call
 * answers its type's default.
 */
package com.lge.stubs;

import android.app.admin.IDevicePolicyManager;
import android.os.Binder;
import android.os.IInterface;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class DevicePolicyService extends Binder {
    private final Map<Integer, Integer> mFailedAttempts = new HashMap<Integer, Integer>();
    private final IInterface mLocalInterface = (IInterface) Proxy.newProxyInstance(
            IDevicePolicyManager.class.getClassLoader(), new Class<?>[] { IDevicePolicyManager.class },
            (proxy, method, args) -> {
                synchronized (mFailedAttempts) {
                    switch (method.getName()) {
                        case "asBinder":
                            return this;
                        case "reportFailedPasswordAttempt":
                            mFailedAttempts.merge((Integer) args[0], 1, Integer::sum);
                            return null;
                        case "reportSuccessfulPasswordAttempt":
                            mFailedAttempts.remove((Integer) args[0]);
                            return null;
                        case "getCurrentFailedPasswordAttempts":
                            return mFailedAttempts.getOrDefault((Integer) args[1], 0);
                        // Any other call returns false, 0, 0L or null, and no caller is checked,
                        // unlike the platform's device policy service, which answers from the
                        // admins and policies it stores.
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? (Object) Boolean.FALSE
                                    : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                    }
                }
            });

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return IDevicePolicyManager.Stub.DESCRIPTOR.equals(descriptor) ? mLocalInterface : null;
    }
}
