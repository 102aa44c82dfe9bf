/*
 * Checks three binder interfaces end to end by implementing each Stub inline over plain
 * collections and calling it through the Proxy that asInterface returns. The stubs keep their
 * state in local collections captured by the anonymous classes. Each assertion therefore checks
 * both the marshalled return value and what the Stub side received.
 */
package com.lge.systemservice.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls go through each interface's Proxy, as from another process, to its Stub and back. */
@RunWith(RobolectricTestRunner.class)
public class BinderContractsTest {

    /**
     * Wraps the stub in a second, bare Binder that has no local interface attached, so asInterface
     * cannot hand back the stub itself and builds a Proxy instead; every call then marshals its
     * arguments into a Parcel and replays the transaction on the real stub.
     */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void myFolder() throws RemoteException {
        // A TreeSet keeps names unique and sorted, so getAddedPackageList returns a stable order
        // and adding a name that is already present returns false.
        final TreeSet<String> packages = new TreeSet<String>();
        // A one-slot array lets the anonymous Stub change the state; exitMyFolder ignores its mode
        // argument and always resets the state to 0.
        final int[] state = {0};
        IMyFolderManager folder = IMyFolderManager.Stub.asInterface(remote(new IMyFolderManager.Stub() {
            public boolean addPackageListToMyFolder(String[] names) {
                // A null array returns false without touching the set; addAll is true only if at
                // least one new name was added.
                return names != null && packages.addAll(Arrays.asList(names));
            }
            public boolean addPackageToMyFolder(String name) {
                return packages.add(name);
            }
            public void enterMyFolder(int mode) {
                state[0] = mode;
            }
            public void exitMyFolder(int mode) {
                state[0] = 0;
            }
            public String[] getAddedPackageList() {
                return packages.toArray(new String[0]);
            }
            public int getState() {
                return state[0];
            }
            public boolean removePackageFromMyFolder(String name) {
                return packages.remove(name);
            }
            public boolean removePackageListFromMyFolder(String[] names) {
                return names != null && packages.removeAll(Arrays.asList(names));
            }
        }));
        folder.enterMyFolder(2);
        assertEquals(2, folder.getState());
        assertTrue(folder.addPackageToMyFolder("a"));
        assertTrue(folder.addPackageListToMyFolder(new String[] {"b", "c"}));
        // The null array crosses the Parcel and reaches the stub's null check, so the call returns
        // false.
        assertFalse(folder.addPackageListToMyFolder(null));
        assertTrue(folder.removePackageFromMyFolder("b"));
        assertTrue(folder.removePackageListFromMyFolder(new String[] {"c"}));
        // After adding a, b and c and then removing b and c, only "a" remains.
        assertArrayEquals(new String[] {"a"}, folder.getAddedPackageList());
        folder.exitMyFolder(2);
        assertEquals(0, folder.getState());
    }

    @Test
    public void secureSettings() throws RemoteException {
        final TreeMap<String, Object> settings = new TreeMap<String, Object>();
        ISecureSettingsManager secure = ISecureSettingsManager.Stub.asInterface(remote(new ISecureSettingsManager.Stub() {
            public boolean putFloat(String name, float value, int userId) {
                // Keys join name and userId, so "i" for user 10 becomes "i10"; put returns the
                // previous value, so the result is true only for a new key.
                return settings.put(name + userId, value) == null;
            }
            public boolean putInt(String name, int value, int userId) {
                return settings.put(name + userId, value) == null;
            }
            public boolean putLong(String name, long value, int userId) {
                return settings.put(name + userId, value) == null;
            }
            public boolean putString(String name, String value, int userId) {
                return settings.put(name + userId, value) == null;
            }
        }));
        assertTrue(secure.putFloat("f", 1.5f, 0));
        assertTrue(secure.putInt("i", 7, 10));
        assertTrue(secure.putLong("l", 1L << 40, 0));
        assertTrue(secure.putString("s", "v", 0));
        // The second put for "s0" returns false because "v" was already stored, but the value is
        // still replaced with "w".
        assertFalse(secure.putString("s", "w", 0));
        // TreeMap prints keys in sorted order; 1L << 40 prints as 1099511627776, which shows the
        // long crossed the Parcel without truncation.
        assertEquals("{f0=1.5, i10=7, l0=1099511627776, s0=w}", settings.toString());
    }

    @Test
    public void watchNetStorage() throws RemoteException {
        final List<String> scans = new ArrayList<String>();
        IWatchNetStorageManager storage = IWatchNetStorageManager.Stub.asInterface(remote(new IWatchNetStorageManager.Stub() {
            public boolean requestMediaScanFile(String path, int option) {
                // Records each call as "path:option"; a null path is refused before anything is
                // recorded, which the final list check confirms.
                return path != null && scans.add(path + ":" + option);
            }
        }));
        assertTrue(storage.requestMediaScanFile("/sdcard/a.jpg", 1));
        assertFalse(storage.requestMediaScanFile(null, 0));
        assertEquals(Arrays.asList("/sdcard/a.jpg:1"), scans);
    }
}
