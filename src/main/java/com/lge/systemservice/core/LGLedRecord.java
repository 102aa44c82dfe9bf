/*
 * Holds one LED request (pattern id or pattern file path, color and on/off timing, priority,
 * record id, owning package and which LED to drive) and moves it across Binder as a Parcelable.
 * The Parcel constructor and writeToParcel must keep the same field order, because CREATOR
 * rebuilds a record by reading back exactly what writeToParcel wrote. clone and the field-by-field
 * equals overload let a caller copy a record and compare copies. The int constants supply the
 * pattern ids, priority levels, flag values and LED selection values stored in these fields.
 */
package com.lge.systemservice.core;

import android.os.Parcel;
import android.os.Parcelable;

public class LGLedRecord implements Parcelable{

    /**
     * color, onMS and offMS keep Java's default of 0. priority is set to 0, which equals
     * PRIORITY_DEFAULT.
     */
    public LGLedRecord() {
        flags = 0;
        patternId = 0;
        patternFilePath = null;
        priority = 0;
        recordId = 0;
        pkgName = null;
        mExceptional = false;
        mNativeNotification = false;
        whichLedPlay = SET_ALL_LED;
    }

    /**
     * Reads twelve values in the exact order writeToParcel writes them: seven ints, the package
     * name, two booleans stored as 1 or 0, whichLedPlay, then the pattern file path. Reordering
     * either side shifts every later field.
     */
    public LGLedRecord(Parcel in) {
        flags = in.readInt();
        patternId = in.readInt();
        color = in.readInt();
        onMS = in.readInt();
        offMS = in.readInt();
        priority = in.readInt();
        recordId = in.readInt();
        pkgName = in.readString();
        // Any stored value other than 1 reads back as false.
        mExceptional = (in.readInt() == 1) ? true : false;
        mNativeNotification = (in.readInt() == 1) ? true : false;
        whichLedPlay = in.readInt();
        patternFilePath = in.readString();
    }

    /**
     * Required by the Parcelable contract; the framework looks it up by this exact name when
     * unparceling.
     */
    public static final Parcelable.Creator<LGLedRecord> CREATOR = new Parcelable.Creator<LGLedRecord>() {
        public LGLedRecord createFromParcel(Parcel in) {
            return new LGLedRecord(in);
        }

        public LGLedRecord[] newArray(int size) {
            return new LGLedRecord[size];
        }
    };

    /**
     * Field initializers run before either constructor body, so the assignments in the
     * constructors replace these values.
     */
    public int flags = 0;
    public int patternId = 0;
    public int color;
    public int onMS;
    public int offMS;

    public int priority = PRIORITY_DEFAULT;
    public int recordId = 0;
    public String pkgName = null;
    public boolean mExceptional = false; // is exceptional record
    public boolean mNativeNotification = false;
    public boolean infinite = true;

    /**
     * Holds one of SET_FRONT_LED (1), SET_BACK_LED (2) or SET_ALL_LED (3).
     */
    public int whichLedPlay = SET_ALL_LED;
    public String patternFilePath = null;

    public static final int ID_STOP = 0;

    public static final int ID_POWER_ON = 1;
    public static final int ID_LCD_ON = 2;
    public static final int ID_CHARGING = 3;
    public static final int ID_CHARGING_FULL = 4;
    public static final int ID_CALENDAR_REMIND = 5;
    public static final int ID_POWER_OFF = 6;

    public static final int ID_MISSED_NOTI = 7;
    public static final int ID_ALARM = 8;
    public static final int ID_CALL_01 = 9;
    public static final int ID_CALL_02 = 10;
    public static final int ID_CALL_03 = 11;
    public static final int ID_VOLUME_UP = 12;
    public static final int ID_VOLUME_DOWN = 13;
    public static final int ID_FAVORITE_MISSED_NOTI = 14;

    public static final int ID_MISSED_NOTI_PINK = 17;
    public static final int ID_MISSED_NOTI_BLUE = 18;
    public static final int ID_MISSED_NOTI_ORANGE = 19;
    public static final int ID_MISSED_NOTI_YELLOW = 20;

    public static final int ID_INCALL_PINK = 21;
    public static final int ID_INCALL_BLUE = 22;
    public static final int ID_INCALL_ORANGE = 23;
    public static final int ID_INCALL_YELLOW = 24;
    public static final int ID_INCALL_TURQUOISE = 25;
    public static final int ID_INCALL_PURPLE = 26;
    public static final int ID_INCALL_RED = 27;
    public static final int ID_INCALL_LIME = 28;
    public static final int ID_MISSED_NOTI_TURQUOISE = 29;
    public static final int ID_MISSED_NOTI_PURPLE = 30;
    public static final int ID_MISSED_NOTI_RED = 31;
    public static final int ID_MISSED_NOTI_LIME = 32;
    public static final int ID_TANGILE_CONNECT = 33;
    public static final int ID_SOUND_RECORDING = 34;
    public static final int ID_CALLING = 35;
    public static final int ID_REAR_MISSED_NOTI = 36;
    public static final int ID_URGENT_CALL_MISSED_NOTI = 37;
    public static final int ID_INCOMING_CALL = 38;

