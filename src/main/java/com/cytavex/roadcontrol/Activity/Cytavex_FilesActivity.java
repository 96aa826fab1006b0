/*
 * Lets the user browse, play, select, delete and download recorded videos, switching between local
 * files read through an SQLite helper and device files fetched from the connected camera in a
 * background task and split into regular and locked lists. The adapter's rows carry no content:
 * mDataList only holds one placeholder per file of the active list, and the adapter calls back
 * updateHolder and RecyclerOnClickListener with a position that is looked up in whichever list
 * fileType selects. The tool view drives tab changes, edit mode, select-all, delete and download,
 * while download manager callbacks are posted to the UI handler to rebind a single row. On
 * leaving, device state changed for browsing (playback mode, stopped recording) is restored on a
 * worker thread before the device is disconnected and the heartbeat check is re-enabled.
 */
package com.cytavex.roadcontrol.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.PowerGroupListener;
import com.cytavex.roadcontrol.Adapter.BasicRecyclerDataModel;
import com.cytavex.roadcontrol.Adapter.BasicRecyclerViewAdapter;
import com.cytavex.roadcontrol.Adapter.ItemType;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileSQLiteOpenHelper;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPDeviceFileModel;
import com.cytavex.roadcontrol.DataCenter.NVTDataCenter.LuNVTGlobalHeader;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuDownloadManager;
import com.cytavex.roadcontrol.Tools.LuUtils;
import com.cytavex.roadcontrol.View.LuActionBar;
import com.cytavex.roadcontrol.View.LuAlbumToolView;
import com.cytavex.roadcontrol.View.LuAlertDialog;
import com.cytavex.roadcontrol.View.LuDonutProgress;
import com.cytavex.roadcontrol.View.LuSheepPopupDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cytavex_FilesActivity extends LuBasicActivity implements BasicRecyclerViewAdapter.OnRecyclerViewCallBack, LuAlbumToolView.LuAlbumToolViewCallback, LuDownloadManager.LuDownloadManagerCallback{

    /**
     * Values for fileType, which pick the list that row positions index into: mLocalList,
     * mVideolist or mLockVideoList.
     */
    static final int cytavex_FileType_local = 0;
    static final int cytavex_FileType_dev_video = 1;
    static final int cytavex_FileType_dev_lock = 2;
    /**
     * Values for showType, mapped in reloadData to the list or titles item layout.
     */
    static final int cytavex_FileShowType_list = 0;
    static final int cytavex_FileShowType_title = 1;

    LuAlbumToolView mToolView;
    /**
     * Replaced wholesale by each loadLocalFiles call, so selection flags on its models do not
     * survive a reload; onCreate resets it so entries left from an earlier instance are not shown.
     */
    public static List<LuLocalFileModel> mLocalList = new ArrayList<>();
    private RecyclerView rv_list;
    private BasicRecyclerViewAdapter recyclerAdapter;
    PowerfulStickyDecoration stickyDecoration;
    private List<LuRTSPDeviceFileModel> mVideolist = new ArrayList<>();
    private List<LuRTSPDeviceFileModel> mLockVideoList = new ArrayList<>();
    /**
     * One placeholder per file of the active list; it must keep the same length as that list,
     * since updateHolder indexes the list by adapter position, so every list change goes through
     * reloadData.
     */
    private ArrayList<BasicRecyclerDataModel> mDataList = new ArrayList<>();

    /**
     * Starts at -1 so the first setFileType(local) call from setupSubviews is not swallowed by its
     * equality check.
     */
    int fileType = -1;
    int showType = cytavex_FileShowType_list;
    /**
     * Set only when the device returned a non-null list; after that, switching between the two
     * device tabs reuses the lists instead of fetching again.
     */
    boolean isLoadedDevFiles = false;
    /**
     * Set when recording was stopped on an nvt device to list files; willReturnBack then starts
     * recording again.
     */
    boolean bRestarRecord = false;
    boolean isEdit = false;
    boolean isSelectAll = false;
    /**
     * Set when the user leaves for Wi-Fi settings from the connect-failed dialog; onResume clears
     * it and retries the load once.
     */
    public static boolean needAutoConnect = false;

    static final private int g_message_what_downloadstate = 10010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.cytavex_file_title));
        ((LuActionBar)mActionBar).showRightImgBtn(R.mipmap.file_edit);
        // Heartbeat handling is suspended while browsing; doBackAction turns it back on.
        LuRTSPDataCenter.shareInstance().ignoreHeartBeat = true;

        mLocalList = new ArrayList<>();
        setupSubviews();
        // Registers for download progress callbacks; doBackAction unregisters so a finished
        // activity no longer receives them.
        LuDownloadManager.getInstance(m_context).setInterface(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only after coming back from Wi-Fi settings is the current tab reloaded; ordinary resumes
        // keep the lists as they are.
        if(needAutoConnect) {
            needAutoConnect = false;
            if (fileType == cytavex_FileType_local)
                this.loadLocalFiles();
            else
                this.loadDeviceFiles();
        }
    }

    @Override
    public void willReturnBack() {
        // Downloads are cancelled first so no transfer runs while the device is switched back or
        // disconnected.
        LuDownloadManager.getInstance(m_context).cancelAllDownload();

        // Restoring device state involves slow device calls, so they run on a worker thread behind
        // a loading dialog, and the activity finishes only when they are done.
        if(bRestarRecord || LuRTSPDataCenter.shareInstance().needEnterPlayback) {
            mDialog.showLoad(m_context, null, 0, -1, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(LuRTSPDataCenter.shareInstance().needEnterPlayback) {
                        LuRTSPDataCenter.shareInstance().enterPlaybackMode(false);
                    }
                    if(bRestarRecord) {
                        LuRTSPDataCenter.shareInstance().startRecord(true);
                    }
                    // Devices of the mstar type are disconnected here, before the UI thread
                    // finishes the activity.
                    if(LuRTSPDataCenter.shareInstance().deviceType == LuRTSPDataCenter.LuDeviceType_mstar) {
                        LuRTSPDataCenter.shareInstance().disConnectDevice();
                    }
                    // The dialog and the back action touch views, so they are posted back to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();

                            doBackAction();
                        }
                    });
                }
            }).start();
        }
        else
        {
            doBackAction();
        }
    }

    /**
     * Final step of both exit paths: unregister from downloads, disconnect, restore heartbeat
     * handling and let the base class go back.
     */
    void doBackAction()
    {
        LuDownloadManager.getInstance(getApplicationContext()).setInterface(null);
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        LuRTSPDataCenter.shareInstance().ignoreHeartBeat = false;
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        mToolView = findViewById(R.id.tool_layout);
        mToolView.setToolViewType(LuAlbumToolView.LuToolViewType_normal);
        mToolView.setInterface(this);

        recyclerAdapter = new BasicRecyclerViewAdapter(mDataList);
        recyclerAdapter.setInterface(this);

        rv_list = findViewById(R.id.rv_list);
        rv_list.setAdapter(recyclerAdapter);
        rv_list.setLayoutManager(new LinearLayoutManager(m_context, RecyclerView.VERTICAL, false));
        // Rows are grouped by the date string from headerStringForPosition, so neighbouring files
        // with the same fileDate sit under one sticky header.
        stickyDecoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        return headerStringForPosition(position);
                    }
                    @Override
                    public View getGroupView(int position) {
                        String ret = headerStringForPosition(position);
                        // Positions beyond the active list give a null name and therefore no
                        // header view.
                        if (ret != null) {
                            View view = getLayoutInflater().inflate(R.layout.view_recycler_header, null,false);
                            ((TextView)view.findViewById(R.id.tv_header)).setText(ret);
                            return view;
                        }
                        return null;
                    }
                })
                .setGroupHeight((int)getResources().getDimension(R.dimen.general_margin_40))
                .setGroupBackground(ContextCompat.getColor(m_context,R.color.colorWhite))
                .build();
        rv_list.addItemDecoration(stickyDecoration);
        // Selects the local tab, which loads the local files; this works on first call because
        // fileType starts at -1.
        setFileType(cytavex_FileType_local);
    }

    /**
     * Rebuilds the placeholder rows for the active list and layout; for example, 5 locked videos
     * in titles view give 5 models of RECYCLER_ITEM_TYPE_FILE_TITLES, and updateHolder fills each
     * from mLockVideoList by position.
     */
    void reloadData()
    {
        int itemType = showType == cytavex_FileShowType_list?ItemType.RECYCLER_ITEM_TYPE_FILE_LIST:ItemType.RECYCLER_ITEM_TYPE_FILE_TITLES;
        int count = 0;
        if(fileType == cytavex_FileType_local)
        {
            count = mLocalList.size();
        }
        else if(fileType == cytavex_FileType_dev_video)
        {
            count = mVideolist.size();
        }
        else if(fileType == cytavex_FileType_dev_lock)
        {
            count = mLockVideoList.size();
        }
        mDataList.clear();
        for (int i = 0; i < count; i++) {
            BasicRecyclerDataModel model = new BasicRecyclerDataModel(itemType, 0);
            mDataList.add(model);
        }
        // Header names are cached per position, and the file at each position may now differ, so
        // the cache is dropped before rebinding.
        stickyDecoration.clearCache();
        recyclerAdapter.updaterAdapter(mDataList);
    }

    String headerStringForPosition(int position)
    {
        String ret = null;
        // The size check returns null for a position beyond the active list instead of throwing.
        if(fileType == cytavex_FileType_local &&
                mLocalList.size() > position)
        {
            ret = mLocalList.get(position).fileDate;
        }
        else if(fileType == cytavex_FileType_dev_video &&
            mVideolist.size() > position)
        {
            ret = mVideolist.get(position).fileDate;
        }
        else if(fileType == cytavex_FileType_dev_lock &&
                mLockVideoList.size() > position)
        {
            ret = mLockVideoList.get(position).fileDate;
        }

        return ret;
    }

    void setEdit(boolean isEdit)
    {
        this.isEdit = isEdit;
        if(isEdit)
        {
            ((LuActionBar)mActionBar).showRightBtn(getString(R.string.cytavex_cancel));
            // The edit tool set differs by tab: local files offer only local actions, device tabs
            // the device ones.
            mToolView.setToolViewType(fileType == cytavex_FileType_local?LuAlbumToolView.LuToolViewType_local_edit:LuAlbumToolView.LuToolViewType_device_edit);
        }
        else
        {
            ((LuActionBar)mActionBar).showRightImgBtn(R.mipmap.file_edit);
            mToolView.setToolViewType(LuAlbumToolView.LuToolViewType_normal);
        }
        // allBtnAction toggles this to false, clearing every selection
        isSelectAll = true;
        allBtnAction();
    }

    void setFileType(int type)
    {
        // Selecting the tab already shown does nothing, so no reload happens.
        if(fileType == type)
            return;
        fileType = type;

        // All three tab buttons are cleared before the new one is marked, leaving exactly one
        // selected.
        mToolView.selectButton(LuAlbumToolView.LuAlbumToolOperate_lock_video,false);
        mToolView.selectButton(LuAlbumToolView.LuAlbumToolOperate_video,false);
        mToolView.selectButton(LuAlbumToolView.LuAlbumToolOperate_local,false);

        switch (type) {
            case cytavex_FileType_local:
                mToolView.selectButton(LuAlbumToolView.LuAlbumToolOperate_local, true);
                break;
            case cytavex_FileType_dev_video:
                mToolView.selectButton(LuAlbumToolView.LuAlbumToolOperate_video, true);
                break;
            case cytavex_FileType_dev_lock:
                mToolView.selectButton(LuAlbumToolView.LuAlbumToolOperate_lock_video, true);
                break;
        }

        if(fileType == cytavex_FileType_local) {
            this.loadLocalFiles();
        }
        else
        {
            // Device files are fetched once and shared by both device tabs; a new fetch happens
            // only while none has succeeded.
            if(isLoadedDevFiles)
                this.reloadData();
            else
                this.loadDeviceFiles();
        }
        // Runs even while a device fetch is pending; loadDeviceFiles has emptied the lists by
        // then, so an empty view shows until its onPostExecute rebuilds the rows.
        this.reloadData();
    }

    void loadLocalFiles()
    {
        // Replaces the local list with a fresh query, which also drops any checked flags.
        mLocalList = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryAll(-1);
        // Device models recheck their download state against the new local data so their rows
        // reflect it.
        this.checkDownloadState();
        // Also called from device tabs when a row is tapped; the rows are rebuilt only when the
        // local list is the one on screen.
        if(fileType == cytavex_FileType_local)
            this.reloadData();
    }

    void checkDownloadState()
    {
        for(LuRTSPDeviceFileModel model : mVideolist)
            model.checkDownloadState();
        for(LuRTSPDeviceFileModel model : mLockVideoList)
            model.checkDownloadState();
    }

    void loadDeviceFiles()
    {
        // The lists and rows are emptied before the loader shows, so no stale rows are bound while
        // the fetch runs.
        mVideolist.clear();
        mLockVideoList.clear();
        mDataList.clear();
        recyclerAdapter.updaterAdapter(mDataList);

        mDialog.showLoad(m_context, null, 0, -1, null);
        new AsyncTask<Void, Void, Integer>(){

            @Override
            protected Integer doInBackground(Void... voids) {

                // Detects the device type if it is not yet known; if it is still none, -1 makes
                // onPostExecute show the connect-failed dialog.
                if(LuRTSPDataCenter.shareInstance().deviceType == LuRTSPDataCenter.LuDeviceType_none)
                {
                    LuRTSPDataCenter.shareInstance().checkDeviceType();
                }
                if(LuRTSPDataCenter.shareInstance().deviceType == LuRTSPDataCenter.LuDeviceType_none)
                    return -1;
                // On nvt devices a running recording is stopped before listing, and bRestarRecord
                // remembers to restart it on exit.
                if(LuRTSPDataCenter.shareInstance().deviceType == LuRTSPDataCenter.LuDeviceType_nvt &&
                        LuRTSPDataCenter.shareInstance().getRecordState() > 0)
                {
                    bRestarRecord = true;
                    LuRTSPDataCenter.shareInstance().startRecord(false);
                }
                if(LuRTSPDataCenter.shareInstance().needEnterPlayback)
                {
                    LuRTSPDataCenter.shareInstance().enterPlaybackMode(true);
                }

                List<LuRTSPDeviceFileModel> list = LuRTSPDataCenter.shareInstance().loadDeviceFiles();
                // A null list leaves both lists empty and isLoadedDevFiles false, yet still
                // returns 0, so an empty view shows and the next device tab switch fetches again.
                if(list != null) {
                    isLoadedDevFiles = true;
                    for (LuRTSPDeviceFileModel model : list) {
                        // Each file goes to exactly one list, chosen by its bLocked flag.
                        if (model.bLocked)
                            mLockVideoList.add(model);
                        else
                            mVideolist.add(model);
                    }
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                mDialog.close();


                if(result == 0) {
                    reloadData();
                }
                else
                {
                    LuAlertDialog dialog = new LuAlertDialog(m_context, getString(R.string.cytavex_connect_failed_tip), new LuAlertDialog.LuSheepPopupDialogInterface() {
                        @Override
                        public void didSelectValue(int value) {
                            // Choosing value 1 opens Wi-Fi settings and arms needAutoConnect so
                            // onResume retries the load.
                            if(value == 1){
                                needAutoConnect = true;
                                LuUtils.toWiFiSetting(m_context);
                            }
                        }
                    });
                }
            }
        }.execute();
    }

    void allBtnAction()
    {
        // Toggles the state; the tool title then shows the opposite action, so it reads as
        // select-none while everything is selected.
        isSelectAll = !isSelectAll;

        mToolView.setTitleText(LuAlbumToolView.LuAlbumToolOperate_all, getString(isSelectAll?R.string.cytavex_file_tool_none:R.string.cytavex_file_tool_all));
        // Flags are set in all three lists, not only the active one, so a tab switch keeps the
        // same selection state.
        for(LuLocalFileModel model : mLocalList)
        {
            model.isChecked = isSelectAll;
        }
        for(LuRTSPDeviceFileModel model : mVideolist)
        {
            model.isChecked = isSelectAll;
        }
        for(LuRTSPDeviceFileModel model : mLockVideoList)
        {
            model.isChecked = isSelectAll;
        }
        recyclerAdapter.notifyDataSetChanged();
    }

    void deleteBtnAction()
    {
        // Locked videos cannot be deleted from here; the user only gets an alert.
        if(fileType == cytavex_FileType_dev_lock)
        {
            new LuAlertDialog(m_context, getString(R.string.cytavex_file_delete_failed_by_locked), null, LuAlertDialog.LuAlertDialogType_yes);
            return;
        }
        // Collects the checked models of the active tab; the raw list holds local or device models
        // depending on fileType.
        List delArrM = new ArrayList();
        if(fileType == cytavex_FileType_dev_video)
        {
            for(LuRTSPDeviceFileModel model : mVideolist)
            {
                if(model.isChecked)
                {
                    delArrM.add(model);
                }
            }
        }
        else if(fileType == cytavex_FileType_local)
        {
            for(LuLocalFileModel model : mLocalList)
            {
                if(model.isChecked)
                {
                    delArrM.add(model);
                }
            }
        }
        if(delArrM.size() == 0)
        {
            new LuAlertDialog(m_context, getString(R.string.cytavex_file_need_select_one), null, LuAlertDialog.LuAlertDialogType_yes);
            return;
        }

        LuAlertDialog dialog =new LuAlertDialog(m_context, getString(R.string.cytavex_file_delete_confirm), new LuAlertDialog.LuSheepPopupDialogInterface() {
            @Override
            public void didSelectValue(int value) {
                // Value 0 is the cancel choice of the confirm dialog.
                if(value == 0)
                    return;

                if(fileType == cytavex_FileType_local)
                {
                    // Local deletion runs synchronously on the UI thread through the SQLite
                    // helper, after which the device models recheck their download state.
                    LuLocalFileSQLiteOpenHelper.getInstance(m_context).deleteFiles(delArrM);
                    doDeleteFinished(delArrM);
                    checkDownloadState();
                    showMessage(m_context, R.string.cytavex_file_delete_succeed);
                }
                else
                {
                    // Device deletion talks to the camera, so it runs in the background behind a
                    // loading dialog.
                    new AsyncTask<Void, Void, List>(){
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mDialog.showLoad(m_context, null, 0, -1, null);
                        }

                        @Override
                        protected List doInBackground(Void... voids) {
                            List retList = new ArrayList();
                            // Pending or running downloads of the selected files are cancelled
                            // before the files are removed from the device.
                            LuDownloadManager.getInstance(m_context).cancel(delArrM);
                            for(Object av : delArrM)
                            {
                                LuRTSPDeviceFileModel model = (LuRTSPDeviceFileModel)av;
                                int iRet = LuRTSPDataCenter.shareInstance().deleteOneFile(model);
                                // Only files whose delete call returned 0 are passed on and
                                // removed from the list; the rest stay visible.
                                if(iRet == 0)
                                    retList.add(model);
                            }
                            return retList;
                        }

                        @Override
                        protected void onPostExecute(List deletedFiles) {
                            super.onPostExecute(deletedFiles);
                            doDeleteFinished(deletedFiles);

                            mDialog.close();
                            showMessage(m_context, R.string.cytavex_file_delete_succeed);
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * Removes the deleted models from the active list and rebuilds the rows; when the list ends up
     * empty, edit mode is left since nothing is left to select.
     */
    void doDeleteFinished(List dellList)
    {
        int count = 0;
        if(fileType == cytavex_FileType_dev_video)
        {
            mVideolist.removeAll(dellList);
            count = mVideolist.size();
        }
        else if(fileType == cytavex_FileType_local)
        {
            mLocalList.removeAll(dellList);
            count = mLocalList.size();
        }
        reloadData();
        if(count == 0)
            setEdit(false);
    }

    void downloadBtnAction()
    {
        // Only reached from device tabs, so anything other than the video tab means the locked
        // list.
        List<LuRTSPDeviceFileModel> srcList = fileType == cytavex_FileType_dev_video?mVideolist:mLockVideoList;
        List<LuRTSPDeviceFileModel> downList = new ArrayList<>();
        for(LuRTSPDeviceFileModel model : srcList)
        {
            if(model.isChecked)
            {
                downList.add(model);
            }
        }
        if(downList.size() == 0)
        {
            new LuAlertDialog(m_context, getString(R.string.cytavex_file_need_select_one), null, LuAlertDialog.LuAlertDialogType_yes);
            return;
        }
        // Queues every checked file at once, then leaves edit mode, which also clears the
        // selection.
        LuDownloadManager.getInstance(m_context).download(downList);
        setEdit(false);
    }

    @Override
    public void RecyclerOnClickListener(int positionInAdapter, View view) {
        // The per-row download button is visible only on device tabs; it cancels a waiting or
        // running download and otherwise starts one.
        if(view.getId() == R.id.btn_download)
        {
            LuRTSPDeviceFileModel model = null;
            if(fileType == cytavex_FileType_dev_video)
                model = mVideolist.get(positionInAdapter);
            else
                model = mLockVideoList.get(positionInAdapter);
            if(model.downloadState == LuNVTGlobalHeader.LuDownloadState_downloading ||
                model.downloadState == LuNVTGlobalHeader.LuDownloadState_wait)
            {
                LuDownloadManager.getInstance(m_context).cancel(model);
            }
            else
            {
                model.checkFileName();
                LuDownloadManager.getInstance(m_context).download(model);
            }
            return;
        }

        // In edit mode a tap only toggles the row's check flag and rebinds that one row with the
        // -1 payload.
        if(isEdit)
        {
            if(fileType == cytavex_FileType_local)
                mLocalList.get(positionInAdapter).isChecked = !mLocalList.get(positionInAdapter).isChecked;
            else if(fileType == cytavex_FileType_dev_video)
                mVideolist.get(positionInAdapter).isChecked = !mVideolist.get(positionInAdapter).isChecked;
            else if(fileType == cytavex_FileType_dev_lock)
                mLockVideoList.get(positionInAdapter).isChecked = !mLockVideoList.get(positionInAdapter).isChecked;
            recyclerAdapter.notifyItemChanged(positionInAdapter, Integer.valueOf(-1));
            return;
        }

        // Playback always works from the local list: a device file plays only if a local copy with
        // its timeCode exists, so the local list is reloaded before the lookup.
        LuLocalFileModel localFile = null;
        if(fileType == cytavex_FileType_local)
            localFile = mLocalList.get(positionInAdapter);
        else{
            LuRTSPDeviceFileModel model = null;
            if(fileType == cytavex_FileType_dev_video)
                model = mVideolist.get(positionInAdapter);
            else
                model = mLockVideoList.get(positionInAdapter);
            this.loadLocalFiles();
            localFile = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryFileByFileID(model.timeCode);
        }

        if(localFile != null) {

            // Finds the local file's position by timecode; for example, if the matching file sits
            // at index 3 of mLocalList, playindex is 3, and 0 is used when no match is found.
            int index=0;
            for(int i=0;i<mLocalList.size();i++)
            {
                if(mLocalList.get(i).timecode.equals(localFile.timecode))
                {
                    index = i;
                    break;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("playindex", index);
            LuUtils.gotoActivity(m_context, Cytavex_PlayBackActivity.class, bundle);
        }
        else {
            // No local copy exists, for example when a device file was never downloaded.
            showMessage(m_context, R.string.cytavex_file_play_failed);
        }
    }

    @Override
    public void updateHolder(int positionInAdapter, BasicRecyclerViewAdapter.ViewHolder holder) {
        String thumbPath = null;
        boolean isChecked = false;
        if(fileType == cytavex_FileType_local)
        {
            LuLocalFileModel model = mLocalList.get(positionInAdapter);
            thumbPath = model.filePath;
            isChecked = model.isChecked;
            holder.setText(R.id.tv_filename, model.fileName);
            // The time label shows fileTime from its twelfth character on, so the string must have
            // at least 11 characters.
            holder.setText(R.id.tv_filetime, model.fileTime.substring(11));
            holder.setText(R.id.tv_filesize, model.fileSizeStr);

            holder.setViewVisibility(R.id.rl_download, View.GONE);
            holder.setViewVisibility(R.id.progress_download, View.GONE);
        }
        else if(fileType == cytavex_FileType_dev_video ||
                fileType == cytavex_FileType_dev_lock)
        {
            LuRTSPDeviceFileModel model = null;
            if(fileType == cytavex_FileType_dev_video)
                model = mVideolist.get(positionInAdapter);
            else
                model = mLockVideoList.get(positionInAdapter);
            // Records the row position on the model; updateDownloadState receives a position and
            // checks it against this list before refreshing a row.
            model.positionInAdapter = positionInAdapter;
            thumbPath = model.thumbURL;
            isChecked = model.isChecked;
            holder.setText(R.id.tv_filename, model.fileName);
            holder.setText(R.id.tv_filetime, model.fileTime.substring(11));

            if(model.downloadState == LuNVTGlobalHeader.LuDownloadState_wait ||
                    model.downloadState == LuNVTGlobalHeader.LuDownloadState_downloading) {
                // While waiting or downloading, the size label reads downloaded over total size.
                holder.setText(R.id.tv_filesize, model.downloadedSizeStr() + "/" + model.fileSizeStr());
                holder.setViewSelected(R.id.btn_download, true);
            }
            else {
                holder.setText(R.id.tv_filesize, model.fileSizeStr());
                holder.setViewSelected(R.id.btn_download,false);
            }

            LuDonutProgress pv = holder.getView(R.id.progress_download);
            // Progress is a fraction scaled to percent; for example, 0.42 becomes 42.
            pv.setProgress((int)(model.downloadProgress * 100));

            // The download area is hidden in edit mode and once a file has downloaded
            // successfully.
            holder.setViewVisibility(R.id.rl_download,(isEdit||model.downloadState == LuNVTGlobalHeader.LuDownloadState_succeed)?View.GONE:View.VISIBLE);
            // The progress ring shows only outside edit mode while a download waits or runs.
            holder.setViewVisibility(R.id.progress_download,!isEdit&&(model.downloadState == LuNVTGlobalHeader.LuDownloadState_wait||model.downloadState == LuNVTGlobalHeader.LuDownloadState_downloading)?View.VISIBLE:View.GONE);
        }
        // Local rows load the thumbnail from the file path, device rows from the device URL, with
        // the file icon as placeholder.
        Glide.with(m_context).load(thumbPath).placeholder(R.mipmap.file_icon).into(((ImageView)holder.getView(R.id.iv_preview)));
        holder.setViewVisibility(R.id.btn_check,isEdit?View.VISIBLE:View.GONE);
        holder.setViewSelected(R.id.btn_check,isChecked);
    }

    @Override
    public void initHolder(BasicRecyclerViewAdapter.ViewHolder holder, int viewType) {
        // Registers the download button for clicks so RecyclerOnClickListener receives its view
        // and can tell it from a row tap by id.
        holder.setClickListener(R.id.btn_download);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_files;
    }

    @Override
    public void editBtnAction() {
        // In edit mode the button cancels editing; otherwise a popup offers list view (0), titles
        // view (1) or edit mode (2).
        if(isEdit)
        {
            setEdit(false);
        }
        else{
            List<String> selList = Arrays.asList(getString(R.string.cytavex_file_operate_listview), getString(R.string.cytavex_file_operate_titlesview), getString(R.string.cytavex_file_operate_editlist));
            List<Integer> imgList = Arrays.asList(R.mipmap.operate_list, R.mipmap.operate_titles, R.mipmap.operate_edit);
            LuSheepPopupDialog popDialog = new LuSheepPopupDialog(m_context, getString(R.string.cytavex_file_operate_title), selList, imgList, new LuSheepPopupDialog.LuSheepPopupDialogInterface() {
                @Override
                public void didSelectValue(int index) {
                    if(index == 2)
                        setEdit(true);
                    else {
                        showType = index == 0?cytavex_FileShowType_list:cytavex_FileShowType_title;
                        reloadData();
                    }
                }
            });
        }
    }

    @Override
    public void albumToolBtnAction(int type) {
        // 0 delete, 1 select all, 2 local, 3 videos, 4 locked, 5 download
        switch (type)
        {
            case LuAlbumToolView.LuAlbumToolOperate_local:
                setFileType(cytavex_FileType_local);
                break;
            case LuAlbumToolView.LuAlbumToolOperate_video:
                setFileType(cytavex_FileType_dev_video);
                break;
            case LuAlbumToolView.LuAlbumToolOperate_lock_video:
                setFileType(cytavex_FileType_dev_lock);
                break;
            case LuAlbumToolView.LuAlbumToolOperate_all:
                allBtnAction();
                break;
            case LuAlbumToolView.LuAlbumToolOperate_delete:
                deleteBtnAction();
                break;
            case LuAlbumToolView.LuAlbumToolOperate_download:
                // Download is ignored on the local tab, as local files are already on the phone.
                if(fileType != cytavex_FileType_local)
                    downloadBtnAction();
                break;
            default:
                break;
        }
    }

    //Download
    @Override
    public void updateDownloadState(int state, float progress, String fileId, int positionInAdapter) {
        // Local rows have no download state, so callbacks are ignored on the local tab.
        if(fileType == cytavex_FileType_local)
            return;
        List<LuRTSPDeviceFileModel> list = fileType == cytavex_FileType_dev_video?mVideolist:mLockVideoList;
        // The position and timeCode must still match the active list; a callback arriving after a
        // tab switch or list change, such as position 4 when the list holds 3 files, is dropped so
        // no wrong row is rebound.
        if(positionInAdapter < 0 || positionInAdapter >= list.size() || !list.get(positionInAdapter).timeCode.equals(fileId))
            return;
        Message msg = new Message();
        msg.what = g_message_what_downloadstate;
        Bundle bundle = new Bundle();
        bundle.putInt("position", positionInAdapter);
        bundle.putString("fileid", fileId);
        msg.setData(bundle);
        // The refresh is posted through the UI handler so the adapter is touched only on the UI
        // thread.
        mUIHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == g_message_what_downloadstate)
        {
            Bundle pBundle = msg.getData();
            if(pBundle == null)
                return;
            int position = pBundle.getInt("position");
            String fileId = pBundle.getString("fileid");

            // Rebinds only the reported row with the -1 payload, which refreshes its progress and
            // size text.
            recyclerAdapter.notifyItemChanged(position, Integer.valueOf(-1));
        }
    }
}
