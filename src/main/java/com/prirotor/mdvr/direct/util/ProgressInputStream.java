/*
 * Wraps the upload stream and counts every byte that passes through either read method; count
 * reports once the total has grown by mStep since the last report, or has reached the file length.
 */
package com.prirotor.mdvr.direct.util;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read from a file being uploaded and reports them as step 0 to the listener,
 * at most once per percent of the file.
 */
public class ProgressInputStream extends FilterInputStream {

    private final FtpManager.UploadProgressListener mListener;
    private final File mFile;
    private final long mStep;
    private long mRead;
    private long mLastReported;

    public ProgressInputStream(InputStream in, FtpManager.UploadProgressListener listener, File file) {
        super(in);
        mListener = listener;
        mFile = file;
        // One percent of the file, at least 1 byte: a 250,000-byte file reports every 2,500 bytes,
        // and a 50-byte file reports every byte.
        mStep = Math.max(1, file.length() / 100);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // -1 marks the end of the stream and counts nothing.
        if (b != -1) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        if (n > 0) {
            count(n);
        }
        return n;
    }

    private void count(int n) {
        mRead += n;
        // The length check forces a last report at the full size even when the final chunk is
        // smaller than a step.
        if (mListener != null && (mRead - mLastReported >= mStep || mRead >= mFile.length())) {
            mLastReported = mRead;
            mListener.onUploadProgress(0, mRead, mFile);
        }
    }
}
