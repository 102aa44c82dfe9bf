/*
 * Round-trips an LGLedRecord with every public field set, both through a Parcel and through
 * clone(), and checks that each copy equals the original and keeps the color, pattern path and LED
 * choice.
 */
package com.lge.systemservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LGLedRecordTest {

    @Test
    public void parcelsAndClones() {
        LGLedRecord record = new LGLedRecord();
        record.flags = LGLedRecord.FLAG_SHOW_LIGHTS_FORCE;
        record.patternId = 5;
        // 0xff00ff00 is a negative int, so the color check below also shows that the sign survives
        // writing and reading.
        record.color = 0xff00ff00;
        record.onMS = 500;
        record.offMS = 1500;
        record.priority = 2;
        record.recordId = 7;
        record.pkgName = "com.example";
        record.mExceptional = true;
        record.whichLedPlay = 2;
        record.patternFilePath = "/system/media/led/a.txt";
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would begin reading at the end of
        // the written data.
        parcel.setDataPosition(0);
        LGLedRecord copy = LGLedRecord.CREATOR.createFromParcel(parcel);
        // Recycled only after the copy is built, since the record is read from this parcel.
        parcel.recycle();
        assertTrue(record.equals(copy));
        assertEquals(0xff00ff00, copy.color);
        assertEquals("/system/media/led/a.txt", copy.patternFilePath);
        LGLedRecord clone = record.clone();
        assertNotSame(record, clone);
        assertTrue(record.equals(clone));
        assertEquals(2, clone.whichLedPlay);
    }
}
