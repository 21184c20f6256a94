/*
 * An ExoPlayer DataSource.Factory for encrypted local files. Each source opens the file at the
 * URI's path and finds the requested position. It then sets the counter for that block from the
 * shared IV and builds a new cipher of the same algorithm under the shared key. Reads go through a
 * CipherInputStream, and transfers are reported to the bandwidth meter when one is given. The
 * cipher passed in supplies only its algorithm name.
 */
package com.selvirel.android.utilty;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes data sources that read a downloaded file and return its AES/CTR-decrypted bytes.
 */
public class EncryptedFileDataSourceFactory implements DataSource.Factory {

    private final Cipher mCipher;
    private final SecretKeySpec mSecretKeySpec;
    private final IvParameterSpec mIvParameterSpec;
    /**
     * This may be null; each use checks for it.
     */
    private final DefaultBandwidthMeter mBandwidthMeter;

    public EncryptedFileDataSourceFactory(Cipher cipher, SecretKeySpec secretKeySpec, IvParameterSpec ivParameterSpec, DefaultBandwidthMeter bandwidthMeter) {
        mCipher = cipher;
        mSecretKeySpec = secretKeySpec;
        mIvParameterSpec = ivParameterSpec;
        mBandwidthMeter = bandwidthMeter;
    }

    @Override
    public DataSource createDataSource() {
        return new EncryptedFileDataSource();
    }

    private class EncryptedFileDataSource implements DataSource {

        private Uri mUri;
        private InputStream mInputStream;
        private long mBytesRemaining;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mUri = dataSpec.uri;
            File file = new File(dataSpec.uri.getPath());
            FileInputStream fileInputStream = new FileInputStream(file);
            // CTR encrypts block n with the IV counter + n, so a read from any position starts
            // the counter at that position's block and drops the bytes before it in the block.
            long block = dataSpec.position / 16;
            // At position 40, block is 2 and skip is 8. The source passes 32 raw bytes, starts the
            // counter at IV + 2, and drops 8 decrypted bytes.
            int skip = (int) (dataSpec.position % 16);
            try {
                skipFully(fileInputStream, block * 16);
                // Signum 1 reads the IV as an unsigned 128-bit number before the block count is
                // added.
                BigInteger counter = new BigInteger(1, mIvParameterSpec.getIV()).add(BigInteger.valueOf(block));
                byte[] counterBytes = counter.toByteArray();
                byte[] iv = new byte[16];
                // toByteArray can return 17 bytes, with a leading sign byte, or fewer than 16.
                // Copying the low-order bytes right-aligned always gives exactly 16, and a carry
                // past 128 bits is dropped.
                int length = Math.min(counterBytes.length, 16);
                System.arraycopy(counterBytes, counterBytes.length - length, iv, 16 - length, length);
                // Each data source keeps its own cipher state, so loads that overlap don't mix
                Cipher cipher = Cipher.getInstance(mCipher.getAlgorithm());
                cipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, new IvParameterSpec(iv));
                mInputStream = new CipherInputStream(fileInputStream, cipher);
                skipFully(mInputStream, skip);
            } catch (IOException e) {
                fileInputStream.close();
                throw e;
            } catch (Exception e) {
                fileInputStream.close();
                throw new IOException(e);
            }
            // The plain length is taken as the file length; CTR without padding keeps the two
            // equal.
            long available = file.length() - dataSpec.position;
            // With the length unset, a 1000-byte file opened at 40 has 960 bytes remaining. A set
            // length is capped at what the file holds.
            mBytesRemaining = dataSpec.length == C_LENGTH_UNSET ? available : Math.min(dataSpec.length, available);
            if (mBandwidthMeter != null) {
                mBandwidthMeter.onTransferStart(this, dataSpec);
            }
            return mBytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // Once the requested range has been delivered, reads report the end without touching
            // the stream.
            if (mBytesRemaining == 0) {
                return RESULT_END_OF_INPUT;
            }
            // A read never asks for more than remains, so a bounded request stops exactly at its
            // length.
            int read = mInputStream.read(buffer, offset, (int) Math.min(readLength, mBytesRemaining));
            if (read == -1) {
                return RESULT_END_OF_INPUT;
            }
            mBytesRemaining -= read;
            if (mBandwidthMeter != null) {
                mBandwidthMeter.onBytesTransferred(this, read);
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void close() throws IOException {
            // close may come after a failed open or with no open at all. The null check covers
            // both, and onTransferEnd follows only an opened stream.
            mUri = null;
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
                if (mBandwidthMeter != null) {
                    mBandwidthMeter.onTransferEnd(this);
                }
            }
        }

        private void skipFully(InputStream inputStream, long count) throws IOException {
            while (count > 0) {
                // skip may return 0 before the end. Reading one byte then either shows the end of
                // the stream, which throws EOFException, or counts as one skipped byte.
                long skipped = inputStream.skip(count);
                if (skipped <= 0) {
                    if (inputStream.read() == -1) {
                        throw new EOFException();
                    }
                    skipped = 1;
                }
                count -= skipped;
            }
        }
    }

    /**
     * Both values are -1, the same as ExoPlayer's unset length and end-of-input result.
     */
    private static final long C_LENGTH_UNSET = -1;
    private static final int RESULT_END_OF_INPUT = -1;
}
