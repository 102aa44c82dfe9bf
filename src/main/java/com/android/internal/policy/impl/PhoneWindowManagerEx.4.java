package com.android.internal.policy.impl;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.IAudioService;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;
import com.lge.config.ConfigBuildFlags;
import com.lge.internal.R;
import com.lge.loader.LGContextHelper;
import com.lge.loader.power.ILGPowerManagerLoader;
import com.lge.loader.splitwindow.ISplitWindow;
import com.lge.loader.splitwindow.SplitWindowCreatorHelper;
import com.lge.systemservice.core.CliptrayManager;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.VolumeVibratorManager;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class PhoneWindowManagerEx extends PhoneWindowManager
{
  private static boolean mUsingKnockonProximitySensor = false;
  private ArrayList<String> mBlackThemeAppList;
  private PowerManager.WakeLock mHotKeyLongWakeLock;
  Handler mLgeHandler;
  Intent mScreenOffKeyIntent;
  PhoneWindowManagerEx.SettingsObserver mSettingsObserver;
  private int mTouchSlopX;
  private int mTouchSlopY;
  private PowerManager.WakeLock mVolumeLongKeyWakeLock;
  VolumeVibratorManager mVolumeVibrator;
  boolean mPowerLongPressTime = true;
  boolean mPowerRestartAction = false;
  RestartAction mRestartAction = null;
  boolean mOffPowerLong = true;
  boolean mQuickClipVolumeKeyCombo = false;
  boolean mRearSideKeyEnable = false;
  boolean m112AppAvailable = false;
  boolean mPowerVolumeCombi = false;
  boolean mHotKeyCustomizing = false;
  boolean mHotKeyLongPressEnabled = false;
  boolean mSimSwitchingKey = false;
  boolean mFourthKeySharing = false;
  boolean mScreenOffKey = true;
  boolean mKeyException = true;
  WindowManagerPolicy.WindowState mKeyExceptionWinState = null;
  boolean mHomeKeyExceptionInECMMode = false;
  private boolean mTouchControlServiceRunning = false;
  private boolean mVolumeKeyLongPressEnabled = false;
  boolean mMenuLongPressEnabled = false;
  boolean mRecentKeyLongpressEnabled = false;
  boolean mShakingGesture = false;
  private boolean mForcedGoToSleepEnable = false;
  private boolean mIsLcdOled = false;
  private boolean mIsAllowedVerticalTranslucentNavigation = false;
  private boolean mHWKeyControlMode = false;
  private int mTouchCrackMode = 0;
  private boolean mGoHomeFromSetupWizard = false;
  ILGPowerManagerLoader mLGPowerManager = null;
  LGContextHelper mHelperBoost = null;
  private boolean mSupportSmartCover = false;
  private CliptrayManager mClipManager = null;
  private boolean isUseSpc = SystemProperties.getBoolean("ro.lge.spccheck", false);
  private boolean mPowerKeyScreenOnInCalling = false;
  private boolean mAccelSensorNotSupported = false;
  private boolean mRotationModeIsLand = false;
  private boolean mHasEmotionalLed = false;
  private boolean mVolumeDownToScreenOn = false;
  private boolean mVsyncBoost = true;
  private int mVsyncDistance = 25;
  ISplitWindow.ISplitWindowPolicy mSplitWindowManager = null;
  BroadcastReceiver spcErrReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      SPC_ERR_FREEZE = true;
    }
  };

  private class LgeHandler extends Handler
  {
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 105:
            Log.e("PhoneWindowManagerEx", "MSG_ENABLE_LGE_INPUTEVENT_MONITOR");
            enableLgeInputEventMonitor();
            break;
        case 106:
            Log.e("PhoneWindowManagerEx", "MSG_DISABLE_MSG_ENABLE_LGE_INPUTEVENT_MONITOR");
            disableLgeInputEventMonitor();
            break;
        }
    }
  };

  private void switchRotationMode()
  {
    try
    {
      if (mWindowManager != null)
      {
        Intent intent = new Intent("com.lge.android.intent.action.SWITCH_ROTATION_MODE");
        if (this.mRotationModeIsLand)
        {
          intent.putExtra("com.lge.intent.extra.ROTATION_MODE", "port");
          mWindowManager.freezeRotation(0);
          this.mRotationModeIsLand = false;
        }
        else
        {
          intent.putExtra("com.lge.intent.extra.ROTATION_MODE", "land");
          mWindowManager.freezeRotation(1);
          this.mRotationModeIsLand = true;
        }
        mContext.sendStickyBroadcastAsUser(intent, UserHandle.CURRENT);
      }
    }
    catch (RemoteException localRemoteException)
    {
        return;
    }
    catch (NullPointerException localNullPointerException)
    {
        return;
    }
  }

  private void toggleQuickClipFromHotKey()
  {
    this.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        Intent localIntent = new Intent("com.lge.android.intent.action.Q_BUTTON");
        localIntent.addFlags(268435456);
        localIntent.addFlags(32);
        mContext.sendBroadcastAsUser(localIntent, UserHandle.CURRENT, "com.lge.permission.QUICKMODE");
      }
    });
  }

  private boolean writeValue(String path, String value)
  {
    BufferedWriter bw = null;
    boolean result = false;
    try
    {
      bw = new BufferedWriter(new FileWriter(path));
      bw.write(value);
      bw.flush();
      result = true;
    }
    catch (FileNotFoundException e)
    {
        Slog.w("PhoneWindowManagerEx", "cannot find file:" + path);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        if (bw != null)
        {
            try
            {
                bw.close();
            }
            catch (IOException s1)
            {
                Slog.e("PhoneWindowManagerEx", "I/O exception on close after exception", s1);
                s1.printStackTrace();
                result = false;
            }
        }
    }
    return result;
  }

