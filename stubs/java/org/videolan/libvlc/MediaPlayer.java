// Stand-in for libvlc's org.videolan.libvlc.MediaPlayer (the served libvlc cannot run on the JVM;
// not the real library): a player state without decoding. play() posts Playing, time advances with
// SystemClock.uptimeMillis while playing and TimeChanged is posted every 250 ms; pause() posts
// Paused, stop() posts Stopped; when the time reaches the media's length it posts Stopped. Events
// are delivered on the main looper; release() drops any not yet delivered.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int TimeChanged = 0x10b;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final long TICK_MS = 250;
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Vout mVout = new Vout();
    private EventListener mListener;
    private Media mMedia;
    private long mLength = 0;
    private int mState = STATE_STOPPED;
    /** Time at mStartedAt (while playing) or the current time (otherwise), in ms. */
    private long mTime = 0;
    private long mStartedAt = 0;
    private boolean mReleased = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_PLAYING) return;
            long time = getTime();
            if (time >= mLength) {
                mState = STATE_STOPPED;
                mTime = 0;
                post(Event.Stopped);
                return;
            }
            post(Event.TimeChanged);
            mHandler.postDelayed(this, Math.min(TICK_MS, mLength - time));
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        mMedia = media;
        mLength = media != null ? media.readLength() : 0;
        mTime = 0;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void play() {
        if (mReleased || mMedia == null || mState == STATE_PLAYING) return;
        mState = STATE_PLAYING;
        mStartedAt = SystemClock.uptimeMillis();
        post(Event.Playing);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, Math.min(TICK_MS, mLength - mTime));
    }

    public void pause() {
        if (mState != STATE_PLAYING) return;
        mTime = getTime();
        mState = STATE_PAUSED;
        mHandler.removeCallbacks(mTick);
        post(Event.Paused);
    }

    public void stop() {
        if (mState == STATE_STOPPED) return;
        mState = STATE_STOPPED;
        mTime = 0;
        mHandler.removeCallbacks(mTick);
        post(Event.Stopped);
    }

    public long getTime() {
        if (mState == STATE_PLAYING) {
            return Math.min(mLength, mTime + SystemClock.uptimeMillis() - mStartedAt);
        }
        return mTime;
    }

    public long getLength() {
        return mLength;
    }

    public void setTime(long time, boolean fast) {
        if (mMedia == null) return;
        mTime = Math.max(0, Math.min(time, mLength));
        mStartedAt = SystemClock.uptimeMillis();
        if (mState != STATE_STOPPED) post(Event.TimeChanged);
    }

    public void release() {
        mReleased = true;
        mState = STATE_STOPPED;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void post(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = mListener;
                if (!mReleased && listener != null) listener.onEvent(new Event(type));
            }
        });
    }

    private static class Vout implements IVLCVout {
        @Override
        public void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
