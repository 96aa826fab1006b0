/*
 * Decodes H.264 or H.265 frames that a reader thread hands to pushMediaData and shows them on the
 * child SurfaceView, with a ProgressBar drawn over it. initMediaDecoder must come first, because
 * pushMediaData returns at once while the decoder name is null. The decoder itself is built later,
 * in ensureCodec, from the first frame's size. pushMediaData, the surface callbacks and
 * deinitMediaDecoder share the codec and the surface under mCodecLock. The decoder is rebuilt
 * whenever the frame size or the surface's availability changes, and the spinner is hidden by the
 * first output buffer that comes out of the decoder.
 */
package com.cytavex.roadcontrol.DisplayManager;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cytavex.roadcontrol.Tools.LuLog;

import java.nio.ByteBuffer;

/**
 * Live picture: decodes the encoded frames pushed into it with MediaCodec onto its SurfaceView,
 * shows a spinner until the first picture comes out of the decoder (and again on
 * startAnimal(true)), and reports a tap on the picture to its callback.
 */
public class LuDisplayManager extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "LuDisplayManager";
    /**
     * Ten milliseconds to wait for a free input buffer. If none frees up in that time, the frame
     * is skipped, but output is still drained.
     */
    private static final long INPUT_TIMEOUT_US = 10000;

    public interface LuDisplayManagerCallback {
        void didSingleTapDisplayView();
    }

    private final SurfaceView mSurfaceView;
    private final ProgressBar mLoadingView;
    private LuDisplayManagerCallback mCallback = null;

    /**
     * Guards the decoder name, the codec, its recorded size and surface state, and mSurface, which
     * the pushing thread and the UI thread's surface callbacks both touch.
     */
    private final Object mCodecLock = new Object();
    private String mDecoderName = null;
    private MediaCodec mCodec = null;
    /**
     * Records whether the current codec was configured with a surface, so that ensureCodec can
     * notice when a surface appears or goes away.
     */
    private boolean mCodecOnSurface = false;
    private int mCodecWidth = 0;
    private int mCodecHeight = 0;
    private Surface mSurface = null;
    /**
     * Volatile because it is written from any thread through startAnimal and read on the decoding
     * thread. It starts true to match the spinner, which is visible from construction.
     */
    private volatile boolean mShowingAnimal = true;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public LuDisplayManager(Context context) {
        this(context, null);
    }

    public LuDisplayManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        // The SurfaceView is added before the spinner, so the FrameLayout draws the spinner on top
        // of the picture.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoadingView = new ProgressBar(context);
        mLoadingView.setIndeterminate(true);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mSurfaceView.getHolder().addCallback(this);
        // A click on this layout is forwarded only while a callback is set, and is ignored
        // otherwise.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.didSingleTapDisplayView();
                }
            }
        });
    }

    public void setInterface(LuDisplayManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * Readies the decoder; it is created with the first frame, when the picture size is known.
     */
    public void initMediaDecoder(String name) {
        synchronized (mCodecLock) {
            mDecoderName = name;
        }
        // The spinner stays up until drainOutput receives the first decoded buffer.
        startAnimal(true);
    }

    public void deinitMediaDecoder() {
        synchronized (mCodecLock) {
            mDecoderName = null;
            // The codec is released under the lock, so it cannot be freed in the middle of a
            // decode running on another thread.
            releaseCodec();
        }
    }

    /**
     * The codec is released first, then surface events are unhooked, so a late surfaceDestroyed
     * cannot run on a half-torn-down view.
     */
    public void destroyDisplayManager() {
        deinitMediaDecoder();
        mSurfaceView.getHolder().removeCallback(this);
        mCallback = null;
    }

    /**
     * Shows (true) or hides (false) the loading animation; callable from any thread.
     */
    public void startAnimal(final boolean show) {
        // The flag is set at once, before the visibility change runs, so drainOutput stops asking
        // for a hide after its first request.
        mShowingAnimal = show;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        };
        // Views may only be changed on the main thread. The change runs directly there, and from
        // any other thread it is posted to this view's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    /**
     * Decodes one frame on the caller's thread and renders what the decoder has ready.
     */
    public void pushMediaData(LuMediaObject media) {
        // Null and non-video objects are ignored.
        if (media == null || !media.isVideo) return;
        synchronized (mCodecLock) {
            if (mDecoderName == null) return;
            try {
                if (!ensureCodec(media)) return;
                int index = mCodec.dequeueInputBuffer(INPUT_TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = mCodec.getInputBuffer(index);
                    int size = 0;
                    // A frame larger than the input buffer is queued with size 0, which hands the
                    // dequeued buffer back to the codec instead of leaving it held.
                    if (input != null && input.capacity() >= media.length) {
                        input.clear();
                        input.put(media.data, 0, media.length);
                        size = media.length;
                    } else {
                        LuLog.w(TAG, "frame of " + media.length + " bytes does not fit the decoder, dropped");
                    }
                    // The presentation time is the arrival time in microseconds, taken from
                    // nanoTime divided by 1000.
                    mCodec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000,
                            media.isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                }
                // Output is drained after every push, even when no input buffer was free, so
                // decoded frames do not pile up inside the codec.
                drainOutput();
            } catch (Exception e) {
                // A decoder in a bad state is dropped and made again with the next frame.
                LuLog.e(TAG, "decode failed", e);
                // With mCodec back to null, the next push has ensureCodec build a fresh decoder.
                releaseCodec();
            }
        }
    }

    private boolean ensureCodec(LuMediaObject media) throws Exception {
        // A size of zero or less falls back to 1280x720.
        int width = media.width > 0 ? media.width : 1280;
        int height = media.height > 0 ? media.height : 720;
        boolean surfaceReady = mSurface != null && mSurface.isValid();
        // The codec is reused only if size and surface state are unchanged. For example, a first
        // frame arriving before the surface exists builds a codec without a surface; once
        // surfaceCreated has run, surfaceReady is true while mCodecOnSurface is false, so the
        // codec is rebuilt on the surface.
        if (mCodec != null && width == mCodecWidth && height == mCodecHeight
                && mCodecOnSurface == surfaceReady) {
            return true;
        }
        releaseCodec();
        // Only "H265", in any letter case, selects HEVC; any other type, null included, selects
        // AVC.
        String mime = "H265".equalsIgnoreCase(media.type) ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        // The buffer size is the larger of the pixel count and this frame's length. At 1280x720 it
        // is 921600 bytes, and later frames larger than the buffer are dropped in pushMediaData.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.max(width * height, media.length));
        MediaCodec codec = MediaCodec.createDecoderByType(mime);
        // Without a surface yet the decoder still runs, into buffers that are not shown.
        codec.configure(format, surfaceReady ? mSurface : null, null, 0);
        codec.start();
        mCodec = codec;
        mCodecOnSurface = surfaceReady;
        mCodecWidth = width;
        mCodecHeight = height;
        LuLog.i(TAG, mDecoderName + ": decoder " + mime + " " + width + "x" + height + (surfaceReady ? " on surface" : " without surface"));
        return true;
    }

    private void drainOutput() {
        while (true) {
            // A timeout of 0 polls without blocking the pushing thread.
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (index >= 0) {
                // A buffer is rendered only when the codec has a surface; otherwise it is just
                // handed back.
                mCodec.releaseOutputBuffer(index, mCodecOnSurface);
                if (mShowingAnimal) {
                    startAnimal(false);
                }
            } else if (index != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                    && index != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                return;
            }
        }
    }

    private void releaseCodec() {
        if (mCodec == null) return;
        try {
            // stop can throw on a codec in an error state; release still runs so the codec is
            // freed either way.
            mCodec.stop();
        } catch (Exception e) {
            LuLog.e(TAG, "stop decoder failed", e);
        }
        mCodec.release();
        mCodec = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the surface is stored here. The next push finds surfaceReady differing from
        // mCodecOnSurface and rebuilds the codec.
        synchronized (mCodecLock) {
            // A decoder made without a surface is made again on this one with the next frame.
            mSurface = holder.getSurface();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mCodecLock) {
            // The codec is released before the surface is dropped, so it never renders into a
            // destroyed surface. The next push builds a codec without a surface.
            releaseCodec();
            mSurface = null;
        }
    }
}
