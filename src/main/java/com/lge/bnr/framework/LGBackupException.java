package com.lge.bnr.framework;

/** A backup or restore step that failed or was cancelled; the code is one of LGBackupErrorCode. */
public class LGBackupException extends Exception {
    private final int mErrorCode;

    public LGBackupException(int errorCode) {
        mErrorCode = errorCode;
    }

    public LGBackupException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
