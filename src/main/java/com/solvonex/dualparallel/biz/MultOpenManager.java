/*
 * Builds a cloned APK on a worker thread and reports the result through a listener. run copies a
 * prebuilt plugin APK from assets into a fresh cache directory and rewrites its binary manifest
 * with a new package name, app name and provider authority. It then packs the new manifest, icon
 * and data files into that APK, signs it, and copies the signed file to the external cache. Worker
 * code never calls the listener directly: it posts codes to a Handler on the constructing thread.
 * SendMessage and the volatile IsStop flag ensure that after the first failure or a stop no
 * further messages reach the listener.
 */
package com.solvonex.dualparallel.biz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.solvonex.dualparallel.bean.CommonBean;
import com.solvonex.dualparallel.db.OrderDataDbHelper;
import com.solvonex.dualparallel.editor.AppNameEditor;
import com.solvonex.dualparallel.editor.PkgnameEditor;
import com.solvonex.dualparallel.editor.ProviderEditor3;
import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.util.ApkSearcher;
import com.solvonex.dualparallel.util.AppUtil;
import com.solvonex.dualparallel.util.ChangeImgTool;
import com.solvonex.dualparallel.util.CopyFileFromAssets;
import com.solvonex.dualparallel.util.DocumentManager;
import com.solvonex.dualparallel.util.FileUtil;
import com.solvonex.dualparallel.util.MLog;
import com.solvonex.dualparallel.util.UtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kellinwood.security.zipsigner.ZipSigner;
import kellinwood.security.zipsigner.optional.CustomKeySigner;

import org.zeroturnaround.zip.FileSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

public class MultOpenManager extends Thread {

	/**
	 * Every callback runs on the thread that built this object, through a Handler.
	 */
	public interface OnMakingListener {
		void onSuccess(String apkPath);
		void onProgress(int p);
		void onFail(String reason);
	}

	private final Context mContext;
	private final OnMakingListener mListener;
	private File dirFile;
	private File originXml;
	private File changedXml;
	private String packageName;
	private static String ORIGIN_XML_NAME = "docX001.pro";
	/**
	 * Public and static, and run replaces it with the ABI-specific asset name before copyOrigin
	 * reads it. So the value is shared by every instance and set by whichever build ran last.
	 */
	public static String ORIGIN_APK_NAME = "docX002_dec.pro";

	private static String ASSETS_IMG_NAME = "docX003.pro";

	private static String ASSETS_IMG_WRONG_NAME = "docX004.pro";
	private static String ASSETS_JYS_NAME = "docX00JYS.pro";
	private File originApk;
	/**
	 * Written by the worker, by SendMessage and by StopAll on other threads, so it is volatile.
	 */
	private volatile boolean IsStop = false;

	private final ProgressTimer progressTimer;

	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	private static final int UPLOAD_STATE = 3;
	private static final int LOAD_MESSAGE = 4;

	/**
	 * A Handler made with no Looper binds to the constructing thread's Looper, so this class must
	 * be built on a thread that has one, such as the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = null;
			switch (msg.what) {
			case SUCCESS:
				data = msg.obj.toString();
				progressTimer.stop();
				mListener.onSuccess(data);
				break;
			case FAIL:
				// SendMessage has already set IsStop and deleted the work directory before this
				// message arrived. The listener gets the reason with a retry hint added.
				StopAll();
				data = msg.obj.toString();
				MLog.e("FFF", "FAIL" + data);
				SendMessage(this, LOAD_MESSAGE, data);
				mListener.onFail(data + "，Please try again");
				break;
			case UPLOAD_STATE:
				int state = Integer.parseInt(msg.obj.toString());
				break;
			case LOAD_MESSAGE:
				data = msg.obj.toString();
				break;
			default:
				break;
			}

		}
	};

	private int tryCount = 0;

	/**
	 * Progress starts ticking as soon as the object is built, before start() is called on the
	 * thread.
	 */
	public MultOpenManager(Context context, final OnMakingListener listener) {
		mContext = context;
		mListener = listener;
		progressTimer = new ProgressTimer(new ProgressTimer.OnProgressListener() {
			@Override
			public void onProgress(int p) {
				listener.onProgress(p);
			}
		});
		// Must come before start, which reads the period. At 40 ms per tick, the 98 ticks allowed
		// by the default maximum take about 3.9 seconds.
		progressTimer.setPeriod(40);
		progressTimer.start();
	}

