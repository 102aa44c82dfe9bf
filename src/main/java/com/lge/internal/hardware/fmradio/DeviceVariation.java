/*
 * Holds device-specific calls made through reflection. FmReceiverCustom looks its class up by name
 * once, when it is first initialized. setAnalogMode then calls that class's setAnalogMode(boolean)
 * on the given receiver object, but only when the class was found and the analog path property is
 * true.
 */
package com.lge.internal.hardware.fmradio;

import android.os.SystemProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is for keeping known variations among devices
 *
 */
public class DeviceVariation {
    static final String LOGTAG = "DeviceVariation";
    public static class FmReceiverCustom {
        private static Class frClass = null;
        static {
                try {
                        frClass = Class.forName("qcom.fmradio.FmReceiver");
                } catch (ClassNotFoundException e) {
                        frClass = null;
                }
        }

        /**
         * Returns the reflected method's boolean result. It returns false when the class is
         * absent, the property is false or unset, or the lookup or call throws one of the caught
         * exceptions.
         */
        public static boolean setAnalogMode(Object fmreceiver,
                        boolean enable) {
                try {
                        if (frClass != null && SystemProperties.getBoolean(
                                "ro.fm.analogpath.supported", false)) {
                                Method setAnalogMode = frClass.getMethod("setAnalogMode",
                                                new Class[] {boolean.class });
                                return (boolean) setAnalogMode.invoke(fmreceiver,
                                        new Object[] { enable });
                        }
                } catch (NoSuchMethodException | IllegalAccessException
                                | InvocationTargetException e) {

                }
                return false;
        }
    }
}
