/*
 * Shows a text banner at the bottom of the screen by adding a view directly through the window
 * manager, with all work done by a Handler. showToast stores the text, delay and vertical offset,
 * posts a show message and schedules a hide message. On show, the handler either refreshes the
 * view that is already on screen or inflates and adds a new one. On hide, it fades the view out,
 * removes it and clears the field. A receiver registered in the constructor tracks status bar
 * expansion, which decides the window type the next time a view is created.
 */
package com.lge.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class SafevolumeToast {

	private static final int MSG_SHOW_TOAST = 1040;
	private static final int MSG_HIDE_TOAST = 1041;
    public static final long TOAST_SHORT_DELAY = 2000L;
    public static final long TOAST_LONG_DELAY = 3000L;	
	
	private boolean mIsExpanded;

	private int mPosition;
	private View mToastView;
    private long mDelay;
	private String mToastString;
	
	private WindowManager.LayoutParams mToastLP;
	private WindowManager mWindowManager;
	private Context mContext;
 
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * this object, and every add, update and remove of the view runs on that thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_TOAST:
            	// A view is already shown: reuse it, refresh its text and position, and restart
            	// the hide timer instead of adding a second window.
            	if( mToastView != null )
            	{
            		TextView tv = (TextView) mToastView.findViewById(com.lge.internal.R.id.text);
                    if (tv != null) {
                        tv.setText(mToastString);
                    }		

                    mToastLP.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
            		mToastLP.y = mPosition;
            		mWindowManager.updateViewLayout(mToastView, mToastLP);
            		// Dropping the pending hide before rescheduling extends the display. For
            		// example, a 2000 ms show at t=0 followed by another at t=1500 hides at
            		// t=3500, not at t=2000.
            		mHandler.removeMessages(MSG_HIDE_TOAST);
            		mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, mDelay);
            	}
            	else
            	{
            		mToastView = View.inflate(mContext, com.lge.internal.R.layout.safevolume_toast, null);
            		if( mToastView != null )
            		{
            			mToastView.setVisibility(View.GONE);
                		// The type is read only when the window is created, so a change to
                		// mIsExpanded while the view is up has no effect until the next inflate.
                		int type = mIsExpanded ? WindowManager.LayoutParams.TYPE_NAVIGATION_BAR_PANEL : WindowManager.LayoutParams.TYPE_TOAST;
                        mToastLP = new WindowManager.LayoutParams(
                        		WindowManager.LayoutParams.WRAP_CONTENT,
                        		WindowManager.LayoutParams.WRAP_CONTENT,
                        		type,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
                        mToastLP.setTitle("SafeVolumeToast");
                        mToastLP.windowAnimations = android.R.style.Animation_Toast;
                        mToastLP.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
                		mToastLP.y = mPosition;
                		mWindowManager.addView(mToastView, mToastLP);
                        TextView tv = (TextView) mToastView.findViewById(com.lge.internal.R.id.text);
                        if (tv != null) {
                            tv.setText(mToastString);
                        }
                        mToastView.startAnimation(SafevolumeToast.loadAnim(mContext, android.R.anim.fade_in, mToastListener));
                		// The view was inflated as GONE, so it turns visible only after it has
                		// been added and its text set.
                		setToastVisibility(true);
            		}
            	}
                break;
            case MSG_HIDE_TOAST:
            	if( mToastView != null )
            	{
            		mToastView.startAnimation(SafevolumeToast.loadAnim(mContext, android.R.anim.fade_out, mToastListener));
            		setToastVisibility(false);
            		// Removal follows right after the fade-out starts, and nulling the field makes
            		// the next show take the inflate-and-add path.
            		mWindowManager.removeView(mToastView);
            		mToastView = null;
            	}
            	break;
            }
        }
    };	

	
	
    /**
     * All three callbacks are empty, so attaching this listener changes nothing about the
     * animations.
     */
    AnimationListener mToastListener = new AnimationListener() {
        @Override
        public void onAnimationEnd(Animation anim) {
        }

        @Override
        public void onAnimationRepeat(Animation anim) {
        }

        @Override
        public void onAnimationStart(Animation anim) {
        }
    };
	
	/**
	 * Only these two actions change mIsExpanded; any other action leaves it as it was.
	 */
	BroadcastReceiver mStatusBarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.lge.statusbar.expanded")) {
				mIsExpanded = true;
			} else if (action
					.equals("com.lge.statusbar.collapsed")) {
				mIsExpanded = false;
			}
		}
	};
	
    /**
     * The receiver is registered on the given context, and this class never unregisters it.
     */
    public SafevolumeToast(Context context)
    {
    	mToastView = null;
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mContext = context;
        
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.lge.statusbar.expanded");
		filter.addAction("com.lge.statusbar.collapsed");
		mContext.registerReceiver(mStatusBarReceiver, filter);
    }
    
    /**
     * Sets the listener only when both the listener and the loaded animation are non-null, then
     * returns the animation unchanged.
     */
    public static Animation loadAnim(Context context, int id, final AnimationListener animationListener) {
    	Animation animation;
    	animation = AnimationUtils.loadAnimation(context, id);
        if (animationListener != null && animation != null) {
        	animation.setAnimationListener(animationListener);
        }        
    	return animation;
    }	

	private void setToastVisibility(boolean show) {
        mToastView.setVisibility(show ? View.VISIBLE : View.GONE);
    }	
    /**
     * text must be non-null because toString is called on it. The show message is queued before
     * the delayed hide, so it is handled first.
     */
    public void showToast(CharSequence text, long delay)
    {
        this.mToastString = text.toString();       
        this.mDelay = delay;
        // Re-read on every call, then used as the window's y. With BOTTOM gravity, y is the
        // distance up from the bottom edge.
        mPosition = mContext.getResources().getDimensionPixelSize(
                com.lge.internal.R.dimen.safe_toast_y_offset);    	
    	mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST));
    	mHandler.removeMessages(MSG_HIDE_TOAST);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, delay);
    }    
	


}
