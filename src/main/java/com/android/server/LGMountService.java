/*
 * Adds a removable SD card volume to the storage list after the base mount service reads it,
 * unless the build's characteristics property is exactly "nosdcard". After the volume is added,
 * every non-emulated volume gets a fresh storage ID in list order.
 */
package com.android.server;

import android.content.Context;
import android.os.SystemProperties;
import android.os.storage.StorageVolume;
import android.util.Slog;

import com.lge.internal.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class LGMountService extends MountService
{
    /**
     * Read once when the class loads, and it needs an exact match: a value such as
     * "nosdcard,tablet" still gets the SD volume.
     */
    static final boolean NOSDCARD = SystemProperties.get("ro.build.characteristics").equals("nosdcard");

    public LGMountService(Context context)
    {
        super(context);
    }

    protected void readStorageListLocked()
    {
        // The base list is read first so that the SD volume is appended after those volumes and
        // the renumbering below covers them all.
        super.readStorageListLocked();

        if (!NOSDCARD)
        {
            StorageVolume sdVolume = new StorageVolume("external_SD", new File("/storage/external_SD"), new File("/storage/external_SD"), mContext.getString(com.lge.internal.R.string.storage_sd_card), false, true, false, false, false, 0L, android.os.UserHandle.SYSTEM, null, null, android.os.Environment.MEDIA_UNMOUNTED);
            Slog.i("MountService", "/storage/external_SD, 34407178, false, true, false, 0, false, 0, null");
            addVolumeLocked(sdVolume);
            // Non-emulated volumes are numbered after the emulated one, if there is one
            int firstId = isExternalStorageEmulated() ? 1 : 0;
            ArrayList volumes = mVolumes;
            int storageId = firstId;
            for (Iterator iterator = volumes.iterator(); iterator.hasNext();)
            {
                StorageVolume volume = (StorageVolume)iterator.next();
                if (!volume.isEmulated())
                {
                    setStorageId(volume, storageId);
                    storageId++;
                }
            }

        }
    }
}
