// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not the real library):
// the real player decodes in native code that can't run on the JVM. This one decodes nothing; it
// keeps a player's states and clock for a local file: prepareAsync prepares at once, with a
// duration of one millisecond per 1000 bytes of the file; the position advances with SystemClock
// while playing; seek, completion (or looping), errors for a missing or empty file. Events go to
// the listeners on the looper of the thread that made the player, as ijkplayer does.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final long BYTES_PER_MS = 1000;

    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int COMPLETED = 6;
    private static final int ERROR = 7;
    private static final int END = 8;

    private final Handler mEventHandler;
    private int mState = IDLE;
    private String mPath;
    private long mDuration = 0;
    /** Position at mStartedAt (while playing) or the position itself (otherwise). */
    private long mPosition = 0;
    private long mStartedAt = 0;
    private float mSpeed = 1.0f;
    private boolean mLooping = false;
    private boolean mRenderingStarted = false;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            checkEnd();
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public synchronized void setDataSource(String path) throws IOException {
        if (mState != IDLE) throw new IllegalStateException("setDataSource in state " + mState);
        mPath = path.startsWith("file://") ? path.substring("file://".length()) : path;
        mState = INITIALIZED;
    }

    public synchronized void prepareAsync() {
        if (mState != INITIALIZED) throw new IllegalStateException("prepareAsync in state " + mState);
        mState = PREPARING;
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                doPrepare();
            }
        });
    }

    private void doPrepare() {
        File file;
        synchronized (this) {
            if (mState != PREPARING) return;
            file = new File(mPath);
        }
        // One millisecond per 1000 bytes, about a dashcam's 8 Mbit/s; an empty file is an error.
        long duration = file.isFile() ? file.length() / BYTES_PER_MS : 0;
        OnPreparedListener prepared;
        OnBufferingUpdateListener buffering;
        OnErrorListener error;
        synchronized (this) {
            if (mState != PREPARING) return;
            if (duration <= 0) {
                mState = ERROR;
                error = mOnErrorListener;
                prepared = null;
                buffering = null;
            } else {
                mState = PREPARED;
                mDuration = duration;
                mPosition = 0;
                error = null;
                prepared = mOnPreparedListener;
                buffering = mOnBufferingUpdateListener;
            }
        }
        if (error != null) error.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
        if (prepared != null) prepared.onPrepared(this);
        // A local file is all there at once.
        if (buffering != null) buffering.onBufferingUpdate(this, 100);
    }

    public synchronized void start() {
        // Like ijkplayer, a start before prepared (or after release) is ignored.
        if (mState != PREPARED && mState != PAUSED && mState != COMPLETED) return;
        if (mState == COMPLETED) mPosition = 0;
        mState = STARTED;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleEndCheck();
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            final OnInfoListener info = mOnInfoListener;
            if (info != null) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        info.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                });
            }
        }
    }

    public synchronized void pause() {
        if (mState != STARTED) return;
        mPosition = positionNow();
        mState = PAUSED;
        mEventHandler.removeCallbacks(mEndCheck);
    }

    public synchronized boolean isPlaying() {
        return mState == STARTED;
    }

    public synchronized void seekTo(long msec) {
        if (mState != PREPARED && mState != STARTED && mState != PAUSED && mState != COMPLETED) return;
        mPosition = Math.max(0, Math.min(mDuration, msec));
        if (mState == STARTED) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleEndCheck();
        } else if (mState == COMPLETED) {
            mState = PAUSED;
        }
        final OnSeekCompleteListener seek = mOnSeekCompleteListener;
        if (seek != null) {
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    seek.onSeekComplete(IjkMediaPlayer.this);
                }
            });
        }
    }

    public synchronized long getCurrentPosition() {
        return positionNow();
    }

    public synchronized long getDuration() {
        return mDuration;
    }

    public synchronized void setSpeed(float speed) {
        if (speed <= 0) return;
        if (mState == STARTED) {
            mPosition = positionNow();
            mStartedAt = SystemClock.uptimeMillis();
        }
        mSpeed = speed;
        if (mState == STARTED) scheduleEndCheck();
    }

    /** Nothing is decoded, so there is no sound to set. */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /** Nothing is decoded, so nothing is drawn on the surface. */
    public void setSurface(Surface surface) {
    }

    public synchronized void setLooping(boolean looping) {
        mLooping = looping;
    }

    public synchronized void release() {
        mEventHandler.removeCallbacksAndMessages(null);
        mState = END;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    private long positionNow() {
        if (mState != STARTED) return mPosition;
        long played = (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        return Math.min(mDuration, mPosition + played);
    }

    private void scheduleEndCheck() {
        mEventHandler.removeCallbacks(mEndCheck);
        long left = (long) Math.ceil((mDuration - positionNow()) / mSpeed);
        mEventHandler.postDelayed(mEndCheck, Math.max(0, left));
    }

    private void checkEnd() {
        OnCompletionListener completion;
        synchronized (this) {
            if (mState != STARTED) return;
            if (positionNow() < mDuration) {
                scheduleEndCheck();
                return;
            }
            if (mLooping) {
                mPosition = 0;
                mStartedAt = SystemClock.uptimeMillis();
                scheduleEndCheck();
                return;
            }
            mPosition = mDuration;
            mState = COMPLETED;
            completion = mOnCompletionListener;
        }
        if (completion != null) completion.onCompletion(this);
    }

    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public synchronized void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public synchronized void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /** The picture size is never known, so the listener is never called. */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public synchronized void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
