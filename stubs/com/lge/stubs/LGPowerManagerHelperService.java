/*
 * Stand-in for the vendor's power helper service ("lgpowermanagerhelper"), which is not part of
 * this project. It keeps what it is given: the boosted scenario ids, whether the device was sent
 * to sleep, the power-mode policy (and the persisted one) and whether the thermal daemon runs.
 * It drives no CPU, GPU or daemon.
 */
package com.lge.stubs;

import com.lge.systemservice.core.ILGPowerManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class LGPowerManagerHelperService extends ILGPowerManagerHelper.Stub {
    public final List<Integer> boosts = new ArrayList<Integer>();
    public boolean asleep;
    public int policy;
    public int persistedPolicy;
    public boolean thermaldRunning = true;

    /** Boosts a scenario (a positive id); 0 when applied, -1 for an unknown id. */
    public synchronized int boost(int id) {
        if (id <= 0) {
            return -1;
        }
        boosts.add(id);
        return 0;
    }

    public synchronized void setGoToSleep() {
        asleep = true;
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
