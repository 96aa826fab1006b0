/*
 * Describes one file listed by the device, together with its download bookkeeping. The two listing
 * constructors build HTTP download, play and thumbnail URLs from the device address, and local
 * target, temp and preview paths from LuFileManager. They also mark the file as downloaded when
 * its timeCode has a record in LuLocalFileSQLiteOpenHelper whose file still exists. The third
 * constructor builds a bare entry from a path, with attributes to be filled in later through
 * setAttribte. Before a download, checkDownloadState and checkFileName adjust the state and the
 * target path; during it, updateDownloadSize tracks progress. compareTo sorts newest first by
 * fileTime.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import android.content.Context;

import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DataCenter.NVTDataCenter.LuNVTGlobalHeader;
import com.cytavex.roadcontrol.Tools.DateUtil;
import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.Tools.LuUtils;

import java.util.Locale;
import java.util.Map;

public class LuRTSPDeviceFileModel implements Comparable<LuRTSPDeviceFileModel>{

    /**
     * Unique key for this file, also used as fileID in the local file database, so it must be
     * built the same way every time the file is listed.
     */
    public String timeCode;
    public String fileName;
    public String devicePath;
    public String fileTime;
    public long fileSize;
    public String videoDuration;
    /**
     * One of the LuRTSPFileAttributeState_* values defined below.
     */
    public int attributesState;
    public int filetype;
    public String fileDate; // YYYY-MM-DD for group.

    public String downloadURL;
    public String playPath;
    public String thumbURL;

    public String targetPath; // download to target path.
    public String targetFilename;
    public String tempPath; // temp path when downloading.
    public String previewPath; // when download finished, preview path.



    //download.
    public float downloadProgress;
    public int downloadState; // 0: not downloaded, 4: downloaded.
    public long downloadedSize;
    public boolean isChecked = false;

    public boolean isVideo;
    public boolean isImage;

    public boolean bLocked = false;

    /**
     * -1 means the item has not been placed in a list position.
     */
    public int positionInAdapter = -1;

    // attributes reported by the device for this file.
    public Map<String, String> attribte;

    /**
     * fdate must be "yyyy-MM-dd HH:mm:ss". timeCode is the epoch milliseconds of that time
     * followed by the file name, and fileDate is its first ten characters, the day part.
     */
    public LuRTSPDeviceFileModel(Context context, String fpath, String fsize, String fdate, String lockedIndex)
    {
        this.fileName = localFileName(fpath);
        this.devicePath = fpath;
        this.fileSize = Long.valueOf(fsize);
        this.timeCode = DateUtil.parseStrToDate(fdate, "yyyy-MM-dd HH:mm:ss").getTime() + fileName;
        this.fileTime = fdate;
        this.fileDate = fileTime.substring(0, 10);
        this.isVideo = LuFileManager.isVideo(fileName);
        this.isImage = LuFileManager.isImage(fileName);
        // lockedIndex is parsed only for non-images, so images are never locked whatever value is
        // passed.
        this.bLocked = isImage ? false : (Integer.valueOf(lockedIndex) == 0x21); // 0x21 marks a locked video.
        this.attributesState = LuRTSPFileAttributeState_loaded;

        String deviceHost = LuRTSPDataCenter.g_mstarIPAddress;
        String tFpath = fpath;
        if (tFpath.startsWith("/")) {
            tFpath = tFpath.substring(1);
        }
        this.downloadURL = String.format("http://%s/%s", deviceHost, tFpath);
        this.playPath = String.format("http://%s/%s", deviceHost, tFpath);
        this.thumbURL = String.format("http://%s/thumb/%s", deviceHost, tFpath);

        if (this.isVideo)
        {
            this.targetPath = LuFileManager.VIDEO_FILE_PATH + fileName;
        }
        else
        {
            this.targetPath = LuFileManager.IMAGE_FILE_PATH + fileName;
        }

        this.tempPath = LuFileManager.TMP_FILE_PATH + fileName;
        this.previewPath = LuFileManager.THUMB_FILE_PATH + fileName;

        // check db for file whether exists.
        if (LuLocalFileSQLiteOpenHelper.getInstance(context).isDataExistsForFileID(this.timeCode))
        {
            this.downloadState = LuNVTGlobalHeader.LuDownloadState_succeed;
        }
        else
        {
            this.downloadState = LuNVTGlobalHeader.LuDownloadState_none;
        }

    }


    /**
     * Here timeCode is the supplied value plus the raw fname, not the cleaned fileName. ftime
     * arrives as "yyyy/MM/dd HH:mm:ss" and is rewritten with dashes, so fileDate and compareTo see
     * the same format as in the other constructor.
     */
    public LuRTSPDeviceFileModel(Context context, String fname, String fpath, String fsize, String ftime, String timeCode, String lockedIndex)
    {
        this.fileName = localFileName(fname);
        this.devicePath = fpath;
        this.fileSize = Long.valueOf(fsize);
        this.timeCode = timeCode + fname;
        this.fileTime = DateUtil.parseDateToStr(DateUtil.parseStrToDate(ftime, "yyyy/MM/dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
        this.fileDate = fileTime.substring(0, 10);
        this.isVideo = LuFileManager.isVideo(fname);
        this.isImage = LuFileManager.isImage(fname);
        this.bLocked = isImage ? false : (Integer.valueOf(lockedIndex) == 0x21); // 0x21 marks a locked video.
        this.attributesState = LuRTSPFileAttributeState_loaded;

        // Converts backslashes to slashes and drops the first three characters, e.g.
        // "A:\DCIM\X.MP4" becomes "A:/DCIM/X.MP4" and then "DCIM/X.MP4".
        String partPath = fpath.replace("\\", "/").substring(3);
        this.downloadURL = "http://" + LuRTSPDataCenter.g_nvtIPAddress + "/" + partPath;
        this.playPath = "http://" + LuRTSPDataCenter.g_nvtIPAddress + "/" + partPath;
        this.thumbURL = String.format(Locale.ENGLISH, "http://%s/%s?custom=1&cmd=4002", LuRTSPDataCenter.g_nvtIPAddress, partPath);

        if (this.isVideo)
        {
            this.targetPath = LuFileManager.VIDEO_FILE_PATH + fileName;
        }
        else
        {
            this.targetPath = LuFileManager.IMAGE_FILE_PATH + fileName;
        }

        this.tempPath = LuFileManager.TMP_FILE_PATH + fileName;
        this.previewPath = LuFileManager.THUMB_FILE_PATH + fileName;

        // check db for file whether exists.
        if (LuLocalFileSQLiteOpenHelper.getInstance(context).isDataExistsForFileID(this.timeCode))
        {
            this.downloadState = LuNVTGlobalHeader.LuDownloadState_succeed;
        }
        else
        {
            this.downloadState = LuNVTGlobalHeader.LuDownloadState_none;
        }

    }


    /**
     * Builds an entry with no URLs or local paths and a downloadState of 0. The "lock" or "video"
     * prefix gives the same path two different keys depending on the locked flag.
     */
    public LuRTSPDeviceFileModel(String mpath, boolean locked)
    {
        this.fileName = LuFileManager.lastPathComponent(mpath);
        this.devicePath = mpath;
        this.bLocked = locked;
        this.attributesState = LuRTSPFileAttributeState_none;

        if (locked)
        {
            this.timeCode = "lock" + mpath;
        }
        else {
            this.timeCode = "video" + mpath;
        }
    }


    /**
     * Keeps the text after the last '/' or '\', e.g. "a\b/c.JPG" gives "c.JPG". A bare "." or ".."
     * becomes "_" or "__", so it can never act as a directory reference when appended to a local
     * folder path.
     */
    private static String localFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) {
            return base.replace('.', '_');
        }
        return base;
    }

    public static final int LuRTSPFileAttributeState_none    = 0;
    public static final int LuRTSPFileAttributeState_loading = 1;
    public static final int LuRTSPFileAttributeState_loaded  = 2;



    public String fileSizeStr() {
        return LuUtils.stringFromBytes(this.fileSize);
    }

    /**
     * The map is always stored, but the other fields change only when its "path" contains this
     * fileName. "time" is in milliseconds, so 125400 gives 125 seconds and the duration "02:05"; a
     * negative time leaves "00:00".
     */
    public void setAttribte(Map<String, String> attribte) {
        this.attribte = attribte;

        if (!attribte.get("path").contains(this.fileName)) return;

        this.fileSize = Long.valueOf(attribte.get("size"));
        this.fileTime = attribte.get("create");

        int videotime = Integer.valueOf(attribte.get("time")) / 1000;
        int minuteTime = 0;
        int secondTime = 0;
        this.videoDuration = "00:00";
        if (videotime >= 0 ) {
            minuteTime = videotime/60;
            secondTime = videotime%60;

            this.videoDuration = String.format(Locale.ENGLISH, "%02d:%02d", minuteTime, secondTime);
        }


    }

    /**
     * Turns a succeed state back to none, with progress cleared, once the database no longer
     * reports the record, for example after the local file was deleted.
     */
    public void checkDownloadState() {
        if (this.downloadState == LuNVTGlobalHeader.LuDownloadState_succeed) {
            if (!LuLocalFileSQLiteOpenHelper.getInstance(null).isDataExistsForFileID(this.timeCode)) {
                this.downloadState = LuNVTGlobalHeader.LuDownloadState_none;
                this.downloadedSize = 0;
                this.downloadProgress = 0.0f;
            }
        }
    }

    /**
     * Runs only for files not yet downloaded whose target already exists. It tries "name(1).ext"
     * through "name(9).ext" in the video or image folder and takes the first free one. If all nine
     * exist, targetPath stays unchanged and targetFilename stays unset.
     */
    public void checkFileName() {
        if (this.downloadState == LuNVTGlobalHeader.LuDownloadState_none) {
            if (LuFileManager.isExist(this.targetPath)) {
                int indexDot = this.fileName.lastIndexOf(".");
                String preFileName = this.fileName.substring(0,indexDot);
                String pDotfix = this.fileName.substring(indexDot+1,this.fileName.length());

                for (int n=1; n<10; n++) {
                    String fName = String.format(Locale.ENGLISH, "%s(%d).%s",  preFileName ,  n , pDotfix);
                    String filePath = "";
                    if (this.isVideo) {
                        filePath = LuFileManager.VIDEO_FILE_PATH + fName;
                    }
                    else {
                        filePath = LuFileManager.IMAGE_FILE_PATH + fName;
                    }

                    if (!LuFileManager.isExist(filePath)) {
                        this.targetPath = filePath;
                        this.targetFilename = fName;
                        break;
                    }
                }
            }

        }

    }

    /**
     * Adds the chunk size and returns the fraction done, e.g. 250 of 1000 bytes gives 0.25. A
     * total above fileSize is capped at 1.0.
     */
    public double updateDownloadSize(long addedSize)
    {
        this.downloadedSize += addedSize;
        if (this.downloadedSize <= this.fileSize)
        {
            this.downloadProgress = this.downloadedSize / (float)this.fileSize;
        }
        else{
            this.downloadProgress = 1.0f;
        }

        return this.downloadProgress;
    }

    public String downloadedSizeStr() {
        return LuUtils.stringFromBytes(this.downloadedSize);
    }

    /**
     * The lock flag matters only for videos; anything that is not a video is reported as a photo.
     */
    public int filetype() {
        if (this.isVideo)
        {
            if (this.bLocked) {
                return LuLocalFileModel.HWLocalFileType_lock_video;
            }
            else {
                return LuLocalFileModel.HWLocalFileType_video;
            }
        }
        else {
            return LuLocalFileModel.HWLocalFileType_photo;
        }
    }

    /**
     * The operands are swapped, so the order is descending by fileTime string, which puts the
     * newest first when both times use "yyyy-MM-dd HH:mm:ss".
     */
    @Override
    public int compareTo(LuRTSPDeviceFileModel another) {
        return another.fileTime.compareTo(this.fileTime);
    }
}