ISplitWindow.ISplitWindowPolicy SplitWindowManagerInstance()
{
    if (!ConfigBuildFlags.CAPP_SPLITWINDOW)
    {
        return null;
    }
    else if (mSplitWindowManager != null)
    {
        return mSplitWindowManager;
    }
    else
    {
        mSplitWindowManager = SplitWindowCreatorHelper.getPolicyService();
        return mSplitWindowManager;
    }
}

@Override
public void applyPostLayoutPolicyLw(WindowManagerPolicy.WindowState win, WindowManager.LayoutParams attrs)
{
  super.applyPostLayoutPolicyLw(win, attrs);
  if ((this.mKeyException) && (isPossibleWindowLayout(attrs.type)) && (this.mKeyExceptionWinState == null) && (win.isVisibleOrBehindKeyguardLw()) && (!win.isGoneForLayoutLw()) && (!attrs.getTitle().equals("PointerLocation")))
    this.mKeyExceptionWinState = win;
  if (ConfigBuildFlags.CAPP_SPLITWINDOW && mForceStatusBar)
  {
    boolean bool = false;
    try
    {
      bool = (SplitWindowManagerInstance().isSplitMode()) && (mViewCoverClosed);
      if (bool)
        mForceStatusBar = false;
    }
    catch (RemoteException localRemoteException)
    {
        return;
    }
    catch (NullPointerException localNullPointerException)
    {
        return;
    }
  }
}

@Override
public void beginPostLayoutPolicyLw(int displayWidth, int displayHeight)
{
  super.beginPostLayoutPolicyLw(displayWidth, displayHeight);
  this.mKeyExceptionWinState = null;
}

@Override
protected boolean canHideNavigationBar()
{
  return !this.mTouchControlServiceRunning
      && ((this.mKeyguardDelegate != null && this.mKeyguardDelegate.isShowingAndNotHidden())
          || super.canHideNavigationBar());
}

void dismissRestartActionDialog()
{
  if (this.mRestartAction != null)
    this.mRestartAction.dismissDialog();
}

@Override
public void dump(String s, PrintWriter printwriter, String as[])
{
  super.dump(s, printwriter, as);
  printwriter.print(s);
  printwriter.print(" mQuickClipVolumeKeyCombo=");
  printwriter.println(mQuickClipVolumeKeyCombo);
  printwriter.print(s);
  printwriter.print(" mHotKeyCustomizing=");
  printwriter.println(mHotKeyCustomizing);
  printwriter.print(s);
  printwriter.print(" m112AppAvailable=");
  printwriter.println(m112AppAvailable);
  printwriter.print(s);
  printwriter.print(" mKeyException=");
  printwriter.println(mKeyException);
  printwriter.print(s);
  printwriter.print(" mScreenOffKey=");
  printwriter.println(mScreenOffKey);
  printwriter.print(s);
  printwriter.print(" mPowerLongPressTime=");
  printwriter.println(mPowerLongPressTime);
  printwriter.print(s);
  printwriter.print(" mPowerRestartAction=");
  printwriter.println(mPowerRestartAction);
  printwriter.print(s);
  printwriter.print(" mOffPowerLong=");
  printwriter.println(mOffPowerLong);
  printwriter.print(s);
  printwriter.print(" mSimSwitchingKey=");
  printwriter.println(mSimSwitchingKey);
  printwriter.print(s);
  printwriter.print(" mFourthKeySharing=");
  printwriter.println(mFourthKeySharing);
  printwriter.print(s);
  printwriter.print(" mMenuLongPressEnabled=");
  printwriter.println(mMenuLongPressEnabled);
  printwriter.print(s);
  printwriter.print(" mAccelSensorNotSupported=");
  printwriter.println(mAccelSensorNotSupported);
}

