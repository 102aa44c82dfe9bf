package com.android.server;

import android.content.Context;
import android.os.Binder;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the host's old mount service (android-all 35 has none under this name): the "mount"
 * binder with the storage list, whose primary volume is the emulated storage, and the MTP storage
 * id of each volume (SDK 35's StorageVolume has none). It talks to no volume daemon.
 */
public class MountService extends Binder {
    final Context mContext;
    final ArrayList<StorageVolume> mVolumes = new ArrayList<StorageVolume>();
    final HashMap<StorageVolume, Integer> mStorageIds = new HashMap<StorageVolume, Integer>();

    public MountService(Context context) {
        mContext = context;
        synchronized (mVolumes) {
            readStorageListLocked();
        }
    }

    protected void readStorageListLocked() {
        mVolumes.clear();
        File path = new File("/storage/emulated/0");
        addVolumeLocked(new StorageVolume("emulated;0", path, path, "Internal storage", true, false, true,
                false, false, 0L, UserHandle.SYSTEM, null, null, Environment.MEDIA_MOUNTED));
    }

    void addVolumeLocked(StorageVolume volume) {
        mVolumes.add(volume);
    }

    boolean isExternalStorageEmulated() {
        return !mVolumes.isEmpty() && mVolumes.get(0).isEmulated();
    }

    /** The MTP storage id of the volume at this index of the list, as the old volume kept it. */
    void setStorageId(StorageVolume volume, int index) {
        mStorageIds.put(volume, ((index + 1) << 16) + 1);
    }

    public int getStorageId(StorageVolume volume) {
        Integer id = mStorageIds.get(volume);
        return id == null ? 0 : id;
    }

    public StorageVolume[] getVolumeList() {
        synchronized (mVolumes) {
            return mVolumes.toArray(new StorageVolume[mVolumes.size()]);
        }
    }
}
