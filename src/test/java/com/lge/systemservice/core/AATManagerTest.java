/*
 * Drives AATManager, fetched through LGContext, first against the stub AAT service that
 * SystemServerStart.boot registers and then against a null registration and a Binder whose every
 * transaction throws DeadObjectException. The first test checks that manager calls reach the stub,
 * whose state map records the session and request values. It also checks that results such as
 * calibration offsets, LED values and USB mode come back. The second test checks the fallback
 * value each method returns when the service is missing or dies.
 */
package com.lge.systemservice.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.ServiceManager;

import com.lge.example.SystemServerStart;
import com.lge.stubs.AATService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AATManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds a new manager on every call, so each lookup sees whatever is registered under "AAT"
     * at that moment; the failure test relies on this after it replaces the registration.
     */
    private AATManager manager() {
        return (AATManager) new LGContext(mContext).getLGSystemService("AAT");
    }

    @Test
    public void forwardsTheSelfTestToTheService() {
        // Booted before manager() is called, so the lookup finds this stub; the cast gives the
        // test direct access to the stub's state map.
        AATService device = (AATService) SystemServerStart.boot(mContext).get("AAT");
        AATManager aat = manager();
        aat.AATInitialize();
        aat.sendAATStatus("running");
        assertEquals("on", device.state.get("session"));
        assertTrue(aat.IsSupportMura());
        assertFalse(aat.IsSupportBarometer());
        assertEquals("V10a", aat.getAATSWversion());
        assertEquals("/sys/folder", aat.FolderTest_GetFilePath(2));
        // An out-parameter: the test passes three zeroed slots and expects Start_AccCalibration to
        // fill all three while returning 0.
        float[] offsets = new float[3];
        assertEquals(0, aat.Start_AccCalibration(offsets));
        assertArrayEquals(new float[] {0.5f, -0.25f, 9.75f}, offsets, 0f);
        assertTrue(aat.NFC_Enable());
        assertEquals(0, aat.NFC_On(new byte[4]));
        aat.createFmRadioMgrFMRadio();
        assertTrue(aat.turnOnFMRadio() && aat.tuneFrequencyFMRadio(98100));
        aat.initializeLoopback();
        assertEquals("3", aat.SetLoopbackParam(3));
        aat.setLedVal("255", "0", "0");
        assertArrayEquals(new String[] {"255", "0", "0"}, aat.getLedVal());
        aat.QwertyLedOn();
        assertEquals("on", aat.getQwertyStatusValue());
        aat.initializeGps();
        aat.switchUSBMode(2);
        assertEquals(2, aat.GetUsbOnOffValue());
        assertArrayEquals(new int[] {4160, 3120}, aat.getCameraResolution());
        assertEquals("/sys/class/power_supply/battery/id", aat.getBatteryIDFilePath());
        assertEquals("PASS", aat.requestToService(7, "start"));
        assertEquals("start", device.state.get("request7"));
        // After resetData the USB value reads back as -1 rather than the 2 set above.
        aat.resetData();
        assertEquals(-1, aat.GetUsbOnOffValue());
    }

    @Test
    public void defaultsWhenTheServiceFails() {
        // With null registered, both request methods return a string made of the class name, the
        // method name and " error".
        ServiceManager.addService("AAT", null);
        assertEquals("AATManagerrequestToCapSensor error", manager().requestToCapSensor("x"));
        assertEquals("AATManagerrequestToService error", manager().requestToService(1, "x"));
        // The anonymous Binder fails every transaction with DeadObjectException, so each call
        // through the Proxy fails and the manager falls back to its defaults.
        ServiceManager.addService("AAT", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        AATManager aat = manager();
        assertEquals("AATManagerrequestToService error", aat.requestToService(1, "x"));
        assertEquals("AATManagerSetLoopbackParam error", aat.SetLoopbackParam(1));
        // Defaults differ by method: true here, an eight-entry menu list, -1 for gyro calibration
        // and a two-entry LED array.
        assertTrue(aat.FolderTest_GetDetailTestSupportValue(1));
        assertEquals(8, aat.FolderTest_GetSupportedMenuList().length);
        assertEquals(-1, aat.Start_GyroCalibration());
        assertEquals(2, aat.getLedVal().length);
    }
}