	@Override
	public void run() {
		super.run();

		try {
			boolean prepareDir = prepareDir();
			if (!prepareDir) {
				SendMessage(handler, FAIL, "Prepare the directory to fail");
				return;
			}

			// Reads the ABIs of the installed app named by CommonBean.WX_PACKAGENAME, so that the
			// plugin asset matches its 32- or 64-bit runtime.
			String abis = UtilTool.getABIsFromApk(UtilTool
					.getInstalledAppPath(mContext, CommonBean.WX_PACKAGENAME));
			boolean isVM64 = UtilTool.isVM64(abis);
			ORIGIN_APK_NAME = isVM64 ? "plugin_64.pro" : "plugin_32.pro";
			originApk = new File(dirFile.getAbsolutePath() + "/"
					+ ORIGIN_APK_NAME);
			originXml = new File(dirFile.getAbsolutePath() + "/"
					+ ORIGIN_XML_NAME);
			changedXml = new File(dirFile.getAbsolutePath() + "/changed.xml");

			// copyOrigin swallows its own errors, so the file check below is what detects a failed
			// copy.
			copyOrigin();
			if (!originApk.exists()) {
				SendMessage(handler, FAIL, "Copy the original package failed");
				return;
			}

			// 写入apk.txt文件

			String apksPath = dirFile.getAbsolutePath() + "/apk.txt";
			boolean apksPrepared = prepareApks(apksPath);
			if (!apksPrepared) {
				SendMessage(handler, FAIL, "Prepare the apks file to fail");
				return;
			}
			if (!(new File(apksPath)).exists()) {
				SendMessage(handler, FAIL, "Prepare the apks file to fail");
				return;
			}
			String dirPath = dirFile.getAbsolutePath();

			ApkSearcher searcher = new ApkSearcher(mContext);
			String number = searcher.getMultNumer();
			// Appends the number from ApkSearcher to a fixed prefix, so each clone gets a distinct
			// package; number "2" ends the name in "multplugin2".
			packageName = "com.Lines.multplugin" + number;
			Drawable icon = AppUtil
					.getPackageInfo(mContext, CommonBean.WX_PACKAGENAME).applicationInfo
					.loadIcon(mContext.getPackageManager());

			File iconFile = new File(dirPath + "/ic_launcher.png");
			DocumentManager.iconSave(icon, iconFile);

			CopyFileFromAssets.copyAssetsFile(mContext, ASSETS_IMG_NAME,
					dirPath, ASSETS_IMG_NAME);
			CopyFileFromAssets.copyAssetsFile(mContext, ASSETS_IMG_WRONG_NAME,
					dirPath, ASSETS_IMG_WRONG_NAME);
			File imgLoad = new File(dirPath + File.separator + ASSETS_IMG_NAME);
			File imgError = new File(dirPath + File.separator
					+ ASSETS_IMG_WRONG_NAME);

			File data = new File(dirPath + File.separator + "mydata");
			ChangeImgTool.ChangeImage(mContext, imgLoad);
			// The MD5 of board, brand and product is written to mydata, which ties that file to
			// this device model.
			String formatFingerPrint = Build.BOARD + Build.BRAND
					+ Build.PRODUCT;
			String md5OriginStr = ChangeImgTool.md5(formatFingerPrint
					.getBytes());
			// A failed write ends the build, so no empty or missing mydata is packed.
			try {
				ChangeImgTool.writeToFile(data, md5OriginStr.getBytes());
			} catch (IOException e1) {
				e1.printStackTrace();
				SendMessage(handler, FAIL, "Prepare the data file to fail");
				return;
			}

			SendMessage(handler, UPLOAD_STATE, "2");

			// With no custom name, the default name and the number are joined. tempChangeName is
			// cleared only after a successful build.
			String appName = CommonBean.DEFAULT_NAME;
			if (CommonBean.tempChangeName.equals("")) {
				appName = CommonBean.DEFAULT_NAME + number;
			} else {
				appName = CommonBean.tempChangeName;
			}
			
			SendMessage(handler, UPLOAD_STATE, "3");
			try {

				// Parses the binary AndroidManifest.xml from the plugin APK. The three editors
				// commit into the same AXMLDoc before it is written out once to changed.xml.
				ZipFile applicationZip = new ZipFile(originApk);
				ZipEntry entry = applicationZip
						.getEntry("AndroidManifest.xml");
				InputStream is = applicationZip.getInputStream(entry);
				AXMLDoc doc = new AXMLDoc();
				doc.parse(is);

				PkgnameEditor pkgEditor = new PkgnameEditor(doc);
				pkgEditor.setPkgname(packageName);
				pkgEditor.commit();

				AppNameEditor appNameEditor = new AppNameEditor(doc);
				appNameEditor.setAppName(appName);
				appNameEditor.commit();

				ProviderEditor3 providerEditor = new ProviderEditor3(doc);
				// The provider authority is set to the new package name as well, so it can't clash
				// with another installed copy.
				providerEditor.setNewAuthValue(packageName);
				providerEditor.commit();

				doc.build(new FileOutputStream(changedXml));
				applicationZip.close();
			} catch (Exception e) {
				SendMessage(handler, FAIL,
						"Modify the configuration file to fail");
				e.printStackTrace();
				return;
			}

			SendMessage(handler, UPLOAD_STATE, "4");

			try {
				ZipEntrySource[] entries = new ZipEntrySource[] {

				new FileSource("AndroidManifest.xml", changedXml),
						new FileSource("assets/apk.s", new File(apksPath)),
						new FileSource("assets/img_loading.png", imgLoad),
						new FileSource("assets/mydata", data),
						new FileSource("assets/img_wrong.png", imgError),
						new FileSource("res/drawable-hdpi-v4/ic_launcher.png",
								iconFile),
						new FileSource("res/drawable-mdpi-v4/ic_launcher.png",
								iconFile),
						new FileSource("res/drawable-xhdpi-v4/ic_launcher.png",
								iconFile),
						new FileSource("res/drawable-xxhdpi-v4/ic_launcher.png",
						iconFile),

				};
				// Modifies originApk in place, replacing its manifest and adding the asset and
				// icon files. The same icon fills all four density folders.
				ZipUtil.addOrReplaceEntries(originApk, entries);
			} catch (Exception e) {
				e.printStackTrace();
				SendMessage(handler, FAIL, "Compressed apk file failed");
				return;
			}

			SendMessage(handler, UPLOAD_STATE, "5");
			// Signs the modified originApk with the keystore copied from assets into a separate
			// file in the work directory; any exception ends the build.
			String signApkPath = dirPath + "//" + "dest-signed.apk";
			try {
				ZipSigner signer = new ZipSigner();
				CopyFileFromAssets.copyAssetsFile(mContext, ASSETS_JYS_NAME,
						dirPath, ASSETS_JYS_NAME);
				CustomKeySigner.signZip(signer, new File(dirPath + "/"
						+ ASSETS_JYS_NAME).getAbsolutePath(),
						"KEYSTORE_PASSWORD".toCharArray(), "multopen",
						"KEY_PASSWORD".toCharArray(), "SHA1withRSA",
						originApk.getAbsolutePath(), signApkPath);
			} catch (Exception e) {
				SendMessage(handler, FAIL, "Signature failure");
				return;
			}
			File appFile = new File(signApkPath);

			if (!appFile.exists()) {
				SendMessage(handler, FAIL, "The signed apk file does not exist");
				return;
			}

			String targetPath = FileUtil.getExternalCacheDir(mContext).getAbsolutePath()+ "/";
			File sDir = new File(targetPath);
			if (!sDir.exists()) {
				sDir.mkdirs();
			}
			// The number appears in both appName and the file name. With no custom name and number
			// "3", the file name is the default name followed by "33.bin".
			File target = new File(targetPath + appName + number + ".bin");
			FileUtil.copyFile(appFile.getAbsolutePath(),
					target.getAbsolutePath());
			// The second copy method is tried only when the first one left no file behind.
			if (!target.exists()) {
				FileUtil.copyfile(appFile, target, true);
			}

			if (!target.exists()) {
				SendMessage(handler, FAIL, "Target apk does not exist");
				return;
			}

			// The work directory is removed before the order check. Past this point only the
			// target file remains to clean up.
			FileUtil.DeleteFile(dirFile);
			// The build counts only if an order for the package can be completed. Otherwise the
			// finished file is deleted and the build fails.
			boolean isCompleteOrder = OrderDataDbHelper.completeOneOrder(mContext, CommonBean.WX_PACKAGENAME);
			MLog.e("FFF", "isCompleteOrder-->" + isCompleteOrder);
			if (!isCompleteOrder) {
				FileUtil.DeleteFile(target);
				SendMessage(handler, FAIL, "Order is not exist");
				return;
			}
			// A stop requested during the build discards the result without telling the listener.
			if (IsStop) {
				FileUtil.DeleteFile(target);
				return;
			}
			SendMessage(handler, UPLOAD_STATE, "6");
			CommonBean.tempChangeName="";
			SendMessage(handler, SUCCESS, target.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			SendMessage(handler, FAIL, "Make failure");

		}
	}

	/**
	 * Uses a timestamp-named subfolder of the external cache and falls back to the user cache dir
	 * if it can't be created. Returns false only if neither one exists.
	 */
	private boolean prepareDir() {
		dirFile = FileUtil.getExternalCacheDir(mContext, ""
				+ System.currentTimeMillis());
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		if (!dirFile.exists()) {
			dirFile = FileUtil.getUserCacheDir(mContext, ""
					+ System.currentTimeMillis());
		}

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		MLog.e("FFF",
				"prepareDir-->" + dirFile.getAbsolutePath() + "  exists-->"
						+ dirFile.exists());

		return dirFile.exists();
	}

	/**
	 * Errors are only logged; run checks whether originApk exists afterwards.
	 */
	private void copyOrigin() {
		try {
			CopyFileFromAssets.copyAssetsFile(mContext, ORIGIN_APK_NAME,
					dirFile.getAbsolutePath(), ORIGIN_APK_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			MLog.e("FFF", "unpackEntry-exception" + e.getMessage());
		}
	}

	/**
	 * Writes "1 <package>" to the file at filePath. Returns false only on an IOException.
	 */
	private boolean prepareApks(String filePath) {
		boolean flag = true;
		String content = "1 " + CommonBean.WX_PACKAGENAME;
		File data = new File(filePath);
		try {

			ChangeImgTool.writeToFile(data, content.getBytes());
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	

	/**
	 * Drops every message once IsStop is set. A FAIL code sets IsStop and deletes the work
	 * directory before posting, so only the first failure reaches the listener.
	 */
	private void SendMessage(Handler han, int code, String v) {
		if (IsStop) {
			return;
		}
		if (code == FAIL) {
			IsStop = true;
			FileUtil.DeleteFile(dirFile);
		}
		Message msg = han.obtainMessage(code);
		msg.obj = v;
		han.sendMessage(msg);
	}

	/**
	 * Stops both the progress ticks and any later messages. It doesn't interrupt run, which keeps
	 * working until its next SendMessage is dropped.
	 */
	public void StopAll() {
		IsStop = true;
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	public boolean isStoped() {
		return IsStop;
	}

}
