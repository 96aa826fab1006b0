package com.cytavex.roadcontrol.DisplayManager;

import java.util.Arrays;

/**
 * One encoded frame read from the RTSP player, handed to LuDisplayManager. The bytes are copied,
 * because the reader reuses its buffer for the next frame.
 */
public class LuMediaObject {
    /**
     * A copy of exactly length bytes, independent of the reader's buffer.
     */
    public final byte[] data;
    public final int length;
    public final int width;
    public final int height;
    /** Codec name, "H264" (or "H265"). */
    public final String type;
    public final boolean isVideo;
    public final boolean isKeyFrame;

    public LuMediaObject(byte[] data, int length, int width, int height, String type, boolean isVideo, boolean isKeyFrame) {
        // A length longer than data pads with zeros; a negative length throws.
        this.data = Arrays.copyOf(data, length);
        this.length = length;
        this.width = width;
        this.height = height;
        // A null type is decoded as H.264 by LuDisplayManager.
        this.type = type;
        this.isVideo = isVideo;
        this.isKeyFrame = isKeyFrame;
    }
}
