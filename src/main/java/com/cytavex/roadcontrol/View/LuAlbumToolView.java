/*
 * Shows a row of album tool buttons, and the set that is visible depends on a mode. Normal mode
 * shows the local, video and lock video buttons; local edit shows all and delete; device edit adds
 * download to those two. Init inflates the layout, labels each LuLinearLayoutButton and wires each
 * click to report one LuAlbumToolOperate constant through LuAlbumToolViewCallback, then switches
 * to normal mode. The same constants index selectButton and setTitleText, so callers address a
 * button by the tag it reports. LuBasicView supplies the log tag and an optional timer.
 */
package com.cytavex.roadcontrol.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cytavex.roadcontrol.R;

public class LuAlbumToolView extends LuBasicView {
	private Context m_context = null;
	/**
	 * Tags 0 to 5 go to albumToolBtnAction and are accepted by selectButton and setTitleText. Both
	 * methods ignore any other value.
	 */
	public static final int LuAlbumToolOperate_delete = 0;
	public static final int LuAlbumToolOperate_all = 1;
	public static final int LuAlbumToolOperate_local = 2;
	public static final int LuAlbumToolOperate_video = 3;
	public static final int LuAlbumToolOperate_lock_video = 4;
	public static final int LuAlbumToolOperate_download = 5;

	private LuLinearLayoutButton mDeleteBtn = null;
	private LuLinearLayoutButton mAllBtn = null;
	private LuLinearLayoutButton mLocalBtn = null;
	private LuLinearLayoutButton mVideoBtn = null;
	private LuLinearLayoutButton mLockVideoBtn = null;
	private LuLinearLayoutButton mDownloadBtn = null;
	/**
	 * Single listener for all six buttons; while it is null, clicks do nothing.
	 */
	private LuAlbumToolViewCallback mInterface = null;

	/**
	 * Mode values for setToolViewType. They reuse the numbers 0 to 2 but are a separate set from
	 * the operate tags above.
	 */
	public static int LuToolViewType_local_edit = 0;
	public static int LuToolViewType_device_edit = 1;
	public static int LuToolViewType_normal = 2;

	public interface LuAlbumToolViewCallback {
		void albumToolBtnAction(int tag);
	}

	public LuAlbumToolView(Context context) {
		super(context);

		Init(context);
	}

