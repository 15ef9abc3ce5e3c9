/*
 * Stand-in for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves: its
 * state constants and a small player. There is no audio device here, so the player does what can
 * be done without one: on prepare it opens the stream over HTTP on a thread of its own and reads
 * it, reporting preparing, buffering, ready once bytes arrive while play-when-ready holds, ended at
 * the end of the stream, and an error when the stream can't be opened or read. No sound is made.
 * Every report reaches the listener on the main thread.
 */
package com.google.android.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private static final int TIMEOUT_MS = 10000;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(IOException error);

        void onLoadCompleted(long bytesLoaded);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Listener mListener;
    private volatile boolean mPlayWhenReady;
    private StreamReader mReader;

    public ExoPlayer(Listener listener) {
        mListener = listener;
    }

    /**
     * Starts reading the stream at uri, dropping any stream read before.
     */
    public void prepare(Uri uri, String userAgent) {
        if (mReader != null) {
            mReader.close();
        }
        mReader = new StreamReader(uri, userAgent);
        mReader.report(STATE_PREPARING);
        mReader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * There is no audio output here, so the volume has nothing to act on.
     */
    public void setVolume(float volume) {
    }

    /**
     * Closes the stream and ends its thread. Nothing is reported after this.
     */
    public void release() {
        if (mReader != null) {
            mReader.close();
            mReader = null;
        }
    }

    private class StreamReader extends Thread {
        private final Uri mUri;
        private final String mUserAgent;
        private volatile boolean mClosed;
        private volatile HttpURLConnection mConnection;

        StreamReader(Uri uri, String userAgent) {
            super("ExoPlayer:StreamReader");
            mUri = uri;
            mUserAgent = userAgent;
        }

        @Override
        public void run() {
            long bytesLoaded = 0;
            try {
                mConnection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
                mConnection.setRequestProperty("User-Agent", mUserAgent);
                mConnection.setConnectTimeout(TIMEOUT_MS);
                mConnection.setReadTimeout(TIMEOUT_MS);
                InputStream in = mConnection.getInputStream();
                report(STATE_BUFFERING);
                byte[] buffer = new byte[4096];
                int count;
                boolean ready = false;
                while (!mClosed && (count = in.read(buffer)) != -1) {
                    bytesLoaded += count;
                    if (!ready) {
                        waitForPlayWhenReady();
                        ready = true;
                        report(STATE_READY);
                    }
                }
                in.close();
                if (!mClosed) {
                    final long total = bytesLoaded;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onLoadCompleted(total);
                        }
                    });
                    report(STATE_ENDED);
                }
            } catch (final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onPlayerError(e);
                    }
                });
            } catch (InterruptedException e) {
                // Closed while waiting to play.
            } finally {
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            }
        }

        private void waitForPlayWhenReady() throws InterruptedException {
            synchronized (ExoPlayer.this) {
                while (!mPlayWhenReady && !mClosed) {
                    ExoPlayer.this.wait();
                }
            }
        }

        void report(final int state) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onPlayerStateChanged(mPlayWhenReady, state);
                }
            });
        }

        /**
         * Runs the report on the main thread, unless this stream was closed or replaced by then.
         */
        private void post(final Runnable report) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mClosed && mReader == StreamReader.this) {
                        report.run();
                    }
                }
            });
        }

        void close() {
            mClosed = true;
            interrupt();
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
