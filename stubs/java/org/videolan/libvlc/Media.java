// Stand-in for libvlc's org.videolan.libvlc.Media (the served libvlc cannot run on the JVM; not
// the real library): a local file by Uri. Its length comes from the file's size at about 8 Mbit/s
// (a dashcam's bitrate), at least one second; the decoder options are taken and ignored and
// release() has nothing to free.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;

public class Media {

    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    public void release() {
    }

    /** Length in milliseconds: 8 Mbit/s is 1000 bytes per millisecond. */
    long readLength() {
        String path = uri.getPath();
        long length = path == null ? 0 : new File(path).length() / 1000;
        return Math.max(length, 1000);
    }
}
