/*
 * Exposes the decrypted bytes of a DRM file, read through a native handle, as a standard
 * InputStream. Every operation checks the handle first and throws IOException once it is zero,
 * which happens after close, a failed read, reset, or construction with a zero handle. Marks are
 * not supported and reset always fails.
 */
package com.lge.lgdrm;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class DrmStream extends InputStream {

    private static final String TAG = "DrmStream";
    protected String filename;
    private int nativeHandle;

    private byte [] singleByte = new byte[1];
    
    private DrmStream() {
    }

    /**
     * A zero handle leaves the stream unopened, so every later call, close included, throws
     * IOException.
     */
    protected DrmStream(String filename, int nativeHandle) {
        
        if(nativeHandle == 0) {
            Log.e(TAG, "DrmStream() : Invalid native handle");
            return;
        }

        this.filename = filename;
        this.nativeHandle = nativeHandle;
    }

    @Override
    public int available() throws IOException {
        if(nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        return nativeAvailable(nativeHandle);
    }

    @Override
    public void close() throws IOException {
        if(nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        nativeClose(nativeHandle);
        nativeHandle = 0;
    }

    public String getPath() {
        return filename;
    }
    
    @Override
    public void mark(int readlimit) {
        synchronized (this) {
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        if(nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        
        // Reads through the shared one-byte buffer and masks with 0xFF, so a byte of 0xFF returns
        // 255 rather than the end marker -1.
        return read(singleByte, 0, 1)!=-1?singleByte[0]&0xFF:-1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        if(nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        if(nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        
        if (b == null) {
          throw new NullPointerException("parameter b is NULL");
        }

        // OR-ing offset and length gives a negative value if either one is negative.
        if((offset | length) < 0 || length > b.length - offset) {
          throw new ArrayIndexOutOfBoundsException();
        }

        int nRead = nativeRead(nativeHandle, b, offset, length);
        // A native 0 for a non-zero length means end of stream. A negative value closes the
        // handle, so later calls throw.
        if(nRead == 0 && length > 0) {
            nRead = -1;
        } else if ( nRead<0 ) {
            nativeClose(nativeHandle);
            nativeHandle = 0;
            throw new IOException();
        }
        
        return nRead;
    }

    /**
     * The stream can't be rewound: reset closes any open handle and always throws.
     */
    @Override
    public void reset() throws IOException {
        synchronized (this) {
            if(nativeHandle != 0) {
                nativeClose(nativeHandle);
                nativeHandle = 0;
            }
            throw new IOException();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if(nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        
        // A zero or negative count skips nothing and makes no native call.
        return byteCount>0?nativeSkip(nativeHandle, byteCount):0;
    }

    private native int nativeAvailable(int nativeHandle);
    private native void nativeClose(int nativeHandle);
    private native int nativeRead(int nativeHandle, byte[] buffer, int offset, int length);
    private native long nativeSkip(int nativeHandle, long byteCount);
}
