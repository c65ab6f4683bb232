/*
 * Shows one shared AlertDialog filled with the view_dialog layout, offering either a single
 * confirm button or a confirm/cancel pair. Callers take the instance from self(), call a show
 * overload, then use the setters on the dialog now showing: show() sets default button texts and,
 * after binding the buttons, clears the listeners and auto-hide flags. The click handlers read
 * those fields at click time, so setters called after show() apply to that showing until the next
 * show().
 */
package com.mivevex.view;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevex.R;
import com.mivevex.util.UtilAppBase;

// 应用弹出对话框
public class ViewDialog {
	private static final String LOG_TAG = "ViewDialog";
	
	/**
	 * Both the wrapper and the dialog are static, so every caller shares one dialog and whatever
	 * state the last show() or setter left.
	 */
	private static ViewDialog mView = null;
	private static AlertDialog mDlg = null;
	private OnClickListener mOKListener = null;
	private OnClickListener mCancelListener = null;
	private boolean mOKOnly = false;
	private boolean mAutoHideOnClickOK = true;
	private boolean mAutoHideOnClickCancel = true;
	
	ViewDialog() {
		// The dialog is built with the activity current at the self() call, and every later show()
		// reuses it until another activity takes its place.
		mDlg = new AlertDialog.Builder(UtilAppBase.getActivity()).create();
		mDlg.setOwnerActivity(UtilAppBase.getActivity());
	}

	// * 公有函数 *
	
	public static ViewDialog self() {
		// A null mView short-circuits the check, so mDlg is read only once it exists; a change of
		// current activity builds a new dialog bound to that activity.
		if (mView == null || mDlg.getOwnerActivity() != UtilAppBase.getActivity()) {
			mView = new ViewDialog();
		}
		return mView;
	}
	
	// 显示对话框(带确定和取消按钮), 标题为默认
	public void show(String strMessage, boolean ok_only) {
		mOKOnly = ok_only;
		// The layout goes into the window after show(), replacing the AlertDialog's own content;
		// every findViewById below depends on it.
		mDlg.show();
		final Window window = mDlg.getWindow();
		window.setContentView(R.layout.view_dialog);
		final TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("温馨提示");
		final TextView message = (TextView) window.findViewById(R.id.message);
		message.setText(Html.fromHtml(strMessage));
		final Button ok = (Button) window.findViewById(R.id.btn_ok);
		final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		final Button btnOKOnly = (Button) window.findViewById(R.id.btn_ok_only); 
		ok.setText("确定");
		cancel.setText("取消");
		btnOKOnly.setText("确定");
		LinearLayout linearOKCancel = (LinearLayout) window.findViewById(R.id.btn_ok_cancel);
		// Only one button group is visible at a time; INVISIBLE still keeps the hidden group's
		// space in the layout.
		if (mOKOnly) {
			btnOKOnly.setVisibility(View.VISIBLE);
			linearOKCancel.setVisibility(View.INVISIBLE);
			// 绑定按钮事件
			btnOKOnly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOKListener != null) {
						mOKListener.onClick(v);
					}
					// The single button always closes the dialog, whatever mAutoHideOnClickOK
					// holds.
					mDlg.cancel();
				}
			});
		} else {
			btnOKOnly.setVisibility(View.INVISIBLE);
			linearOKCancel.setVisibility(View.VISIBLE);
			// 绑定按钮事件
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOKListener != null) {
						mOKListener.onClick(v);
					}
					if (mAutoHideOnClickOK) {
						mDlg.cancel();
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCancelListener != null) {
						mCancelListener.onClick(v);
					}
					if (mAutoHideOnClickCancel) {
						mDlg.cancel();
					}
				}
			});
		}
		// 恢复默认
		mOKListener = null;
		mCancelListener = null;
		mAutoHideOnClickOK = true;
		mAutoHideOnClickCancel = true;
	}

	// 显示对话框(带确定和取消按钮), 标题为默认, 并设置是否可取消
	public void show(String strMessage, boolean ok_only, boolean cancelable) {
		show(strMessage, ok_only);
		// Set after show(), so it acts on the dialog on screen; as mDlg is shared, the value stays
		// for later shows until set again.
		mDlg.setCancelable(cancelable);
	}

	// 显示对话框(带确定和取消按钮), 并设置标题
	public void show(String strMessage, String strTitle, boolean ok_only) {
		show(strMessage, ok_only);
		final TextView title = (TextView) mDlg.getWindow().findViewById(R.id.title);
		title.setText(strTitle);
		// 恢复默认
		mOKListener = null;
		mCancelListener = null;
	}
	
	// 显示对话框(带确定和取消按钮), 并设置标题, 并设置是否可取消
	public void show(String strMessage, String strTitle, boolean ok_only, boolean cancelable) {
		show(strMessage, strTitle, ok_only);
		mDlg.setCancelable(cancelable);
	}

	// 取消显示对话框
	public void Cancel() {
		if (mDlg != null) {
			mDlg.cancel();
		}
	}
	
	// 设置确认按钮监听
	public void setOKOnClickListener(OnClickListener listener) {
		mOKListener = listener;
	}
	
	// 设置取消按钮监听
	public void setCancelOnClickListener(OnClickListener listener) {
		// mOKOnly comes from the latest show(); in single-button mode the listener is dropped,
		// since no cancel button is visible.
		if (!mOKOnly) {
			mCancelListener = listener;
		}
	}
	
	// 设置确认按钮字符
	public void setOKText(String text) {
		// Needs show() first, since the buttons exist only once the layout is in the window; both
		// buttons get the text so it applies in either mode.
		final Window window = mDlg.getWindow();
		final Button ok = (Button) window.findViewById(R.id.btn_ok);
		final Button btnOKOnly = (Button) window.findViewById(R.id.btn_ok_only); 
		ok.setText(text);
		btnOKOnly.setText(text);
	}
	
	// 设置取消按钮字符
	public void setCancelText(String text) {
		final Button cancel = (Button) mDlg.getWindow().findViewById(R.id.btn_cancel);
		cancel.setText(text);
	}

	// 设置点击确认按钮时, 是否自动隐藏窗口
	public void setAutoHideOnClickOK(boolean autoHide) {
		mAutoHideOnClickOK = autoHide;
	}
	
	// 设置点击取消按钮时, 是否自动隐藏窗口
	public void setAutoHideOnClickCancel(boolean autoHide) {
		mAutoHideOnClickCancel = autoHide;
	}
}
