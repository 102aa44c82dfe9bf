/*
 * Switches numeric ordering on or off for a java.text.Collator by reflecting into libcore's ICU
 * collator. The static block reads the ON and OFF attribute values from
 * libcore.icu.RuleBasedCollatorICU, falling back to 0x11 and 0x10. setNumeric then calls that
 * class's setAttribute on the collator's internal object, with attribute id NUMERIC and the given
 * value.
 */
package com.lge.database;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;

public abstract class LGCollatorManager {
    public static final String TAG                  = "LGCollatorManager";

    /**
     * These are not final and start at 0. The finally block below treats 0 as "not read", so a
     * library value of 0 would be replaced by the default.
     */
    public static int VALUE_OFF                     = 0;
    public static int VALUE_ON                      = 0;

    public static final int NUMERIC                 = 7;

    static {
        try {
            Class<?> rbc = Class.forName("libcore.icu.RuleBasedCollatorICU");

            Field off = rbc.getField("VALUE_OFF");
            off.setAccessible(true);
            // getField finds public fields only. The static value is read with get(null) and
            // parsed through toString, so any numeric field type works.
            VALUE_OFF = Integer.parseInt(off.get(null).toString());

            Field on = rbc.getField("VALUE_ON");
            on.setAccessible(true);
            VALUE_ON = Integer.parseInt(on.get(null).toString());
        } catch (Exception e) {
            Log.e(TAG, "VALUE_OFF and VALUE_ON is not supported for "
                    + "libcore.icu.RuleBasedCollatorICU");
            Log.e(TAG, "error : " + e.toString());
            e.printStackTrace();
        } finally {
            // This runs whether reading succeeded, failed, or stopped halfway, such as when
            // VALUE_OFF was read but VALUE_ON threw.
            if (VALUE_OFF == 0) {
                Log.d(TAG, "set default value for VALUE_OFF");
                VALUE_OFF = 0x10;
            }

            if (VALUE_ON == 0) {
                Log.d(TAG, "set default value for VALUE_ON");
                VALUE_ON = 0x11;
            }
        }
    }

    /**
     * The value is passed through unchecked; callers are expected to use VALUE_ON or VALUE_OFF.
     * Returns true only if setAttribute was invoked without throwing, and false for a null
     * collator or any reflective failure.
     */
    public static boolean setNumeric(Collator collator, int value) {
        boolean ret = false;

        if (collator == null) {
            Log.e(TAG, "collator is null.");
        } else {
            try {
                Class<?> c = Class.forName("java.text.Collator");
                // getDeclaredField looks only at java.text.Collator itself, not at subclasses. The
                // object read here becomes the receiver of setAttribute.
                Field icuColl = c.getDeclaredField("icuColl");
                icuColl.setAccessible(true);
                Object object = icuColl.get(collator);

                Class<?> RuleBasedCollatorICU =
                        Class.forName("libcore.icu.RuleBasedCollatorICU");

                Method setAttr = RuleBasedCollatorICU.getDeclaredMethod(
                        "setAttribute", int.class, int.class);
                setAttr.setAccessible(true);
                setAttr.invoke(object, NUMERIC, value);
                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "setNumeric is not supported.");
                Log.e(TAG, "Exception : " + e.toString());
                e.printStackTrace();
            }
        }
        return ret;
    }
}
