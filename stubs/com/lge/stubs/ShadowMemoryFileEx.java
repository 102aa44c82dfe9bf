/*
 * Stand-in for the host's shared memory (ashmem) under android.os.MemoryFile and the natives of
 * android.os.MemoryFileEx: a region is a file of the machine of the given length, opened here and
 * mapped into memory; its descriptor is a memory file while this stand-in holds it.
 */
package com.lge.stubs;

import android.os.MemoryFileEx;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MemoryFileEx.class, isInAndroidSdk = false)
public class ShadowMemoryFileEx {
    private static final Map<FileDescriptor, RandomAccessFile> sRegions =
            Collections.synchronizedMap(new IdentityHashMap<FileDescriptor, RandomAccessFile>());
    private static final List<MappedByteBuffer> sMappings = new ArrayList<MappedByteBuffer>();

    public static FileDescriptor open(String name, int length) throws IOException {
        File f = File.createTempFile("ashmem-" + (name == null ? "" : name), null);
        f.deleteOnExit();
        RandomAccessFile region = new RandomAccessFile(f, "rw");
        region.setLength(length);
        sRegions.put(region.getFD(), region);
        return region.getFD();
    }

    /** Maps length bytes of the region (mode 1 read-only, else read-write); returns the address. */
    public static int mmap(FileDescriptor fd, int length, int mode) throws IOException {
        RandomAccessFile region = sRegions.get(fd);
        if (region == null) {
            throw new IOException("Not a memory file");
        }
        MappedByteBuffer map = region.getChannel().map(
                mode == 1 ? FileChannel.MapMode.READ_ONLY : FileChannel.MapMode.READ_WRITE, 0, length);
        synchronized (sMappings) {
            sMappings.add(map);
            return sMappings.size();
        }
    }

    /** A region here is a file and is never purged: pinning only checks the descriptor. */
    public static void pin(FileDescriptor fd, boolean pin) throws IOException {
        if (!sRegions.containsKey(fd)) {
            throw new IOException("Not a memory file");
        }
    }

    /** The mapping at an address that mmap returned. */
    public static MappedByteBuffer mapping(int address) {
        synchronized (sMappings) {
            return sMappings.get(address - 1);
        }
    }

    @Implementation
    protected static int native_get_size(FileDescriptor fd) throws IOException {
        RandomAccessFile region = sRegions.get(fd);
        return region == null ? -1 : (int) region.length();
    }

    @Implementation
    protected static int native_mmap(FileDescriptor fd, int length, int mode) throws IOException {
        return mmap(fd, length, mode);
    }
}
