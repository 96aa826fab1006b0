/*
 * Describes one local video or photo file with its size and date text. It loads the file's GPS
 * track only when asked.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import com.cytavex.roadcontrol.DataCenter.GPSModel.LuGPSInfoModel;
import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.Tools.LuUtils;

public class LuLocalFileModel {
    public static final int HWLocalFileType_video = 0;
    public static final int HWLocalFileType_lock_video = 1;
    public static final int HWLocalFileType_photo = 2;

    public String timecode;
    public String fileName;
    public String filePath;
    public String previewPath;
    public String fileTime;     // 2001-12-12 12:12:12
    public String fileDate;
    public String videoDuration;
    public long fileSize;
    public String fileSizeStr;
    public int filetype;
    public boolean isChecked;
    public boolean isVideo;
    public boolean isImage;
    public LuGPSInfoModel gpsModel;

    private boolean bDidLoadGPS;

    public LuLocalFileModel(String tcode, String name, String path, String preview,
                            String fileTime, String vduration, long size, int type) {
        timecode = tcode;
        fileName = name;
        filePath = path;
        previewPath = preview;
        this.fileTime = fileTime;
        // fileTime must have at least ten characters. Example: "2001-12-12 12:12:12" gives
        // "2001-12-12".
        fileDate = fileTime.substring(0, 10);
        bDidLoadGPS = false;

        videoDuration = vduration;
        this.fileSize = size;
        filetype = type;
        this.fileSizeStr = LuUtils.stringFromBytes(size);
        this.isVideo = LuFileManager.isVideo(name);
        this.isImage = LuFileManager.isImage(name);
    }

    /**
     * Runs the GPS load at most once. A non-video is marked as loaded without a load. gpsModel
     * stays null when no track is found.
     */
    public void parseGPSInfo() {
        if (!bDidLoadGPS && isVideo) {
            gpsModel = LuGPSInfoModel.gpsModelWithFilePath(filePath);
        }
        bDidLoadGPS = true;
    }
}
