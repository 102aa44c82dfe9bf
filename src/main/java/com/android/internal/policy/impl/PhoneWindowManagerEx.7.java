package com.android.internal.policy.impl;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.SystemSensorManager;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;
import com.lge.internal.R;
import com.lge.loader.LGContextHelper;
import com.lge.loader.power.ILGPowerManagerLoader;
import com.lge.systemservice.core.VolumeVibratorManager;
import com.lge.vmware.VMwareUtils;
import java.util.ArrayList;

public class PhoneWindowManagerEx extends PhoneWindowManager {
    Messenger mSpecialKeysMessenger;
    final Object mSpecialKeysLock = new Object();

    RestartAction mRestartAction = null;
    boolean mQuickClipVolumeKeyCombo = false;
    boolean mHotKeyCustomizing = false;
    boolean mFourthKeySharing = false;

    private AlertDialog mQButtonDialog;

    String sShortKeyPkg = null;
    String sShortKeyClass = null;

    private boolean mEasyAccessEnabled = false;
    private boolean mTouchControlEnabled = false;
    private boolean mTouchControlServiceRunning = false;

    private boolean mVolumeKeyLongPressEnabled = false;

    boolean mShakingGesture = false;
    private String mShakingPkg = null;
    private String mShakingClass = null;
    private boolean mShakingEnabled = false;    // app setting
    private int mShakingMode = 0; // app setting : 1 enables the basic gesture sensor


    private boolean mGoHomeFromSetupWizard = false;
    private int mGoHomeValue = 0;
    AlertDialog mGoHomeDialog;
    AlertDialog mGoHomeDialog2;

    ILGPowerManagerLoader mLGPowerManager = null;
    LGContextHelper mHelperBoost = null;

    VolumeVibratorManager mVolumeVibrator;

    Handler mLgeHandler;

    private SensorManager mSensorManager;
    private static Sensor mProximitySensor;
    private static Sensor mLightSensor;
    private static Sensor mBasicGestureSensor;
    private static boolean mUsingKnockonProximitySensor = false;

    private int mShortcutKeyStatus;
    private boolean mSupportSmartCover = false;
    private SmartCoverReceiver mSmartCoverReceiver = null;

    private boolean mUseProxLightForVolLongKey = true;