void handleVolumeKey(int stream, int eventKeycode)
{
  IAudioService audioService = getAudioService();
  if (audioService == null)
    return;
  try
  {
    mBroadcastWakeLock.acquire();
    // Voice call volume goes to the Bluetooth SCO stream while SCO is on
    audioService.adjustStreamVolume((stream == 0 && audioService.isBluetoothScoOn()) ? 6 : stream,
        eventKeycode == 24 ? 1 : -1, 0, this.mContext.getOpPackageName());
  }
  catch (RemoteException localRemoteException)
  {
    Log.w("PhoneWindowManagerEx", "IAudioService.adjustStreamVolume() threw RemoteException " + localRemoteException);
  }
  finally
  {
    mBroadcastWakeLock.release();
  }
}

@Override
public void init(Context context, IWindowManager windowManager, WindowManagerPolicy.WindowManagerFuncs windowManagerFuncs)
{
  super.init(context, windowManager, windowManagerFuncs);
  this.mLgeHandler = new LgeHandler();
  this.mHWKeyControlMode = SystemProperties.getBoolean("ro.boot.lge.lcdbreak_mode", false);
  if (this.mHWKeyControlMode)
  {
    SystemProperties.set("sys.lge.touchcrack_mode", "1");
    this.mTouchCrackMode = 1;
  }
  else
  {
    SystemProperties.set("sys.lge.touchcrack_mode", "0");
    this.mTouchCrackMode = 0;
  }
  this.mTouchCrackModeObserver.startObserving("DEVPATH=/devices/system/lge_touch/lge_touch0");
  this.mHotKeyCustomizing = this.mContext.getResources().getBoolean(R.bool.config_quick_memo_hotkey_customizing);
  this.mHotKeyLongPressEnabled = this.mContext.getResources().getBoolean(R.bool.config_quick_memo_hotkey_long_enable);
  this.mQuickClipVolumeKeyCombo = this.mContext.getResources().getBoolean(R.bool.config_quickmemo_by_volumekey);
  this.m112AppAvailable = this.mContext.getResources().getBoolean(R.bool.config_112app_launch_available);
  this.mOffPowerLong = this.mContext.getResources().getBoolean(R.bool.config_off_power_long_available);
  this.mPowerRestartAction = this.mContext.getResources().getBoolean(R.bool.config_power_restart_action_available);
  this.mRearSideKeyEnable = this.mContext.getResources().getBoolean(R.bool.config_rearside_key);
  this.mPowerVolumeCombi = this.mContext.getResources().getBoolean(R.bool.config_power_volumue_key_in_calling);
  this.mMenuLongPressEnabled = this.mContext.getResources().getBoolean(R.bool.config_menu_long_available);
  this.mRecentKeyLongpressEnabled = this.mContext.getResources().getBoolean(R.bool.config_recent_long_available);
  this.mPowerKeyScreenOnInCalling = this.mContext.getResources().getBoolean(R.bool.config_power_key_screen_on_in_calling);
  this.mHomeKeyExceptionInECMMode = this.mContext.getResources().getBoolean(R.bool.config_home_key_exception_in_ecm_mode);
  this.mVolumeDownToScreenOn = this.mContext.getResources().getBoolean(R.bool.config_volume_down_turn_on_screen);
  mUsingKnockonProximitySensor = this.mContext.getResources().getBoolean(R.bool.config_lpwg_by_knockonproximity);
  if (this.mRearSideKeyEnable)
    this.mForcedGoToSleepEnable = true;
  this.mShakingGesture = this.mContext.getResources().getBoolean(R.bool.config_shaking_gesture);
  this.mVolumeKeyLongPressEnabled = this.mContext.getResources().getBoolean(R.bool.config_volumeKeyLongPress);
  if (this.mVolumeKeyLongPressEnabled)
    this.mVolumeLongKeyWakeLock = this.mPowerManager.newWakeLock(1, "PhoneWindowManagerEx.mVolumeLongKeyWakeLock");
  this.mGoHomeFromSetupWizard = this.mContext.getResources().getBoolean(R.bool.enable_go_home_from_setupwizard);
  this.mSimSwitchingKey = this.mContext.getResources().getBoolean(R.bool.config_sim_switch_key_available);
  this.mFourthKeySharing = this.mContext.getResources().getBoolean(R.bool.config_fourth_key_sharing_available);

    this.mSupportSmartCover = this.mContext.getResources().getBoolean(com.lge.R.bool.config_using_smart_cover)
        || this.mContext.getResources().getBoolean(com.lge.R.bool.config_using_lollipop_cover)
        || this.mContext.getResources().getBoolean(com.lge.R.bool.config_using_window_cover)
        || this.mContext.getResources().getBoolean(R.bool.config_using_circle_cover);

  this.mSettingsObserver = new PhoneWindowManagerEx.SettingsObserver(this.mHandler);
  this.mSettingsObserver.observe();
  if (this.mHotKeyLongPressEnabled)
    this.mHotKeyLongWakeLock = this.mPowerManager.newWakeLock(1, "PhoneWindowManagerEx.mHotKeyLongWakeLock");
  this.mVolumeVibrator = ((VolumeVibratorManager)new LGContext(context).getLGSystemService("volumevibrator"));
  this.mClipManager = ((CliptrayManager)new LGContext(context).getLGSystemService("cliptray"));
  if (this.mScreenOffKey)
    this.mScreenOffKeyIntent = new Intent("com.lge.android.intent.action.SCREEN_OFF_KEY_EVENT");
  this.mTouchControlServiceRunning = (0 != Settings.Secure.getIntForUser(context.getContentResolver(), "accessibility_touch_control_areas_service_enable", 0, -2));
  if (this.mTouchControlServiceRunning)
    Settings.Secure.putIntForUser(context.getContentResolver(), "accessibility_touch_control_areas_service_enable", 0, -2);
  IntentFilter localIntentFilter = new IntentFilter();
  localIntentFilter.addAction("android.intent.action.USER_SWITCHED");
  mContext.registerReceiver(this.mUserSwitchReceiver, localIntentFilter);
  if (this.mContext.getResources().getBoolean(17891396))
  {
    localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("com.lge.statusbar.expanded");
    localIntentFilter.addAction("com.lge.statusbar.collapsed");
    mContext.registerReceiver(this.mStatusBarReceiver, localIntentFilter);
  }
  this.mIsAllowedVerticalTranslucentNavigation = this.mContext.getResources().getBoolean(R.bool.config_systemui_feature_allow_vertical_translucent_navigation_bar);
  this.mIsLcdOled = this.mContext.getResources().getBoolean(R.bool.config_lcd_oled);
  if (this.mIsLcdOled)
  {
    this.mBlackThemeAppList = new ArrayList<>();
    loadAppsList();
  }
  context.registerReceiver(this.mQucikBTNAnswerSettingReceiver, new IntentFilter("com.lge.phone.action.QUICK_BUTTON_SETTING"));
  if (isUseSpc)
  {
    IntentFilter spcErrFilter = new IntentFilter("com.lge.android.intent.action.EXCESS_SPC_FAIL_EVENT");
    context.registerReceiver(this.spcErrReceiver, spcErrFilter);
  }
  try
  {
    this.mHelperBoost = new LGContextHelper(mContext);
    this.mLGPowerManager = ((ILGPowerManagerLoader)this.mHelperBoost.getLGSystemService("lgpowermanagerhelper"));
  }
  catch (Exception e)
  {
    e.printStackTrace();
  }
  if (ConfigBuildFlags.CAPP_SPLITWINDOW)
  {
    IntentFilter miniViewfilter = new IntentFilter();
    miniViewfilter.addAction("com.lge.android.intent.action.MINIVIEW_SETTINGS_CHANGED");
    context.registerReceiver(this.mSplitWindowDisabledReceiver, miniViewfilter);
  }
  IntentFilter knockonFilter = new IntentFilter();
  knockonFilter.addAction("com.lge.android.intent.action.ACTION_KNOCK_ON");
  context.registerReceiver(this.mKnockCodeReceiver, knockonFilter);
  this.mAccelSensorNotSupported = (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.sensor.accelerometer"));
  this.mHasEmotionalLed = this.mContext.getPackageManager().hasSystemFeature("com.lge.software.emotionalled");
  if (this.mShakingGesture)
  {
    IntentFilter screenOnOffFilter = new IntentFilter();
    screenOnOffFilter.addAction("android.intent.action.SCREEN_ON");
    screenOnOffFilter.addAction("android.intent.action.SCREEN_OFF");
    mContext.registerReceiver(this.mScreenOnOffReceiver, screenOnOffFilter);
  }
  IntentFilter VsyncBoostFilter = new IntentFilter();
  VsyncBoostFilter.addAction("com.lge.android.intent.action.VSYNC_BOOST");
  mContext.registerReceiver(this.mVSyncBoostReceiver, VsyncBoostFilter);
  if (this.mVsyncBoost)
  {
    // Touch slop in pixels: mVsyncDistance is in tenths of a millimetre
    int xdpi = (int) context.getResources().getDisplayMetrics().xdpi;
    int ydpi = (int) context.getResources().getDisplayMetrics().ydpi;
    float distance = this.mVsyncDistance / 10.0F;
    this.mTouchSlopX = ((int)((xdpi / 25.4D) * distance));
    this.mTouchSlopY = ((int)((ydpi / 25.4D) * distance));
  }
  }
}
