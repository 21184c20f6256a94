/*
 * Stand-in for ExoPlayer r2.0, which no registry serves with this API: only the members the app
 * calls, written from its callers.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Not a player of its own: prepare reads the media through the source's data source on a loader
 * thread and hands the bytes to android.media.MediaPlayer, whose prepared, completion and error
 * callbacks become STATE_READY, STATE_ENDED and onPlayerError.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private boolean mPlayWhenReady;
    private boolean mPrepared;
    private long mPendingSeekMs;
    private int mState = STATE_IDLE;
    // Each prepare and release starts a new generation, so a load that finishes late is dropped
    private int mGeneration;

    /**
     * The context is ignored here, whereas ExoPlayer's own player uses it to build its renderers;
     * this one plays through MediaPlayer instead.
     */
    SimpleExoPlayer(Context context) {
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        resetMediaPlayer();
        final int generation = ++mGeneration;
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike ExoPlayer, which loads media in pieces while it plays, this reads the
                    // whole file into memory first, so nothing plays until every byte has arrived.
                    final byte[] media = load(source);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mGeneration) {
                                startMediaPlayer(media);
                            }
                        }
                    });
                } catch (final IOException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mGeneration) {
                                if (source.eventListener != null) {
                                    source.eventListener.onLoadError(e);
                                }
                                onError(e);
                            }
                        }
                    });
                }
            }
        }, "ExoPlayerLoader").start();
    }

    private static byte[] load(ExtractorMediaSource source) throws IOException {
        DataSource dataSource = source.dataSourceFactory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(source.uri, 0, -1));
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return out.toByteArray();
    }

    private void startMediaPlayer(final byte[] media) {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mPendingSeekMs > 0) {
                    mp.seekTo((int) mPendingSeekMs);
                }
                if (mPlayWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                SimpleExoPlayer.this.onError(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        try {
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setDataSource(new MediaDataSource() {
                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    if (position >= media.length) {
                        return -1;
                    }
                    int count = (int) Math.min(size, media.length - position);
                    System.arraycopy(media, (int) position, buffer, offset, count);
                    return count;
                }

                @Override
                public long getSize() {
                    return media.length;
                }

                @Override
                public void close() {
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(e);
        }
    }

    private void onError(Exception e) {
        resetMediaPlayer();
        mState = STATE_IDLE;
        ExoPlaybackException error = new ExoPlaybackException(e);
        for (EventListener listener : mListeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int state) {
        mState = state;
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mPrepared && mState == STATE_READY) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }
        setState(mState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (mPrepared) {
            mMediaPlayer.seekTo((int) positionMs);
            if (mState == STATE_ENDED) {
                mState = STATE_READY;
            }
        } else {
            mPendingSeekMs = positionMs;
        }
    }

    @Override
    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : mPendingSeekMs;
    }

    @Override
    public void stop() {
        mGeneration++;
        resetMediaPlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        mGeneration++;
        mListeners.clear();
        resetMediaPlayer();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void resetMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mPendingSeekMs = 0;
    }
}
