/*
 * Shows a bottom-sheet update dialog with the version name, a title view and two download views,
 * and starts the download through UpdateManager. The constructor only stores the state flag and
 * the version bean. showDialog sets the context, wires the views and creates the BottomSheetDialog
 * that the listeners and isShow use. State 1 shows the title, and tapping it reports 1 to the
 * close listener; every dismissal reports 10. The DownloadListener checks the install permission
 * on Android O and later before it downloads.
 */
package com.solravan.sendmessage.util.upData;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.UpDataVersionBean;

public class UpDataDialog {

	private TextView tv_banben_number;
	private TextView tv_last_time;
	private View tv_title;
	private Context mContext;
	private  BottomSheetDialog bottomSheetDialog;
	private  View contentView;
    /**
     * 1 shows the title view and lets it report its state; any other value hides it.
     */
    private final int state;
    private final UpDataVersionBean upData;

	public UpDataDialog(final int state, final UpDataVersionBean upData) {
        this.state=state;
        this.upData = upData;
	}

	private DownloadListener downloadListener = new DownloadListener() {

		// If the permission is missing, only the settings screen opens and nothing is downloaded,
		// so the download has to be started again after the user grants it.
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// 需要判断当前app是否具有安装位置应用权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				boolean haveInstallPermission = mContext.getPackageManager()
						.canRequestPackageInstalls();
				if (haveInstallPermission) {
					udpate(url);
				} else {
					startInstallPermissionSettingActivity();
				}
			} else {
				udpate(url);
			}
		}

	};
	private TextView tv_content;
	DialogCloseLinstner mdialogLinstner;

	private void startInstallPermissionSettingActivity() {
		// Opens the system screen for allowing this app to install unknown apps; NEW_TASK lets the
		// screen start from a non-activity context.
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void udpate(String url) {
		// Unlike updata, this passes mContext rather than null as the second argument.
		UpdateManager manager = new UpdateManager(mContext, mContext, url);
		manager.checkUpdate();
	}


	/**
	 * Must run before isShow or any download, since it sets mContext and bottomSheetDialog.
	 */
	public View showDialog(Context ctx) {
		// With a null parent, the root's layout params are dropped and the sheet container sizes
		// the view.
		contentView = LayoutInflater.from(ctx).inflate(
				R.layout.hy_updata_view, null);
        mContext=ctx;
		// Runs before the dialog exists; the click lambdas read bottomSheetDialog only when
		// tapped, and by then it is assigned.
		initView(contentView);
		bottomSheetDialog = new BottomSheetDialog(mContext);
		// Posted so it runs after show() on the main thread, once the design_bottom_sheet
		// container exists; setHideable(false) stops the sheet from being swiped away.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				//获取底部弹窗布局控件R.id.design_bottom_sheet
				FrameLayout bottom_sheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
				//获取到 BottomSheetBehavior
				BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottom_sheet);
				//这里是一些样式上的简单设置
				behavior.setHideable(false);
			}
		});

		bottomSheetDialog.setContentView(contentView);
		// A transparent container lets the inflated layout's own background and shape show.
		bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);		bottomSheetDialog.setCanceledOnTouchOutside(false);
		bottomSheetDialog.show();
		bottomSheetDialog.setCanceledOnTouchOutside(false);
		// Set after show(), yet it still fires on every later dismissal, whether from the title
		// tap or the back key.
		bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mdialogLinstner!=null){
					mdialogLinstner.closeLinstner(10);
				}
			}
		});

return contentView;

	}

	public boolean isShow() {
		return bottomSheetDialog.isShowing();
	}
	private void initView(View contentView) {
		tv_banben_number = contentView.findViewById(R.id.tv_banben_number);
		// Reads upData here, so the bean given to the constructor must be non-null.
		tv_banben_number.setText("版本号："+upData.getVersionName());
		tv_last_time = contentView.findViewById(R.id.tv_last_time);
		tv_content = contentView.findViewById(R.id.tv_content);
		tv_title = contentView.findViewById(R.id.tv_title);
		if(state == 1) {
			tv_title.setVisibility(View.VISIBLE);
		}else {
			tv_title.setVisibility(View.GONE);
		}
		tv_title.setOnClickListener(v -> {
			if(mdialogLinstner!=null){
				if(state == 1) {
					mdialogLinstner.closeLinstner(state);
				}
			}
			// Dismissing also fires the dismiss listener, so in state 1 the close listener hears 1
			// and then 10.
			bottomSheetDialog.dismiss();

		});

		// Both download views start the same download of upData's app URL through updata.
		contentView.findViewById(R.id.iv_download).setOnClickListener(v -> {
			updata(upData.getAppURL());
		});
		contentView.findViewById(R.id.iv_download_1).setOnClickListener(v -> {
			updata(upData.getAppURL());

		});
	}

	private void updata(String url){
		UpdateManager manager = new UpdateManager(mContext,null, url);
		manager.checkUpdate();
	}

	/**
	 * Replaces any earlier listener; it may be set after showDialog, because the callbacks read
	 * the field only when they fire.
	 */
	public void setOnclickLisner(DialogCloseLinstner listener) {
		mdialogLinstner=listener;

	}
	public interface DialogCloseLinstner {
		public void closeLinstner(int state);
	}

}