	public LuAlbumToolView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Init(context);
	}

	public LuAlbumToolView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Init(context);
	}

	private void Init(Context context) {
		m_context = context;

		LayoutInflater lif = LayoutInflater.from(context);
		View view = lif.inflate(R.layout.view_lu_album_tool, this, true);

		mAllBtn = view.findViewById(R.id.btn_all);
		mAllBtn.setTitleText(R.string.cytavex_file_tool_all);
		mAllBtn.setImageResource(R.mipmap.edit_all, R.mipmap.edit_all, R.mipmap.edit_all);
		mAllBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mInterface != null)
					mInterface.albumToolBtnAction(LuAlbumToolOperate_all);
			}
		});

		mDeleteBtn = view.findViewById(R.id.btn_delete);
		mDeleteBtn.setTitleText(R.string.cytavex_file_tool_delete);
		mDeleteBtn.setImageResource(R.mipmap.edit_delete, R.mipmap.edit_delete, R.mipmap.edit_delete);
		mDeleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mInterface != null)
					mInterface.albumToolBtnAction(LuAlbumToolOperate_delete);
			}
		});

		mLocalBtn = view.findViewById(R.id.btn_local);
		mLocalBtn.setTitleText(R.string.cytavex_file_local);
		mLocalBtn.setImageResource(R.mipmap.local_video, R.mipmap.local_video, R.mipmap.local_video_s);
		mLocalBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mInterface != null)
					mInterface.albumToolBtnAction(LuAlbumToolOperate_local);
			}
		});

		mVideoBtn = view.findViewById(R.id.btn_video);
		mVideoBtn.setTitleText(R.string.cytavex_file_dev_video);
		mVideoBtn.setImageResource(R.mipmap.dev_video, R.mipmap.dev_video, R.mipmap.dev_video_s);
		mVideoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mInterface != null)
					mInterface.albumToolBtnAction(LuAlbumToolOperate_video);
			}
		});

		mLockVideoBtn = view.findViewById(R.id.btn_lock_video);
		mLockVideoBtn.setTitleText(R.string.cytavex_file_dev_lock);
		mLockVideoBtn.setImageResource(R.mipmap.dev_lock_video, R.mipmap.dev_lock_video, R.mipmap.dev_lock_video_s);
		mLockVideoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mInterface != null)
					mInterface.albumToolBtnAction(LuAlbumToolOperate_lock_video);
			}
		});

		mDownloadBtn = view.findViewById(R.id.btn_download);
		mDownloadBtn.setTitleText(R.string.cytavex_file_tool_download);
		mDownloadBtn.setImageResource(R.mipmap.edit_download, R.mipmap.edit_download, R.mipmap.edit_download);
		mDownloadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mInterface != null)
					mInterface.albumToolBtnAction(LuAlbumToolOperate_download);
			}
		});

		// Because the view starts in normal mode, the all, delete and download buttons stay hidden
		// until a caller switches mode.
		setToolViewType(LuToolViewType_normal);
	}

	/**
	 * Sets the visibility of all six buttons for the given mode. For example, type 1 shows
	 * download, all and delete and hides local, video and lock video. A value outside 0 to 2
	 * leaves the current visibility unchanged.
	 */
	public void setToolViewType(int type) {
		if (type == LuToolViewType_normal) {
			mLockVideoBtn.setVisibility(View.VISIBLE);
			mVideoBtn.setVisibility(View.VISIBLE);
			mLocalBtn.setVisibility(View.VISIBLE);
			mDownloadBtn.setVisibility(View.GONE);
			mAllBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
		} else if (type == LuToolViewType_local_edit) {
			mLockVideoBtn.setVisibility(View.GONE);
			mVideoBtn.setVisibility(View.GONE);
			mLocalBtn.setVisibility(View.GONE);
			mDownloadBtn.setVisibility(View.GONE);
			mAllBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else if (type == LuToolViewType_device_edit) {
			mLockVideoBtn.setVisibility(View.GONE);
			mVideoBtn.setVisibility(View.GONE);
			mLocalBtn.setVisibility(View.GONE);
			mDownloadBtn.setVisibility(View.VISIBLE);
			mAllBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Apart from this view itself, only delete and download are enabled or disabled. The filter
	 * buttons and select-all stay clickable.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		mDeleteBtn.setEnabled(enabled);
		mDownloadBtn.setEnabled(enabled);
	}

	/**
	 * Selection is set per button and is not exclusive: selecting one tag does not clear the
	 * others, so callers deselect the previous button themselves.
	 */
	public void selectButton(int index, boolean isSelect) {
		switch (index) {
			case LuAlbumToolOperate_delete:
				mDeleteBtn.setSelected(isSelect);
				break;
			case LuAlbumToolOperate_all:
				mAllBtn.setSelected(isSelect);
				break;
			case LuAlbumToolOperate_local:
				mLocalBtn.setSelected(isSelect);
				break;
			case LuAlbumToolOperate_video:
				mVideoBtn.setSelected(isSelect);
				break;
			case LuAlbumToolOperate_lock_video:
				mLockVideoBtn.setSelected(isSelect);
				break;
			case LuAlbumToolOperate_download:
				mDownloadBtn.setSelected(isSelect);
				break;
			default:
				break;
		}
	}

	/**
	 * Overrides the resource label assigned in Init. The new text lasts until this is called
	 * again, because setToolViewType only changes visibility.
	 */
	public void setTitleText(int index, String str) {
		switch (index) {
			case LuAlbumToolOperate_delete:
				mDeleteBtn.setTitleText(str);
				break;
			case LuAlbumToolOperate_all:
				mAllBtn.setTitleText(str);
				break;
			case LuAlbumToolOperate_local:
				mLocalBtn.setTitleText(str);
				break;
			case LuAlbumToolOperate_video:
				mVideoBtn.setTitleText(str);
				break;
			case LuAlbumToolOperate_lock_video:
				mLockVideoBtn.setTitleText(str);
				break;
			case LuAlbumToolOperate_download:
				mDownloadBtn.setTitleText(str);
				break;
			default:
				break;
		}
	}

	public void setInterface(LuAlbumToolViewCallback inter) {
		mInterface = inter;
	}

}
