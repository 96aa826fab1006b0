// Stand-in for libvlc's IVLCVout (the served libvlc cannot run on the JVM; not the real library):
// the video output calls the player makes; the stand-in draws nothing.
package org.videolan.libvlc;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface IVLCVout {
    void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder);

    void attachViews();

    void detachViews();

    void setWindowSize(int width, int height);
}
