/*
 * Stand-in for the device's native DRM engine (the library behind the natives of com.lge.lgdrm)
 * and its app-protection library (liblgalmond, behind com.lge.almond.DrmApkManager): Robolectric
 * shadows, named in robolectric.properties, implementing each native those classes call, and
 * calling back the Java methods the engine fills objects through. It does the work on the files:
 * it reads OMA DRM 1.0 forward-lock messages (.dm) and DCF files (.dcf, AES-128-CBC), streams
 * decrypted content, stores downloaded DRM objects, and locks files into DCF files keyed to the
 * user info. It is no licence authority: it holds no rights, so every rights check and every
 * rights-issuer answer refuses, and it finds no app licence valid.
 */
package com.lge.stubs;

import android.os.Binder;
import android.os.Process;

import com.lge.almond.DrmApkManager;
import com.lge.lgdrm.DrmContent;
import com.lge.lgdrm.DrmContentManager;
import com.lge.lgdrm.DrmContentMetaData;
import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmFileLockClient;
import com.lge.lgdrm.DrmManager;
import com.lge.lgdrm.DrmObjectSession;
import com.lge.lgdrm.DrmRight;
import com.lge.lgdrm.DrmStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class LgDrmEngine {
    /** A forward-lock DRM message: message bit 0x10, not forwardable bit 0x1. */
    public static final int TYPE_FORWARD_LOCK = 0x11;
    /** An OMA DRM 1.0 content format file. */
    public static final int TYPE_DCF = 0x100;
    public static final String MIME_MESSAGE = "application/vnd.oma.drm.message";
    public static final String MIME_CONTENT = "application/vnd.oma.drm.content";
    private static final String NO_RIGHTS = "No rights: this engine issues none";

    private static final AtomicInteger sHandles = new AtomicInteger(1);
    private static final Map<Integer, Object> sHandleMap = new HashMap<Integer, Object>();
    private static final Map<Integer, Long> sDrmTimeOffset = new HashMap<Integer, Long>();
    private static String sUserInfo;

    private LgDrmEngine() {
    }

    /** A parsed DRM file: its type, inner mime type, content id, headers and data. */
    public static final class Parsed {
        int type;
        String mime;
        String cid;
        /** Header names match in any case, as MIME's do. */
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        /** A message's plain body; a DCF's IV followed by the cipher text. */
        byte[] data;
    }

    private static final class ObjectSession {
        String filename;
        String mime;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
    }

    private static final class LockSession {
        boolean lock;
        String src, dst, mime;
        int unit, offset;
        volatile boolean aborted;
    }

    // ---- file formats ----

    public static Parsed parse(byte[] b) {
        try {
            if (b.length > 2 && b[0] == '-' && b[1] == '-') {
                return parseMessage(b);
            }
            if (b.length > 3 && b[0] == 1) {
                return parseDcf(b);
            }
        } catch (RuntimeException e) {
            // truncated or malformed: not DRM content
        }
        return null;
    }

    static Parsed parse(String filename) {
        try {
            return filename == null ? null : parse(Files.readAllBytes(new File(filename).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    /** An OMA forward-lock message: one MIME part holding the plain content. */
    private static Parsed parseMessage(byte[] b) {
        String text = new String(b, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf('\n');
        String boundary = text.substring(2, eol).trim();
        Parsed p = new Parsed();
        int pos = eol + 1;
        while (true) {
            int end = text.indexOf('\n', pos);
            String line = text.substring(pos, end).trim();
            pos = end + 1;
            if (line.isEmpty()) {
                break;
            }
            putHeader(p.headers, line);
        }
        int end = text.indexOf("--" + boundary, pos);
        if (end < 0) {
            return null;
        }
        end -= text.startsWith("\r\n", end - 2) ? 2 : 1;
        p.mime = p.headers.get("Content-Type");
        if (p.mime == null || p.mime.startsWith("application/vnd.oma.drm")) {
            return null;
        }
        p.type = TYPE_FORWARD_LOCK;
        String id = p.headers.get("Content-ID");
        p.cid = id == null ? null : "cid:" + id.replaceAll("[<>]", "");
        p.data = Arrays.copyOfRange(b, pos, end);
        return p;
    }

    /** OMA DRM 1.0 DCF: version 1, type and URI lengths, type, URI, headers, data. */
    private static Parsed parseDcf(byte[] b) {
        int[] pos = { 3 };
        Parsed p = new Parsed();
        p.mime = new String(b, pos[0], b[1] & 0xff, StandardCharsets.UTF_8);
        pos[0] += b[1] & 0xff;
        p.cid = new String(b, pos[0], b[2] & 0xff, StandardCharsets.UTF_8);
        pos[0] += b[2] & 0xff;
        int headersLen = uintvar(b, pos);
        int dataLen = uintvar(b, pos);
        for (String line : new String(b, pos[0], headersLen, StandardCharsets.UTF_8).split("\r\n")) {
            putHeader(p.headers, line);
        }
        pos[0] += headersLen;
        if (pos[0] + dataLen != b.length || dataLen < 32) {
            return null;
        }
        p.data = Arrays.copyOfRange(b, pos[0], b.length);
        p.type = TYPE_DCF;
        return p;
    }

    private static void putHeader(Map<String, String> headers, String line) {
        int colon = line.indexOf(':');
        if (colon > 0) {
            headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }

    private static int uintvar(byte[] b, int[] pos) {
        int v = 0;
        int c;
        do {
            c = b[pos[0]++] & 0xff;
            v = (v << 7) | (c & 0x7f);
        } while ((c & 0x80) != 0);
        return v;
    }

    private static void writeUintvar(ByteArrayOutputStream out, int v) {
        int shift = 28;
        while (shift > 0 && (v >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write(0x80 | ((v >>> shift) & 0x7f));
        }
        out.write(v & 0x7f);
    }

    /** Writes a DCF of the plain content, encrypted with the 16-byte key. */
    public static byte[] makeDcf(String mime, String cid, String headers, byte[] plain, byte[] key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain);
            byte[] m = mime.getBytes(StandardCharsets.UTF_8);
            byte[] u = cid.getBytes(StandardCharsets.UTF_8);
            byte[] h = headers.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(1);
            out.write(m.length);
            out.write(u.length);
            out.write(m, 0, m.length);
            out.write(u, 0, u.length);
            writeUintvar(out, h.length);
            writeUintvar(out, iv.length + enc.length);
            out.write(h, 0, h.length);
            out.write(iv, 0, iv.length);
            out.write(enc, 0, enc.length);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] decrypt(Parsed p, byte[] key) {
        if (p == null || p.type != TYPE_DCF || key == null || key.length < 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"),
                    new IvParameterSpec(p.data, 0, 16));
            return cipher.doFinal(p.data, 16, p.data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }

    static int type(String filename) {
        Parsed p = parse(filename);
        return p == null ? 0 : p.type;
    }

    static int mediaType(String mime) {
        if (mime == null) {
            return 0;
        }
        return mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                : mime.startsWith("video/") ? 3 : mime.contains("java") ? 4 : 0;
    }

    static String info(int type, Parsed p) {
        if (p == null) {
            return null;
        }
        switch (type) {
            case 1: return p.mime;
            case 2:
            case 3: return p.cid;
            case 4: return p.headers.get("Rights-Issuer");
            default: return null;
        }
    }

    /** The caller may use the engine's admin calls: the system, or the process itself. */
    static boolean authCaller() {
        int uid = Binder.getCallingUid();
        return uid == Process.SYSTEM_UID || uid == Process.myUid();
    }

    static int basicInfo(Object content, String filename, int index) {
        Parsed p = parse(filename);
        if (p == null) {
            return -1;
        }
        ReflectionHelpers.callInstanceMethod(content, "setBasicInfo",
                ClassParameter.from(int.class, index), ClassParameter.from(int.class, p.type),
                ClassParameter.from(String.class, p.mime), ClassParameter.from(String.class, p.cid),
                ClassParameter.from(int.class, mediaType(p.mime)));
        return 0;
    }

    static int newHandle(Object o) {
        int h = sHandles.getAndIncrement();
        synchronized (sHandleMap) {
            sHandleMap.put(h, o);
        }
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T handle(int h, Class<T> kind, boolean remove) {
        synchronized (sHandleMap) {
            Object o = remove ? sHandleMap.remove(h) : sHandleMap.get(h);
            return kind.isInstance(o) ? (T) o : null;
        }
    }

    static int open(String filename, FileDescriptor fd, byte[] key) {
        try {
            byte[] b = filename != null ? Files.readAllBytes(new File(filename).toPath())
                    : new FileInputStream(fd).readAllBytes();
            byte[] plain = decrypt(parse(b), key);
            return plain == null ? 0 : newHandle(new ByteArrayInputStream(plain));
        } catch (IOException e) {
            return 0;
        }
    }

    static long drmTime() {
        long offset = 0;
        synchronized (sDrmTimeOffset) {
            for (Long o : sDrmTimeOffset.values()) {
                offset = o;
            }
        }
        return System.currentTimeMillis() / 1000 + offset;
    }

    // ---- file lock ----

    static byte[] userKey() {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(
                    String.valueOf(sUserInfo).getBytes(StandardCharsets.UTF_8)), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file this engine locked for the current user. */
    static Parsed lockedFile(String filename) {
        Parsed p = parse(filename);
        return (p != null && p.type == TYPE_DCF
                && String.valueOf(sUserInfo).equals(p.headers.get("File-Lock"))) ? p : null;
    }

    static int runLock(int id, boolean lock) {
        LockSession s = handle(id, LockSession.class, false);
        if (s == null || s.lock != lock) {
            return -1;
        }
        try (RandomAccessFile in = new RandomAccessFile(s.src, "r")) {
            byte[] plain;
            if (lock) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] block = new byte[s.unit];
                in.seek(s.offset);
                for (int n; (n = in.read(block)) > 0;) {
                    if (s.aborted) {
                        return -1;
                    }
                    out.write(block, 0, n);
                }
                plain = makeDcf(s.mime, "cid:" + new File(s.src).getName(),
                        "Encryption-Method: AES128CBC;padding=RFC2630\r\nFile-Lock: " + sUserInfo,
                        out.toByteArray(), userKey());
            } else {
                byte[] b = decrypt(lockedFile(s.src), userKey());
                if (b == null || s.offset > b.length) {
                    return -1;
                }
                plain = Arrays.copyOfRange(b, s.offset, b.length);
            }
            if (s.aborted) {
                return -1;
            }
            Files.write(new File(s.dst).toPath(), plain);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    // ---- shadows ----

    @Implements(value = DrmManager.class, isInAndroidSdk = false)
    public static class ShadowDrmManager {
        @Implementation
        protected static int nativeIsDRM(String filename) {
            return type(filename);
        }

        @Implementation
        protected static boolean nativeAuthCaller() {
            return authCaller();
        }

        @Implementation
        protected static int[] nativeGetSupportedAgent() {
            return new int[] { 1 };
        }

        @Implementation
        protected static boolean nativeIsSupportedExtension(int media, String ext) {
            return ".dm".equals(ext) || ".dcf".equals(ext)
                    || MIME_MESSAGE.equals(ext) || MIME_CONTENT.equals(ext);
        }

        @Implementation
        protected static String nativeGetAgentInformation(int type) {
            return type == 0 ? "OMA DRM" : type == 1 ? "1.0" : MIME_MESSAGE + ";" + MIME_CONTENT;
        }

        @Implementation
        protected static int nativeGetObjectDrmType(byte[] buf) {
            Parsed p = parse(buf);
            return p == null ? 0 : p.type;
        }

        @Implementation
        protected static String nativeGetObjectMediaMimeType(byte[] buf) {
            return info(1, parse(buf));
        }

        @Implementation
        protected static String nativeGetObjectInfo(int type, byte[] buf) {
            return info(type == 1 ? 3 : 4, parse(buf));
        }

        /** The rights database holds no rights: each operation on it has nothing to do. */
        @Implementation
        protected static int nativeManageDatabase(int operation) {
            return 0;
        }

        @Implementation
        protected static void nativeSetDebugOptions(int category, int index, int val) {
        }
    }

    @Implements(value = DrmContent.class, isInAndroidSdk = false)
    public static class ShadowDrmContent {
        @Implementation
        protected boolean nativeCheckPreviewContent(String filename, int index) {
            return false;
        }

        @Implementation
        protected static String nativeGetContentInfo(int type, String filename, int index,
                int previewContent) {
            return info(type, parse(filename));
        }

        /** The plain size of a message, the cipher size of a DCF. */
        @Implementation
        protected long nativeGetContentSize(String filename, int index, int previewContent) {
            Parsed p = parse(filename);
            return p == null ? -1 : p.type == TYPE_DCF ? p.data.length - 16 : p.data.length;
        }

        @Implementation
        protected int nativeGetMetaData(DrmContentMetaData metadata, String filename, int index,
                int previewContent) {
            Parsed p = parse(filename);
            if (p == null) {
                return -1;
            }
            String[] names = { "Content-Name", "Content-Description", "Content-Vendor", "Icon-URI" };
            for (int i = 0; i < names.length; i++) {
                if (p.headers.containsKey(names[i])) {
                    metadata.setData(i + 1, p.headers.get(names[i]));
                }
            }
            return 0;
        }

        /** This engine marks forward-locked content with an icon. */
        @Implementation
        protected static boolean nativeIsForwardlockIconVisible() {
            return true;
        }

        @Implementation
        protected static int nativeIsDRM(String filename) {
            return type(filename);
        }

        @Implementation
        protected static int nativeGetContentType(String filename, int index, int previewContent) {
            return type(filename);
        }
    }

    @Implements(value = DrmContentManager.class, isInAndroidSdk = false)
    public static class ShadowDrmContentManager {
        @Implementation
        protected static boolean nativeAuthCaller() {
            return authCaller();
        }

        @Implementation
        protected static int nativeIsDRM(String filename) {
            return type(filename);
        }

        /** No rights are held, so there is none to delete. */
        @Implementation
        protected int nativeDeleteRights(String filename) {
            return type(filename) == 0 ? -1 : 0;
        }
    }

    @Implements(value = DrmContentSession.class, isInAndroidSdk = false)
    public static class ShadowDrmContentSession {
        @Implementation
        protected static int nativeIsDRM(String filename) {
            return type(filename);
        }

        @Implementation
        protected static boolean nativeAuthCaller() {
            return authCaller();
        }

        @Implementation
        protected static int nativeGetContentBasicInfo(DrmContent result, String filename,
                int index) {
            return basicInfo(result, filename, index);
        }

        /** Opens a DCF decrypted with the key in decInfo; without a key there is no right. */
        @Implementation
        protected static int nativeDrmOpen(String filename, int index, FileDescriptor fd,
                int previewContent, byte[] decInfo) {
            return open(filename, fd, decInfo);
        }

        @Implementation
        protected static int nativeSetDrmTime(int agentType, long time) {
            synchronized (sDrmTimeOffset) {
                sDrmTimeOffset.put(agentType, time - System.currentTimeMillis() / 1000);
            }
            return 0;
        }

        /** 0 (valid) once the DRM time of the agent was set. */
        @Implementation
        protected static int nativeGetDrmTimeStatus(int agentType) {
            synchronized (sDrmTimeOffset) {
                return sDrmTimeOffset.containsKey(agentType) ? 0 : -1;
            }
        }

        @Implementation
        protected long nativeGetDrmTime() {
            return drmTime();
        }

        /** Turning decryption off always works; turning it on needs a right. */
        @Implementation
        protected int nativeSetDecryptionInfo(boolean disable, int agentType, String filename,
                int index, int previewContent) {
            return disable ? 0 : -1;
        }

        @Implementation
        protected int nativeIsSettingsAvailable(String filename, int index, int action) {
            return -1;
        }

        @Implementation
        protected int nativeJudgeRight(String filename, int index, int previewContent,
                int permission) {
            return -1;
        }

        @Implementation
        protected int nativeConsumeRight(String filename, int index, int previewContent,
                int permission, long currentDrmTime, long durationSec) {
            return -1;
        }

        @Implementation
        protected int nativeGetRightInfo(DrmRight result, String filename, int index,
                int previewContent, int permission) {
            return -1;
        }

        @Implementation
        protected byte[] nativeGetDecryptionInfo(int agentType, String filename, int index,
                int previewContent) {
            return null;
        }

        /** A rights issuer of this engine never activates content. */
        @Implementation
        protected int nativeActivateContent(int agentType, String filename, int index,
                String resultReceiver) {
            return -1;
        }
    }

    @Implements(value = DrmRight.class, isInAndroidSdk = false)
    public static class ShadowDrmRight {
        @Implementation
        protected static boolean nativeAuthCaller() {
            return authCaller();
        }

        @Implementation
        protected boolean nativeCheckMetering(String mid) {
            return false;
        }

        @Implementation
        protected int nativeManageMetering(String mid, boolean enable) {
            return -1;
        }

        @Implementation
        protected int nativeGetRightInfo(String filename, int index, int preview, int permission) {
            return -1;
        }

        @Implementation
        protected static void nativeSetRandomSample() {
        }

        @Implementation
        protected static int nativeGetKeyByCID(String cid, byte[] encKey, byte[] authSeed) {
            return -1;
        }

        @Implementation
        protected static String nativeGetRegistrationCode() {
            return null;
        }
    }

    @Implements(value = DrmStream.class, isInAndroidSdk = false)
    public static class ShadowDrmStream {
        @Implementation
        protected int nativeAvailable(int h) throws IOException {
            InputStream in = handle(h, InputStream.class, false);
            return in == null ? -1 : in.available();
        }

        @Implementation
        protected void nativeClose(int h) {
            handle(h, InputStream.class, true);
        }

        @Implementation
        protected int nativeRead(int h, byte[] buffer, int offset, int length) throws IOException {
            InputStream in = handle(h, InputStream.class, false);
            if (in == null) {
                return -1;
            }
            int n = in.read(buffer, offset, length);
            return n < 0 ? 0 : n;
        }

        @Implementation
        protected long nativeSkip(int h, long byteCount) throws IOException {
            InputStream in = handle(h, InputStream.class, false);
            return in == null ? -1 : in.skip(byteCount);
        }
    }

    @Implements(value = DrmObjectSession.class, isInAndroidSdk = false)
    public static class ShadowDrmObjectSession {
        @RealObject
        private DrmObjectSession realSession;

        @Implementation
        protected int nativeGetContentBasicInfo(DrmContent content, String filename, int flag) {
            return basicInfo(content, filename, 0);
        }

        /** Takes DRM messages and contents to store, and rights objects and ROAP PDUs. */
        @Implementation
        protected int[] nativeProcessInit(int nativeSession, String filename, String mimeType,
                int flag, int appType) {
            boolean content = MIME_MESSAGE.equals(mimeType) || MIME_CONTENT.equals(mimeType);
            if (mimeType == null || (content && filename == null)
                    || (!content && !mimeType.startsWith("application/vnd.oma.drm."))) {
                return null;
            }
            ObjectSession s = new ObjectSession();
            s.filename = filename;
            s.mime = mimeType;
            return new int[] { newHandle(s), 0 };
        }

        @Implementation
        protected int nativeProcessUpdate(int h, byte[] data, int offset, int length) {
            ObjectSession s = handle(h, ObjectSession.class, false);
            if (s == null) {
                return -1;
            }
            s.buf.write(data, offset, length);
            return 0;
        }

        /** -1 for an object that is not what it claims, 1 (result to a receiver) for content. */
        @Implementation
        protected int nativeProcessStatus(int h) {
            ObjectSession s = handle(h, ObjectSession.class, false);
            if (s == null) {
                return -1;
            }
            if (MIME_MESSAGE.equals(s.mime) || MIME_CONTENT.equals(s.mime)) {
                Parsed p = parse(s.buf.toByteArray());
                return (p != null && (p.type == TYPE_DCF) == MIME_CONTENT.equals(s.mime)) ? 1 : -1;
            }
            return 0;
        }

        @Implementation
        protected int nativeProcessEnd(int h, int userResponse, String resultReceiver) {
            ObjectSession s = handle(h, ObjectSession.class, true);
            if (s == null) {
                return -1;
            }
            if (userResponse == 1) {
                return 0;
            }
            if (!MIME_MESSAGE.equals(s.mime) && !MIME_CONTENT.equals(s.mime)) {
                callback("setFailInfo", ClassParameter.from(int.class, 1),
                        ClassParameter.from(String.class, NO_RIGHTS),
                        ClassParameter.from(String.class, null));
                return -1;
            }
            try {
                Files.write(new File(s.filename).toPath(), s.buf.toByteArray());
            } catch (IOException e) {
                callback("setFailInfo", ClassParameter.from(int.class, 5),
                        ClassParameter.from(String.class, e.getMessage()),
                        ClassParameter.from(String.class, null));
                return -1;
            }
            callback("setStoredFilename", ClassParameter.from(String.class, s.filename));
            if (resultReceiver != null) {
                callback("postWaitResult", ClassParameter.from(String.class, resultReceiver),
                        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1),
                        ClassParameter.from(String.class, s.filename));
            }
            return 0;
        }

        @Implementation
        protected void nativeDestroySession(int nativeSession, int reason) {
            handle(nativeSession, ObjectSession.class, true);
        }

        private void callback(String method, ClassParameter<?>... args) {
            ReflectionHelpers.callInstanceMethod(realSession, method, args);
        }
    }

    @Implements(value = DrmFileLockClient.class, isInAndroidSdk = false)
    public static class ShadowDrmFileLockClient {
        @Implementation
        protected static boolean nativeAuthCaller() {
            return authCaller();
        }

        /** Takes "DeviceID/UserID". */
        @Implementation
        protected static int nativeSetUserInfo(String userInfo) {
            if (userInfo.indexOf('/') <= 0) {
                return -1;
            }
            sUserInfo = userInfo;
            return 0;
        }

        @Implementation
        protected static String nativeGetUserInfo() {
            return sUserInfo;
        }

        /** A plain file of the given media type may be locked. */
        @Implementation
        protected static int nativeIsFileLockAllowed(String srcFile, String srcMimeType,
                int srcMediaType) {
            return new File(srcFile).isFile() && type(srcFile) == 0
                    && mediaType(srcMimeType) == srcMediaType ? 0 : -1;
        }

        @Implementation
        protected static int nativeIsFileUnlockAllowed(String srcFile) {
            return decrypt(lockedFile(srcFile), userKey()) != null ? 0 : -1;
        }

        @Implementation
        protected static int nativeOpenFileLockSession(String srcFile, String dstFile,
                String srcMimeType, int srcMediaType, int fileIOBlockSize, int offset) {
            if (nativeIsFileLockAllowed(srcFile, srcMimeType, srcMediaType) != 0) {
                return -1;
            }
            LockSession s = new LockSession();
            s.lock = true;
            s.src = srcFile;
            s.dst = dstFile;
            s.mime = srcMimeType;
            s.unit = fileIOBlockSize;
            s.offset = offset;
            return newHandle(s);
        }

        @Implementation
        protected static int nativeOpenFileUnlockSession(String srcFile, String dstFile,
                int fileIOBlockSize, int offset) {
            if (nativeIsFileUnlockAllowed(srcFile) != 0) {
                return -1;
            }
            LockSession s = new LockSession();
            s.src = srcFile;
            s.dst = dstFile;
            s.unit = fileIOBlockSize;
            s.offset = offset;
            return newHandle(s);
        }

        @Implementation
        protected static int nativeFileLock(int sessionID) {
            return runLock(sessionID, true);
        }

        @Implementation
        protected static int nativeFileUnlock(int sessionID) {
            return runLock(sessionID, false);
        }

        @Implementation
        protected static int nativeAbortFileLockSession(int sessionID) {
            return abort(sessionID);
        }

        @Implementation
        protected static int nativeAbortFileUnlockSession(int sessionID) {
            return abort(sessionID);
        }

        @Implementation
        protected static int nativeCloseFileLockSession(int sessionID) {
            return handle(sessionID, LockSession.class, true) == null ? -1 : 0;
        }

        @Implementation
        protected static int nativeCloseFileUnlockSession(int sessionID) {
            return handle(sessionID, LockSession.class, true) == null ? -1 : 0;
        }

        private static int abort(int sessionID) {
            LockSession s = handle(sessionID, LockSession.class, false);
            if (s == null) {
                return -1;
            }
            s.aborted = true;
            return 0;
        }
    }

    /**
     * App protection: an APK (or odex) whose dex code is not plain dex is protected; no licence
     * of a protected app is found valid.
     */
    @Implements(value = DrmApkManager.class, isInAndroidSdk = false)
    public static class ShadowDrmApkManager {
        @Implementation
        protected static boolean nativeIsProtected(String filename, boolean isDexFile) {
            try {
                byte[] magic = new byte[4];
                if (isDexFile) {
                    try (InputStream in = new FileInputStream(filename)) {
                        if (in.read(magic) != 4) {
                            return false;
                        }
                    }
                    return !"dey\n".equals(new String(magic, StandardCharsets.ISO_8859_1));
                }
                try (ZipFile zip = new ZipFile(filename)) {
                    ZipEntry dex = zip.getEntry("classes.dex");
                    if (dex == null) {
                        return false;
                    }
                    try (InputStream in = zip.getInputStream(dex)) {
                        return in.read(magic) != 4
                                || !"dex\n".equals(new String(magic, StandardCharsets.ISO_8859_1));
                    }
                }
            } catch (IOException e) {
                return false;
            }
        }

        @Implementation
        protected static int nativeGetProtectionInfo(String filename,
                DrmApkManager.DrmApkInfo info) {
            if (!nativeIsProtected(filename, false)) {
                return 0;
            }
            ReflectionHelpers.callInstanceMethod(info, "setDexInfo",
                    ClassParameter.from(int.class, DrmApkManager.DrmApkInfo.APKLIC_STATUS_INVALID),
                    ClassParameter.from(String.class, null));
            return 1;
        }
    }
}
