/*
 * Runs a test subclass of LGBackupAgent against a stub backup service booted with the system
 * server. Each start method binds to the service and calls the matching callback, which runs the
 * test's job with the agent and its API object. Results are read from the service's recorded
 * calls, fail items and per-package streams. Latches let the test thread wait for a step to start,
 * finish or be cancelled. The static isCancle flag is shared by the agent and the API calls, so it
 * is cleared before and after every test.
 */
package com.lge.bnr.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.lge.bnr.model.BNRFailItem;
import com.lge.example.SystemServerStart;
import com.lge.stubs.RemoteBackupService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LGBackupAgentTest {
    /**
     * Key for the service's per-package streams and part of every recorded call string.
     */
    private static final String PKG = "com.example.memo";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private RemoteBackupService service;

    /**
     * Body a test supplies to run inside the agent's callback, with the agent itself and the API
     * handed to that callback.
     */
    interface Job {
        void run(App app, IBNRFrameworkAPI api) throws Exception;
    }

    /** An app's agent, as an app writes one: each step runs the given job. */
    static class App extends LGBackupAgent {
        /**
         * The started latch falls when a step begins, done falls when the job returns or throws,
         * and cancelled falls when the service calls onBackupCancel.
         */
        final Job job;
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        /**
         * Kept volatile because the test thread reads them after waiting on a latch.
         */
        volatile String ran;
        volatile Throwable failure;

        App(Context context, Intent intent, Job job) {
            super(context, intent);
            this.job = job;
        }

        /**
         * The name is set before the countdown, so a test woken by started already sees it. The
         * job is wrapped so that a throw, an assertion error included, is stored in failure for
         * the test to inspect. done falls in finally, so finish never waits out its timeout when
         * the job fails.
         */
        private void step(String name, IBNRFrameworkAPI api) {
            ran = name;
            started.countDown();
            try {
                job.run(this, api);
            } catch (Throwable e) {
                failure = e;
            } finally {
                done.countDown();
            }
        }

        public void onBackup(IBNRFrameworkAPI api) {
            step("backup", api);
        }

        public void onBackupCancel(IBNRFrameworkAPI api) {
            // Sets the shared flag that API calls and zipping check. The latch lets a job wait
            // until the cancel has really arrived.
            isCancle = true;
            cancelled.countDown();
        }

        public void onRestore(IBNRFrameworkAPI api, int versionCode, String versionName, String productInfo) {
            // Product info comes through empty when the intent lacks it. A restore with code 7 and
            // name "1.2" therefore records "restore 7 1.2 " with a trailing space.
            step("restore " + versionCode + " " + versionName + " " + productInfo, api);
        }

        public void onRestoreOld(IBNRFrameworkAPI api, ArrayList<String> filePathList) {
            step("restoreOld " + filePathList, api);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        service = (RemoteBackupService) SystemServerStart.boot(context).get(RemoteBackupService.ACTION);
        LGBackupAgent.isCancle = false;
    }

    @After
    public void tearDown() {
        LGBackupAgent.isCancle = false;
    }

    /**
     * Tests pass mode 1 for backup, 2 for restore and 3 for old restore, along with the backup
     * file path.
     */
    private static Intent intent(String lbf, int mode) {
        return new Intent().putExtra("LBF_PATH_AND_NAME", lbf).putExtra("BNR_MODE", mode);
    }

    /** Waits for the app's step and for the agent to let go of the service. */
    private App finish(App app) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.done.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < 500 && service.getCallback() != null; i++) {
            Thread.sleep(10);
        }
        assertNull("agent unbinds", service.getCallback());
        return app;
    }

    private App backup(Job job) throws Exception {
        App app = new App(context, intent("/backup.lbf", 1), job);
        app.startBackup();
        return finish(app);
    }

    private byte[] streamed() {
        return service.streams.get(PKG).toByteArray();
    }

    private File file(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void startsBackupRestoreAndOldRestoreOnBindAndUnbinds() throws Exception {
        // An empty job is enough to show that each start method reaches its own callback.
        assertEquals("backup", backup((app, api) -> { }).ran);

        Intent restore = intent("/backup.lbf", 2).putExtra("nVersionCode", 7).putExtra("sVersionName", "1.2");
        App app = new App(context, restore, (a, api) -> { });
        app.startRestore();
        assertEquals("restore 7 1.2 ", finish(app).ran);

        app = new App(context, intent("/backup.lbf", 3), (a, api) -> { });
        app.startRestoreOld(new ArrayList<String>(Arrays.asList("/sdcard/a.vmg")));
        assertEquals("restoreOld [/sdcard/a.vmg]", finish(app).ran);
    }

    @Test
    public void streamsCopiesAndReportsToTheService() throws Exception {
        // The copy reports progress 10 as a separate call. The file and the 5-byte chunk are
        // appended to the one stream, giving "hello memo+tail". setFailItem returns the same item
        // it was given, and both it and setBackupComplete pass that item on, hence two entries.
        File src = file("memo.txt", "hello memo");
        File dest = new File(tmp.getRoot(), "copy.txt");
        BNRFailItem failed = new BNRFailItem();
        App app = backup((a, api) -> {
            api.setEnableBackup(PKG, 2);
            api.copyBackupFile(PKG, src, dest);
            api.transferBackupFile(PKG, src);
            api.transferByteArray(PKG, "memo.txt", "+tail".getBytes(), 5);
            api.setBackupProgress(PKG, 50);
            assertTrue(failed == api.setFailItem(PKG, failed));
            api.setBackupComplete(PKG, failed);
        });
        assertNull(app.failure);
        assertEquals("hello memo", new String(Files.readAllBytes(dest.toPath())));
        assertEquals("hello memo+tail", new String(streamed()));
        assertEquals(Arrays.asList("setEnableBackup " + PKG + " 2", "setBackupProgressforCopyFile " + PKG + " 10",
                "setBackupProgress " + PKG + " 50", "setFailItem " + PKG, "setBackupComplete " + PKG), service.calls);
        assertEquals(Arrays.asList(failed, failed), service.failItems);
    }

    @Test
    public void refusedChunkThrowsAndCancelledAgentSendsNothing() throws Exception {
        // A null chunk, a copy into a missing folder and a missing source each throw IOException
        // and record nothing. Once the flag is set, the transfer and progress calls return without
        // reaching the service, so the stream stays absent and the call list stays empty.
        App app = backup((a, api) -> {
            try {
                api.transferByteArray(PKG, "x", null, 0);
                fail("a chunk the service refuses throws");
            } catch (IOException expected) {
            }
            try {
                api.copyBackupFile(PKG, file("memo.txt", "hello memo"), new File(tmp.getRoot(), "no/copy.txt"));
                fail("a copy that cannot be written throws");
            } catch (IOException expected) {
            }
            try {
                api.transferBackupFile(PKG, new File(tmp.getRoot(), "gone.zip"));
                fail("a backup file that cannot be read throws");
            } catch (IOException expected) {
            }
            LGBackupAgent.isCancle = true;
            api.transferByteArray(PKG, "x", new byte[] {1}, 1);
            api.setBackupProgress(PKG, 5);
        });
        assertNull(app.failure);
        assertNull(service.streams.get(PKG));
        assertTrue(service.calls.isEmpty());
    }

    @Test
    public void zipsFilesIntoTheStream() throws Exception {
        // The missing file is listed twice and skipped both times. Entries are named by path
        // relative to the root path, with a leading slash, and progress ends at the given upper
        // bound of 100.
        File a = file("a.txt", "first file");
        File b = file("b.txt", "second");
        File gone = new File(tmp.getRoot(), "gone.txt");
        App app = backup((ap, api) -> ap.writeZipRootPath(PKG, new ArrayList<File>(Arrays.asList(a, gone, b, gone)),
                tmp.getRoot().getPath(), 0, 100));
        assertNull(app.failure);
        Map<String, String> entries = new HashMap<String, String>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(streamed()));
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            entries.put(e.getName(), new String(zip.readAllBytes()));
        }
        assertEquals("first file", entries.get("/a.txt"));
        assertEquals("second", entries.get("/b.txt"));
        assertTrue(service.calls.contains("setBackupProgress " + PKG + " 100"));
    }

    @Test
    public void zipOfNothingFailsWithFileNotFound() throws Exception {
        // A list holding only one zero-length file fails with FILE_NOT_FOUND instead of producing
        // a zip.
        App app = backup((ap, api) -> ap.writeZip(PKG, new ArrayList<File>(Arrays.asList(tmp.newFile("empty"))), 0, 100));
        assertEquals(LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND, ((LGBackupException) app.failure).getErrorCode());
    }

    @Test
    public void serviceCancelStopsTheZip() throws Exception {
        File a = file("a.txt", "data");
        // The job waits until the cancel arrives, so writeZip starts with the flag already set. It
        // fails with ETC_CANCEL_ALL and clears the flag.
        App app = new App(context, intent("/backup.lbf", 1), (ap, api) -> {
            assertTrue(ap.cancelled.await(10, TimeUnit.SECONDS));
            ap.writeZip(PKG, new ArrayList<File>(Arrays.asList(a)), 0, 100);
        });
        app.startBackup();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting for started makes sure the backup step is running before the service sends its
        // cancel.
        assertTrue(app.started.await(10, TimeUnit.SECONDS));
        service.cancel();
        finish(app);
        assertEquals(LGBackupErrorCode.ETC_CANCEL_ALL, ((LGBackupException) app.failure).getErrorCode());
        assertTrue("the zip resets the flag", !LGBackupAgent.isCancle);
    }

    /** A backup file holding a header and then the zip of the given entries. */
    private Intent lbfWithZip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
            zip.write(namesAndTexts[i + 1].getBytes());
        }
        zip.close();
        File lbf = tmp.newFile("backup.lbf");
        FileOutputStream out = new FileOutputStream(lbf);
        out.write(new byte[] {'L', 'B', 'F', 0});
        out.write(bytes.toByteArray());
        out.close();
        return intent(lbf.getPath(), 2).putExtra("ITEM_OFFSET", 4L).putExtra("ITEM_SIZE", (long) bytes.size());
    }

    private App restore(Intent intent, File dest, List<List<String>> written) throws Exception {
        // The job stores the list of paths writeUnzip wrote, so the test can check it after
        // finish.
        App app = new App(context, intent, (ap, api) -> written.add(ap.writeUnzip(PKG, dest.getPath(), 0, 100)));
        app.startRestore();
        return finish(app);
    }

    @Test
    public void unzipsTheEmbeddedZipIntoAFolder() throws Exception {
        File dest = tmp.newFolder("restored");
        List<List<String>> written = new ArrayList<List<String>>();
        App app = restore(lbfWithZip("notes/n1.txt", "one", "n2.txt", "two"), dest, written);
        assertNull(app.failure);
        // Paths come back in zip order under the destination, and the subfolder for the nested
        // entry is created along the way.
        assertEquals(Arrays.asList(dest + "/notes/n1.txt", dest + "/n2.txt"), written.get(0));
        assertArrayEquals("one".getBytes(), Files.readAllBytes(new File(dest, "notes/n1.txt").toPath()));
        assertTrue(service.calls.contains("setRestoreProgress " + PKG + " 100"));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheFolder() throws Exception {
        File dest = tmp.newFolder("restored");
        // An entry named "../evil.txt" would land outside the destination. It fails with
        // FAIL_TO_READ, and nothing is written to the parent folder.
        App app = restore(lbfWithZip("../evil.txt", "x"), dest, new ArrayList<List<String>>());
        assertEquals(LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ, ((LGBackupException) app.failure).getErrorCode());
        assertTrue(!new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void scansFilesToMediaUrisAndScansOneFileOnRequest() throws Exception {
        File a = file("song.mp3", "a");
        File b = file("photo.jpg", "b");
        LGBackupMediaScanner scanner = new LGBackupMediaScanner(context,
                new ArrayList<String>(Arrays.asList(a.getPath(), b.getPath())));
        // Scanning completes asynchronously, so completion is polled for up to 5 s. Each file then
        // maps to its own external file content URI.
        scanner.runMediaScan();
        for (int i = 0; i < 500 && !scanner.IsCompleteScanning(); i++) {
            Thread.sleep(10);
        }
        assertTrue(scanner.IsCompleteScanning());
        Map<String, Uri> uris = scanner.getMediaFileToUriMapper();
        assertEquals(2, uris.size());
        assertTrue(uris.get(a.getPath()).toString().startsWith("content://media/external/file/"));
        assertTrue(!uris.get(a.getPath()).equals(uris.get(b.getPath())));

        File c = file("clip.mp4", "c");
        // The single-file scan gives no completion signal, so MediaStore is queried by canonical
        // path until a row appears or 5 s pass.
        LGBackupMediaScanner.sendMediaScan(context, c.getPath());
        boolean scanned = false;
        for (int i = 0; i < 500 && !scanned; i++) {
            Thread.sleep(10);
            Cursor row = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] {"_id"}, "_data=?", new String[] {c.getCanonicalPath()}, null);
            scanned = row.moveToFirst();
            row.close();
        }
        assertTrue("the one file is scanned", scanned);
    }
}
