/*
 * Exercises the text-selection bubble and its scrap and translate actions under Robolectric.
 * Client plays the WebView: it reports a fixed selection rectangle and screen area, a page title
 * and URL, a 4×4 screenshot and the text "hello", and it counts popup teardowns and selectionDone
 * calls. The bubble test adds two items to the popup made by the factory and taps them. The scrap
 * test boots SystemServerStart, selects the scrap item and waits for the notebook activity it
 * starts. The translate test installs the translator packages, selects the item and feeds EXIT
 * broadcasts back through the main looper.
 */
package com.lge.webview.chromium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lge.example.SystemServerStart;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LGSelectActionTest {

    /** The WebView's side of the bubble, the scrap and the translate features. */
    static class Client implements ILGSelectActionPopupWindow.LGSelectActionPopupClient, LGScrapClient, LGTranslateClient {
        int destroyed, selectionDone;
        boolean scrapEnabled = true;
        /**
         * The selection spans x 100 to 300 and y 400 to 420 inside a visible client area of
         * 320×470; with the client at screen origin 0,0, view and screen coordinates are the same.
         */
        public Rect getClientSelectionRegion() { return new Rect(100, 400, 300, 420); }
        public void getClientLocationOnScreen(int[] location) { location[0] = 0; location[1] = 0; }
        public boolean getClientGlobalVisibleRect(Rect r) { r.set(0, 0, 320, 470); return true; }
        public boolean isEditableText() { return false; }
        public boolean isFloatingMode() { return false; }
        public void onSelectActionPopupDestroy() { destroyed++; }
        public boolean isWebScrapEnabled() { return scrapEnabled; }
        public String getTitle() { return "Page"; }
        public String getUrl() { return "http://example.org/a"; }
        public Bitmap getParagraphScreenShot() { return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); }
        public void selectionDone() { selectionDone++; }
        public String getSelection() { return "hello"; }
    }

    /**
     * MotionEvent.obtain takes down time, event time, action, x, y and meta state, so this sends
     * one event at (1,1); an ACTION_DOWN followed by an ACTION_UP makes a tap.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void bubbleShowsItsItemsAndRunsTheTouchedOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Client client = new Client();
        ILGSelectActionPopupWindow popup = ILGSelectActionPopupWindow.Factory.create(activity, client);
        // A one-element array lets the anonymous item count its calls: onSelected returns false on
        // the first selection (1 > 1) and true from the second on (2 > 1).
        final int[] selected = new int[1];
        popup.addSelectActionItem(android.R.string.copy, new ILGSelectActionPopupWindow.LGSelectActionItem() {
            public boolean onSelected() { return ++selected[0] > 1; }
        });
        // The cut item is visible only for editable text, and Client reports non-editable, so its
        // row is laid out as GONE.
        popup.addSelectActionItem(android.R.string.cut, new ILGSelectActionPopupWindow.LGSelectActionItem() {
            public boolean isVisible(android.content.Context c, boolean editable, boolean floating) { return editable; }
            public boolean onSelected() { return true; }
        });
        popup.show(activity.getWindow().getDecorView());
        assertTrue(popup.isShowing());

        // The shadow Application gives the popup's window; in its tracks container, child 0 is the
        // copy item and child 1 the cut item, in the order they were added.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup tracks = (ViewGroup) window.getContentView().findViewById(com.lge.internal.R.id.tracks);
        TextView copy = (TextView) tracks.getChildAt(0);
        assertEquals(activity.getText(android.R.string.copy), copy.getText());
        assertEquals(View.GONE, tracks.getChildAt(1).getVisibility());

        // an item that returns false keeps the bubble
        touch(copy, MotionEvent.ACTION_DOWN);
        touch(copy, MotionEvent.ACTION_UP);
        assertEquals(1, selected[0]);
        assertTrue(popup.isShowing());
        // The first tap returned false and left the bubble up; show is called again, and the
        // second tap returns true, which dismisses the bubble and reports exactly one teardown to
        // the client.
        popup.show(activity.getWindow().getDecorView());
        touch(copy, MotionEvent.ACTION_DOWN);
        touch(copy, MotionEvent.ACTION_UP);
        assertFalse(popup.isShowing());
        assertEquals(1, client.destroyed);
    }

    @Test
    public void scrapsTheSelectionToAPngAndOpensIt() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Client client = new Client();
        SystemServerStart.boot(RuntimeEnvironment.getApplication());
        ILGScrapManager scrap = new LGScrapManager(activity, client);
        ILGSelectActionPopupWindow.LGSelectActionItem item = scrap.getActionItem();
        // The third argument is floating mode: the scrap item shows for non-editable text in a
        // normal window but not in a floating one.
        assertTrue(item.isVisible(activity, false, false));
        assertFalse(item.isVisible(activity, false, true));

        // Selection returns true at once and the scrap intent is started later, so the loop polls
        // the started activities every 50 ms, at most 100 times (about 5 s).
        assertTrue(item.onSelected());
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("com.lge.Notebook.RNote_WebScrapActivity", intent.getComponent().getClassName());
        assertEquals("http://example.org/a", intent.getStringExtra("scrapURL"));
        File png = new File(intent.getStringExtra("scrapImagePath"));
        // The PNG is expected under a WebScrap folder on external storage, named after the URL's
        // host, example.org.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "WebScrap/example.org.png"), png);
        assertTrue(png.length() > 0);

        // too little room on /data: a toast, no scrap
        ShadowStatFs.registerStats("/data", 100, 10, 10);
        assertTrue(item.onSelected());
        assertEquals(activity.getString(com.lge.internal.R.string.sp_screenshot_failed_enough_space_internal_storage_NORMAL),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translatesTheSelectionUntilTheTranslatorExits() {
        Application app = RuntimeEnvironment.getApplication();
        Client client = new Client();
        ILGTranslateManager translate = LGTranslateManager.getInstance(app, client);
        ILGSelectActionPopupWindow.LGSelectActionItem item = translate.getActionItem();
        // With neither translator package installed the item is hidden; once they are installed it
        // shows for non-editable text but not for editable text (second argument).
        assertFalse(item.isVisible(app, false, false));
        shadowOf(app.getPackageManager()).installPackage(pkg("com.lge.texttranslate"));
        shadowOf(app.getPackageManager()).installPackage(pkg("com.cardcam.QTranslator"));
        assertTrue(item.isVisible(app, false, false));
        assertFalse(item.isVisible(app, true, false));

        // onSelected returns false, so the bubble stays; the started intent carries the translator
        // package name as its action and the selection as textString.
        assertFalse(item.onSelected());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lge.texttranslate", intent.getAction());
        assertEquals("hello", intent.getStringExtra("textString"));
        assertTrue(translate.getTranslateMode());

        // an exit ends the mode and the selection; after a rotation the translation is asked again
        app.sendBroadcast(new Intent("com.lge.texttranslate.EXIT"));
        // The EXIT receiver runs on the main looper, so the looper is idled before checking that
        // selectionDone ran once and translate mode ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, client.selectionDone);
        assertFalse(translate.getTranslateMode());
        // translateSelection starts the translator again; that intent is drained so the next check
        // sees only the one started after the rotation exit.
        translate.translateSelection();
        shadowOf(app).getNextStartedActivity();
        app.sendBroadcast(new Intent("com.lge.texttranslate.EXIT").putExtra("orientation", true));
        // With the orientation extra the translation is asked again later; idling the looper for
        // 1500 ms lets that run, so a new translate intent is started and the mode is back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("com.lge.texttranslate", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(translate.getTranslateMode());

        // destroy drops the singleton, so getInstance then builds a new manager; the second
        // destroy leaves no instance for later tests.
        LGTranslateManager.destroy();
        assertNotSame(translate, LGTranslateManager.getInstance(app, client));
        LGTranslateManager.destroy();
    }

    private static android.content.pm.PackageInfo pkg(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
