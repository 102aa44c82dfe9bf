/*
 * Boots a simulated system server and checks the window service's extra features, reaching it both
 * as the concrete class and through its binder interface. Covered features are dual-screen status
 * broadcasts and the mode property for a second display, a system bar shown-state code,
 * per-display window info bundles, moving a token's windows up the stack, and clearing system UI
 * visibility. Each test adds windows through a helper that calls addWindow and then
 * relayoutWindow. It then reads results through the binder or straight from WindowState fields.
 * The main looper is idled after display or window changes so that posted work runs before the
 * asserts.
 */
package com.android.server.wm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.view.IWindow;
import android.view.View;
import android.view.WindowManager;

import com.lge.example.SystemServerStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class WindowManagerServiceExTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WindowManagerServiceEx wm;
    private IWindowManagerEx ex;

    @Before
    public void setUp() {
        // The mode is static, so it is reset here; otherwise a value left by an earlier test would
        // carry into the next one.
        WindowManagerServiceEx.mDsdpMode = 0;
        // The concrete class is needed for addWindow, relayoutWindow and direct access to
        // mWindowMap. The binder form obtained next exercises the IWindowManagerEx call path that
        // clients use.
        wm = (WindowManagerServiceEx) SystemServerStart.boot(app).get("window");
        ex = IWindowManagerEx.Stub.asInterface(ServiceManager.getService("window"));
    }

    /**
     * Each call uses a new client binder and a new Session, so windows stay distinct even when
     * they share a token. Relayout at width 100 and the given height fixes the frame; for example,
     * height 60 gives the frame {0, 0, 100, 60}. The package name is built from the title, so
     * "Shown" becomes "com.example.Shown".
     */
    private WindowState add(int displayId, String title, int type, IBinder token, int height, int visibility) {
        IWindow client = IWindow.Stub.asInterface(new Binder());
        WindowManager.LayoutParams attrs = new WindowManager.LayoutParams(type);
        attrs.setTitle(title);
        attrs.token = token;
        attrs.packageName = "com.example." + title;
        Session session = new Session(wm);
        wm.addWindow(session, client, 0, attrs, visibility, displayId);
        wm.relayoutWindow(session, client, 0, attrs, 100, height, visibility, 0, new Rect(), new Rect(),
                new Rect(), new Rect(), new Configuration(), null);
        return wm.mWindowMap.get(client.asBinder());
    }

    /**
     * Keeps the order in which the service returns windows, which is the stacking order the
     * reorder test compares.
     */
    private List<String> titles(int display) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Bundle b : ex.getWindowInfoList(display, false)) {
            titles.add(b.getString(WindowManagerServiceEx.WIN_INFO_TITLE));
        }
        return titles;
    }

    /**
     * Walks broadcasts newest first so that the latest status wins, and returns -1 when none was
     * sent or the extra is absent.
     */
    private int lastDualScreenStatus() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.lge.intent.action.DUAL_SCREEN_STATUS_CHANGED".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("Status", -1);
            }
        }
        return -1;
    }

    @Test
    public void dualScreenModeFollowsTheSecondDisplaysWindows() {
        // With a second display but no window on it, status is 1 and the property reads "stop". A
        // type-2 window there gives 2 and "start", removing that window returns to 1, and removing
        // the display gives 0.
        int second = ShadowDisplayManager.addDisplay("w400dp-h300dp");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lastDualScreenStatus());
        assertEquals("stop", SystemProperties.get("sys.lge.dsdp.mode"));
        WindowState presentation = add(second, "Presentation", 2, null, 300, View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lastDualScreenStatus());
        assertEquals("start", SystemProperties.get("sys.lge.dsdp.mode"));
        wm.removeWindowLocked(presentation.mSession, presentation);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lastDualScreenStatus());
        ShadowDisplayManager.removeDisplay(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lastDualScreenStatus());
    }

    @Test
    public void systemBarShownStateOverTheWindowBinder() throws Exception {
        // The status bar is added exactly this tall; this gives 3 with both bars present. One
        // extra pixel of frame bottom drops the result to 2, and hiding the surface afterwards
        // leaves it at 2.
        int statusBarHeight = app.getResources().getDimensionPixelSize(17104908);
        WindowState statusBar = add(0, "StatusBar", 2000, null, statusBarHeight, View.VISIBLE);
        add(0, "NavigationBar", 2019, null, 48, View.VISIBLE);
        assertEquals(3, ex.getSystemBarShownState());
        statusBar.mFrame.bottom = statusBarHeight + 1;
        assertEquals(2, ex.getSystemBarShownState());
        statusBar.mWinAnimator.mSurfaceShown = false;
        assertEquals(2, ex.getSystemBarShownState());
    }

    @Test
    public void windowInfoListOfADisplay() throws Exception {
        // Windows come back in the order they were added. Passing true keeps only the visible one,
        // and a display id with no windows (5) yields null rather than an empty list.
        add(0, "Hidden", 1, null, 50, View.INVISIBLE);
        add(0, "Shown", 1, null, 60, View.VISIBLE);
        List<Bundle> all = ex.getWindowInfoList(0, false);
        assertEquals(List.of("Hidden", "Shown"), titles(0));
        Bundle shown = all.get(1);
        assertEquals("com.example.Shown", shown.getString(WindowManagerServiceEx.WIN_INFO_PACKAGE));
        assertArrayEquals(new int[] {0, 0, 100, 60}, shown.getIntArray(WindowManagerServiceEx.WIN_INFO_FRAME_SIZE));
        assertTrue(shown.getBoolean(WindowManagerServiceEx.WIN_INFO_IS_VISIBLE));
        assertEquals(1, ex.getWindowInfoList(0, true).size());
        assertNull(ex.getWindowInfoList(5, false));
    }

    @Test
    public void moveWindowTokenToTopKeepsTheTokensOrder() throws Exception {
        // A1 and A2 share a token, so both move above B and keep their relative order, yet they
        // stay below the type-2000 StatusBar. A token no window holds leaves the order unchanged.
        IBinder token = new Binder();
        add(0, "A1", 1, token, 10, View.VISIBLE);
        add(0, "A2", 1, token, 10, View.VISIBLE);
        add(0, "B", 1, null, 10, View.VISIBLE);
        add(0, "StatusBar", 2000, null, 10, View.VISIBLE);
        ex.moveWindowTokenToTop(token);
        assertEquals(List.of("B", "A1", "A2", "StatusBar"), titles(0));
        ex.moveWindowTokenToTop(new Binder());
        assertEquals(List.of("B", "A1", "A2", "StatusBar"), titles(0));
    }

    @Test
    public void statusBarVisibilitySkipsTheFindLostPhoneWindow() {
        WindowState app = add(0, "App", 1, null, 10, View.VISIBLE);
        WindowState lost = add(0, "com.lge.findlostphone", 1, null, 10, View.VISIBLE);
        // Both windows get the same flag, so any difference after the call comes from how the
        // service treats the window titled with the lost-phone package.
        app.mSystemUiVisibility = lost.mSystemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        wm.statusBarVisibilityChanged(0);
        assertEquals(0, app.mSystemUiVisibility);
        assertArrayEquals(new int[] {1, 0, 0, View.SYSTEM_UI_FLAG_LOW_PROFILE}, app.mDispatchedSystemUiVisibility);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, lost.mSystemUiVisibility);
        assertNull(lost.mDispatchedSystemUiVisibility);
    }
}
