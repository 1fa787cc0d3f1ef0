/*
 * Splits the update across two threads: checkUpdateInfo and its dialogs run on the caller's
 * thread, while DownloadApkThread streams the apk to download/lmbb.apk on external storage. The
 * thread shares progress, mSavePath and cancelUpdate with the class and reports only through
 * mHandler, which moves the bar, or dismisses the dialog and then installs or shows a toast.
 * Callers use isUpdate to decide, then checkUpdateInfo to offer the download.
 */
package com.android.lmbb.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新
 *
 * Compares the installed version with the server's, offers the new version in a dialog and, if
 * the user accepts, downloads the apk from LmbbApplication.getApkUrl() with a progress dialog and
 * starts the installer.
 */
public class UpdateManager {

	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载失败 */
	private static final int DOWNLOAD_FAIL = 3;
	/* 下载的apk文件名 */
	private static final String APK_NAME = "lmbb.apk";

	private Context mContext;
	private LmbbApplication app;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	/* 更新进度条 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Created by the no-argument constructor while the object is being built, so messages run on
	 * the constructing thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// Reads the shared progress field, so a queued message shows the latest percentage
				// rather than the one current when it was sent.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.download_fail, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	public UpdateManager(Context context) {
		this.mContext = context;
		app = (LmbbApplication) context.getApplicationContext();
	}

	/**
	 * 获取当前安装的版本名称
	 */
	public String getLocalVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 当前安装的版本号低于服务器的版本号时返回true
	 */
	public boolean isUpdate(int serverVersionCode) {
		// Example: installed code 5 against server code 6 gives true; equal codes give false. An
		// unreadable local code counts as 0, so any positive server code asks for an update.
		return getLocalVersionCode() < serverVersionCode;
	}

	private int getLocalVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		// The server version name comes from the application object, so it must be filled in
		// before this dialog is shown.
		builder.setMessage(mContext.getString(R.string.soft_update_info)
				+ app.getServiceVersionName());
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download thread stops at its next read.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Started only after the dialog exists, because the messages it triggers dismiss
		// mDownloadDialog and update mProgress, both set just above.
		new DownloadApkThread().start();
	}

	/**
	 * 下载apk到存储卡的download目录
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Set here and read later by installApk on the handler's thread.
				mSavePath = Environment.getExternalStorageDirectory() + "/download";
				HttpURLConnection conn = (HttpURLConnection) new URL(app.getApkUrl()).openConnection();
				conn.connect();
				// getContentLength gives -1 when the server sends no length; then no progress
				// messages are sent and the bar stays still.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File dir = new File(mSavePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(mSavePath, APK_NAME));
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				// Reads until the end of the stream or until the user cancels.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					count += numread;
					if (length > 0) {
						// The float cast keeps the division from truncating to 0: 512000 of
						// 1024000 bytes gives 0.5 * 100 = 50.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
				conn.disconnect();
				// After a cancel, neither finish nor failure is reported, since the dialog is
				// already gone.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}
	}

	/**
	 * 安装下载的apk
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, APK_NAME);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from another
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
