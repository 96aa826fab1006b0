/*
 * Every command Jzvd issues (prepare, start, pause, seekTo, setVolume) is posted to mMediaHandler,
 * so the IjkMediaPlayer is created and driven only on the "JZVD" HandlerThread. Player events come
 * back on that thread and are reposted through handler to jzvd. The first
 * onSurfaceTextureAvailable keeps the texture in SAVED_SURFACE and calls prepare; later calls
 * reattach the kept texture. Before prepare, every posted command returns at once. release hands
 * the old player and thread to a final task on the old handler.
 */
package com.cytavex.roadcontrol.View.CustomMedia;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Jzvd player kernel over ijkplayer's IjkMediaPlayer, laid out like jzvd's JZMediaSystem: the
 * player lives on its own HandlerThread and its events are handed to the Jzvd on the main thread.
 */
public class JZMediaIjk extends JZMediaInterface implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Assigned on the media thread. isPlaying, getCurrentPosition, getDuration, setSpeed and
     * setSurface read it directly on the calling thread.
     */
    private IjkMediaPlayer ijkMediaPlayer;

    public JZMediaIjk(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        // release runs first, so a second prepare hands the earlier player and thread to their own
        // handler for disposal before new ones replace them.
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        // handler binds to the looper of the thread calling prepare, which must have one, since
        // the no-argument Handler constructor throws otherwise.
        handler = new Handler();
        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ijkMediaPlayer = new IjkMediaPlayer();
                    // Looping and the URL are read from jzvd.jzDataSource when the task runs on
                    // the media thread, not when prepare is called.
                    ijkMediaPlayer.setLooping(jzvd.jzDataSource.looping);
                    ijkMediaPlayer.setOnPreparedListener(JZMediaIjk.this);
                    ijkMediaPlayer.setOnCompletionListener(JZMediaIjk.this);
                    ijkMediaPlayer.setOnBufferingUpdateListener(JZMediaIjk.this);
                    ijkMediaPlayer.setOnSeekCompleteListener(JZMediaIjk.this);
                    ijkMediaPlayer.setOnErrorListener(JZMediaIjk.this);
                    ijkMediaPlayer.setOnInfoListener(JZMediaIjk.this);
                    ijkMediaPlayer.setOnVideoSizeChangedListener(JZMediaIjk.this);
                    ijkMediaPlayer.setDataSource(jzvd.jzDataSource.getCurrentUrl().toString());
                    // prepareAsync returns at once; onPrepared later forwards readiness to jzvd.
                    ijkMediaPlayer.prepareAsync();
                    // Any kept texture is wrapped in a new Surface and attached right after
                    // preparation starts.
                    if (SAVED_SURFACE != null) {
                        ijkMediaPlayer.setSurface(new Surface(SAVED_SURFACE));
                    }
                } catch (Exception e) {
                    // Exceptions here are printed and nothing is passed to jzvd.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void start() {
        // Before the first prepare there is no handler, so the command is dropped.
        if (mMediaHandler == null) return;
        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check covers a release that cleared the field before this posted task
                // ran.
                if (ijkMediaPlayer != null) ijkMediaPlayer.start();
            }
        });
    }

    @Override
    public void pause() {
        if (mMediaHandler == null) return;
        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ijkMediaPlayer != null) ijkMediaPlayer.pause();
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return ijkMediaPlayer != null && ijkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (mMediaHandler == null) return;
        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ijkMediaPlayer != null) ijkMediaPlayer.seekTo(time);
            }
        });
    }

    @Override
    public void release() {
        // Acts only when the handler, the thread and the player are all set. A call before the
        // creation task has assigned ijkMediaPlayer does nothing.
        if (mMediaHandler != null && mMediaHandlerThread != null && ijkMediaPlayer != null) {
            // Local copies let the posted task release this player and quit this thread even after
            // a later prepare has replaced the fields.
            final HandlerThread thread = mMediaHandlerThread;
            final IjkMediaPlayer player = ijkMediaPlayer;
            // Clearing the kept texture makes the next onSurfaceTextureAvailable call prepare
            // instead of reattaching.
            SAVED_SURFACE = null;
            mMediaHandler.post(new Runnable() {
                @Override
                public void run() {
                    player.setSurface(null);
                    player.release();
                    // quit runs in the same task after release, so the thread ends once the player
                    // is freed.
                    thread.quit();
                }
            });
            // Cleared at once, so calls made before the posted task runs already see no player.
            ijkMediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaHandler == null) return;
        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ijkMediaPlayer != null) ijkMediaPlayer.setVolume(leftVolume, rightVolume);
            }
        });
    }

    @Override
    public void setSpeed(float speed) {
        // Unlike the posted commands, the speed is set directly on the calling thread.
        if (ijkMediaPlayer != null) ijkMediaPlayer.setSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        if (ijkMediaPlayer != null) ijkMediaPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jzvd.onPrepared();
            }
        });
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jzvd.onCompletion();
            }
        });
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jzvd.setBufferProgress(percent);
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jzvd.onSeekComplete();
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jzvd.onError(what, extra);
            }
        });
        // Returning true marks the error as handled, so IjkMediaPlayer does not also report
        // completion.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jzvd.onInfo(what, extra);
            }
        });
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Only width and height reach jzvd; the sample aspect ratio is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                jzvd.onVideoSizeChanged(width, height);
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is kept and starts preparation. A later one is swapped for the kept
        // texture on jzvd.textureView, so the picture keeps using the texture the player draws
        // into.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false stops the TextureView from releasing the texture, so SAVED_SURFACE stays
        // usable for reattaching.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
