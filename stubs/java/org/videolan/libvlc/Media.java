// Stand-in for libvlc's org.videolan.libvlc.Media (the served libvlc cannot run on the JVM; not
// the real library): a local file by Uri, with the options the player sets. Its length comes from
// MediaMetadataRetriever's duration, or, when that gives none (as on the JVM host), from the file's
// size at about 8 Mbit/s (a dashcam's bitrate), at least one second.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Media {

    public final Uri uri;
    public final List<String> options = new ArrayList<>();
    public boolean hwDecoderEnabled = false;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** Length in milliseconds. */
    long readLength() {
        String path = uri.getPath();
        long length = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) length = Long.parseLong(duration);
        } catch (Throwable e) {
            // no metadata: fall back to the file size
        } finally {
            try {
                retriever.release();
            } catch (Throwable e) {
            }
        }
        if (length <= 0 && path != null) {
            // 8 Mbit/s is 1000 bytes per millisecond.
            length = new File(path).length() / 1000;
        }
        return Math.max(length, 1000);
    }
}
