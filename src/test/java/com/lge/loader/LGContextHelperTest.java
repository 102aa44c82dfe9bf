/*
 * Checks that LGContextHelper returns the power-helper loader for "lgpowermanagerhelper" and that
 * the loader's calls reach the booted stub service, whose recorded fields the assertions read
 * back. power() builds a new helper on every call, so the tests rely on each lookup resolving
 * again. A second test registers the name as null and expects the calls to return -1.
 */
package com.lge.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.PowerManager;
import android.os.ServiceManager;

import com.lge.example.SystemServerStart;
import com.lge.loader.power.ILGPowerManagerLoader;
import com.lge.stubs.LGPowerManagerHelperService;
import com.lge.systemservice.core.LGPowerManagerHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LGContextHelperTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private ILGPowerManagerLoader power() {
        return (ILGPowerManagerLoader) new LGContextHelper(mContext).getLGSystemService("lgpowermanagerhelper");
    }

    @Test
    public void powerHelperBoostsSleepsAndSetsThePolicy() {
        LGPowerManagerHelperService service =
                (LGPowerManagerHelperService) SystemServerStart.boot(mContext).get("lgpowermanagerhelper");
        // The helper is looked up after boot registers the stub, so its calls land in service.
        LGPowerManagerHelper power = (LGPowerManagerHelper) power();
        assertEquals(0, power.boost(3));
        assertEquals(0, power.boost(2));
        // Boosts are recorded in call order, so the list is [3, 2], not sorted.
        assertEquals(Arrays.asList(3, 2), service.boosts);
        power.setGoToSleep();
        assertFalse(mContext.getSystemService(PowerManager.class).isInteractive());
        assertEquals(0, power.setPowerModePolicy(1));
        assertEquals(0, power.setPowerModePolicy(2, false));
        assertEquals(2, service.policy);
        // The call with false changes the live policy to 2, but the persisted one stays at 1 from
        // the one-argument call.
        assertEquals(1, service.persistedPolicy);
        power.turnOffThermald();
        assertFalse(service.thermaldRunning);
        assertNull(new LGContextHelper(mContext).getLGSystemService("nosuchservice"));
    }

    @Test
    public void powerHelperWithoutItsService() {
        // This test does not boot. The name maps to null, so the helper finds no service, and each
        // call is expected to return -1 rather than throw.
        ServiceManager.addService("lgpowermanagerhelper", null);
        assertEquals(-1, power().boost(3));
        assertEquals(-1, ((LGPowerManagerHelper) power()).setPowerModePolicy(1));
    }
}
