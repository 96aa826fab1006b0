/*
 * Binds one file row in a list to either a device-side file model or a local file model. It fills
 * the title and detail texts, the lock icon and the split line. When a download-progress callback
 * arrives, it updates the progress bar only if the callback's timeCode matches the bound device
 * file. Only the device model is read after binding; a local-file row ignores download updates
 * because devFileModel stays null.
 */
package com.cytavex.roadcontrol.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPDeviceFileModel;
import com.cytavex.roadcontrol.DataCenter.NVTDataCenter.LuNVTGlobalHeader;
import com.cytavex.roadcontrol.R;

import java.util.Locale;

public class LuFileItemViewHolde {
    public TextView titleTextView = null;
    public TextView detailTextView = null;

    public ImageView previewImgView = null;

    public ImageView lockStateImgView = null;
    public ProgressBar   progressBar = null;

    public View bottomLine = null;

    public ImageView operateBtn = null;

    /**
     * Kept so updateDownloadState can match incoming timeCodes against the file this row shows; it
     * stays null until setDevFileModel is called.
     */
    private LuRTSPDeviceFileModel devFileModel = null;

    private LuLocalFileModel localFileModel = null;


    public LuFileItemViewHolde(View view) {
        this.previewImgView = view.findViewById(R.id.preview_imageview);

        this.lockStateImgView = view.findViewById(R.id.lock_imageview);

        this.operateBtn = view.findViewById(R.id.operate_button);

        this.titleTextView = view.findViewById(R.id.title_textview);
        this.detailTextView = view.findViewById(R.id.detail_textview);

        this.bottomLine = view.findViewById(R.id.bottom_splitline_view);

        this.progressBar = view.findViewById(R.id.progressbar);
    }



    /**
     * Puts the tag on the operate button, not on the row view, so click code must read it from
     * that button.
     */
    public void setTag(Object obj) {this.operateBtn.setTag(obj);}

    public void setLocked(boolean isLocked) {lockStateImgView.setVisibility(isLocked ? View.VISIBLE:View.GONE);}

    public void showBottomLint(boolean bState) {bottomLine.setVisibility(bState ? View.VISIBLE:View.GONE);}

    /**
     * The model must be non-null, because bLocked is read at once.
     */
    public void                     setDevFileModel(LuRTSPDeviceFileModel devFileModel) {
        this.devFileModel = devFileModel;

        setLocked(this.devFileModel.bLocked);

        titleTextView.setText(this.devFileModel.fileName);
        // Detail text is the time and the size string, separated by a full-width space (U+3000);
        // Locale.ENGLISH only fixes how format itself behaves.
        detailTextView.setText(String.format(Locale.ENGLISH, "%s　%s", this.devFileModel.fileTime, this.devFileModel.fileSizeStr()));
    }

    public void                     setLocalFileModel(LuLocalFileModel localFileModel) {
        this.localFileModel = localFileModel;

        // Local files are always shown without the lock icon.
        setLocked(false);

        titleTextView.setText(this.localFileModel.fileName);
        detailTextView.setText(String.format(Locale.ENGLISH, "%s　%s", this.localFileModel.fileTime, this.localFileModel.fileSizeStr));
    }

    /**
     * timeCode must be non-null. For example, fPrecent 0.375 becomes (int)37.5 = 37, because the
     * cast truncates toward zero.
     */
    public void updateDownloadState(Context context, int downloadState, float fPrecent, String timeCode) {
        // With no device file bound, for example on a local-file row, updates are ignored.
        if (this.devFileModel == null)      return;
        // A callback for a different file's timeCode leaves this row untouched.
        if (timeCode.equals(this.devFileModel.timeCode) == false)   return;

        setDownloadState(context, downloadState);
        setProgress((int)(fPrecent*100.0f));
    }
    /**
     * The bar is visible only in the wait and downloading states; every other state hides it.
     */
    public void setDownloadState(Context context, int downloadState) {
        if (downloadState == LuNVTGlobalHeader.LuDownloadState_wait || downloadState == LuNVTGlobalHeader.LuDownloadState_downloading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    public void setProgress(int nPrecent) {
        progressBar.setProgress(nPrecent);
    }
}