    /**
     * The run-once missed-notification ids span 39 to 47, and the blue variant is 40.
     */
    public static final int ID_MISSED_NOTI_ONCE = 39;
    public static final int ID_MISSED_NOTI_PINK_ONCE = 41;
    public static final int ID_MISSED_NOTI_YELLOW_ONCE = 42;
    public static final int ID_MISSED_NOTI_ORANGE_ONCE = 43;
    public static final int ID_MISSED_NOTI_TURQUOISE_ONCE = 44;
    public static final int ID_MISSED_NOTI_PURPLE_ONCE = 45;
    public static final int ID_MISSED_NOTI_RED_ONCE = 46;
    public static final int ID_MISSED_NOTI_LIME_ONCE = 47;
    public static final int ID_MISSED_NOTI_BLUE_ONCE = 40;

    public static final int ID_FELICA_ON = 101;
    public static final int ID_GPS_ENABLED = 102;
    public static final int ID_KNOCK_ON = 103;
    public static final int ID_FAILED_CHECKPASSWORD = 104;

    /**
     * Priority levels run from PRIORITY_MIN (-2) through PRIORITY_MAX (2), with PRIORITY_DEFAULT
     * at 0.
     */
    public static final int PRIORITY_MIN = -2;
    public static final int PRIORITY_MAX = 2;
    public static final int PRIORITY_LOW = -1;
    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_HIGH = 1;

    public static final int FLAG_SHOW_LIGHTS_ONLY_LED_OFF = 0;
    public static final int FLAG_SHOW_LIGHTS_ONLY_LED_ON = 1;
    public static final int FLAG_SHOW_LIGHTS_FORCE = 2;

    public static final int SET_FRONT_LED = 1;
    public static final int SET_BACK_LED = 2;
    public static final int SET_ALL_LED = 3;
    /**
     * Older names that share the values 1, 2 and 3 with the SET_ constants, so either set can be
     * stored in whichLedPlay.
     */
    @Deprecated public static final int ONLY_FRONT_LED_PLAY = 1;
    @Deprecated public static final int ONLY_BACK_LED_PLAY = 2;
    @Deprecated public static final int ALL_LED_PLAY = 3;

    /**
     * Builds a fresh record and copies the parceled fields one by one. The strings are shared
     * references, which is enough because String is immutable.
     */
    public LGLedRecord clone(){
        LGLedRecord r = new LGLedRecord();
        r.flags = this.flags;
        r.patternId = this.patternId;
        r.color = this.color;
        r.onMS = this.onMS;
        r.offMS = this.offMS;
        r.priority = this.priority;
        r.recordId = this.recordId;
        r.pkgName = this.pkgName;
        r.mExceptional = this.mExceptional;
        r.mNativeNotification = this.mNativeNotification;
        r.whichLedPlay = this.whichLedPlay;
        r.patternFilePath = this.patternFilePath;
        return r;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections and other code typed against
     * Object never call it; it runs only when the argument's static type is LGLedRecord. When this
     * record's pkgName or patternFilePath is null, that field matches any value on the other
     * record. A null argument throws NullPointerException.
     */
    public boolean equals(LGLedRecord Obj){
        return (flags == Obj.flags)
        && (patternId == Obj.patternId)
        && (color == Obj.color)
        && (onMS == Obj.onMS)
        && (offMS == Obj.offMS)
        && (priority == Obj.priority)
        && (recordId == Obj.recordId)
        && (null == pkgName || pkgName.equals(Obj.pkgName))
        && (mExceptional == Obj.mExceptional)
        && (mNativeNotification == Obj.mNativeNotification)
        && (whichLedPlay == Obj.whichLedPlay)
        && (null == patternFilePath || patternFilePath.equals(Obj.patternFilePath));
    }

    /**
     * The identity hash lets logs tell apart separate records that have equal fields. color is
     * printed in hex, and onMS and offMS are not printed.
     */
    public final String toString() {
        return "LGLedRecord{" + Integer.toHexString(System.identityHashCode(this))
            + " flags=" + flags
            + " patternId=" + patternId
            + " color=" + Integer.toHexString(color)
            + " priority=" + priority
            + " recordId=" + recordId
            + " pkg=" + pkgName
            + " mExceptional=" + mExceptional
            + " mNativeNotification=" + mNativeNotification
            + " whichLedPlay=" + whichLedPlay
            + " patternFilePath=" + patternFilePath + "}";
    }

    /**
     * Returns 0 because the record carries no file descriptors.
     */
    public int describeContents() {
         return 0;
    }

    /**
     * The flags parameter is the Parcelable write flag and shadows the field, so this.flags is the
     * record's own value. Keep this order in step with the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.flags);
        out.writeInt(this.patternId);
        out.writeInt(this.color);
        out.writeInt(this.onMS);
        out.writeInt(this.offMS);
        out.writeInt(this.priority);
        out.writeInt(this.recordId);
        out.writeString(this.pkgName);
        out.writeInt((this.mExceptional == true) ? 1 : 0);
        out.writeInt((this.mNativeNotification == true) ? 1 : 0);
        out.writeInt(this.whichLedPlay);
        out.writeString(this.patternFilePath);
    }
}
