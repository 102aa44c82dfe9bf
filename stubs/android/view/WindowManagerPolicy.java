/*
 * Stand-in for the host's window policy interface of the 4.4 era (absent from android-all 35):
 * the input system's wake flag, the action bits that the key interceptors return and the window
 * types the policy is handed.
 */
package android.view;

public interface WindowManagerPolicy {
    int FLAG_WAKE = 0x00000001;

    int ACTION_WAKE_UP = 0x00000001;
    int ACTION_GO_TO_SLEEP = 0x00000002;
    int ACTION_PASS_TO_USER = 0x00000004;

    int USER_ROTATION_FREE = 0;
    int USER_ROTATION_LOCKED = 1;

    interface WindowState {
        WindowManager.LayoutParams getAttrs();
        int getSystemUiVisibility();
        int getOwningUid();
        String getOwningPackage();
        boolean isVisibleLw();
        boolean isVisibleOrBehindKeyguardLw();
        boolean isGoneForLayoutLw();
        boolean isAnimatingLw();
        // the vendor's bar backgrounds that the window asks for (0 for none)
        int getStatusBarBackgroundRes();
        int getNavigationBarBackgroundRes();
    }

    interface PointerEventListener {
        void onPointerEvent(MotionEvent motionEvent);
    }

    interface WindowManagerFuncs {
        void registerPointerEventListener(PointerEventListener listener);
        void unregisterPointerEventListener(PointerEventListener listener);
        void shutdown(boolean confirm);
    }
}
