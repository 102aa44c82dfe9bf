/*
 * Checks that VMwareUtils reports the VMware UI proxy as running and visible, and the hws package
 * as installed, only when the b2b feature property is "true". The shadow ActivityManager is given
 * one running process and the shadow PackageManager one installed package. Two instances, one
 * built with the property off and one with it on, then read that same environment. The last step
 * changes the importance of the process object the shadow holds, so isVisible is read again from
 * the current importance.
 */
package com.lge.vmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class VMwareUtilsTest {

    /** VMwareUtils as the process makes it when the feature property is set. */
    private static VMwareUtils withFeature(String on) throws Exception {
        ShadowSystemProperties.override("ro.lge.b2b.vmware", on);
        Constructor<VMwareUtils> c = VMwareUtils.class.getDeclaredConstructor();
        // The constructor is not public, so it is opened by reflection; each call builds a fresh
        // instance right after the property override.
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void reportsTheRunningVisibleInstalledVmwareOnlyWithTheFeature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RunningAppProcessInfo proxy = new RunningAppProcessInfo("com.vmware.mvp.hws.uiproxy", 1, null);
        proxy.importance = RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(proxy));
        PackageInfo hws = new PackageInfo();
        hws.packageName = "com.vmware.mvp.hws";
        shadowOf(context.getPackageManager()).installPackage(hws);

        // With the property false every check is false, even though the proxy process and the hws
        // package are both present.
        VMwareUtils off = withFeature("false");
        assertFalse(off.isRunning(context) || off.isVisible(context) || off.isMvpInstalled(context));

        VMwareUtils vm = withFeature("true");
        assertTrue(vm.checkVMware() && vm.isRunning(context) && vm.isVisible(context) && vm.isMvpInstalled(context));
        assertEquals("com.vmware.mvp.hws.widget.lockscreenswitch.Widget", vm.getWidgetComponentNames()[1].getClassName());
        // IMPORTANCE_SERVICE is below visible, so the same running process no longer counts as
        // visible while isRunning is not asserted again.
        proxy.importance = RunningAppProcessInfo.IMPORTANCE_SERVICE;
        assertFalse(vm.isVisible(context));
    }
}
