/*
 * Tests the volume vibrator through IVolumeVibratorLoader, against a stub service whose fields
 * record the pattern, per-step magnitudes, repeat index, vibrating flag and per-package mute. A
 * @Before step clears the manager's static proxy by reflection, so each test binds to the service
 * booted in that test. The tests cover one-shot and pattern vibration, per-type volumes, and
 * magnitudes taken from a system property. They also cover range checks that throw
 * ArrayIndexOutOfBoundsException and the fallback results when no service is registered.
 */
package com.lge.systemservice.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.ServiceManager;

import com.lge.example.SystemServerStart;
import com.lge.loader.volumevibrator.IVolumeVibratorLoader;
import com.lge.stubs.VolumeVibratorService;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class VolumeVibratorManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The manager keeps one proxy for the process; a new start is a new service, as after its death. */
    @Before
    public void forgetService() {
        // A renamed or missing field raises an AssertionError, so the test fails at once instead
        // of reusing a stale proxy.
        try {
            Field proxy = VolumeVibratorManager.class.getDeclaredField("sVolumeVibratorManager");
            proxy.setAccessible(true);
            proxy.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The result is cast to the loader interface, so every call in these tests goes through that
     * interface.
     */
    private IVolumeVibratorLoader vibrator() {
        return (IVolumeVibratorLoader) new LGContext(mContext).getLGSystemService("volumevibrator");
    }

    @Test
    public void vibratesAtVolumesAndKeepsThem() {
        VolumeVibratorService motor = (VolumeVibratorService) SystemServerStart.boot(mContext).get("volumevibrator");
        IVolumeVibratorLoader vibrator = vibrator();
        vibrator.vibrate(300, 4);
        assertTrue(motor.vibrating);
        // A single duration becomes the two-step pattern {0, duration}, and magnitudes index 1 is
        // the vibrating step.
        assertArrayEquals(new long[] {0, 300}, motor.pattern);
        assertEquals(5000, motor.magnitudes[1]);
        vibrator.vibrate(300, VolumeVibratorManager.VIBRATE_MAX_VOLUME);
        assertEquals(8000, motor.magnitudes[1]);
        vibrator.vibrate(new long[] {0, 100, 50, 100}, 2, new int[] {0, 1, 0, 3});
        // Per-step volumes map to magnitudes one for one, and volume 0 gives magnitude 0.
        assertArrayEquals(new int[] {0, 2000, 0, 4000}, motor.magnitudes);
        assertEquals(2, motor.repeat);
        vibrator.cancel();
        assertFalse(motor.vibrating);
        // Cancelling stops the motor but leaves the stored volume at its default.
        assertEquals(VolumeVibratorManager.VIBRATE_DEFAULT_VOLUME, vibrator.getVibrateVolume());
        vibrator.setVibrateVolume(3);
        vibrator.setVibrateVolume(VolumeVibratorManager.VIBRATE_TYPE_HAPTIC, 7);
        // Volumes are kept per type: the plain setter's 3, the haptic 7 and the untouched ring
        // default are each read back separately.
        assertEquals(3, vibrator.getVibrateVolume());
        assertEquals(7, vibrator.getVibrateVolume(VolumeVibratorManager.VIBRATE_TYPE_HAPTIC));
        assertEquals(VolumeVibratorManager.VIBRATE_DEFAULT_VOLUME, vibrator.getVibrateVolume(VolumeVibratorManager.VIBRATE_TYPE_RING));
        vibrator.setVibrateMute(true);
        // Mute is tracked per calling package name.
        assertTrue(motor.isMuted(mContext.getOpPackageName()));
        vibrator.setVibrateMute(false);
        assertFalse(motor.isMuted(mContext.getOpPackageName()));
    }

    @Test
    public void magnitudesFromTheDevice() {
        // Overridden before boot and before the manager is fetched; volumes 1 and 2 now give 1000
        // and 1500 instead of the 2000 seen for volume 1 in the first test.
        ShadowSystemProperties.override("ro.lge.vib_magnitude_index", "0,1000,1500");
        VolumeVibratorService motor = (VolumeVibratorService) SystemServerStart.boot(mContext).get("volumevibrator");
        vibrator().vibrate(new long[] {0, 10, 10}, -1, new int[] {1, 2, 5});
        assertArrayEquals(new int[] {1000, 1500, 6125}, motor.magnitudes);
    }

    @Test
    public void rangeChecksAndAbsentService() {
        SystemServerStart.boot(mContext);
        IVolumeVibratorLoader vibrator = vibrator();
        // Each case is out of range: volume 8, volume -1, type 3, repeat index 2 on a two-step
        // pattern, and a magnitude list shorter than its pattern.
        for (Runnable bad : new Runnable[] {
                () -> vibrator.vibrate(100, 8),
                () -> vibrator.setVibrateVolume(-1),
                () -> vibrator.getVibrateVolume(3),
                () -> vibrator.vibrate(new long[] {0, 10}, 2, new int[] {1, 1}),
                () -> vibrator.vibrate(new long[] {0, 10}, -1, new int[] {1})}) {
            try {
                bad.run();
                // Thrown outside the catch, which only takes ArrayIndexOutOfBoundsException, so a
                // missing range check fails the test.
                throw new AssertionError("no range check");
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
        // A null registration plus the cleared cached proxy makes the next manager see no service.
        ServiceManager.addService("volumevibrator", null);
        forgetService();
        // Without a service the volume reads 0, and vibrate(100, 8) returns without the range
        // exception seen above.
        assertEquals(0, vibrator().getVibrateVolume());
        vibrator().vibrate(100, 8);
    }
}
