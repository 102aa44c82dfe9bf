/*
 * Exercises CliptrayManager against the platform ClipboardManager and the stub cliptray service
 * from SystemServerStart.boot. Each copy call is checked by reading the primary clip back. Side
 * effects are read from the stub's fields (copy animation count, stored items, input type) and
 * from the latest toast text. Image tests write noisy PNG files to temp storage, and saved images
 * are checked through the clip item's URI and the files under the external .cliptray folder. setUp
 * runs before each test, so every test starts with the clipboard, a booted stub and a manager
 * fetched after the boot.
 */
package com.lge.systemservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ServiceManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.View;

import com.lge.example.SystemServerStart;
import com.lge.stubs.CliptrayService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CliptrayManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ClipboardManager mClipboard;
    private CliptrayService mTray;
    private CliptrayManager mManager;

    @Before
    public void setUp() {
        mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Booted before the manager is fetched, so the manager's lookup of "cliptray" finds this
        // stub.
        mTray = (CliptrayService) SystemServerStart.boot(mContext).get("cliptray");
        mManager = (CliptrayManager) new LGContext(mContext).getLGSystemService("cliptray");
    }

    /** A PNG file of the given size, noisy so that it does not shrink when saved. */
    private Uri image(int width, int height) throws Exception {
        // ARGB_8888 with random values in every pixel, alpha included, so the encoder finds no
        // runs to compress.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        Random random = new Random();
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt();
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = File.createTempFile("img", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument 0 does not change the pixels written.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        out.close();
        return Uri.fromFile(file);
    }

    private ClipData clip() {
        return mClipboard.getPrimaryClip();
    }

    private void assertSavedImage(ClipData.Item item) {
        assertNotNull(item.getUri());
        // Checks that this folder holds more than one entry after the copy; it does not match any
        // file to the item's URI.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/.cliptray");
        assertTrue(dir.list().length > 1);
    }

    @Test
    public void copiesText() {
        mManager.copyTextToCliptray("plain");
        assertEquals("plain", clip().getItemAt(0).getText().toString());
        mManager.copyToCliptray(new SpannableString("styled"));
        assertEquals("styled", clip().getItemAt(0).getText().toString());
        // Two animations and two stored items after two copies: both the plain text call and the
        // SpannableString call notify the tray.
        assertEquals(2, mTray.copyAnimations);
        assertEquals(2, mTray.items.size());
        // This String argument goes through copyToCliptray rather than copyTextToCliptray; only
        // the clip is checked afterwards, not the counters.
        mManager.copyToCliptray("unstyled");
        assertEquals("unstyled", clip().getItemAt(0).getText().toString());
    }

    @Test
    public void copiesImages() throws Exception {
        mManager.copyImageToCliptray(image(40, 30));
        // Image copies put the manager's own image MIME type on the clip.
        assertEquals(CliptrayManager.MIMETYPE_CLIPTRAY_IMAGE, clip().getDescription().getMimeType(0));
        assertSavedImage(clip().getItemAt(0));
        // The Bitmap overload: the blank 20x20 bitmap is saved in the same way as the file URI
        // above.
        mManager.copyImageToCliptray(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertSavedImage(clip().getItemAt(0));
        assertEquals(2, mTray.copyAnimations);
        // A screen capture while the tray is hidden shows the copied toast instead.
        mManager.copyScreenCaptureToCliptray(image(40, 30));
        assertSavedImage(clip().getItemAt(0));
        assertEquals("Copied to Clip Tray", ShadowToast.getTextOfLatestToast());
        // Still 2: the screen capture did not add an animation.
        assertEquals(2, mTray.copyAnimations);
    }

    @Test
    public void copiesARotatedImageFromTheMediaProvider() throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, image(60, 30).getPath());
        // The row marks the 60x30 file as rotated 90 degrees, so the saved copy should come out 30
        // wide and 60 high, as the asserts below check.
        row.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
        Uri content = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        mManager.copyImageToCliptray(content);
        Bitmap saved = BitmapFactory.decodeStream(
                mContext.getContentResolver().openInputStream(clip().getItemAt(0).getUri()));
        assertEquals(30, saved.getWidth());
        assertEquals(60, saved.getHeight());
    }

    @Test
    public void copiesClipDataAndHtmlWithImages() throws Exception {
        mManager.copyToCliptray(ClipData.newPlainText("label", "text"));
        assertEquals("text", clip().getItemAt(0).getText().toString());
        // U+FFFC, the Unicode object replacement character, marks where the image sits in the
        // plain text, matching the <img> element whose src "x" is named below.
        ClipData html = ClipData.newHtmlText("html", "ab\ufffccd", "<p>ab<img src=\"x\">cd</p>");
        // The URI array and the name array are parallel: the image for src "x" is their only
        // entry.
        mManager.copyImageListToCliptray(html, new Uri[] {image(30, 30)}, new String[] {"x"});
        ClipData copied = clip();
        assertTrue(copied.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML));
        // Four items: the checks cover the text before the image at 1, the saved image at 2 and
        // the text after it at 3; item 0 is not checked.
        assertEquals(4, copied.getItemCount());
        assertEquals("ab", copied.getItemAt(1).getText().toString());
        assertSavedImage(copied.getItemAt(2));
        // trim() allows whitespace around the trailing text item.
        assertEquals("cd", copied.getItemAt(3).getText().toString().trim());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void imageLimitAndDecodeErrorToasts() throws Exception {
        // Each saved image (a 960x1410 display) is over 768 KB: the third is over the limit.
        ClipData images = new ClipData("images", new String[] {CliptrayManager.MIMETYPE_CLIPTRAY_IMAGE},
                new ClipData.Item(image(960, 1410)));
        // All three items are the same size; only two fit under the limit, so the clip ends with
        // two items.
        images.addItem(new ClipData.Item(image(960, 1410)));
        images.addItem(new ClipData.Item(image(960, 1410)));
        mManager.copyToCliptray(images);
        assertEquals(2, clip().getItemCount());
        assertEquals("Image limit reached", ShadowToast.getTextOfLatestToast());
        // A missing file cannot be decoded, so the error toast is shown instead of a copy.
        mManager.copyImageToCliptray(Uri.fromFile(new File("/nonexistent.png")));
        assertEquals("Unable to copy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsHidesAndCleansTheTray() {
        assertTrue(mManager.isAvailable());
        // The cue shows while the tray itself stays GONE; only showCliptray makes the tray
        // VISIBLE.
        mManager.showCliptraycue();
        assertTrue(mManager.isCliptraycueShowing());
        assertEquals(View.GONE, mManager.getVisibility());
        mManager.showCliptray();
        assertEquals(View.VISIBLE, mManager.getVisibility());
        // hideCliptrayIfNeeded hides both the tray and the cue.
        mManager.hideCliptrayIfNeeded();
        assertEquals(View.GONE, mManager.getVisibility());
        assertFalse(mManager.isCliptraycueShowing());
        // A MIME-type string is accepted here, and the stub receives INPUT_TYPE_TEXT_IMAGE.
        mManager.setInputType("vnd.android.cursor.item/vnd.com.lge.cliptray.image");
        assertEquals(CliptrayManager.INPUT_TYPE_TEXT_IMAGE, mTray.inputType);
        mManager.setInputType(CliptrayManager.INPUT_TYPE_IMAGE_ONLY);
        assertEquals(CliptrayManager.INPUT_TYPE_IMAGE_ONLY, mTray.inputType);
        // One item is copied first so that cleaning has something to remove.
        mManager.copyTextToCliptray("x");
        assertTrue(mManager.cleanClipTrayItems());
        assertTrue(mTray.items.isEmpty());
    }

    @Test
    public void copiesNothingWithoutTheService() {
        // Null is registered before the manager is constructed, so this manager has no service
        // from the start.
        ServiceManager.addService("cliptray", null);
        CliptrayManager alone = new CliptrayManager(mContext);
        alone.copyTextToCliptray("lost");
        // Nothing reaches the clipboard: the primary clip stays null, visibility reads -1 and
        // cleaning returns false.
        assertNull(clip());
        assertEquals(-1, alone.getVisibility());
        assertFalse(alone.cleanClipTrayItems());
    }
}
