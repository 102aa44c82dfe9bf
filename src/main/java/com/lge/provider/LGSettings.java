package com.lge.provider;

import android.net.Uri;
import android.provider.Settings;

/**
 * The vendor's additions to Settings: default-sound Uris of the vendor ringtone types. Each
 * names the Settings.System entry RingtoneManagerEx reads and writes for that type.
 */
public final class LGSettings {
    public static final Uri DEFAULT_RINGTONE_VIDEOCALL_URI =
            Settings.System.getUriFor("ringtone_videocall");
    public static final Uri DEFAULT_RINGTONE_SIM2_URI = Settings.System.getUriFor("ringtone_sim2");
    public static final Uri DEFAULT_NOTIFICATION_SIM2_URI =
            Settings.System.getUriFor("notification_sound_sim2");
    public static final Uri DEFAULT_TIMER_ALERT_URI = Settings.System.getUriFor("timer_alert");
    public static final Uri DEFAULT_RINGTONE_SIM3_URI = Settings.System.getUriFor("ringtone_sim3");
    public static final Uri DEFAULT_NOTIFICATION_SIM3_URI =
            Settings.System.getUriFor("notification_sound_sim3");
    public static final Uri DEFAULT_RINGFORME_URI = Settings.System.getUriFor("ringforme");

    private LGSettings() {
    }
}
