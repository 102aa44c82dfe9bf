/*
 * Wraps a system "cliptray" Binder service and the platform clipboard so that apps can copy text,
 * styled text, bitmaps, image URIs and whole ClipData objects into the tray, and can query or show
 * and hide the tray. The public copy methods hand their data to doCopyToCliptray, which needs a
 * service proxy and dispatches on a COPY_* code. The image paths decode a down-sampled, rotated
 * bitmap and scale it to fit the display. They save it as PNG or JPEG under external storage's
 * .cliptray folder, register the file with MediaStore, and place the resulting URI in a ClipData
 * tagged with the cliptray image MIME type. Before the primary clip is set, the service is asked
 * for a copy animation or a toast. State shared across calls is the display-derived thumbnail
 * bounds, the cached service proxy and a running KB total of saved images.
 */
package com.lge.systemservice.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CliptrayManager {
    private static final String CLIPTRAYMANAGER_LOG_TAG = "Cliptray Manager";
    private static final String CLIP_IMAGE_DIR = "/data/cliptray";
    /**
     * Copy-type codes that doCopyToCliptray switches on to pick a copy routine; the data passed
     * with each code must have the runtime type that branch casts to.
     */
    private static final int COPY_CLIPDATA = 4;
    private static final int COPY_IMAGE_BITMAP = 3;
    private static final int COPY_IMAGE_URI = 2;
    private static final int COPY_SCREENCAPTURE = 5;
    private static final int COPY_STYLED_TEXT = 0;
    private static final int COPY_TEXT_ONLY = 1;
    public static final String FEATURE_NAME = "com.lge.software.cliptray";
    private static final String IME_CLIPTRAY_IMAGE = "com.lge.cliptray.image";
    /**
     * These values are forwarded to the service by setInputType; the String overload only ever
     * yields TEXT_ONLY or TEXT_IMAGE.
     */
    public static final int INPUT_TYPE_IMAGE_ONLY = 1;
    public static final int INPUT_TYPE_TEXT_IMAGE = 2;
    public static final int INPUT_TYPE_TEXT_ONLY = 0;
    /**
     * Limit on mImageSizeSum inside copyClipData, checked before each URI item, so the last image
     * admitted can push the total past it.
     */
    private static final int MAX_IMAGE_LIMIT_KB = 1536;
    /**
     * Marks clips whose URI items are tray images; copyClipData re-decodes and re-saves URI items
     * only when the clip description carries this type.
     */
    public static final String MIMETYPE_CLIPTRAY_IMAGE = "vnd.android.cursor.item/vnd.com.lge.cliptray.image";
    private static final int MSG_REPORT_PASTE = 0;
    private ClipboardManager mClipManager = null;
    private boolean mConnected = false;
    private Context mContext = null;
    private int mCurrentInputType = INPUT_TYPE_TEXT_ONLY;
    /**
     * MSG_REPORT_PASTE is accepted and ignored; any other message falls through to the default
     * Handler behaviour.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CliptrayManager.MSG_REPORT_PASTE:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Running size in KB of image files registered by getImageContentUri; copyClipData resets it
     * to zero at the start of each clip.
     */
    private int mImageSizeSum = 0;
    private boolean mIsShowing = false;
    private ICliptrayService mService;
    /**
     * Keeps mService and mConnected in step: connected only when the binder converts to a non-null
     * proxy, and both are cleared together on disconnect.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(CliptrayManager.CLIPTRAYMANAGER_LOG_TAG, " onServiceConnected ");
            CliptrayManager.this.mService = ICliptrayService.Stub.asInterface(service);
            CliptrayManager.this.mConnected = CliptrayManager.this.mService != null;
            Log.d(CliptrayManager.CLIPTRAYMANAGER_LOG_TAG, "get Cliptray Service Connection : " + CliptrayManager.this.mConnected);
        }

        public void onServiceDisconnected(ComponentName className) {
            CliptrayManager.this.mService = null;
            CliptrayManager.this.mConnected = false;
            Log.d(CliptrayManager.CLIPTRAYMANAGER_LOG_TAG, " onServiceDisconnected : " + CliptrayManager.this.mConnected);
        }
    };
    /**
     * Set once in the constructor: thumbnailWidth is the longer side of the real display size and
     * thumbnailHeight the shorter, whatever the current rotation.
     */
    private int thumbnailHeight;
    private int thumbnailWidth;

    /**
     * If the "cliptray" binder is not registered yet, mService starts as null and mConnected as
     * false; getService retries the lookup on later calls.
     */
    public CliptrayManager(Context ctx) {
        this.mContext = ctx;
        this.mClipManager = (ClipboardManager) this.mContext.getSystemService("clipboard");
        Point displaySize = new Point();
        ((WindowManager) this.mContext.getSystemService("window")).getDefaultDisplay().getRealSize(displaySize);
        // Example: a real size of 1080x2340 in portrait, or 2340x1080 in landscape, both give
        // thumbnailWidth 2340 and thumbnailHeight 1080.
        if (displaySize.x > displaySize.y) {
            this.thumbnailWidth = displaySize.x;
            this.thumbnailHeight = displaySize.y;
        } else {
            this.thumbnailWidth = displaySize.y;
            this.thumbnailHeight = displaySize.x;
        }
        this.mService = ICliptrayService.Stub.asInterface(ServiceManager.getService("cliptray"));
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "new CliptrayManager");
        // mConnected reflects only this lookup and the connection callbacks; getService filling in
        // mService later does not change it.
        this.mConnected = this.mService != null;
    }

    /**
     * Compares the image's long side with thumbnailWidth and its short side with thumbnailHeight,
     * and returns the smaller of the two floored ratios. Example with bounds 2340x1080: a
     * 6000x4500 image gives floor(4500/1080)=4 and floor(6000/2340)=2, so it returns 2; an image
     * that fits within the bounds returns 1.
     */
    private int calculateInSampleSize(int imageWidth, int imageHeight) {
        int imageLength;
        int rate = 1;
        if (imageWidth > imageHeight) {
            imageLength = imageWidth;
        } else {
            imageLength = imageHeight;
        }
        // From here on, imageHeight holds the shorter side and imageLength the longer.
        if (imageWidth <= imageHeight) {
            imageHeight = imageWidth;
        }
        if (imageHeight > this.thumbnailHeight || imageLength > this.thumbnailWidth) {
            int rateHeight = (int) Math.floor(((double) imageHeight) / ((double) this.thumbnailHeight));
            int rateWidth = (int) Math.floor(((double) imageLength) / ((double) this.thumbnailWidth));
            // When only one side exceeds its bound, the other ratio can floor to 0; BitmapFactory
            // treats an inSampleSize below 1 as 1.
            rate = rateHeight < rateWidth ? rateHeight : rateWidth;
        }
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "calculateInSampleSize: " + rate);
        return rate;
    }

    /**
     * Swallows the IOException after logging it, so callers can close the stream on any path
     * without another try block.
     */
    private void closeOutputStream(OutputStream os) {
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and sets a clip from a CharSequence. With drawable spans in the note-app package
     * checked below, the text is split into alternating text items and image-URI items; otherwise
     * one plain-text item holds the whole sequence.
     */
    private void copy(CharSequence text) {
        ClipData clip = null;
        // Spanned input is handled below. Any other CharSequence is copied as a single plain
        // text item.
        if (text instanceof Spanned) {
            Spannable sp;
            if (text instanceof Spannable) {
                sp = (Spannable) text;
            } else {
                sp = new SpannableString(text);
                text = sp;
            }
            DynamicDrawableSpan[] span = sp.getSpans(0, text.length(), DynamicDrawableSpan.class);
            int spanSize = span.length;
            // Splitting applies only when the calling package name contains this package string;
            // other callers copy spanned text as a single item.
            boolean isRichnote = this.mContext.getPackageName().contains("com.lge.app.richnote");
            if (spanSize > 0 && isRichnote) {
                int pos = 0;
                for (int i = 0; i < spanSize; i++) {
                    int spanStart = sp.getSpanStart(span[i]);
                    // For spans in order that do not overlap, start is the end of the previous
                    // span and end is this span's start. The clamps keep the range non-negative
                    // with start <= end. Example: "ab", an image span over 2..3, then "cd" yields
                    // the items "ab", the image URI and "cd".
                    int start = Math.max(0, Math.min(pos, spanStart));
                    int end = Math.max(0, Math.max(start, spanStart));
                    ClipData.Item item;
                    if (start != end) {
                        item = new ClipData.Item(text.subSequence(start, end));
                        if (clip == null) {
                            // The first item created fixes the clip's description, so a clip that
                            // begins with a text item still carries the cliptray image MIME type.
                            clip = new ClipData("image", new String[]{MIMETYPE_CLIPTRAY_IMAGE}, item);
                        } else {
                            clip.addItem(item);
                        }
                    }
                    pos = sp.getSpanEnd(span[i]);
                    // The class must match exactly: drawables of BitmapDrawable subclasses or of
                    // other types are skipped and produce no item.
                    if (span[i].getDrawable().getClass().equals(BitmapDrawable.class)) {
                        BitmapDrawable image = (BitmapDrawable) span[i].getDrawable();
                        if (image != null) {
                            Bitmap imageBitmap = image.getBitmap();
                            // insertImage saves the bitmap as a tray file and returns its
                            // MediaStore URI, or null when storage is not mounted; it also adds to
                            // mImageSizeSum.
                            Uri uri = insertImage(imageBitmap, imageBitmap.hasAlpha());
                            item = new ClipData.Item(uri);
                            if (clip == null) {
                                clip = new ClipData("image", new String[]{MIMETYPE_CLIPTRAY_IMAGE}, item);
                            } else {
                                clip.addItem(item);
                            }
                        } else {
                            Log.d(CLIPTRAYMANAGER_LOG_TAG, "failed to copy image!!");
                        }
                    }
                }
                // Text after the last span; if no earlier item was created, the clip is described
                // as plain text instead.
                if (pos != text.length()) {
                    ClipData.Item textItem = new ClipData.Item(text.subSequence(pos, text.length()));
                    if (clip == null) {
                        clip = new ClipData("text", new String[]{"text/plain"}, textItem);
                    } else {
                        clip.addItem(textItem);
                    }
                }
            } else {
                clip = new ClipData("text", new String[]{"text/plain"}, new ClipData.Item(text));
            }
        } else {
            clip = new ClipData("text", new String[]{"text/plain"}, new ClipData.Item(text));
        }
        // The animation request comes first; a RemoteException is only logged, and the clip is
        // still set.
        if (clip != null) {
            try {
                ICliptrayService service = getService();
                if (service != null) {
                    service.doCopyAnimation();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.mClipManager.setPrimaryClip(clip);
        }
    }

    /**
     * Rebuilds a clip for the tray while keeping the original description. Returns true when at
     * least one item was kept and set as the primary clip. Returns false when nothing was kept or
     * when any image fails to decode; doCopyToCliptray turns false into the decode-error toast.
     */
    private boolean copyClipData(ClipData clip) {
        ClipData newClip = null;
        boolean isImageData = clip.getDescription().hasMimeType(MIMETYPE_CLIPTRAY_IMAGE);
        boolean isImageSizeExceeded = false;
        this.mImageSizeSum = 0;
        for (int i = 0; i < clip.getItemCount(); i++) {
            Bitmap imageBitmap;
            ClipData.Item item = clip.getItemAt(i);
            Uri uri = item.getUri();
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "copy clipdata uri = " + uri);
            if (uri != null) {
                // Items past the limit are dropped and flagged, but the loop continues so later
                // text items are still kept. Example with 700 KB images: the sums seen are 0, 700
                // and 1400, all below 1536, so three images are admitted (2100 KB total) and the
                // fourth is dropped.
                if (this.mImageSizeSum >= MAX_IMAGE_LIMIT_KB) {
                    isImageSizeExceeded = true;
                } else {
                    // For image clips each URI is decoded at sampled size and saved as a new tray
                    // file. One undecodable image aborts the whole copy and leaves the clipboard
                    // unchanged. In non-image clips, URIs are kept as they are and add nothing to
                    // the sum.
                    if (isImageData) {
                        imageBitmap = getSampledBitmapFromUri(uri);
                        if (imageBitmap == null) {
                            Log.d(CLIPTRAYMANAGER_LOG_TAG, "image copy failed.. cannot decode from URI: " + uri);
                            return false;
                        }
                        uri = insertImage(imageBitmap, imageBitmap.hasAlpha());
                    }
                    item = new ClipData.Item(uri);
                    if (newClip == null) {
                        newClip = new ClipData(clip.getDescription(), item);
                    } else {
                        newClip.addItem(item);
                    }
                }
            } else if (!item.coerceToStyledText(this.mContext).toString().isEmpty()) {
                if (newClip == null) {
                    newClip = new ClipData(clip.getDescription(), item);
                } else {
                    newClip.addItem(item);
                }
            }
        }
        // The limit toast is shown once after the loop, even when some items were copied.
        if (isImageSizeExceeded) {
            try {
                ICliptrayService service = getService();
                if (service != null) {
                    service.showImageLimitReachedToast();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (newClip != null) {
            try {
                ICliptrayService service = getService();
                if (service != null) {
                    service.doCopyAnimation();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.mClipManager.setPrimaryClip(newClip);
        }
        if (newClip != null) {
            return true;
        }
        return false;
    }

    /**
     * Saves the bitmap (PNG if it has alpha, JPEG otherwise) and sets a one-item image clip; this
     * path always reports success, so it never triggers the decode-error toast.
     */
    private boolean copyImageBitmap(Bitmap bitmap) {
        ClipData.Item item = new ClipData.Item(insertImage(bitmap, bitmap.hasAlpha()));
        ClipData clipData = new ClipData("image", new String[]{MIMETYPE_CLIPTRAY_IMAGE}, item);
        if (clipData != null) {
            try {
                ICliptrayService service = getService();
                if (service != null) {
                    service.doCopyAnimation();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.mClipManager.setPrimaryClip(clipData);
            return true;
        }
        return false;
    }

    /**
     * Decodes a sampled, rotated bitmap from the URI first, and returns false if that fails so the
     * caller shows the decode-error toast; otherwise it saves and sets the clip the same way as
     * copyImageBitmap.
     */
    private boolean copyImageUri(Uri uri) {
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "copy image uri = " + uri);
        Bitmap bitmap = getSampledBitmapFromUri(uri);
        if (bitmap == null) {
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "image copy failed.. cannot decode from URI: " + uri);
            return false;
        }
        ClipData.Item item = new ClipData.Item(insertImage(bitmap, bitmap.hasAlpha()));
        ClipData clipData = new ClipData("image", new String[]{MIMETYPE_CLIPTRAY_IMAGE}, item);
        if (clipData != null) {
            try {
                ICliptrayService service = getService();
                if (service != null) {
                    service.doCopyAnimation();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.mClipManager.setPrimaryClip(clipData);
            return true;
        }
        return false;
    }

    /**
     * Saves the image the same way as copyImageUri, but the feedback depends on the tray. If the
     * service reports visibility 0, it plays the copy animation. Any other value, including -1
     * from a failed query, shows the "copied" toast instead. Returns whether a clip was set.
     */
    private boolean copyScreenCapture(Uri uri) {
        boolean isShow = false;
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "copy image uri = " + uri);
        Bitmap bitmap = getSampledBitmapFromUri(uri);
        if (bitmap == null) {
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "image copy failed.. cannot decode from URI: " + uri);
        } else {
            ClipData.Item item = new ClipData.Item(insertImage(bitmap, bitmap.hasAlpha()));
            ClipData clipData = new ClipData("image", new String[]{MIMETYPE_CLIPTRAY_IMAGE}, item);
            if (clipData != null) {
                ICliptrayService service;
                service = getService();
                if (getVisibility() == 0) {
                    if (service != null) {
                        try {
                            service.doCopyAnimation();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (service != null) {
                    try {
                        service.showCliptrayCopiedToast();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                this.mClipManager.setPrimaryClip(clipData);
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * Wraps the string in one plain-text item with no span handling.
     */
    private void copyTextOnly(String text) {
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "copy text = " + text);
        ClipData.Item item = new ClipData.Item(text);
        ClipData clipData = new ClipData("text", new String[]{"text/plain"}, item);
        if (clipData != null) {
            try {
                ICliptrayService service = getService();
                if (service != null) {
                    service.doCopyAnimation();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.mClipManager.setPrimaryClip(clipData);
        }
    }

    /**
     * Without a service proxy, nothing is copied and no feedback is given. The data is cast
     * according to copyType, so a mismatched type throws ClassCastException to the public caller.
     * COPY_STYLED_TEXT and COPY_TEXT_ONLY always count as success; a false result or an unknown
     * code shows the decode-error toast.
     */
    private void doCopyToCliptray(int copyType, Object data) {
        ICliptrayService service = getService();
        if (service != null) {
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "doCopyToCliptray");
            boolean isSuccess;
            if (getVisibility() == 0) {
            }
            switch (copyType) {
                case COPY_STYLED_TEXT:
                    copy((CharSequence) data);
                    isSuccess = true;
                    break;
                case COPY_TEXT_ONLY:
                    copyTextOnly((String) data);
                    isSuccess = true;
                    break;
                case COPY_IMAGE_URI:
                    isSuccess = copyImageUri((Uri) data);
                    break;
                case COPY_IMAGE_BITMAP:
                    isSuccess = copyImageBitmap((Bitmap) data);
                    break;
                case COPY_CLIPDATA:
                    isSuccess = copyClipData((ClipData) data);
                    break;
                case COPY_SCREENCAPTURE:
                    isSuccess = copyScreenCapture((Uri) data);
                    break;
                default:
                    isSuccess = false;
                    break;
            }
            if (!isSuccess && service != null) {
                try {
                    service.showDecodeErrorToast();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true if the file already exists. Otherwise it requires the path's first segment to
     * exist, then creates missing parent directories and an empty file. Example: for
     * "/storage/emulated/0/Android/data/.cliptray/1.jpg", the prefix checked is "/storage".
     * Returns false when there is no second slash, when the prefix is missing, or when creation
     * fails.
     */
    private boolean ensureFileExists(String filePath) {
        File output = new File(filePath);
        if (output.exists()) {
            return true;
        }
        // The search starts at index 1 to skip the leading slash.
        int secondSlash = filePath.indexOf('/', 1);
        if (secondSlash < 1) {
            return false;
        }
        String prefixPath = filePath.substring(0, secondSlash);
        File prefixFile = new File(prefixPath);
        if (!prefixFile.exists()) {
            return false;
        }
        File parent = output.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false if the file came into existence after the exists() check
            // above.
            return output.createNewFile();
        } catch (IOException e) {
            Log.e(CLIPTRAYMANAGER_LOG_TAG, "File creation failed", e);
            return false;
        }
    }

    /**
     * Names the file after the current time in milliseconds; the extension matches the encoder
     * saveBitmap picks from the same flag.
     */
    private String generateFileName(boolean isPng) {
        if (isPng) {
            return String.valueOf(System.currentTimeMillis()) + ".png";
        }
        return String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    /**
     * Decodes at full size with no sampling or rotation; returns null on any failure.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "testing cliptray : current Uri = " + uri);
        try {
            InputStream in = this.mContext.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Treats the URI's path as a local file path and decodes it at full size.
     */
    private Drawable getDrawableFromUri(Uri uri) {
        return new BitmapDrawable(this.mContext.getResources(), BitmapFactory.decodeFile(uri.getPath()));
    }

    /**
     * First adds the file size in whole KB to mImageSizeSum (a 1500-byte file adds 1). Then it
     * returns the URI of the existing MediaStore files row for this path, or inserts a new row.
     * Returns null when no row is found and the file does not exist.
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        Uri uri = null;
        this.mImageSizeSum = (int) (((long) this.mImageSizeSum) + (imageFile.length() / 1024));
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            Uri baseUri = Uri.parse(MediaStore.Files.getContentUri("external").toString());
            // Builds the row URI by appending the numeric _id to the external files content URI.
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", filePath);
            uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        }
        // The cursor is closed on every branch before returning.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Returns "" when external storage is not mounted, which insertImage treats as no image.
     * Otherwise it makes sure the file exists, and throws IllegalStateException when it cannot;
     * that exception reaches the public copy call.
     */
    private String getNewFilePath(String fileName) {
        String fullPath = "";
        if (Environment.getExternalStorageState().equals("mounted")) {
            String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data";
            fileDir = fileDir + File.separator + ".cliptray";
            // mkdirs on this path also creates the .cliptray folder, with .nomedia created inside
            // it as a directory.
            new File(fileDir, ".nomedia").mkdirs();
            fullPath = fileDir + File.separator + fileName;
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "image save path = " + fullPath);
            if (!ensureFileExists(fullPath)) {
                throw new IllegalStateException("Unable to create new file: " + fullPath);
            }
        }
        return fullPath;
    }

    /**
     * Returns -1 for "file:/" URIs, a null cursor, a missing orientation column or an empty
     * result; otherwise it returns the first row's orientation value in degrees.
     */
    private int getOrientation(Uri uri) {
        int orientation = -1;
        if (uri.toString().contains("file:/")) {
            Log.e(CLIPTRAYMANAGER_LOG_TAG, "file uri, return default orientation");
        } else {
            Cursor c = this.mContext.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                try {
                    int orientationColumnIdx = c.getColumnIndex("orientation");
                    Log.d(CLIPTRAYMANAGER_LOG_TAG, "content uri, orientation columnIndex = " + orientationColumnIdx);
                    if (orientationColumnIdx >= 0) {
                        if (c.moveToFirst()) {
                            orientation = c.getInt(orientationColumnIdx);
                            Log.d(CLIPTRAYMANAGER_LOG_TAG, "orientation column found, return " + orientation);
                        }
                    } else {
                        Log.d(CLIPTRAYMANAGER_LOG_TAG, "orientation column not found, return " + orientation);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return orientation;
    }

    private Uri getOutputUri(String fileName) {
        Uri uri = null;
        if (Environment.getExternalStorageState().equals("mounted")) {
            String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data";
            fileDir = fileDir + File.separator + ".cliptray";
            String fullPath = fileDir + File.separator + fileName;
            File file = new File(fullPath);
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "image save path = " + fullPath);
            if (!ensureFileExists(fullPath)) {
                throw new IllegalStateException("Unable to create new file: " + fullPath);
            }
            // This .nomedia sits under a .cliptray folder at the storage root, not the
            // Android/data one used above, and mkdir creates only its last segment.
            File mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.cliptray/.nomedia");
            if (!mediaFile.exists()) {
                mediaFile.mkdir();
            }
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Runs a two-pass decode: the first pass reads only the bounds to size inSampleSize, and the
     * second decodes the pixels; the result is then rotated by the stored orientation. Returns
     * null when there is no resolver or when the second pass throws.
     */
    private Bitmap getSampledBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        int rotation = getOrientation(uri);
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "image is rotated by : " + rotation);
        ContentResolver resolver = this.mContext.getContentResolver();
        if (resolver == null) {
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "getSampledBitmapFromUri: content resolver is null, cannot copy image");
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                InputStream in = resolver.openInputStream(uri);
                // A failure in the bounds pass is only logged; outWidth and outHeight keep their
                // defaults and the sample size is computed from them.
                BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
            try {
                options.inJustDecodeBounds = false;
                InputStream in = resolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Only positive orientations rotate, so -1 and 0 are skipped; on OutOfMemoryError the
            // unrotated bitmap is returned.
            if (bitmap != null && rotation > 0) {
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.postRotate((float) rotation);
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Retries the ServiceManager lookup only while mService is null; otherwise the cached proxy is
     * reused, and only onServiceDisconnected clears it.
     */
    private final ICliptrayService getService() {
        if (this.mService == null) {
            this.mService = ICliptrayService.Stub.asInterface(ServiceManager.getService("cliptray"));
        }
        return this.mService;
    }

    /**
     * hasAlpha picks both the file extension and the encoder; returns null when storage is not
     * mounted or the save fails.
     */
    private Uri insertImage(Bitmap bitmap, boolean hasAlpha) {
        String filePath = getNewFilePath(generateFileName(hasAlpha));
        return !filePath.isEmpty() ? saveBitmap(bitmap, filePath, hasAlpha) : null;
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, to fit a portrait box thumbnailHeight wide and
     * thumbnailWidth tall. swapThumbnailHeight holds the target width and swapThumbnailWidth the
     * target height.
     */
    private Uri saveBitmap(Bitmap bitmap, String filePath, boolean hasAlpha) {
        Uri uri = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int swapThumbnailWidth = this.thumbnailWidth;
        int swapThumbnailHeight = this.thumbnailHeight;
        if (width > this.thumbnailHeight || height > this.thumbnailWidth) {
            float ratio = ((float) width) / ((float) this.thumbnailHeight);
            float ratio2 = ((float) height) / ((float) this.thumbnailWidth);
            // Example with bounds 2340x1080: a 2000x3000 bitmap gives ratio 1.852 and ratio2
            // 1.282, so the target height becomes round(3000/1.852)=1620 and the width stays 1080.
            if (ratio2 > ratio) {
                swapThumbnailHeight = Math.round(((float) width) / ratio2);
            } else {
                swapThumbnailWidth = Math.round(((float) height) / ratio);
            }
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, swapThumbnailHeight, swapThumbnailWidth, true);
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
        }
        OutputStream out = null;
        boolean ret = false;
        try {
            out = new FileOutputStream(new File(filePath));
            // The quality argument does not affect the lossless PNG output; JPEG is written at
            // quality 80.
            ret = hasAlpha ? bitmap.compress(Bitmap.CompressFormat.PNG, 0, out) : bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            if (out != null) {
                closeOutputStream(out);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (out != null) {
                closeOutputStream(out);
            }
        } catch (Throwable th) {
            if (out != null) {
                closeOutputStream(out);
            }
            throw th;
        }
        // The file is registered with MediaStore only when compress reported success; otherwise
        // null is returned even though the file exists.
        if (ret) {
            uri = getImageContentUri(this.mContext, new File(filePath));
        }
        return uri;
    }

    /**
     * Scales the bitmap to fit a landscape box thumbnailWidth by thumbnailHeight and writes it
     * through the content resolver. Example: 3000x2000 with bounds 2340x1080 gives ratio 1.852 and
     * ratio2 1.282, so the result is round(3000/1.852)=1620 by 1080. A FileNotFoundException is
     * only logged.
     */
    private void saveBitmap(Bitmap bitmap, Uri fullOutputUri, boolean hasAlpha) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int swapThumbnailWidth = this.thumbnailWidth;
        int swapThumbnailHeight = this.thumbnailHeight;
        if (width > this.thumbnailWidth || height > this.thumbnailHeight) {
            float ratio = ((float) height) / ((float) this.thumbnailHeight);
            float ratio2 = ((float) width) / ((float) this.thumbnailWidth);
            if (ratio > ratio2) {
                swapThumbnailWidth = Math.round(((float) width) / ratio);
            } else {
                swapThumbnailHeight = Math.round(((float) height) / ratio2);
            }
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, swapThumbnailWidth, swapThumbnailHeight, true);
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
        }
        OutputStream out = null;
        try {
            out = this.mContext.getContentResolver().openOutputStream(fullOutputUri);
            boolean ret = hasAlpha ? bitmap.compress(Bitmap.CompressFormat.PNG, 0, out) : bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Log.e(CLIPTRAYMANAGER_LOG_TAG, "error closing outstream", ex);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(CLIPTRAYMANAGER_LOG_TAG, "error creating file", e);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Log.e(CLIPTRAYMANAGER_LOG_TAG, "error closing outstream", ex);
                }
            }
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Log.e(CLIPTRAYMANAGER_LOG_TAG, "error closing outstream", ex);
                }
            }
            throw th;
        }
    }

    /**
     * Returns true only when the service exists and the remote call completed without a
     * RemoteException.
     */
    public boolean cleanClipTrayItems() {
        try {
            ICliptrayService service = getService();
            if (service != null) {
                service.cleanClipTrayItems();
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Splits the first item's styled text at its image markers into a clip of alternating text
     * segments and image URIs, then copies it through copyClipData. With an empty URI array, the
     * clip is copied unchanged.
     */
    public void copyImageListToCliptray(ClipData clip, Uri[] image_uri_list, String[] image_source_list) {
        if (image_uri_list.length == 0) {
            doCopyToCliptray(COPY_CLIPDATA, clip);
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "copyImageListToCliptray::no image, save html text");
            return;
        }
        // Each embedded image is marked by an object replacement character in the styled text
        int imagePrefixLen = "\ufffc".length();
        ClipData.Item item = clip.getItemAt(0);
        CharSequence cs = item.coerceToStyledText(this.mContext);
        ArrayList<CharSequence> csList = new ArrayList();
        ArrayList<Integer> indexList = new ArrayList();
        // The original item stays first, followed by the segments and URIs; both MIME types are
        // listed so copyClipData re-saves the URI items as tray images.
        ClipData newClip = new ClipData("html", new String[]{"text/html", MIMETYPE_CLIPTRAY_IMAGE}, item);
        for (int i = 0; i < image_uri_list.length; i++) {
            int prevIndex;
            if (i == 0) {
                prevIndex = 0;
            } else {
                prevIndex = indexList.get(i - 1).intValue() + imagePrefixLen;
            }
            int currIndex = cs.toString().indexOf("\ufffc", prevIndex);
            if (currIndex >= 0) {
                indexList.add(Integer.valueOf(currIndex));
                if (prevIndex > currIndex) {
                    Log.e(CLIPTRAYMANAGER_LOG_TAG, "prev index is larger than current index!!");
                } else if (prevIndex < currIndex) {
                    CharSequence cliptrayText = cs.subSequence(prevIndex, currIndex);
                    if (cliptrayText != null && cliptrayText.toString().contains("\ufffc")) {
                        cliptrayText = cliptrayText.subSequence(cliptrayText.toString().indexOf("\ufffc") + imagePrefixLen, cliptrayText.length());
                    }
                    csList.add(cliptrayText);
                    newClip.addItem(new ClipData.Item(cliptrayText));
                }
                newClip.addItem(new ClipData.Item(image_uri_list[i]));
            } else if (i == 0) {
                Log.e(CLIPTRAYMANAGER_LOG_TAG, "image data not found!!");
                return;
            } else {
                break;
            }
        }
        if (indexList.get(indexList.size() - 1).intValue() < cs.length()) {
            CharSequence cliptrayText = cs.subSequence(indexList.get(indexList.size() - 1).intValue(), cs.length());
            if (cliptrayText != null && cliptrayText.toString().contains("\ufffc")) {
                cliptrayText = cliptrayText.subSequence(cliptrayText.toString().indexOf("\ufffc") + imagePrefixLen, cliptrayText.length());
            }
            csList.add(cliptrayText);
            newClip.addItem(new ClipData.Item(cliptrayText));
        }
        doCopyToCliptray(COPY_CLIPDATA, newClip);
    }

    /**
     * The bitmap is saved directly with no decode step, so this path never produces the
     * decode-error toast.
     */
    public void copyImageToCliptray(Bitmap image) {
        doCopyToCliptray(COPY_IMAGE_BITMAP, image);
    }

    /**
     * The URI is decoded, sampled and rotated before saving; a decode failure shows the
     * decode-error toast.
     */
    public void copyImageToCliptray(Uri imageUri) {
        doCopyToCliptray(COPY_IMAGE_URI, imageUri);
    }

    /**
     * Feedback is the copy animation or the "copied" toast, depending on the tray visibility the
     * service reports.
     */
    public void copyScreenCaptureToCliptray(Uri imageUri) {
        doCopyToCliptray(COPY_SCREENCAPTURE, imageUri);
    }

    /**
     * Copies the string as one plain-text item.
     */
    public void copyTextToCliptray(String text) {
        doCopyToCliptray(COPY_TEXT_ONLY, text);
    }

    /**
     * The clip goes through copyClipData's rules: empty text items are dropped, images are
     * re-saved only for tray image clips, and the size limit applies.
     */
    public void copyToCliptray(ClipData clip) {
        doCopyToCliptray(COPY_CLIPDATA, clip);
    }

    /**
     * Drawable spans are split out into image items only for the note-app package checked in copy.
     */
    public void copyToCliptray(CharSequence text) {
        doCopyToCliptray(COPY_STYLED_TEXT, text);
    }

    /**
     * Returns -1 when there is no service or the remote call fails; copyScreenCapture treats only
     * 0 as visible.
     */
    public int getVisibility() {
        int visibility = -1;
        try {
            ICliptrayService service = getService();
            if (service != null) {
                visibility = service.getVisibility();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return visibility;
    }

    /**
     * Makes the same remote hideCliptraycue call as hideCliptraycue, but only when mContext is
     * set.
     */
    public void hideCliptray() {
        ICliptrayService service = getService();
        if (this.mContext != null && service != null) {
            try {
                service.hideCliptraycue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the call; whether the tray is hidden is decided by the service.
     */
    public void hideCliptrayIfNeeded() {
        ICliptrayService service = getService();
        if (this.mContext != null && service != null) {
            try {
                service.hideCliptrayIfNeeded();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void hideCliptraycue() {
        try {
            ICliptrayService service = getService();
            if (service != null) {
                service.hideCliptraycue();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when the service reports the tray unavailable and when there is no
     * service or the call fails.
     */
    public boolean isAvailable() {
        boolean ret = false;
        try {
            ICliptrayService service = getService();
            if (service != null) {
                ret = service.isAvailable();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean isCliptraycueShowing() {
        boolean isShowing = false;
        try {
            ICliptrayService service = getService();
            if (service != null) {
                isShowing = service.isCliptraycueShowing();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isShowing;
    }

    /**
     * Reports mConnected, which does not track whether getService can currently obtain a proxy.
     */
    public boolean isServiceConnected() {
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "isServiceConnected : " + this.mConnected);
        return this.mConnected;
    }

    /**
     * The type is recorded locally even when there is no service; a RemoteException skips the
     * recording.
     */
    public void setInputType(int type) {
        try {
            ICliptrayService service = getService();
            if (service != null) {
                service.setInputType(type);
            }
            this.mCurrentInputType = type;
            Log.d(CLIPTRAYMANAGER_LOG_TAG, "setInputType : " + type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A MIME string containing the tray image marker maps to TEXT_IMAGE; anything else, including
     * null, maps to TEXT_ONLY.
     */
    public void setInputType(String mimeType) {
        int type = INPUT_TYPE_TEXT_ONLY;
        if (mimeType != null && mimeType.contains(IME_CLIPTRAY_IMAGE)) {
            type = INPUT_TYPE_TEXT_IMAGE;
        }
        Log.d(CLIPTRAYMANAGER_LOG_TAG, "setInputType : " + type);
        try {
            ICliptrayService service = getService();
            if (service != null) {
                service.setInputType(type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the remote showCliptraycueClose call, the same one as showCliptraycueClose, but only
     * when mContext is set.
     */
    public void showCliptray() {
        if (this.mContext != null) {
            try {
                ICliptrayService service = getService();
                if (service != null) {
                    service.showCliptraycueClose();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the service; does nothing when no proxy can be obtained.
     */
    public void showCliptraycue() {
        try {
            ICliptrayService service = getService();
            if (service != null) {
                service.showCliptraycue();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the service; a RemoteException is only logged.
     */
    public void showCliptraycueClose() {
        try {
            ICliptrayService service = getService();
            if (service != null) {
                service.showCliptraycueClose();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
