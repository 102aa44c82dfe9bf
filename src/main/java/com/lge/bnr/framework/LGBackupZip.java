/*
 * Streams files into and out of zip archives for a backup and restore framework, and reports
 * progress through an IBNRFrameworkAPI callback. unzip seeks to an offset inside an archive file,
 * extracts each entry under a destination folder, and advances restore progress by counting
 * 2048-byte reads. zipAIDL writes a list of files into a zip held in an in-memory buffer and hands
 * the buffer's bytes to the API after each write, so the whole archive is not held in memory.
 * calculateProgressRatio first splits zipAIDL's progress range among the files by size. The static
 * LGBackupAgent.isCancle flag is polled during zipping and cleared when zipping ends.
 */
package com.lge.bnr.framework;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LGBackupZip {
    private static final String LOG_TAG = "[BNRZip]";
    private static final char FS = File.separatorChar;
    /**
     * Read buffer size of 2048 bytes; calculateProgressRatio also divides file lengths by it to
     * count how many reads a file takes.
     */
    private static final int BUFFER_SIZE = 0x800;
    public static final String INTERNAL_STORAGE = "/internal@";
    public static final String EXTERNAL_STORAGE = "/external@";
    public static final String ONLYEXTERNAL_STORAGE = "/onlyExternal@";
    /**
     * Entries keep the default deflate method but use level 0, so data is framed as deflate blocks
     * without being shrunk.
     */
    private static final int COMPRESSION_LEVEL = Deflater.NO_COMPRESSION;

    /**
     * Per-file progress plan whose arrays are indexed like the file list given to
     * calculateProgressRatio.
     */
    public class ProgressRate {
        /**
         * Progress points allotted to each file.
         */
        private int[] maxProgress;
        /**
         * Number of buffer reads of each file that make up one progress point.
         */
        private int[] stepPerOneProgress;

        ProgressRate(int size) {
            maxProgress = new int[size];
            stepPerOneProgress = new int[size];
        }

    }

    /**
     * Splits maxProgress points among the files in proportion to their size and derives how many
     * reads each point is worth. It throws LBFILEMGR_FILE_NOT_FOUND when the total size is zero,
     * which covers an empty list and a list of files that do not exist.
     */
    private ProgressRate calculateProgressRatio(List<File> fileList, int maxProgress) throws LGBackupException {
        ProgressRate pr = new ProgressRate(fileList.size());
        final long totalSize = getTotalFileSize(fileList);

        if (totalSize > 0) {
            int val;
            // count small file
            int smallFileCount = 0;
            // sum of the maxProgress of all files
            int totalProgress = 0;
            int maxIndex = 0;
            // temporary value for getting the index of the biggest file.
            int max = 0;

            // maxProgress calculation, if the file is so small not to give 1%
            // progress, let it be 1.
            for (int i = 0; i < fileList.size(); i++) {
                // Multiplying as long first avoids int overflow. Example: with maxProgress 100 and
                // sizes 10, 10 and 99980 bytes (total 100000), the shares are 0, 0 and 99. The two
                // zeros become 1 each, so the sum is 101.
                val = (int) (((long) maxProgress * fileList.get(i).length()) / totalSize);
                if (val < 1) {
                    pr.maxProgress[i] = 1;
                    smallFileCount++;
                } else
                    pr.maxProgress[i] = val;
                totalProgress += pr.maxProgress[i];
            }
            // fix the biggest file's maxProgress when the sum exceeds the range
            if (totalProgress > maxProgress) {
                // The strict comparison keeps the first file among equal largest shares.
                for (int i = 0; i < fileList.size(); i++)
                    if (pr.maxProgress[i] > max) {
                        max = pr.maxProgress[i];
                        maxIndex = i;
                    }
                // Continuing the example, the largest share of 99 minus the 2 small files becomes
                // 97, and the total drops to 99, inside the range.
                pr.maxProgress[maxIndex] -= smallFileCount;
            }

            // step per 1% for each file
            for (int i = 0; i < fileList.size(); i++) {
                int zipPerSteps = (int) (fileList.get(i).length() / BUFFER_SIZE);
                // The subtraction above can push the largest share to zero or below when many
                // files are tiny; forcing it to 1 keeps the next division from dividing by zero.
                if (pr.maxProgress[i] <= 0)
                    pr.maxProgress[i] = 1;
                // Example: a 2,048,000-byte file takes 1000 reads, so with 50 points that is 20
                // reads per point. A file with fewer reads than points gets 0, which zipAIDL
                // treats as one point on every read.
                pr.stepPerOneProgress[i] = zipPerSteps / pr.maxProgress[i];
            }
        } else
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND);

        return pr;
    }

    /**
     * A missing file contributes 0, since File.length returns 0 for it.
     */
    private long getTotalFileSize(List<File> fileList) {
        long totalSize = 0;
        for (File file : fileList)
            totalSize += file.length();
        return totalSize;
    }

    /**
     * Sends whatever the zip stream has written into the buffer since the last call, then resets
     * the buffer, so it only ever holds unsent bytes. An empty buffer sends nothing, which happens
     * when the deflater has not yet produced output.
     */
    private void writeByteStreamToAIDL(String packageName, String inner_path, ByteArrayOutputStream localoutputStream, IBNRFrameworkAPI bnr_aidl) throws IOException {
        byte[] writeBuffer = localoutputStream.toByteArray();

        if (writeBuffer.length > 0) {
            bnr_aidl.transferByteArray(packageName, inner_path, writeBuffer, writeBuffer.length);
            localoutputStream.reset();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The added trailing separator stops a sibling such as /data/app2/x from matching the base
     * /data/app.
     */
    private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
        String basePath = baseFolder.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Ignores null and only prints a close failure, so cleanup paths can call it without replacing
     * the exception already being thrown.
     */
    public void closeStreamSilently(InputStream pInstance) {
        try {
            if (pInstance != null)
                pInstance.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same null and failure handling as the input-stream overload.
     */
    public void closeStreamSilently(OutputStream pInstance) {
        try {
            if (pInstance != null)
                pInstance.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Extracts every entry of the zip that starts at zippedFileOffset in zippedFilePath and
     * returns the written paths. blockCount only paces progress: one point per
     * blockCount/512/range reads, counted from progressStart up to progressEnd. progressEnd itself
     * is sent once the archive runs out of entries. Errors surface as LGBackupException.
     */
    public ArrayList<String> unzip(
            String zippedFilePath, String destFolderPath, IBNRFrameworkAPI bnr_aidl, String packageName,
            long zippedFileOffset, long blockCount, int progressStart, int progressEnd) throws LGBackupException {
        ArrayList<String> fileName = new ArrayList<String>();
        RandomAccessFile zippedFileRAF = null;
        InputStream zfin = null;
        ZipInputStream zipInputStream = null;
        FileOutputStream fos = null;
        int unZipBlockSize = BUFFER_SIZE;
        ZipEntry zipEntry;
        int blockReadSize;
        String sCurrentEntry = null;
        File outputFile;
        File dirFile;
        byte[] buf = new byte[unZipBlockSize];
        long zipFileSize = blockCount;
        int accumulateProgress = progressStart;
        int calculatedProgress = progressEnd - progressStart;

        // A non-positive range is replaced by 100 points ending at 100, while counting still
        // starts from progressStart.
        if (calculatedProgress < 1) {
            progressEnd = 100;
            calculatedProgress = 100;
        }

        // Example: blockCount 102400 with a range of 50 gives 102400/512/50 = 4 reads per point.
        // If this comes out 0, stepCount is at least 1 when compared and never matches, so only
        // the final progressEnd is reported.
        long zipPerSteps = zipFileSize / 512 / calculatedProgress;
        long stepCount = 0;

        try {
            zippedFileRAF = new RandomAccessFile(zippedFilePath, "r");
            zippedFileRAF.seek(zippedFileOffset);
            // The FileInputStream shares the RandomAccessFile's descriptor and therefore its
            // position, so the zip stream begins reading at the seeked offset.
            zfin = new FileInputStream(zippedFileRAF.getFD());
            zipInputStream = new ZipInputStream(zfin);

            while (true) {
                if (zipInputStream != null) {
                    zipEntry = zipInputStream.getNextEntry();
                } else
                    break;

                // At the end of the archive the returned reference is fixed here, before finally
                // runs, so the null assigned there does not reach callers.
                if (zipEntry == null) {
                    Log.e("JGZIP", "no more Zip file entry");
                    bnr_aidl.setRestoreProgress(packageName, progressEnd);

                    return fileName;
                }

                sCurrentEntry = zipEntry.getName();
                Log.i("JGZIP", "sCurrentEntry " + sCurrentEntry);
                // With no destination folder the entry name is used as given, with no containment
                // check. Otherwise a name containing ".." that escapes the folder aborts the
                // restore with an IOException, which is reported as LBFILEMGR_FAIL_TO_READ.
                if (destFolderPath == null) {
                    outputFile = new File(sCurrentEntry);
                } else {
                    outputFile = new File(destFolderPath + FS + sCurrentEntry);
                    if (!isInsideFolder(new File(destFolderPath + FS), outputFile)) {
                        Log.e("JGZIP", "entry outside of destination folder " + sCurrentEntry);
                        throw new IOException("Zip entry outside of destination folder: " + sCurrentEntry);
                    }
                }
                // Creates missing parent folders for entries nested in subfolders.
                dirFile = new File(outputFile.getParent());
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                fos = new FileOutputStream(outputFile);

                while (zipInputStream != null) {
                    // On a ZipInputStream, -1 marks the end of the current entry, not the end of
                    // the archive, so the outer loop moves on to the next entry.
                    blockReadSize = zipInputStream.read(buf, 0, unZipBlockSize);
                    if (blockReadSize == -1) {
                        break;
                    }
                    // A write failure is rethrown as LBFILEMGR_FAIL_TO_WRITE. As an
                    // LGBackupException it skips the IOException handlers below, and only the
                    // finally cleanup runs.
                    try {
                        fos.write(buf, 0, blockReadSize);
                    } catch (IOException e) {
                        Log.e("JGZIP", "removed sd card or no space");
                        fos.close();
                        throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE, e.getMessage());
                    }
                    // stepCount is not reset between entries, so pacing runs over the whole
                    // archive rather than per file. accumulateProgress stops at progressEnd.
                    ++stepCount;
                    if (stepCount == zipPerSteps) {
                        if (accumulateProgress < progressEnd) {
                            ++accumulateProgress;
                            bnr_aidl.setRestoreProgress(packageName, accumulateProgress);
                            Log.e("JGZIP", "bnr.setRestoreProgress(packageName, accumulateProgress) " +
                                    accumulateProgress);
                        }
                        stepCount = 0;
                    }

                }
                fos.close();
                fileName.add(outputFile.getPath());
            }
        } catch (FileNotFoundException e) {
            Log.e("JGZIP", "unZipfile = FileNotFoundException");
            closeStreamSilently(fos);
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND, e.getMessage());
        } catch (IOException e) {
            Log.e("JGZIP", "unZipfile = IOException");
            closeStreamSilently(fos);
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ, e.getMessage());

        } finally {
            Log.e("JGZIP", "unZipfile = finally");
            fileName = null;
            // The archive descriptor is closed first, and the zip stream and its input are closed
            // only when the RandomAccessFile was opened.
            if (zippedFileRAF != null) {
                try {
                    zippedFileRAF.close();
                    if (zipInputStream != null) {
                        try {
                            zipInputStream.close();
                        } catch (IOException e) {
                            Log.d("JGZIP", "zipInputStream close exception");
                        }
                    }
                } catch (IOException e) {
                    Log.d("JGZIP", e.getMessage());

                } finally {
                    closeStreamSilently(zfin);
                    closeStreamSilently(fos);
                }
            }
        }
        return fileName;
    }

    /**
     * Zips the files in order into an in-memory ZipOutputStream and passes the produced bytes to
     * bnr_aidl.transferByteArray under inner_path. It reports backup progress from progressOrg1
     * toward progressOrg2. Missing files are skipped but still count toward the final progress
     * report. Cancellation raises ETC_CANCEL_ALL, and I/O errors raise LBFILEMGR codes.
     */
    public void zipAIDL(String inner_path, List<File> fileList, String rootFolder, IBNRFrameworkAPI bnr_aidl, String packageName, int progressOrg1, int progressOrg2)
            throws LGBackupException {
        BufferedInputStream origin = null;
        ZipOutputStream zos = null;
        byte data[] = new byte[BUFFER_SIZE];
        int count = 0;
        // number of files completely written to the zip stream
        int zippedFileCount = 0;
        String temp = null;
        InputStream is = null;
        int firstCall = progressOrg2 - progressOrg1;
        int stext = 0;

        ByteArrayOutputStream bos_for_data_stream = null;
        int filindex = 0;

        // As in unzip, a non-positive range becomes 0 to 100.
        if (firstCall < 1) {
            progressOrg1 = 0;
            progressOrg2 = 100;
            firstCall = 100;
        }

        // Computed before any stream is opened, so a list with zero total size fails without any
        // call to the API.
        ProgressRate pr = calculateProgressRatio(fileList, firstCall);

        try {
            bos_for_data_stream = new ByteArrayOutputStream();
            zos = new ZipOutputStream(bos_for_data_stream);
            zos.setLevel(COMPRESSION_LEVEL);

            for (File file : fileList) {
                if (file.exists()) {
                    ZipEntry entry = null;
                    Log.i("JGZIP", "File " + file.getName() + " Size " + file.length());
                    is = new FileInputStream(file);
                    origin = new BufferedInputStream(is);

                    // To make the path depth 1
                    if (rootFolder == null)
                        temp = file.getPath();
                    else
                        temp = file.getPath().substring(rootFolder.length());

                    // With rootFolder /data/x, the file /data/x/a/b.txt becomes entry /a/b.txt;
                    // without a rootFolder the full path is kept.
                    Log.i("JGZIP", "zipEntyPath " + temp);
                    if (temp != null) {
                        entry = new ZipEntry(temp);
                        entry.setSize(fileList.size());
                        entry.setCompressedSize(fileList.size());
                        entry.setComment("file count = " + fileList.size());
                    } else
                        continue;
                    if (zos != null) {
                        zos.putNextEntry(entry);
                        while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                            try {
                                // The static cancel flag is checked before every block, so a
                                // cancel takes effect within one 2048-byte read.
                                if (false == LGBackupAgent.isCancle) {
                                    zos.write(data, 0, count);
                                    // Draining after each write keeps the in-memory buffer down to
                                    // one block's output.
                                    writeByteStreamToAIDL(packageName, inner_path, bos_for_data_stream, bnr_aidl);
                                } else {
                                    throw new LGBackupException(LGBackupErrorCode.ETC_CANCEL_ALL, "cancle");
                                }
                            } catch (IOException e) {
                                Log.e("JGZIP", "removed sd card or no space");
                                try {
                                    origin.close();
                                    zos.closeEntry();
                                } catch (IOException ignored) {
                                    // already failing with a write error
                                }
                                throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE, e.getMessage());
                            }

                            // stext counts reads across files and is reset only when a point is
                            // reached; with stepPerOneProgress 0, every read advances a point.
                            // progressOrg1 may run past progressOrg2, but it is reported only
                            // while below it.
                            stext++;
                            if (stext >= pr.stepPerOneProgress[filindex]) {
                                stext = 0;
                                progressOrg1 += 1;

                                if (progressOrg1 < progressOrg2) {
                                    bnr_aidl.setBackupProgress(packageName, progressOrg1);
                                }
                            }
                        }
                        filindex += 1;

                        Log.e("JGZIP", "filindex " + progressOrg1 + " " + filindex + " " + fileList.size());
                        // After the last file, progressOrg2 is sent unless progressOrg1 landed
                        // exactly on it, so the reported range ends at its top.
                        if (filindex == fileList.size() && progressOrg1 != progressOrg2) {

                            bnr_aidl.setBackupProgress(packageName, progressOrg2);

                        }

                        origin.close();
                        // closeEntry writes the entry's trailing data, which is drained on the
                        // next line.
                        zos.closeEntry();
                        writeByteStreamToAIDL(packageName, inner_path, bos_for_data_stream, bnr_aidl);
                        zippedFileCount++;
                    }
                } else if (++filindex == fileList.size() && progressOrg1 != progressOrg2) {
                    bnr_aidl.setBackupProgress(packageName, progressOrg2);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("JGZIP", "Zipfile = FileNotFoundException");
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND, e.getMessage());
        } catch (IOException e) {
            Log.e("JGZIP", "Zipfile = IOException");
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ, e.getMessage());
        } finally {
            // Cleared on every exit, including cancellation and errors, so a later backup does not
            // see a stale flag.
            LGBackupAgent.isCancle = false;
            Log.e("JGZIP", "Zipfile = finally");
            try {
                // Closing the zip writes its central directory, whose bytes are sent right after;
                // when no file was zipped nothing is sent here.
                if (zos != null && zippedFileCount > 0) {
                    zos.close();
                    writeByteStreamToAIDL(packageName, inner_path, bos_for_data_stream, bnr_aidl);
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, "file_close exception");
                throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE, e.getMessage());
            } finally {
                closeStreamSilently(origin);
                closeStreamSilently(zos);
                closeStreamSilently(bos_for_data_stream);
            }
        }
    }

}
