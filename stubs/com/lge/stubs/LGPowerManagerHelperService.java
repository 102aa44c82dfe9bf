/*
 * Stand-in for the vendor's power helper service ("lgpowermanagerhelper"), which is not part of
 * this project. It puts the device to sleep through the power service, and keeps what else it is
 * given: the boosted scenario ids, the power-mode policy (and the persisted one) and whether the
 * thermal daemon runs. It drives no CPU, GPU or daemon.
 */
package com.lge.stubs;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.lge.systemservice.core.ILGPowerManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class LGPowerManagerHelperService extends ILGPowerManagerHelper.Stub {
    private final Context mContext;
    public final List<Integer> boosts = new ArrayList<Integer>();
    public int policy;
    public int persistedPolicy;
    public boolean thermaldRunning = true;

    public LGPowerManagerHelperService(Context context) {
        mContext = context;
    }

    /** Boosts a scenario (a positive id); 0 when applied, -1 for an unknown id. */
    public synchronized int boost(int id) {
        if (id <= 0) {
            return -1;
        }
        boosts.add(id);
        return 0;
    }

    public void setGoToSleep() {
        mContext.getSystemService(PowerManager.class).goToSleep(SystemClock.uptimeMillis());
    }

    public synchronized int setPowerModePolicy(int acquired, boolean persist) {
        policy = acquired;
        if (persist) {
            persistedPolicy = acquired;
        }
        return 0;
    }

    public synchronized void turnOffThermald() {
        thermaldRunning = false;
    }
}
