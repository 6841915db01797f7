/*
 * Gets a theme zip onto local storage and unpacks it, reporting one result code to a single
 * listener. requestZip skips the download when the file already exists; otherwise CommonRequest
 * saves it and its success callback starts extraction. A Volley error reports ERROR_NET instead.
 * Extraction calls back into onUnzipFinished, which reports ERROR_OK or ERROR_SDCARD.
 */
package app.wd.launcher.theme.zip;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.CommonRequest;

import java.io.File;

import unnamed.Logger;
import unnamed.ZipExtractor;

/**
 * <p>处理主题zip包的下载和本地加载
 */
public class ZipDownloader implements ZipExtractor.UnzipListener {
	private static final String TAG = "ZipDownloader";
	private static final boolean DEG = false;
	/**
	 * Result codes handed to notifyListener; only ERROR_OK leads to onDownloadDone.
	 */
	public static final int ERROR_OK=0;
	public static final int ERROR_NET=1;
	public static final int ERROR_SDCARD=2;

	DownloadListener mDownloadListener;
	public void setDownloadListener(DownloadListener downloadListener) {
		mDownloadListener = downloadListener;
	}
	/**
	 * Does nothing when no listener is set, so setDownloadListener must be called before
	 * requestZip for results to be seen.
	 */
	public void notifyListener(int error) {
		if(mDownloadListener!=null) {
			if(error==ERROR_OK) {
				mDownloadListener.onDownloadDone();
			}else {
				mDownloadListener.onDownloadFail(error);
			}
		}
	}
	
	public interface DownloadListener{
		public void onDownloadDone();
		public void onDownloadFail(int error);
	}

	public void requestZip (final String url,final String filePath, final String unZipDir) {
		File downZipPath=new File(filePath);
		if(downZipPath.exists()) {
			Logger.logInfo(TAG,filePath+" aleady downloaded unzip direct .");
			new ZipExtractor(filePath, unZipDir).extractAsync(this);
		}else {
			new CommonRequest(url, filePath, new Response.Listener<String>() {

				@Override
				public void onResponse(String zipFullPath) {
					new ZipExtractor(zipFullPath, unZipDir).extractAsync(ZipDownloader.this);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.logInfo(TAG, "error:" + error.toString());
					notifyListener(ERROR_NET);
				}
			});
		}
	}

	@Override
	public void onUnzipFinished(String zipPath,boolean isOk) {
		if(isOk) {
			notifyListener(ERROR_OK);
		}else {
			notifyListener(ERROR_SDCARD);
		}
	}

}
