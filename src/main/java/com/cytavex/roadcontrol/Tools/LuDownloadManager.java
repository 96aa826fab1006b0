/*
 * A singleton queues device file models and downloads them one at a time over HTTP with OkHttp.
 * The constructor starts a dispatcher thread that waits on mDownloadLock until the queue has
 * items. It then takes the head as the in-flight model and starts a worker thread running
 * doDownloadFile, which clears the in-flight fields and notifies the dispatcher when it ends.
 * doDownloadFile resumes from a leftover temp file, streams bytes to the temp path and reports
 * progress. On completion it renames the file to the target path, preloads it with Glide and
 * stores a local-file record. The download and cancel methods change the queue and the in-flight
 * call under the same lock, and every state callback is invoked while that lock is held.
 */
package com.cytavex.roadcontrol.Tools;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileSQLiteOpenHelper;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPDeviceFileModel;
import com.cytavex.roadcontrol.DataCenter.NVTDataCenter.LuNVTGlobalHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LuDownloadManager {

    private static final String TAG = "LuDownloadManager";
    /**
     * Replaced on every getInstance call, so the latest caller's context is the one later handed
     * to Glide and the SQLite helper when a download finishes.
     */
    private Context m_context = null;
    /**
     * The shared instance, created by the first getInstance call.
     */
    static LuDownloadManager g_downloadManager = null;
    /**
     * Pending models in first-in, first-out order; the dispatcher, download and cancel methods
     * read and change it under mDownloadLock.
     */
    List<LuRTSPDeviceFileModel> mDownloadQueue = null;

    /**
     * Monitor guarding the queue, the in-flight fields and callback delivery; wait and notify on
     * it wake the dispatcher.
     */
    Object mDownloadLock = new Object();

    /**
     * Set by the dispatcher when it hands a model to a worker and cleared when that worker ends,
     * so only one model is downloaded at a time.
     */
    private LuRTSPDeviceFileModel mDownloadingModel = null;
    /**
     * Assigned in doDownloadFile once the request is built; the cancel methods use it to abort the
     * transfer in progress.
     */
    private Call mDownloadingCall = null;

    /**
     * Loop condition of the dispatcher; set true when downloadThread starts.
     */
    private boolean isRunning = false;
    private LuDownloadManagerCallback mInterface = null;
    private OkHttpClient mClient;

    /**
     * Private so that instances come only from getInstance; the dispatcher thread is started as
     * soon as the object is built.
     */
    private LuDownloadManager() {

        // Init download queue
        mDownloadQueue = new ArrayList<>();

        // Init the okhttp client
        this.mClient = new OkHttpClient.Builder().build();

        // Start the download thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadThread();
            }
        }).start();
    }

    public static LuDownloadManager getInstance(Context context) {
        if (g_downloadManager == null) {
            g_downloadManager = new LuDownloadManager();
        }

        g_downloadManager.m_context = context;

        return g_downloadManager;
    }

    public void setInterface(LuDownloadManagerCallback mInterface) {
        this.mInterface = mInterface;
    }

    /**
     * Needs both in-flight fields set, so after a cancel clears the call it reports false even
     * while the worker is still winding down.
     */
    public boolean isDownloading() {
        if (mDownloadingModel != null && mDownloadingCall != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs for the manager's lifetime on its own thread, picking one queued model at a time and
     * leaving the transfer itself to a separate worker thread.
     */
    private void downloadThread() {
        this.isRunning = true;
        while (this.isRunning == true) {

            synchronized (mDownloadLock) {
                if (this.mDownloadQueue.size() == 0) {
                    try {
                        // Wait for new download state to update
                        this.mDownloadLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Now we should check if the stop condition has been entered or not
                if (this.mDownloadingModel != null || !this.isRunning) {
                    continue;
                }

                // Now we should find the first model then remove it from the downqueue
                LuRTSPDeviceFileModel modelToDownload = null;
                // The queue can still be empty here, for example when a worker's notify woke the
                // thread with nothing queued, so a null result loops back to wait.
                if (this.mDownloadQueue.size() > 0) {
                    modelToDownload = this.mDownloadQueue.get(0);
                    this.mDownloadQueue.remove(0);
                }

                if (modelToDownload == null) {
                    continue;
                }

                // Save the downloading model
                this.mDownloadingModel = modelToDownload;

                // Start the thread to download the file
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker reads the field set just above under the lock; clearing it
                        // afterwards, under the same lock, is what lets the dispatcher take the
                        // next model.
                        doDownloadFile(mDownloadingModel);
                        // Now holding the download lock
                        synchronized (mDownloadLock) {
                            mDownloadingModel = null;
                            mDownloadingCall = null;

                            // Wake up the sleeping thread
                            mDownloadLock.notify();
                        }

                    }
                }).start();

            }

        }

        // After this, we should empty the downquee
        this.mDownloadQueue.clear();
    }

    /**
     * Builds a range request from any partial temp file, streams the body to the temp path and
     * finally reports success or failure through the callback.
     */
    private void doDownloadFile(LuRTSPDeviceFileModel model) {
        // Check if we have downloaded some data before
        String downloadURL = model.downloadURL;
        File tempFile = new File(model.tempPath);
        // A leftover temp file means a previous attempt was interrupted. Its length becomes the
        // resume offset, so the RANGE header asks only for the missing bytes. The stream below
        // appends to that file when the server answers with that part (206).
        if (tempFile.exists() == true) {
            model.downloadedSize = tempFile.length();
            LuLog.d(TAG, model.fileName + " cached downloadedSize = " + model.downloadedSize);
        }

        // Check the file size
        long downloadSize = getContentLength(downloadURL);
        if (downloadSize < 0) {
            // Download size is invalid, use the default value
            downloadSize = model.fileSize;
        }

        // Update the file size
        model.fileSize = downloadSize;

        // Build the request
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + model.downloadedSize + "-" + downloadSize)
                .url(downloadURL)
                .build();
        Call call = this.mClient.newCall(request);

        // Stored so that cancel can abort it; a cancel surfaces as an exception from execute or
        // from read below.
        this.mDownloadingCall = call;

        // Try to read data
        try {
            Response response = call.execute();
            File file = new File(model.tempPath);

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                // 读取文件流
                inputStream = response.body().byteStream();
                // A non-success status throws into the catch below, which marks the model failed;
                // the finally block still closes the opened stream.
                if (!response.isSuccessful()) {
                    throw new IOException("download failed: " + response.code());
                }
                // A 200 answer ignored the range and sends the whole file, so it starts over.
                boolean append = response.code() == 206;
                if (!append) {
                    model.downloadedSize = 0;
                }
                // With append false the file is truncated and the size restarts at zero, so a
                // full-body answer does not double the data.
                fileOutputStream = new FileOutputStream(file, append);

                // 每次读取2048个字节
                byte[] buffer = new byte[2048];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 把内容写入缓存
                        fileOutputStream.write(buffer, 0, len);

                        synchronized (mDownloadLock) {
                            // The model is advanced by len bytes and reported after every chunk of
                            // up to 2048 bytes, holding the lock so that callbacks and cancel see
                            // a consistent model.
                            model.updateDownloadSize(len);
                            model.downloadState = LuNVTGlobalHeader.LuDownloadState_downloading;
                            LuLog.i(TAG, "download progress: " + model.downloadProgress);
                            if (this.mInterface != null) {
                                this.mInterface.updateDownloadState(model.downloadState, model.downloadProgress, model.timeCode, model.positionInAdapter);
                            }
                        }
                    }
                } catch (Exception readException) {
                    // A broken or cancelled transfer is reported by the size check below
                    readException.printStackTrace();
                    LuLog.d(TAG, " downloaded size " + model.downloadedSize + " file size " + model.fileSize);
                }

                fileOutputStream.flush();

                synchronized (mDownloadLock) {
                    // Example: size 5000, resumed at 1000 with a 206 answer, then 4000 bytes read
                    // gives 5000, which counts as success; a cancel at 3000 gives failed and
                    // leaves the temp file for a later resume.
                    if (model.downloadedSize >= model.fileSize) {
                        // Download finished
                        LuLog.i(TAG, "download finished..");
                        // After the rename the temp path no longer exists, so a later download of
                        // the same model starts from zero.
                        file.renameTo(new File(model.targetPath));

                        // Update model state
                        model.downloadState = LuNVTGlobalHeader.LuDownloadState_succeed;

                        // Add to localfile module

                        LuLocalFileModel localFileModel = new LuLocalFileModel(model.timeCode, model.fileName, model.targetPath, model.previewPath, model.fileTime, "00:00", model.fileSize, model.filetype());
                        localFileModel.fileName = model.fileName;

                        // Warms Glide's cache for the downloaded file so the local list can show
                        // it without loading it again.
                        Glide.with(m_context).load(model.targetPath).preload();

                        // Update to db
                        LuLocalFileSQLiteOpenHelper localFileSQLiteOpenHelper = LuLocalFileSQLiteOpenHelper.getInstance(m_context);
                        localFileSQLiteOpenHelper.insertModel(localFileModel);


                        if (this.mInterface != null) {
                            // Success is always reported with progress 1.0f, whatever the last
                            // chunk's progress was.
                            this.mInterface.updateDownloadState(model.downloadState, 1.0f, model.timeCode, model.positionInAdapter);
                        }
                    } else {
                        // Download interupt
                        LuLog.i(TAG, "download interupt..");

                        // Update model state
                        model.downloadState = LuNVTGlobalHeader.LuDownloadState_failed;

                        if (this.mInterface != null) {
                            // The temp file is kept on this path, so the next download of this
                            // model resumes from its length.
                            this.mInterface.updateDownloadState(model.downloadState, 0.0f, model.timeCode, model.positionInAdapter);
                        }
                    }
                }
            } catch (Exception e) {
                synchronized (mDownloadLock) {
                    e.printStackTrace();

                    // Update model state
                    model.downloadState = LuNVTGlobalHeader.LuDownloadState_failed;

                    if (this.mInterface != null) {
                        // Download error
                        this.mInterface.updateDownloadState(model.downloadState, 0.0f, model.timeCode, model.positionInAdapter);
                    }
                }
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            synchronized (mDownloadLock)
            {
                // Download error
                model.downloadState = LuNVTGlobalHeader.LuDownloadState_failed;
                if (this.mInterface != null) {
                    this.mInterface.updateDownloadState(model.downloadState, 0.0f, model.timeCode, model.positionInAdapter);
                }
            }

        }

    }

    /**
     * Models already succeeded, waiting or downloading are skipped, and a timeCode already in the
     * queue is not added twice; for example, with A queued, the list [A (failed), B (none)]
     * enqueues only B.
     */
    public void download(List<LuRTSPDeviceFileModel> modelList) {
        synchronized (this.mDownloadLock) {
            Map<String, LuRTSPDeviceFileModel> tmpNSModelMap = new HashMap<>();
            for (LuRTSPDeviceFileModel tmpModel : this.mDownloadQueue) {
                tmpNSModelMap.put(tmpModel.timeCode, tmpModel);
            }

            for (LuRTSPDeviceFileModel model : modelList) {
                if (model.downloadState == LuNVTGlobalHeader.LuDownloadState_succeed || model.downloadState == LuNVTGlobalHeader.LuDownloadState_wait || model.downloadState == LuNVTGlobalHeader.LuDownloadState_downloading) {
                    // Already downloaded and in download queue, downloading, so ignore
                    continue;
                }

                if (!tmpNSModelMap.containsKey(model.timeCode)) {
                    // Set download state to in download queue
                    model.downloadState = LuNVTGlobalHeader.LuDownloadState_wait;

                    this.mDownloadQueue.add(model);

                    if (this.mInterface != null) {
                        this.mInterface.updateDownloadState(model.downloadState, 0.0f, model.timeCode, model.positionInAdapter);
                    }
                }
            }

            // Wakes the dispatcher even when nothing was added; it then finds the queue unchanged
            // and loops back.
            this.mDownloadLock.notify();
        }
    }

    /**
     * Unlike the list overload this checks no state: only a matching timeCode already in the queue
     * stops the model from being enqueued.
     */
    public void download(LuRTSPDeviceFileModel model) {
        synchronized (this.mDownloadLock) {
            Map<String, LuRTSPDeviceFileModel> tmpNSModelMap = new HashMap<>();
            for (LuRTSPDeviceFileModel tmpModel : this.mDownloadQueue) {
                tmpNSModelMap.put(tmpModel.timeCode, tmpModel);
            }

            if (!tmpNSModelMap.containsKey(model.timeCode)) {
                // Set download state to in download queue
                model.downloadState = LuNVTGlobalHeader.LuDownloadState_wait;

                this.mDownloadQueue.add(model);

                if (this.mInterface != null) {
                    this.mInterface.updateDownloadState(model.downloadState, 0.0f, model.timeCode, model.positionInAdapter);
                }
            }

            this.mDownloadLock.notify();
        }
    }

    /**
     * Matches by timeCode. For the in-flight model the call is aborted and the worker later
     * reports it failed rather than none; if the call is not yet assigned, nothing happens.
     */
    public void cancel(LuRTSPDeviceFileModel model)
    {
        synchronized (this.mDownloadLock)
        {
            if(this.mDownloadingModel != null && this.mDownloadingModel.timeCode.equals(model.timeCode))
            {
                if(this.mDownloadingCall != null)
                {
                    // The request is downloading
                    this.mDownloadingCall.cancel();
                    this.mDownloadingCall = null;
                }
            }
            else
            {
                // The request is in download queue;

                // Find the model which has the same timeCode from the download queue
                LuRTSPDeviceFileModel foundModel = null;
                for(LuRTSPDeviceFileModel tmpModel : this.mDownloadQueue)
                {
                    if(model.timeCode.equals(tmpModel.timeCode))
                    {
                        foundModel = tmpModel;
                        break;
                    }
                }

                if(foundModel != null)
                {
                    // Remove it from download queue
                    this.mDownloadQueue.remove(foundModel);

                    // Update it's state
                    model.downloadState = LuNVTGlobalHeader.LuDownloadState_none;

                    if(this.mInterface != null)
                    {
                        this.mInterface.updateDownloadState(model.downloadState, model.downloadProgress, model.timeCode, model.positionInAdapter);
                    }
                }
            }
        }
    }

    /**
     * Applies the single-model cancel rules to each model in turn, all under one hold of the lock.
     */
    public void cancel(List<LuRTSPDeviceFileModel> modelList)
    {
        synchronized (this.mDownloadLock)
        {
            for(LuRTSPDeviceFileModel model : modelList)
            {
                if (this.mDownloadingModel != null && this.mDownloadingModel.timeCode.equals(model.timeCode)) {
                    if (this.mDownloadingCall != null) {
                        // The request is downloading
                        this.mDownloadingCall.cancel();
                        this.mDownloadingCall = null;
                    }
                }
                else
                {
                    // The request is in download queue;

                    // Find the model which has the same timeCode from the download queue
                    LuRTSPDeviceFileModel foundModel = null;
                    for (LuRTSPDeviceFileModel tmpModel : this.mDownloadQueue) {
                        if (model.timeCode.equals(tmpModel.timeCode)) {
                            foundModel = tmpModel;
                            break;
                        }
                    }

                    if (foundModel != null) {
                        // Remove it from download queue
                        this.mDownloadQueue.remove(foundModel);

                        // Update it's state
                        model.downloadState = LuNVTGlobalHeader.LuDownloadState_none;

                        if (this.mInterface != null) {
                            this.mInterface.updateDownloadState(model.downloadState, model.downloadProgress, model.timeCode, model.positionInAdapter);
                        }
                    }
                }
            }
        }

    }

    /**
     * Queued models are reset to none and reported before the queue is emptied; the in-flight
     * model is only aborted, and its worker reports it failed.
     */
    public void cancelAllDownload()
    {
        synchronized (this.mDownloadLock)
        {
            // Cancel the downloading call
            if(this.mDownloadingCall != null)
            {
                this.mDownloadingCall.cancel();
                this.mDownloadingCall = null;
            }

            for(LuRTSPDeviceFileModel model : this.mDownloadQueue)
            {
                model.downloadState = LuNVTGlobalHeader.LuDownloadState_none;
                if(this.mInterface != null)
                {
                    this.mInterface.updateDownloadState(model.downloadState, model.downloadProgress, model.timeCode, model.positionInAdapter);
                }
            }
            this.mDownloadQueue.clear();
        }
    }

    /**
     * This issues a plain GET and returns the body length, or -1 on failure, on a non-success
     * status or when the length is unknown.
     */
    private long getContentLength(String downloadUrl)
    {
        // 创建OkHttpClient请求对象
        Request request = new Request.Builder().url(downloadUrl).build();
        try {
            // Only the headers are used: the body length is read and the response closed without
            // consuming the body.
            Response response = mClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength;
            }
            response.close();
        } catch (IOException e) {
            LuLog.d(TAG, "getContentLength exception: " + e.toString());
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Invoked while mDownloadLock is held, on the worker thread for progress and results and on
     * the caller's thread for enqueue and cancel, so a slow implementation holds up the queue and
     * the transfer.
     */
    public interface LuDownloadManagerCallback
    {
        void updateDownloadState(int state, float progress, String timeCode, int pos);
    }
}
