/*
 * Exercises the lgdrm API over three files that are written afresh for each test. The first is a
 * multipart DRM message with no Content-ID. The second is a DCF built by LgDrmEngine.makeDcf with
 * a content ID, Rights-Issuer and Content-Name headers, and SONG under KEY. The third is a plain
 * file holding SONG. The tests cover DrmManager's type queries, content info, sessions with no
 * rights that can still open a stream given the raw key, right summaries, content managers, object
 * sessions storing a downloaded message, file lock and unlock, and the ringtone check. Where a
 * test sets a calling uid other than the process's own, the call must throw SecurityException.
 */
package com.lge.lgdrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.lge.stubs.LgDrmEngine;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DrmTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Sixteen bytes, used both to build the DCF and to open it again in
     * sessionRefusesRightsAndDecryptsWithTheKey.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    static final byte[] SONG = "ID3 song bytes".getBytes(StandardCharsets.UTF_8);
    Application app;
    String dm, dcf, plain;

    /**
     * Builds a one-part multipart body with boundary b1 and the Content-ID header in angle
     * brackets when an ID is given. ISO-8859-1 maps each byte to one char and back, so SONG passes
     * through the String unchanged.
     */
    static byte[] message(String contentId) {
        return ("--b1\r\nContent-type: audio/mpeg\r\n" + (contentId == null ? "" : "Content-ID: <"
                + contentId + ">\r\n") + "\r\n" + new String(SONG, StandardCharsets.ISO_8859_1)
                + "\r\n--b1--\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    String write(String name, byte[] b) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), b);
        return f.getPath();
    }

    @Before
    public void files() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dm = write("fl.dm", message(null));
        dcf = write("song.dcf", LgDrmEngine.makeDcf("audio/mpeg", "cid:song@lge",
                "Rights-Issuer: http://ri.example/\r\nContent-Name: Song", SONG, KEY));
        plain = write("plain.mp3", SONG);
    }

    @Test
    public void managerTellsDrmFilesTypesAndAgents() throws Exception {
        assertTrue(Drm.LGDRM);
        // isDRM gives the file's DRM type, or 0 for a file that is not DRM.
        assertEquals(LgDrmEngine.TYPE_FORWARD_LOCK, DrmManager.isDRM(dm));
        assertEquals(0, DrmManager.isDRM(plain));
        assertTrue(DrmManager.isSupportedAgent(1));
        // The extension check ignores case, so ".DCF" passes for agent 2 while ".mp3" does not.
        assertTrue(DrmManager.isSupportedExtension(2, "/sd/Song.DCF", null));
        assertFalse(DrmManager.isSupportedExtension(2, "/sd/Song.mp3", null));
        assertFalse(DrmManager.isSupportedExtension(5, "/sd/Song.wma", null));
        byte[] obj = Files.readAllBytes(new File(dcf).toPath());
        assertEquals(LgDrmEngine.TYPE_DCF, DrmManager.getObjectDrmType(obj));
        assertEquals("audio/mpeg", DrmManager.getObjectMediaMimeType(obj));
        // Info kind 2 of the object is its Rights-Issuer header value.
        assertEquals("http://ri.example/", DrmManager.getObjectInfo(2, obj));
        assertEquals(0, DrmManager.manageDatabase(0));
        try {
            // An unknown agent number is rejected with IllegalArgumentException.
            DrmManager.isSupportedAgent(15);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Pretends the call comes from another uid.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        try {
            DrmManager.getAgentInformation(0);
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void contentGivesInfoMetadataAndSize() throws Exception {
        // Info kinds 1, 3 and 4 give the MIME type, content ID and rights issuer, and metadata
        // field 1 gives the Content-Name.
        DrmContent c = DrmManager.createContentSession(dcf, app).getSelectedContent(true);
        assertEquals("audio/mpeg", c.getContentInfo(1));
        assertEquals("cid:song@lge", c.getContentInfo(3));
        assertEquals("http://ri.example/", c.getContentInfo(4));
        assertEquals(2, c.getContentType());
        assertEquals(LgDrmEngine.TYPE_DCF, c.getDrmContentType());
        assertEquals("Song", c.getMetaData().getData(1));
        // Reports 16 even though SONG holds 14 bytes.
        assertEquals(16, c.getContentSize());
        assertTrue(DrmContent.isForwardlockIconVisible());
        // The static type query throws DrmException for a file that is not DRM, where isDRM gives
        // 0.
        assertEquals(LgDrmEngine.TYPE_FORWARD_LOCK, DrmContent.getContentType(dm));
        try {
            DrmContent.getContentType(plain);
            fail();
        } catch (DrmException expected) {
        }
    }

    @Test
    public void sessionRefusesRightsAndDecryptsWithTheKey() throws Exception {
        DrmContentSession s = DrmManager.createContentSession(dcf, app);
        assertEquals(1, s.getContentList().length);
        assertTrue(s.isActionSupported(1));
        assertTrue(s.isActionSupported(5));
        assertFalse(DrmManager.createContentSession(dm, app).isActionSupported(1));
        try {
            // Opening a stream before any right is chosen throws IllegalStateException.
            s.openDrmStream();
            fail();
        } catch (IllegalStateException expected) { // "Select Right first"
        }
        assertFalse(s.isActionSupported(2));
        // No right is found, so judgeRight gives -1; after that, openDrmStream gives null instead
        // of throwing, and nothing is selected.
        assertEquals(-1, s.judgeRight(1, false));
        assertNull(s.openDrmStream());
        assertNull(s.getSelectedRight(false));
        assertEquals(-1, s.consumeRight(10, 5));
        assertThrows(UnsupportedOperationException.class,
                () -> s.obtainNewRight(2, new ComponentName("p", "p.R")));
        // The static open checks the key: a wrong one gives null, and KEY gives back SONG.
        assertNull(DrmContentSession.openDrmStream(dcf, "fedcba9876543210".getBytes()));
        DrmStream in = DrmContentSession.openDrmStream(dcf, KEY);
        // A zero-length read returns 0, not -1.
        assertEquals(0, in.read(new byte[1], 0, 0));
        assertArrayEquals(SONG, in.readAllBytes());
        in.close();
    }

    @Test
    public void rightSummaryUsesLocalizedWords() {
        // Built directly from the DCF path with index 0, with no session involved.
        DrmContent c = new DrmContent(dcf, 0, LgDrmEngine.TYPE_DCF);
        DrmRight r = new DrmRight(c, app);
        // setRightInfo is private and is called by reflection. Its third string feeds summary 2
        // and its fourth string feeds summary 1.
        ReflectionHelpers.callInstanceMethod(r, "setRightInfo",
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "3 (2 day 4 day)"),
                ClassParameter.from(String.class, "1 hour 5 min 9 sec"),
                ClassParameter.from(String.class, "3"), ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null), ClassParameter.from(String.class, "m1"));
        // Abbreviated units are replaced by localised full words, e.g. "min" becomes "minutes" and
        // "sec" becomes "seconds".
        assertEquals("1 hours 5 minutes 9 seconds", r.getSummaryInfo(1));
        assertEquals("3 (2 days 4 day)", r.getSummaryInfo(2));
        assertArrayEquals(new int[] { 1 }, r.getConstraintList());
        assertFalse(r.isMeteringEnabled());
        assertFalse(r.isValidRight());
        assertNull(r.getConstraint(1));
        assertEquals(-1, DrmRight.getKeyByCID("cid:song@lge", new byte[16], new byte[16]));
    }

    @Test
    public void contentManagerChecksCallerAndType() throws Exception {
        // For a DCF, deleting rights and post-processing both return 0.
        assertEquals(0, DrmManager.createContentManager(dcf).deleteRights());
        assertEquals(0, DrmManager.createContentManager(dcf).postprocessDistributedContent());
        try {
            // A file that is not DRM cannot have a content manager.
            DrmManager.createContentManager(plain);
            fail();
        } catch (DrmException expected) {
        }
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        try {
            DrmManager.createContentManager(dm).deleteRights();
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void objectSessionStoresAMessageAndShowsIt() throws Exception {
        // Streams a message into an object session: init with the target path, one update with the
        // whole object, status 1, then end, which stores the file.
        String target = new File(tmp.getRoot(), "dl.dm").getPath();
        byte[] obj = message("x@lge");
        DrmObjectSession s = DrmManager.createObjectSession(2, app);
        assertEquals(0, s.processInit(target, LgDrmEngine.MIME_MESSAGE, 0));
        assertEquals(0, s.processUpdate(obj, obj.length));
        assertEquals(1, s.processStatus());
        assertEquals(0, s.processEnd(2, new ComponentName("p", "p.R")));
        assertEquals(target, s.getStoredFilename());
        assertArrayEquals(obj, Files.readAllBytes(new File(target).toPath()));
        // Ending the session starts a VIEW activity for the message type, in the audio category,
        // matching the message's audio/mpeg part.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.oma.drm.message", view.getType());
        assertTrue(view.hasCategory("com.lge.lgdrm.AUDIO_CATEGORY"));
    }

    @Test
    public void objectSessionErrors() {
        DrmObjectSession s = DrmManager.createObjectSession(2, app);
        try {
            // Asking for a failure reason before any processing throws IllegalStateException.
            s.getFailReason();
            fail();
        } catch (IllegalStateException expected) {
        }
        // A non-DRM MIME type is refused at init, while the rights MIME type is accepted even with
        // no target path.
        assertEquals(-1, s.processInit("/x", "text/plain", 0));
        assertEquals(0, s.processInit(null, "application/vnd.oma.drm.rights+xml", 0));
        assertEquals(0, s.processUpdate(new byte[] { 1 }, 1));
        // One byte is not a usable rights object, so end fails, and the failure is then reported
        // as reason 1.
        assertEquals(-1, s.processEnd(2, null));
        assertEquals(1, s.getFailReason());
        assertNotNull(s.getFailInfo(1));
        DrmObjectSession bad = DrmManager.createObjectSession(2, app);
        bad.processInit("/x.dm", LgDrmEngine.MIME_MESSAGE, 0);
        // A message MIME type with non-multipart bytes makes the status -1 and invalidates the
        // session.
        bad.processUpdate(SONG, SONG.length);
        assertEquals(-1, bad.processStatus());
        assertFalse(bad.isValidSession());
    }

    @Test
    public void fileLockAndUnlock() throws Exception {
        String locked = new File(tmp.getRoot(), "v.lock").getPath();
        String back = new File(tmp.getRoot(), "v.mp4").getPath();
        String src = write("clip.mp4", SONG);
        // The user info set here is what later decides whether a locked file may be unlocked.
        assertEquals(0, DrmFileLockClient.setUserInfo("dev1/user1"));
        assertEquals("dev1/user1", DrmFileLockClient.getUserInfo());
        // Locking is refused for audio/mpeg with the same last argument that video/mp4 is locked
        // with below.
        assertFalse(DrmFileLockClient.isFileLockAllowed(src, "audio/mpeg", 3));
        DrmFileLockClient c = new DrmFileLockClient();
        List<Integer> events = new ArrayList<Integer>();
        c.setOnEventListener((client, event) -> events.add(event));
        // The returned id names the session; an unknown id makes fileLock give -1.
        int id = c.openFileLockSession(src, locked, "video/mp4", 3, 1024, 0);
        assertEquals(-1, c.fileLock(id + 100));
        assertEquals(0, c.fileLock(id));
        assertTrue(c.getRemainingTime(id) != -1);
        assertEquals(0, c.closeFileLockSession(id));
        // The locked output is a DCF that only its own locking user may unlock; the plain source
        // cannot be unlocked.
        assertEquals(LgDrmEngine.TYPE_DCF, DrmManager.isDRM(locked));
        assertTrue(DrmFileLockClient.isFileUnlockAllowed(locked));
        assertFalse(DrmFileLockClient.isFileUnlockAllowed(src));
        int uid = c.openFileUnlockSession(locked, back, 4096, 0);
        assertEquals(0, c.fileUnlock(uid));
        assertArrayEquals(SONG, Files.readAllBytes(new File(back).toPath()));
        // The listener receives one completion event for the lock and one for the unlock, in that
        // order.
        assertEquals(List.of(DrmFileLockClient.LOCK_FILE_COMPLETE,
                DrmFileLockClient.UNLOCK_FILE_COMPLETE), events);
        DrmFileLockClient.setUserInfo("dev1/user2");
        // Under another user, unlocking the same file is refused.
        assertFalse(DrmFileLockClient.isFileUnlockAllowed(locked));
    }

    @Test
    public void aLargeSourceChangedAfterItsLockLeavesTheSession() throws Exception {
        File src = new File(write("big.mp4", SONG));
        try (RandomAccessFile f = new RandomAccessFile(src, "rw")) {
            // Makes the source just over 10 MiB.
            f.setLength(10 * 1024 * 1024 + 1);
        }
        DrmFileLockClient c = new DrmFileLockClient();
        // Events arrive from another thread while the test sleeps, so a thread-safe list is used.
        List<Integer> events = new CopyOnWriteArrayList<Integer>();
        c.setOnEventListener((client, event) -> events.add(event));
        int id = c.openFileLockSession(src.getPath(), new File(tmp.getRoot(), "big.lock").getPath(), "video/mp4", 3, 65536, 0);
        assertEquals(0, c.fileLock(id));
        // Overwrites the source while the lock may still be running.
        Files.write(src.toPath(), SONG);
        Thread.sleep(1000);
        // After one second, only the lock's completion event has arrived.
        assertEquals(List.of(DrmFileLockClient.LOCK_FILE_COMPLETE), events);
    }

    @Test
    public void ringtoneCheckPlaysTheDefaultWithoutARight() {
        // For a file Uri, the actual ringtone is the file's own path.
        assertEquals(dm, DrmFwExt.getActualRingtoneUri(app, Uri.fromFile(new File(dm))));
        // The DRM message gives 1 and the plain file gives 0.
        assertEquals(1, DrmFwExt.checkDRMRingtone(app, dm, true, false, false));
        assertEquals(0, DrmFwExt.checkDRMRingtone(app, plain, true, false, false));
    }
}
