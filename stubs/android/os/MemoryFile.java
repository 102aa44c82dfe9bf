/*
 * Stand-in for the host's android.os.MemoryFile in its old form (DESIGN.md list 2b), which
 * MemoryFileEx extends: a named shared-memory region of a length, held by a file descriptor and
 * mapped at an address, with the fields its subclass sets. Its shared memory is the plain stand-in
 * of com.lge.stubs.ShadowMemoryFileEx (a file of the machine).
 */
package android.os;

import com.lge.stubs.ShadowMemoryFileEx;

import java.io.FileDescriptor;
import java.io.IOException;

public class MemoryFile {
    static final String TAG = "MemoryFile";

    FileDescriptor mFD;
    int mAddress;
    int mLength;
    private boolean mAllowPurging = false;

    /** Opens a region of the name and length, mapped read-write; a length of 0 maps nothing. */
    public MemoryFile(String name, int length) throws IOException {
        mLength = length;
        if (length > 0) {
            mFD = ShadowMemoryFileEx.open(name, length);
            mAddress = ShadowMemoryFileEx.mmap(mFD, length, 3);
        }
    }

    /** Returns the previous setting; an unpurgeable region is pinned. */
    public synchronized boolean allowPurging(boolean allowPurging) throws IOException {
        boolean oldValue = mAllowPurging;
        if (oldValue != allowPurging) {
            ShadowMemoryFileEx.pin(mFD, !allowPurging);
            mAllowPurging = allowPurging;
        }
        return oldValue;
    }
}
