/*
 * Wraps an ashmem-backed shared memory region in a MemoryFile, either by creating a new named
 * region or by adopting a descriptor received from elsewhere. The adopting constructor lets the
 * superclass build a zero-length placeholder, closes that placeholder's descriptor, then installs
 * and maps the given descriptor itself. Regions adopted this way are marked as not owned, and
 * allowPurging then refuses to change their purge state.
 */
package android.os;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class MemoryFileEx extends MemoryFile {
    /**
     * True for regions this object created; the adopting constructor clears it, and allowPurging
     * checks it under the object's lock.
     */
    private boolean mOwnsRegion = true;

    public MemoryFileEx(String name, int length) throws IOException {
        super(name, length);
    }

    public MemoryFileEx(FileDescriptor fileDescriptor, int length, int mode) throws IOException {
        // Builds a placeholder whose descriptor is closed and replaced below; it is created before
        // the null check, so it exists even when the input is then rejected.
        super(null, 0);
        if (fileDescriptor == null) {
            throw new NullPointerException("File descriptor is null.");
        } else if (isMemoryFile(fileDescriptor)) {
            // Closes the placeholder's descriptor first so it is not left open once mFD is
            // overwritten.
            native_close(this.mFD);
            this.mFD = fileDescriptor;
            this.mLength = length;
            // Maps the caller's length and mode; the size reported by the descriptor is only used
            // to accept it, not to size the mapping.
            this.mAddress = native_mmap(this.mFD, length, mode);
            Log.v(TAG, "MemoryFile() mAddress = " + this.mAddress);
            this.mOwnsRegion = false;
        } else {
            throw new IllegalArgumentException("Not a memory file.");
        }
    }

    private static boolean isMemoryFile(FileDescriptor fileDescriptor) throws IOException {
        // A non-negative size from the native query counts as proof of a memory file; a negative
        // one makes the constructor throw IllegalArgumentException.
        return native_get_size(fileDescriptor) >= 0;
    }

    private static native void native_close(FileDescriptor fileDescriptor);

    private static native int native_get_size(FileDescriptor fileDescriptor) throws IOException;

    private static native int native_mmap(FileDescriptor fileDescriptor, int length, int mode) throws IOException;

    private static native void native_munmap(int addr, int length) throws IOException;

    private static native FileDescriptor native_open(String name, int length) throws IOException;

    private static native void native_pin(FileDescriptor fd, boolean pin) throws IOException;

    private static native int native_read(FileDescriptor fd, int address, byte[] buffer, int srcOffset, int destOffset, int count, boolean isUnpinned) throws IOException;

    private static native void native_write(FileDescriptor fd, int address, byte[] buffer, int srcOffset, int destOffset, int count, boolean isUnpinned) throws IOException;

    @Override
    public boolean allowPurging(boolean allowPurging) throws IOException {
        boolean allowPurging2;
        synchronized (this) {
            if (this.mOwnsRegion) {
                allowPurging2 = super.allowPurging(allowPurging);
            } else {
                throw new IOException("Only the owner can make ashmem regions purgable.");
            }
        }
        return allowPurging2;
    }
}
