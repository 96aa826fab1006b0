/*
 * Wraps a bottom-sheet dialog that shows a message and reports the user's choice as an index
 * through LuSheepPopupDialogInterface: 1 for confirm, 0 for cancel. The constructors store the
 * context, callback and type, then setupSubviews creates the dialog from one of two layouts and
 * wires its buttons. The three-string constructor relabels the buttons only after that call,
 * because the dialog does not exist before it.
 */
package com.cytavex.roadcontrol.View;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuUtils;

public class LuAlertDialog {
	private BottomSheetDialog bottomSheetDialog;
	private Context context;

	LuSheepPopupDialogInterface mInterface;

	/**
	 * Only LuAlertDialogType_yes_cancel selects the two-button layout; any other value falls
	 * through to the single-button one.
	 */
	private int mDialogType = 1;

	public static final int LuAlertDialogType_yes = 0;
	public static final int LuAlertDialogType_yes_cancel = 1;

	public LuAlertDialog(Context context, String detail, LuSheepPopupDialogInterface inter) {

		this.context = context;

		mInterface = inter;
		mDialogType = LuAlertDialogType_yes_cancel;

		setupSubviews(detail);
	}

	public LuAlertDialog(Context context, String detail, LuSheepPopupDialogInterface inter, int type) {

		this.context = context;

		mInterface = inter;
		mDialogType = type;

		setupSubviews(detail);
	}

	public LuAlertDialog(Context context, String detail, String btnCancel,
						 String btnYes, LuSheepPopupDialogInterface inter) {

		this.context = context;

		mInterface = inter;

		mDialogType = LuAlertDialogType_yes_cancel;

		setupSubviews(detail);

		Button btnCancelView = bottomSheetDialog.findViewById(R.id.btn_cancel);
		btnCancelView.setText(btnCancel);

		Button btnYesView = bottomSheetDialog.findViewById(R.id.btn_confirm);
		btnYesView.setText(btnYes);
	}

	/**
	 * In the two-button layout, cancelling the dialog and pressing the cancel button both report
	 * 0. The single-button layout passes no cancel listener, and its only button uses the
	 * btn_cancel id, so that button also reports 0.
	 */
	void setupSubviews(String detail){
		if (mDialogType == LuAlertDialogType_yes_cancel) {
			bottomSheetDialog = LuUtils.onCreateBottomDialog(context, R.layout.dialog_alertview, true
					, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(null != mInterface)
						mInterface.didSelectValue(0);
				}
			});

			View yesLayout = bottomSheetDialog.findViewById(R.id.btn_confirm);
			yesLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != mInterface)
						mInterface.didSelectValue(1);
					// dismiss does not fire the cancel listener, so a confirm is reported as 1
					// only once.
					bottomSheetDialog.dismiss();
				}
			});

		} else {
			bottomSheetDialog = LuUtils.onCreateBottomDialog(context, R.layout.dialog_alertview_yes, true, null);
		}

		View cancelLayout = bottomSheetDialog.findViewById(R.id.btn_cancel);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mInterface)
					mInterface.didSelectValue(0);
				bottomSheetDialog.dismiss();
			}
		});

		TextView detailView = bottomSheetDialog.findViewById(R.id.tv_detail);
		detailView.setText(detail);
	}

	/**
	 * popup protocol
	 */
	public interface LuSheepPopupDialogInterface {
		void didSelectValue(int index);
	}
}