    private class SmartCoverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(action)) {
                int state = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                if (state == 1) {
                    mSmartCoverClosed = true;
                    if (mCoverType == 1) {
                        mViewCoverClosed = true;
                    } else {
                        mViewCoverClosed = false;
                    }
                } else if (state == 0) {
                    mSmartCoverClosed = false;
                    mViewCoverClosed = false;
                }
            }
        }
    }

    private boolean mVsyncBoost = true;

    private ArrayList<String> mBlackThemeAppList;

    public boolean isBlackThemeApp(String stringPkg) {
        if (mBlackThemeAppList.contains(stringPkg)) {
            return true;
        }

        return false;
    }

    public boolean isVVMActive() {
        boolean isVVMActive = AudioSystem.isStreamActive(AudioManager.STREAM_VOICE_CALL, 0);
        Log.d("PhoneWindowManagerEx", "isVVMActive in AuioManager ==========> " + isVVMActive);
        return isVVMActive;
    }

    @Override
    public boolean performHapticFeedbackLw(WindowState win, int effectId, boolean always) {
        boolean haptic = true;
        if (Settings.System.getIntForUser(mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0, UserHandle.USER_CURRENT) == 0) {
            haptic = false;
        }
        if (!always && (!haptic || (mKeyguardDelegate != null && mKeyguardDelegate.isShowingAndNotHidden()))) {
            return false;
        }

        long[] pattern = null;

        switch (effectId) {
            case HapticFeedbackConstants.VIRTUAL_KEY:
                pattern = mVirtualKeyVibePattern;
                break;
            case HapticFeedbackConstants.KEYBOARD_TAP:
                pattern = mKeyboardTapVibePattern;
                break;
            case HapticFeedbackConstants.LONG_PRESS:
                pattern = mLongPressVibePattern;
                break;
            case HapticFeedbackConstants.SAFE_MODE_ENABLED:
                pattern = mSafeModeEnabledVibePattern;
                break;
            case HapticFeedbackConstants.SAFE_MODE_DISABLED:
                pattern = mSafeModeDisabledVibePattern;
                break;
            default:
                return false;
        }

        int owningUid;
        String owningPackage;
        if (win != null) {
            owningUid = win.getOwningUid();
            owningPackage = win.getOwningPackage();
        } else {
            owningUid = android.os.Process.myUid();
            owningPackage = mContext.getBasePackageName();
        }
        if (pattern.length == 1) {
            // One-shot vibration
            int vibrateVolume;
            vibrateVolume = mVolumeVibrator.getVibrateVolume(2); // system feedback
            mVolumeVibrator.vibrate(pattern[0], vibrateVolume);
        } else {
            // Pattern vibration
            int vibrateVolume;
            int patternVol[];
            vibrateVolume = mVolumeVibrator.getVibrateVolume(2); // system feedback
            patternVol = new int[pattern.length];
            for (int i = 0; i < patternVol.length; i++) {
                patternVol[i] = vibrateVolume;
            }
            mVolumeVibrator.vibrate(pattern, -1, patternVol); // Do not repeat.
        }
        return true;
    }

    protected void requestTransientBars(WindowState swipeTarget) {
        if (mKeyguardDelegate == null || !mKeyguardDelegate.isShowingAndNotHidden()) {
            super.requestTransientBars(swipeTarget);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int rotationForOrientationLw(int orientation, int lastRotation) {
        int layoutRotation = super.rotationForOrientationLw(orientation, lastRotation);
        synchronized (mLock) {
            if (mHdmiPlugged && mDemoHdmiRotationLock) {
                if ((orientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_USER
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND)
                        && mUserRotationMode == WindowManagerPolicy.USER_ROTATION_LOCKED) {
                    layoutRotation = mPortraitRotation;
                }
                else {
                    int sensorRotation = mOrientationListener.getProposedRotation();
                    layoutRotation = sensorRotation >= 0 ? sensorRotation : lastRotation;
                }
            }
        }
        return layoutRotation;
    }

    @Override
    public void setRotationLw(int mRotation) {
        try {
            if (mHelperBoost == null)
                mHelperBoost = new LGContextHelper(mContext);
            if (mLGPowerManager == null)
                mLGPowerManager = (ILGPowerManagerLoader) mHelperBoost
                        .getLGSystemService("lgpowermanagerhelper");
            else
                mLGPowerManager.boost(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setRotationLw(mRotation);
    }

    public void setSpecialKeysFilter(IBinder binder) {
        synchronized (mSpecialKeysLock) {
            if (binder != null) {
                mSpecialKeysMessenger = new Messenger(binder);
            } else {
                mSpecialKeysMessenger = null;
            }
        }
    }

    void showGlobalActionsDialog() {
        if (mViewCoverClosed) {
            mWindowManagerFuncs.shutdown(true);
        } else {
            super.showGlobalActionsDialog();
        }
    }

    void showGoHomeDialog() {
        mHandler.post(new Runnable() {
            public void run() {
                if ((mGoHomeDialog2 != null && mGoHomeDialog2.isShowing())
                        || mGoHomeDialog != null && mGoHomeDialog.isShowing()) {
                    return;
                }
                if (mGoHomeDialog == null) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext, 2);
                    ab.setTitle(R.string.sp_emergency_pop_title_NORMAL);
                    ab.setMessage(R.string.sp_emergency_pop_body1_NORMAL);
                    ab.setIcon(android.R.drawable.ic_dialog_alert);
                    ab.setNegativeButton(R.string.sp_return_setup_pop_cancel_NORMAL,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    ab.setPositiveButton(R.string.sp_setupwizard_no_network_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    showGoHomeDialog2();
                                }
                            });
                    ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    mGoHomeDialog = ab.create();
                    mGoHomeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
                }
                mGoHomeDialog.show();
            }
        });
    }

    void showGoHomeDialog2() {
        if (mGoHomeDialog2 == null) {

            AlertDialog.Builder ab = new AlertDialog.Builder(mContext, 2);
            ab.setTitle(R.string.sp_emergency_pop_title_NORMAL);
            ab.setMessage(R.string.sp_emergency_pop_body2_NORMAL);
            ab.setIcon(android.R.drawable.ic_dialog_alert);
            ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Settings.System.putIntForUser(mContext.getContentResolver(), "go_home", 0,
                            UserHandle.USER_CURRENT);
                    String sysTheme = SystemProperties.get("sys.ftm.theme");
                    if (sysTheme == null || sysTheme.length() == 0) {
                        sysTheme = "com.lge.systemui.theme.white";
                    }
                    Settings.System.putStringForUser(mContext.getContentResolver(),
                            "navigation_bar_theme", sysTheme, UserHandle.USER_CURRENT);

                    Intent i = new Intent("com.lge.setup_wizard.AUTORUNON");
                    mContext.sendBroadcast(i);

                    ComponentName compName = new ComponentName("com.android.LGSetupWizard",
                            "com.android.LGSetupWizard.SetupStart");
                    PackageManager packageManager = mContext.getPackageManager();
                    packageManager.setComponentEnabledSetting(compName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                        Log.e("PhoneWindowManagerEx", "LGSetupWizardDisable" + packageManager);

                    Intent home = new Intent(Intent.ACTION_MAIN, null);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(home);

                    String verName = android.os.Build.VERSION.RELEASE;
                    try {
                        if (packageManager
                                .getApplicationEnabledSetting("com.android.LGSetupWizard") != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {

                            if (verName.indexOf("4.1") == 0) {
                                packageManager.setApplicationEnabledSetting("com.android.LGSetupWizard",
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                                Log.i("PhoneWindowManagerEx",
                                        "######LGSetupWizard COMPONENT_ENABLED_STATE_DISABLED######");
                            } else {
                                packageManager.setApplicationEnabledSetting("com.android.LGSetupWizard",
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                                Log.i("PhoneWindowManagerEx",
                                        "alex_temp LGSetupWizard COMPONENT_ENABLED_STATE_DISABLED");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PhoneWindowManagerEx", "cannot disable setup wizard");
                    }

                }
            });

            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            mGoHomeDialog2 = ab.create();
            mGoHomeDialog2.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        mGoHomeDialog2.show();
    }

    // For Q key Editing Guide
    void showQButtonGuideDialog() {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mQButtonDialog == null) {
                        AlertDialog.Builder b =
                                new AlertDialog.Builder(mContext, com.lge.R.style.Theme_LGE_White_Dialog_Alert);
                        b.setTitle(R.string.sp_quick_button_guide_NORMAL);
                        if (mFourthKeySharing) {
                            b.setMessage(R.string.sp_front_quick_button_guide_popup_MLINE);
                        } else {
                            b.setMessage(R.string.sp_side_quick_button_guide_popup_MLINE);
                        }
                        b.setPositiveButton(R.string.dlg_ok, null);
                        mQButtonDialog = b.create();
                        mQButtonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        Settings.Secure.putStringForUser(mContext.getContentResolver(),
                                "first_q_button", "q_button_pressed", UserHandle.USER_CURRENT);
                        mQButtonDialog.show();
                    } else {
                        mQButtonDialog.dismiss();
                        mQButtonDialog = null;
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }
    void showRestartActionDialog() {
        if (mRestartAction == null) {
            mRestartAction = new RestartAction(mContext);
        }

        boolean keyguardShowing = keyguardIsShowingTq();
        if (mRestartAction.isShowing() == true) {
            Log.e("PhoneWindowManagerEx", "RestartActionDialog is showing. Ignore showRestartActionDialog");
        } else {
            mRestartAction.showDialog(keyguardShowing);
            if (keyguardShowing) {
                mBroadcastWakeLock.acquire(3000);
            }
        }
    }

    @Override
    public void systemReady() {
        mSensorManager = new SystemSensorManager(mContext, mHandler.getLooper());


        if (mUsingKnockonProximitySensor) {
            mProximitySensor = mSensorManager
                    .getDefaultSensor(33171017);
        } else {
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        if (mShakingGesture) {
            mBasicGestureSensor = mSensorManager
                    .getDefaultSensor(33171000);
                   if(mBasicGestureSensor == null){
                        Log.e("PhoneWindowManagerEx","HW_SENSOR : Don't Use BasicGesture Sensor");
                   }
        }

        if (mProximitySensor == null) {
            Log.e("PhoneWindowManagerEx", "HW_SENSOR : Don't Use Proximity Sensor");
        }

        if (mLightSensor == null) {
            Log.e("PhoneWindowManagerEx", "HW_SENSOR : Don't Use Light Sensor");
        }

        if(mProximitySensor == null || mLightSensor == null) {
            mUseProxLightForVolLongKey = false;
        }


        super.systemReady();
        updateSettingsEx();
    }

    @Override
    protected void takeScreenshot() {
        if ( VMwareUtils.get().isVisible(mContext) ) {
            mHandler.postDelayed(mToastIsVMwareRunning, 100);
        } else
            super.takeScreenshot();
    }

    public void updateSettingsEx() {

        ContentResolver resolver = mContext.getContentResolver();

        if ( mHotKeyCustomizing) {
            sShortKeyPkg = Settings.System.getStringForUser(resolver,
                                "hotkey_short_package", UserHandle.USER_CURRENT);
            sShortKeyClass = Settings.System.getStringForUser(mContext.getContentResolver(),
                    "hotkey_short_class", UserHandle.USER_CURRENT);
        }

        if (mGoHomeFromSetupWizard) {
            mGoHomeValue = Settings.System.getIntForUser(resolver,
                                "go_home", 0, UserHandle.USER_CURRENT);
        }

        mEasyAccessEnabled = Settings.Secure.getIntForUser(resolver,
                "accessibility_easy_access_enabled_category", 0, UserHandle.USER_CURRENT) != 0;

        mTouchControlEnabled = Settings.Secure.getIntForUser(resolver,
                "accessibility_touch_control_areas_enable", 0, UserHandle.USER_CURRENT) != 0;
        mTouchControlServiceRunning = Settings.Secure.getIntForUser(resolver,
                "accessibility_touch_control_areas_service_enable", 0, UserHandle.USER_CURRENT) != 0;
        // easy access - touch control service initialize
        if (!mTouchControlEnabled && mTouchControlServiceRunning) {
            launchTouchControl();
        }

        if (mSystemReady) {
            mLgeHandler.sendEmptyMessage(mVsyncBoost ? 105 : 106);
        }

        if (mSupportSmartCover) {
            // cover type 5 means no usable cover
            int coverMode = Settings.Global.getInt(resolver, "cover_type", 5);
            switch (coverMode) {
                case 0:
                    if (Settings.Global.getInt(resolver, "quick_cover_enable", 5) != 0) {
                        mCoverType = 0;
                        break;
                    }
                    mCoverType = 5;
                    break;

                case 1:
                case 3:
                    if (Settings.Global.getInt(resolver, "quick_view_enable", 5) != 0) {
                        mCoverType = 1;
                        break;
                    }
                    mCoverType = 5;
                    break;

                case 2:
                    mCoverType = 2;
                    break;
                default:
                    mCoverType = 5;
                    break;
            }

            if (mCoverType == 5) {
                if (mSmartCoverReceiver != null) {
                    mContext.unregisterReceiver(mSmartCoverReceiver);
                    mSmartCoverReceiver = null;
                    mViewCoverClosed = false;
                    setSmartCoverSetting("0");
                }
            } else {
                if (mSmartCoverReceiver == null) {
                    mSmartCoverReceiver = new SmartCoverReceiver();
                    mContext.registerReceiver(mSmartCoverReceiver,
                            new IntentFilter("com.lge.android.intent.action.ACCESSORY_COVER_EVENT"), null, mHandler);
                }
                setSmartCoverSetting("1");
            }
        }

        if(mShakingGesture) {
            mShakingEnabled = Settings.System.getIntForUser(resolver,
                    "isai_enabled", 0, UserHandle.USER_CURRENT) != 0;
            mShakingMode = Settings.System.getIntForUser(resolver,
                    "isai_mode_select", 0, UserHandle.USER_CURRENT);
            mShakingPkg = Settings.System.getStringForUser(mContext.getContentResolver(),
                    "isai_shortcut_package", UserHandle.USER_CURRENT);
            mShakingClass = Settings.System.getStringForUser(mContext.getContentResolver(),
                    "isai_shortcut_class", UserHandle.USER_CURRENT);
            if (mShakingEnabled && mShakingMode == 1) {
                setBasicSensorEnabled(true);
            } else {
                setBasicSensorEnabled(false);
            }
        }
        if ( (mVolumeKeyLongPressEnabled) || (mQuickClipVolumeKeyCombo) ) {
            mShortcutKeyStatus =  Settings.System.getIntForUser(resolver,
           	        "shortcut_key_status", 1, UserHandle.USER_CURRENT);
        }
    }

}
