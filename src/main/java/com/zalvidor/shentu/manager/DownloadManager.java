/*
 * Runs the startup update sequence as a singleton state machine driven by the current
 * DownloadStep. The step picks the URL in preDownload and the target path in getFileDownPath, and
 * it picks which success or failure handler runs when DownloadUtil's asynchronous callbacks fire.
 * Handlers move on by calling setDownloadStep, which stores the step and starts the next download
 * straight away, so control loops through doDownload until FINISH hands off to the game activity.
 * fileDownCount is shared retry state: it is the mirror index for each URL lookup and is reset to
 * 0 on success or when a step gives up. Sizes and MD5s recorded by preDownload and by the download
 * listener are compared later by the check methods, and setActivity must run first because every
 * UI call goes through mainActivity.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.ExtraFileData;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.OfficialFileData;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.db.UpdateInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.DownloadUtil;
import com.zalvidor.shentu.util.DownloadUtil.OnDownloadListener;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 下载管理
 */
public class DownloadManager {
	/** 下载管理 */
	private static DownloadManager instance = null;
	/**
	 * Receives every dialog, layout and SharedPreference call. It stays null until setActivity
	 * runs, so starting any step before that throws NullPointerException.
	 */
	public MainActivity mainActivity = null;
	
	/** 下载步骤 */
	private DownloadStep downloadStep = DownloadStep.NULL;
	/** 普通下载文件名 */
	private String downFileName;
	
	/** 已下载的文件大小 */
	private long alreadyDownSize=0; 
	/** 全部下载的文件大小 */
	private long sumSize = 0;     //包括完整列表的文件大小和差异列表的文件大小和
	/** 最近一次下载的文件大小 */
	private long lastDownSize = 0;

	/** 根据list下载获得文件大小 */
	private long serverFileSize;
	/** 下载到本地的文件大小 */
	private long downFileSize;
	/** list文件里的文件大小 */
	private long xmlListFileSize;

	/**
	 * Holds the official resource catalog, the diff list computed from it, and the mirror base
	 * URLs added in downloadUpdateInfoSuccess. The current item is read through getDiffFilePath
	 * and the related getters, and removeItemFromDiffList drops it once it passes its checks.
	 */
	private OfficialFileData officialFileData = new OfficialFileData();
	/**
	 * Same role as officialFileData but for the per-server extra resources. changeServerID resets
	 * it so a new server's list is recalculated.
	 */
	private ExtraFileData extraFileData=new ExtraFileData();
	/**
	 * The downloaded official catalog. It is kept so that, when the diff list empties or retries
	 * run out, it can be written out as the local record of completed files.
	 */
	private File officialDetailFile;
	/**
	 * The downloaded extra catalog. It is saved to the working directory once all extra files are
	 * done, and it is passed to saveComplteDownFile when retries run out.
	 */
	private File extraDetailFile;
	
	/** 下载URL */
	private String url = "";
	/** 文件MD5 */
	private String downFileMD5 = "";
	
	/** 当前文件的URL尝试下载次数 */
	private int fileDownCount = 0;	
	/** 下载完成的文件名 */
	private File downSuccessFile;
	
	
	/** 是否保存客户端和SO版本文件到cache*/
	private boolean saveCacheFile = true;
	
	/** 需要解压的assets里的文件 */
	private ArrayList<String> assetsZipFiles = new ArrayList<String>();
	

	/**
	 * 私有化DownloadManager类的构造函数
	 */
	private DownloadManager() {
		// Starting at 0 makes the first attempt of every step use mirror index 0.
		fileDownCount = 0;
	}

	/**
	 * 获取DownloadManager类的实例
	 * @return DownloadManager类的实例
	 */
	public static DownloadManager getInstance() {
		// Built lazily on the first call. After destory, the next call builds a fresh manager with
		// every field back at its initial value.
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}
	
	public void destory() {
		// Only the static reference is dropped. Code still holding the old object can keep using
		// it, but getInstance will hand out a new one with step NULL and empty file data.
		instance = null;
	}
	
	public void setActivity(Activity activity) {
		// The cast throws ClassCastException unless the activity passed in is a MainActivity.
		mainActivity = (MainActivity) activity;
	}
	
	/**
	 * Resets the progress accumulators. The catalog success handlers call it so that the overall
	 * bar for the file phase that follows starts from zero.
	 */
	private void initDownSize() {
		lastDownSize = 0;
		alreadyDownSize = 0;
		sumSize = 0; 
	}
	
	
	/**
	 * 获取下载文件存放的全路径
	 * @return 下载文件存放的全路径
	 */
	private String getFileDownPath() {
		// Maps the current step to where its download is written. Most steps use a fixed name
		// under the writable path's temp folder. The SO steps take their path from the info
		// singletons, and the file steps append the current diff item's relative path. Steps not
		// listed, such as FINISH, yield an empty string.
		String path = "";
		if (downloadStep == DownloadStep.CLIENT_VERSION) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/ClientVersion.xml";
		} else if (downloadStep == DownloadStep.APP) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/shentu.apk";
		} else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/SoVersion.xml";
		} else if (downloadStep == DownloadStep.NATIVE_SO) {
			// The SO first goes to a cache path. downloadSoSuccess copies it to the live path only
			// after size and MD5 pass, so a bad download never overwrites the working library.
			path = SoInfo.getInstance().getSoCachePath();
		} else if (downloadStep == DownloadStep.AGENT_LIST) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/AgentList2.xml";
		} else if (downloadStep == DownloadStep.OEMSERVERLIST) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/OemServerList.xml";
		} else if (downloadStep == DownloadStep.UPDATEINFO) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/UpdateInfo.xml";
		} else if (downloadStep == DownloadStep.OFFICIAL_CATALOG) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/full.txt";
		} else if (downloadStep == DownloadStep.OFFICIAL_FILES) {
			// The diff item's relative path is appended as it is. An item path of /x/y.zip is
			// written to the writable path plus /x/y.zip, the same string dealDownFile builds when
			// it checks the file.
			path = MainApplication.getInstance().getWritablePath() + officialFileData.getDiffFilePath();
		} else if (downloadStep == DownloadStep.EXTRA_CATALOG) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/filllist.txt";//增量包来的文件
		} else if (downloadStep == DownloadStep.EXTRA_FILES) {
			path = MainApplication.getInstance().getWritablePath() + extraFileData.getDiffFilePath();//差异列表
		} else if (downloadStep == DownloadStep.TEST_SO_VERSION) {
			path = MainApplication.getInstance().getWritablePath() + "/temp/TestSoVersion.xml";
		} else if (downloadStep == DownloadStep.TEST_SO) {
			path = TestSoInfo.getInstance().getSoPath();
		}
		return path;
	}
	
	/**
	 * 检查SO文件
	 * @return 错误码
	 */
	public ErrorCode checkSo() {
		// Checks run in a fixed order and the first mismatch decides the code: non-empty cache
		// file, server-reported size equal to the SoVersion size, that size equal to the bytes on
		// disk, then MD5. Example: list size 1000, server 1000, disk 990 gives
		// SO_SIZE_SERVER_NOT_EQUAL_DOWN without computing any MD5.
		ErrorCode ec = ErrorCode.NULL;
		File soFile = new File(SoInfo.getInstance().getSoCachePath());
		if (soFile == null || soFile.length() == 0) {
			ec = ErrorCode.SO_NOT_EXIST;
		} else {
			// serverFileSize is the value the download listener passed to onSuccess, and
			// downFileSize is the file's length read right after.
			if (serverFileSize != SoInfo.getInstance().getSize()) {
				ec = ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
			} else if (SoInfo.getInstance().getSize() != downFileSize) {
				ec = ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN;
			} else {
				String clientMD5 = MD5Util.getFileMD5(soFile);
				String serverMD5 = SoInfo.getInstance().getMD5();

				if (!clientMD5.equals(serverMD5)) { 
					ec = ErrorCode.SO_MD5;
					Tools.log("so md5 client  = " + clientMD5 + " server = " + serverMD5);
				}
			}
		}
		return ec;
	}
	
	// 当此次没有更新新的SO时，使用之前的
	/**
	 * 
	 * @param failure 之前更新之所以没有更新成功，是下载失败了，还是因为其他原因，如md5对应不上
	 */
	public ErrorCode checkLastVersionSo(boolean failure) {
		// 当下载失败的时候就不用比较size了
		ErrorCode ec = ErrorCode.NULL;
		// Decides whether an earlier SO can be used in place of a new one. With failure false it
		// examines the cache file against the server-reported size. With failure true it examines
		// the live SO and uses that file's own length as the size, so only the stored size and MD5
		// decide.
		String soPath = SoInfo.getInstance().getSoCachePath();
		long serverSize = serverFileSize;
		if(failure) {
			soPath = SoInfo.getInstance().getSoPath();
		}
		Tools.log("so path = " + soPath);
		File soFile = new File(soPath);
		if (!soFile.exists() || soFile.length() == 0) {
			ec = ErrorCode.SO_NOT_EXIST;
		} else {
			if(failure) {
				serverSize = soFile.length();
			}
			String lastFilesize = SharedPreference.getInstance().getSoSize(mainActivity);
			Tools.log("so size lastFilesize = " + lastFilesize+ " serverFileSize = " +  String.valueOf(serverSize));
			// A stored size string of "0" returns success at once, so neither the size nor the MD5
			// comparison runs.
			if(lastFilesize.equals("0")) {
				// 说明最近一次下载so已经正确
				ec = ErrorCode.NULL;
			}
			else if (!String.valueOf(serverSize).equals(lastFilesize)) {
				ec = ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
			} else {
				// The stored MD5 is the one downloadSoSuccess writes after its last passing check,
				// so this verifies the file against the last installed SO.
				String clientMD5 = MD5Util.getFileMD5(soFile);					
				String lastMd5	 = SharedPreference.getInstance().getSoMD5(mainActivity);
				Tools.log("so md5 client = " + clientMD5 + " last = " +  lastMd5);
				
				if (!clientMD5.equals(lastMd5)) { 
					ec = ErrorCode.SO_MD5;
				}
				
			}
		}
		return ec;
	}
	
	/**
	 * 检查test so 文件
	 * @return 错误码
	 */
	public ErrorCode checkTestSo() {		
		// Follows the same order as checkSo, but it tests existence instead of non-zero length.
		// Its path is the final test SO location because that step downloads straight to it.
		ErrorCode ec = ErrorCode.NULL;
		String soPath = TestSoInfo.getInstance().getSoPath();
		File soFile = new File(soPath);
		if (soFile == null || !soFile.exists()) {
			ec = ErrorCode.TEST_SO_NOT_EXIST;
		} else {	
			if (serverFileSize != TestSoInfo.getInstance().getSize()) {
				ec = ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST;
			} else if (TestSoInfo.getInstance().getSize() != downFileSize) {
				ec = ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN;
			} else {
				String clientMD5 = MD5Util.getFileMD5(soFile);					
				String serverMD5 = TestSoInfo.getInstance().getMD5();
					
				if (!clientMD5.equals(serverMD5)) { 
					ec = ErrorCode.TEST_SO_MD5;
					Tools.log("so md5 client  = " + clientMD5 + " server = " +  serverMD5);
					
				}					
			}
		}
		return ec;
	}
	
	/**
	 * 检查官方文件正确性
	 * @param curDownFile 当前下载的文件
	 */
	private ErrorCode checkOfficialFile(String curDownFile, String curDownPath) {
		// For the current diff item, compares the server-reported size against the size in the
		// list, then the downloaded size against the server size, then the file MD5 against the
		// diff-list MD5. The first mismatch wins.
		ErrorCode ec = ErrorCode.NULL;
		File clientFile = new File(curDownPath); 
		if (!clientFile.exists()) {
			ec = ErrorCode.OFFICIAL_NOT_EXIST;
		} else {
			// These two names only have to exist. They get no size or MD5 check.
			if(!curDownFile.equals("GameStartSetting.xml") && !curDownFile.equals("BankNames.xml")){
				String clientMD5 = MD5Util.getFileMD5(clientFile);
				if (serverFileSize != xmlListFileSize) {
					Tools.log(curDownFile + " size server = " + serverFileSize + "  filelist = " + xmlListFileSize);
					ec = ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST;
				} else if (downFileSize != serverFileSize) {
					Tools.log(curDownFile + " size down = " + downFileSize + "  server = " + serverFileSize);
					ec = ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN;
				} else if (!clientMD5.equals(downFileMD5)) {
					Tools.log(curDownFile + " md5 client = " + clientMD5 + "  down = " + downFileMD5);
					ec = ErrorCode.OFFICIAL_MD5;
				}
			}
		}
		
		return ec;
	}
	
	/**
	 * 检查扩展文件正确性
	 * @param curDownFile 当前下载的文件
	 */
	private ErrorCode checkExtraFile(String curDownFile,String curDownPath){
		// Runs the same three comparisons as checkOfficialFile, with no file names exempt. A
		// missing file returns EXTRA_NOT_EXIST.
		ErrorCode ec = ErrorCode.NULL;
		File clientFile = new File(curDownPath); 	
		if(!clientFile.exists()) {
			ec = ErrorCode.EXTRA_NOT_EXIST;
		} else {
			String clientMD5 = MD5Util.getFileMD5(clientFile);
			if (serverFileSize != xmlListFileSize) {
				Tools.log(curDownFile + " size server = " + serverFileSize + "  filelist = " + xmlListFileSize);
				ec = ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_LIST;
			} else if (downFileSize != serverFileSize) {
				Tools.log(curDownFile + " size down = " + downFileSize + "  server = " + serverFileSize);
				ec = ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN;
			} else if (!clientMD5.equals(downFileMD5)) {
				Tools.log(curDownFile + " md5 client = " + clientMD5 + "  down = " + downFileMD5);
				ec = ErrorCode.EXTRA_MD5;
			} 
		}	
		return ec;
	}
	
	/**
	 * Verifies the diff item that just downloaded and, when it is a zip that UnzipUtil.isNeedUnzip
	 * accepts, extracts it beside itself. It returns NULL only if the check passes and any needed
	 * extraction succeeds.
	 */
	private ErrorCode dealDownFile(String curDownPath){
		// 1.从列表中提取本次下载文件的信息，检查文件大小、文件MD5是否一致
		String curDownFile = FileUtil.getFileNameWithSuffix(curDownPath);
		// curDownPath is relative to the writable directory, so it is prefixed here to get the
		// file on disk.
		String curFilePath = MainApplication.getInstance().getWritablePath() + curDownPath;
		ErrorCode ec = ErrorCode.NULL;
		
		// Any step other than OFFICIAL_FILES is checked as an extra file. The function is reached
		// only from the two file-phase success handlers.
		if (downloadStep == DownloadStep.OFFICIAL_FILES) {
			ec = checkOfficialFile(curDownFile, curFilePath);
		} else {
			ec = checkExtraFile(curDownFile, curFilePath);
		}
		
		// 2.解压zip文件
		if (ec == ErrorCode.NULL) {
			if (!FileUtil.getFileSuffix(curDownPath).equals("zip"))
				ec = ErrorCode.NULL;
			else if (!UnzipUtil.isNeedUnzip(curDownFile))
				ec = ErrorCode.NULL;
			else {
				// 解压路径
				String outPath = MainApplication.getInstance().getWritablePath();
				outPath = FileUtil.getLastFileDir(outPath + curDownPath);
				// The official GUIRes.zip is extracted into an extra GUIRes subfolder. The same
				// archive name in the extra phase extracts without that subfolder.
				if (downloadStep != DownloadStep.EXTRA_FILES&&curDownFile.equals("GUIRes.zip")) {
					Tools.log(outPath);
					outPath = outPath + "/GUIRes";
					Tools.log(outPath);
				}
				
				String filename = FileUtil.getLastFileDirName(outPath);
				// Whether to overwrite is decided from the last directory name of the output path.
				boolean overwrite = UnzipUtil.isCreateDir(filename);
				boolean unzipResult = UnzipUtil.unZip(curFilePath, outPath, overwrite);
				// The archive is deleted whatever unZip returned, so a failed extraction needs the
				// item downloaded again.
				FileUtil.deleteFile(curFilePath);
				if (!unzipResult)
					ec = ErrorCode.UNZIP;
				else
					ec = ErrorCode.NULL;
			}
		}
		return ec; 
	}
	
	/**
	 * Adds the change since the last callback to alreadyDownSize, which rolls each file's bytes
	 * into one running total for the phase. Example: sumSize 200, first file done at 100,
	 * lastDownSize reset to 0. A callback of 50 bytes out of 100 then gives alreadyDownSize 150,
	 * pg 50 and all 75.
	 */
	private void updateDownProcess(String downloadStepValue, String updateDialogProgressValue, long progress, long fileSize) {
		alreadyDownSize += (progress - lastDownSize);	 // 增长值
		
		// A zero fileSize gives Infinity or NaN. The int cast turns Infinity into
		// Integer.MAX_VALUE, which clamps to 100, and turns NaN into 0.
		int pg = (int)Math.floor(progress * 100.0 / fileSize); // 当前下载中文件的进度
		if (pg <= 0)  pg = 0;  // 去除-0
		if (pg > 100) pg = 100; 	
		int all = (int)Math.floor(alreadyDownSize * 100.0/ sumSize);
		if (all <= 0)  all = 0;  // 去除-0
		if (all > 100) all = 100;
		
		if (downloadStep == DownloadStep.APP) {
			mainActivity.updateDownloadAppDialog(pg);
		} else {
			mainActivity.updateDownloadResourceDialog(downloadStepValue, downFileName, pg, updateDialogProgressValue, "进度：", all);
			// Keeping the last absolute progress makes the next callback a delta. The file-phase
			// success handlers reset it to 0 before the next file starts.
			lastDownSize = progress;			
		}
		
	}

	/**
	 * 下载时的进度过程
	 * @param progress 当前进度
	 */
	private void downloadProcess(long progress, long fileSize) {
		// Only the SO, file-phase and APP steps report progress. Progress callbacks for catalog
		// and XML steps are ignored.
		if (downloadStep == DownloadStep.NATIVE_SO) {
			updateDownProcess("正在下载差异列表", "更新阶段：so文件", progress, fileSize);
		} else if (downloadStep == DownloadStep.OFFICIAL_FILES) {
			updateDownProcess("正在根据差异列表下载文件", "更新阶段：更新官方资料", progress, fileSize);
		} else if (downloadStep == DownloadStep.EXTRA_FILES) {
			updateDownProcess("正在根据差异列表下载文件", "更新阶段：更新代理资料", progress, fileSize);
		} else if (downloadStep == DownloadStep.APP) {
			updateDownProcess("正在根据差异列表下载文件", "更新阶段：更新代理资料", progress, fileSize);
		} else if (downloadStep == DownloadStep.TEST_SO) {
			updateDownProcess("正在下载差异列表", "更新阶段：so文件", progress, fileSize);
		}
	}
	
	/**
	 * 文件下载成功后的处理
	 * @param downFile 已下载的文件
	 */
	private void downloadSuccess(File downFile) {
		// Stores the file for the step handler to read, then dispatches on the step. Failure
		// handlers also call this with a cached copy, so cached data goes through the same success
		// path.
		downSuccessFile = downFile;
		if (downloadStep == DownloadStep.CLIENT_VERSION) {
			downloadClientVersionSuccess();
		} else if (downloadStep == DownloadStep.APP) {
			downloadAppSuccess();
		} else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {
			downloadSoVersionSuccess();
		} else if (downloadStep == DownloadStep.NATIVE_SO) {
			downloadSoSuccess();
		} else if (downloadStep == DownloadStep.AGENT_LIST) {
			downloadAgentListSuccess();
		} else if (downloadStep == DownloadStep.OEMSERVERLIST) {
			downloadOEMServerListSuccess();
		} else if (downloadStep == DownloadStep.UPDATEINFO) {
			downloadUpdateInfoSuccess();
		} else if (downloadStep == DownloadStep.OFFICIAL_CATALOG) {
			downloadOfficialDetailSuccess();
		} else if (downloadStep == DownloadStep.OFFICIAL_FILES) {
			downloadOfficialListSuccess();
		} else if (downloadStep == DownloadStep.EXTRA_CATALOG) {
			downloadExtraDetailSuccess();
		} else if (downloadStep == DownloadStep.EXTRA_FILES) {
			downloadExtraListSuccess();
		} else if (downloadStep == DownloadStep.TEST_SO_VERSION) {
			downloadTestSoVersionSuccess();
		} else if (downloadStep == DownloadStep.TEST_SO) {
			downloadTestSoSuccess();
		}
	}
	
	/**
	 * 下载失败
	 */
	private void downloadFailure(int retryType) {
		// The counter goes up before the handler runs, so the handler's test fileDownCount <
		// urlNum picks the next mirror. With 3 mirrors, failures at index 0 and 1 retry with 1 and
		// 2, and the third failure leaves 3 and the handler gives up. NULL from a handler means it
		// retried, fell back to a cache, or handled the dialog itself.
		fileDownCount++;
		ErrorCode ec = ErrorCode.NULL;
		if (downloadStep == DownloadStep.CLIENT_VERSION) {
			ec = downloadClientVersionFailure();
		} else if (downloadStep == DownloadStep.APP) {
			ec = downloadAppFailure();
		} else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {
			ec = downloadSoVersionFailure();
		} else if (downloadStep == DownloadStep.NATIVE_SO) {
			ec = downloadSoFailure();
		} else if (downloadStep == DownloadStep.AGENT_LIST) {
			ec = downloadAgentListFailure();
		} else if (downloadStep == DownloadStep.OEMSERVERLIST) {
			ec = downloadOEMServerListFailure();
		} else if (downloadStep == DownloadStep.UPDATEINFO) {
			ec = downloadUpdateInfoFailure();
		} else if (downloadStep == DownloadStep.OFFICIAL_CATALOG) {
			ec = downloadOfficialDetailFailure();
		} else if (downloadStep == DownloadStep.OFFICIAL_FILES) {
			ec = downloadOfficialListFailure();
		} else if (downloadStep == DownloadStep.EXTRA_CATALOG) {
			ec = downloadExtraDetailFailure();
		} else if (downloadStep == DownloadStep.EXTRA_FILES) {
			ec = downloadExtraListFailure();
		} else if (downloadStep == DownloadStep.TEST_SO_VERSION) {
			ec = downloadTestSoVersionFailure();
		} else if (downloadStep == DownloadStep.TEST_SO) {
			ec = downloadTestSoFailure();
		}
		
		// The code shown to the user is the enum ordinal. A hint is added when GlobalStatus
		// reports no network, or a delay above 300.
		String alertContent = "文件更新失败，错误码：" + ec.ordinal();
		
		if(!GlobalStatus.sNetworkCanUse) {
			alertContent += " 当前网络不可用, 请检查您的网络设置";
		} else if(GlobalStatus.sNetworkDalay > 300) {
			alertContent += " 当前网络延迟较大, 请检查您的网络设置";
		}
		
		if (ec != ErrorCode.NULL) {
			mainActivity.hideAllDialog();
			// Resetting here makes a retry chosen by the user start again from the first mirror.
			fileDownCount = 0;
			mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
		}
	}
	
	/** 下载前的操作 */
	private boolean preDownload() {
		// Sets url for the current step, using fileDownCount as the mirror index, and returns true
		// to go ahead. It returns false when the step has nothing to download, after it has
		// already moved on itself. Because setDownloadStep calls doDownload again, an empty
		// official list falls straight through to EXTRA_FILES within the same call.
		url = "";
		
		if (downloadStep == DownloadStep.CLIENT_VERSION) { //客户端版本xml
			// url was just cleared, so the config XML is parsed again each time the client version
			// step runs.
			if (url == null || url.isEmpty()) {
				Config.getInstance().parseXml(mainActivity);
			}
			url = Config.getInstance().getClientVersionURL(fileDownCount);
		} else if (downloadStep == DownloadStep.APP) { // app
			url = AppInfo.getInstance().getAppUrl(fileDownCount);
		} else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {//SO xml
			url = AppInfo.getInstance().getSoVersionUrl(fileDownCount);
		} else if (downloadStep == DownloadStep.NATIVE_SO) { //so
			url = SoInfo.getInstance().getUrl(fileDownCount);
			// For the SO step the overall total equals the SO size, so both progress bars track
			// the same file.
			sumSize = SoInfo.getInstance().getSize();
		} else if (downloadStep == DownloadStep.AGENT_LIST) { //代理列表
			// No mirror index is used here. downloadAgentListFailure falls back to the saved local
			// copy instead of trying other mirrors.
			url = AppInfo.getInstance().getAgentListUrl();
		} else if (downloadStep == DownloadStep.OEMSERVERLIST) { //服务器列表
			url = AppInfo.getInstance().getOemSvrLstUrl(fileDownCount);
		} else if (downloadStep == DownloadStep.UPDATEINFO) { //updateinfo.xml
			url = OEMServerList.getInstance().getUpdateInfoUrl(fileDownCount);
		} else if (downloadStep == DownloadStep.OFFICIAL_CATALOG) { //官方资源下载列表
			url = officialFileData.getFileDataUrl(fileDownCount);
		} else if (downloadStep == DownloadStep.OFFICIAL_FILES) { //官方资源
			// With nothing left to fetch, the catalog is recorded as complete. saveNotDownFile
			// writes into complteFile, and if it returns false the whole downloaded catalog is
			// copied instead. The extra file phase then starts.
			if (officialFileData.isDiffListEmpty()) {
				File complteFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false); 
				if (!officialFileData.saveNotDownFile(officialDetailFile, complteFile)) {
					FileUtil.saveFile(officialDetailFile, MainApplication.getInstance().getWritablePath() + officialFileData.getPath());
				}
				setDownloadStep(DownloadStep.EXTRA_FILES);
				return false;
			}
			
			url = officialFileData.getDiffFileUrl(fileDownCount);
			downFileMD5 = officialFileData.getDiffFileMD5();
			// The expected size and MD5 of the current item are kept so checkOfficialFile can
			// compare them after the download.
			xmlListFileSize = officialFileData.getInfoFromDiffList().getSize();
		} else if (downloadStep == DownloadStep.EXTRA_CATALOG) { //扩展资源下载列表
			url = extraFileData.getFileDataUrl(fileDownCount);
		} else if (downloadStep == DownloadStep.EXTRA_FILES) { //扩展资源
			// Once all extra files are done, the extra catalog is saved. The flow then goes to
			// FINISH when the selected server's client number is "0", and to the test SO version
			// step otherwise.
			if (extraFileData.isDiffListEmpty()) {
				//将扩展资源列表保存到工作目录
				String path = MainApplication.getInstance().getWritablePath() + extraFileData.getPath();
				FileUtil.saveFile(extraDetailFile, path);
				Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
				if(server != null) {
					Tools.log("server name = "+server.getName()+" clientno = "+server.getClientNo());
					if(server.getClientNo().equals("0")) {
						setDownloadStep(DownloadStep.FINISH);
					}
					else
					{
						setDownloadStep(DownloadStep.TEST_SO_VERSION);
					}
				} else {
					Tools.log("server is null");
				}
				return false;
			}
			
			url = extraFileData.getDiffFileUrl(fileDownCount);
			downFileMD5 = extraFileData.getDiffFileMD5();
			xmlListFileSize = extraFileData.getInfoFromDiffList().getSize();
		} else if (downloadStep == DownloadStep.TEST_SO_VERSION) {
			url = SoInfo.getInstance().getTestSoUrl(fileDownCount);
		} else if (downloadStep == DownloadStep.TEST_SO) {
			url = TestSoInfo.getInstance().getUrl(fileDownCount);
		} else if (downloadStep == DownloadStep.FINISH) {
			// FINISH triggers the hand-off and returns false so nothing is downloaded.
			downloadFinish();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Starts an asynchronous download and routes its callbacks to the step dispatchers. onSuccess
	 * records the server-reported size and the local file length before dispatching, because the
	 * check methods read both fields.
	 */
	public void doDownload(String url, final File file) {
		DownloadUtil.getInstance().downlod(url, file, new OnDownloadListener() {
			@Override
			public void onSuccess(long downloadFileSize) {
				serverFileSize = downloadFileSize;
				downFileSize = file.length();
				downloadSuccess(file);
			}

			@Override
			public void onProcess(long alreadySize, long fileSize) {
				downloadProcess(alreadySize, fileSize);
			}

			@Override
			public void onFailed() {
				downloadFailure(0);
			}
		});
	}
	
	/**
	 * This variant does not update downFileSize, so the field keeps its previous value. It is used
	 * for AGENT_LIST, whose handler runs no size check.
	 */
	public void doDownload(String url, final File file, boolean compressable) {
		DownloadUtil.getInstance().downlod(url, file, compressable, new OnDownloadListener() {
			@Override
			public void onSuccess(long downloadFileSize) {
				serverFileSize = downloadFileSize;
				downloadSuccess(file);
			}

			@Override
			public void onProcess(long alreadySize, long fileSize) {
				downloadProcess(alreadySize, fileSize);
			}

			@Override
			public void onFailed() {
				downloadFailure(0);
			}
		});
	}
	
	/**
	 * 文件下载
	 */
	public void doDownload() {		
		// Entry point for every step. When preDownload returns false, it has already moved the
		// flow on or finished it.
		if (!preDownload()) {
			return;
		}
		
		// A missing URL ends in an EXIT dialog. The message concatenates the enum's string form
		// instead of its ordinal.
		if (url == null || url.isEmpty()) {
			Tools.log("step = " + downloadStep + "; url =  " + url);
			String alertContent = "文件更新失败," + "错误码：" + ErrorCode.LINK_NOT_EXIST;
			mainActivity.showAlertDialog(AlertDialogType.EXIT, alertContent);
		} else {
			// Line breaks and surrounding whitespace are removed from URLs that come from the XML
			// lists before they are used.
			url = url.replaceAll("\n", "");
			url = url.trim();
			Tools.log("step = " + downloadStep + ";   url = " + url);
			// The display name is taken before the timestamp query is added, so dialogs and the
			// saved APK name never include it.
			downFileName = FileUtil.getFileNameWithSuffix(url);
			final File downFile = FileUtil.createFile(getFileDownPath());
			
			if (downloadStep == DownloadStep.AGENT_LIST) {
				doDownload(url, downFile, true);
			} else if (downloadStep == DownloadStep.OEMSERVERLIST) {			
				// Appending the current time in milliseconds, as in x.xml?123456, makes each
				// request URL distinct.
				url = url + "?" + String.valueOf(System.currentTimeMillis());
				// The server list request sends extra HTTP headers supplied by OEMServerList. This
				// listener does not update downFileSize either.
				DownloadUtil.getInstance().downloadOEMServerList(url, downFile, false, OEMServerList.getInstance().getOemServerListHttpHeader(),
						new OnDownloadListener() {
							@Override
							public void onSuccess(long downloadFileSize) {
								serverFileSize = downloadFileSize;
								downloadSuccess(downFile);
							}

							@Override
							public void onProcess(long alreadySize, long fileSize) {
								downloadProcess(alreadySize, fileSize);
							}

							@Override
							public void onFailed() {
								downloadFailure(0);
							}
						});
			} else {
				url = url + "?" + String.valueOf(System.currentTimeMillis());
				doDownload(url, downFile);
			}
		}
	}
	
	/** 客户端版本xml下载成功 */
	private void downloadClientVersionSuccess() {		
		// Parses the client version XML. If the file came from the cache (saveCacheFile false),
		// the flag is restored and the user is asked whether to continue. Otherwise the file is
		// copied to the cache and the flow either offers the new client or moves on to the SO
		// version step.
		fileDownCount = 0;
		AppInfo.getInstance().parseXML(downSuccessFile);
		mainActivity.hideDialog(Constants.DIALOG_LOADING);
		
		if (!saveCacheFile) {
			saveCacheFile = true;
			mainActivity.showAlertDialog(AlertDialogType.CONTINUE, "加载版本文件失败，是否继续游戏？若继续进行，游戏可能有异常");
		} else {
			if(saveCacheFile) {
				// 将下载好的版本文件写入cache
				FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath() + "/cache/ClientVersion.xml");
			}
			saveCacheFile = true;
			
			if (AppInfo.getInstance().isNeedUpgrade()) {
				mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端，是否下载安装");
			} else {
				mainActivity.showLoadingDialog("正在检测更新信息");
				setDownloadStep(DownloadStep.NATIVE_SO_VERSION);
			}
		}
	}
	
	/** 客户端版本xml下载失败 */
	private ErrorCode downloadClientVersionFailure() {
		// Retries while mirrors remain. After that it loads the cached copy through
		// downloadSuccess with saveCacheFile false, so the cache is not written over itself, and
		// returns NULL so no retry dialog appears.
		ErrorCode ec = ErrorCode.NULL;
				
		if (fileDownCount < Config.getInstance().getClientVersionUrlNum()) {
			setDownloadStep(DownloadStep.CLIENT_VERSION);
			return ec;
		} 
		
		File cacheFile = new File(MainApplication.getInstance().getWritablePath() + "/cache/ClientVersion.xml");
		if(cacheFile != null && cacheFile.exists()) { //从本地缓存中读取版本信息
			saveCacheFile = false; // 使用缓存文件时不缓存
			downloadSuccess(cacheFile);
		} else {
			ec = ErrorCode.CLIENT_VERSION_DOWN;
			fileDownCount = 0;			
		}
		
		return ec;
	}
	
	/** app下载成功 */
	private void downloadAppSuccess() {
		fileDownCount = 0;
		// Copies the temporary APK to external storage under the downloaded file name and opens it
		// with a VIEW intent using the package-archive MIME type. It then kills its own process so
		// the installer can replace the app. Directory or copy failures are only logged.
		String appPath = Environment.getExternalStorageDirectory() + "/shentu/Download/";
		
		File path = FileUtil.createDir(appPath);
		if (path == null) {
			Tools.log("app dir create failure");
		} else {
			appPath += downFileName;
			boolean ret = FileUtil.saveFile(downSuccessFile, appPath);
		
			if (!ret) {
				Tools.log("app file save failure");
			} else {
				File apk = new File(appPath);
				if (apk != null && apk.exists()) {					
					mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_APP);
					
					Intent intent = new Intent(); 
					intent.setAction("android.intent.action.VIEW"); 
					// NEW_TASK lets the installer start as its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"); 
					mainActivity.startActivity(intent);
					
					// The process ends right after the installer is launched, so nothing after
					// this line runs on the success path.
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					Tools.log("app file not exist");
				}
			}			
		}
	}
	
	/** app下载失败 */
	private ErrorCode downloadAppFailure() {
		// Once the mirrors are exhausted, the handler returns NULL so downloadFailure shows no
		// retry dialog. The user is offered to continue on the current client instead.
		ErrorCode ec = ErrorCode.NULL;
		if (fileDownCount < AppInfo.getInstance().getAppUrlNum()) {
			setDownloadStep(DownloadStep.APP);
			return ec;
		} 
		
		ec = ErrorCode.NULL; // 不影响主线程和其他线程的时候，也不算错误		
		fileDownCount = 0;
		mainActivity.showAlertDialog(AlertDialogType.CONTINUE, "下载最新客户端失败，是否继续游戏？若继续进行，游戏可能有异常");
		
		return ec;
	}
	
	/** SO版本xml下载成功  */
	private void downloadSoVersionSuccess() {
		// Parses the SO version XML, using the same cache pattern as the client version step.
		// Bugly's app version is set to the SO name. The flow then downloads the SO on Wi-Fi, asks
		// first when off Wi-Fi, or goes straight to unpacking the bundled assets when no upgrade
		// is needed.
		fileDownCount = 0;
		mainActivity.hideDialog(Constants.DIALOG_LOADING);
		SoInfo.getInstance().parseXML(downSuccessFile);
		
		if (!saveCacheFile) {
			saveCacheFile = true;
			mainActivity.showAlertDialog(AlertDialogType.CONTINUE, "下载SO版本文件失败，是否继续游戏？若继续进行，游戏可能有异常");
		} else {
			if(saveCacheFile) {
				Tools.log("save cache Soversion");
				// 将下载好的SO版本文件写入cache
				FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath() + "/cache/SoVersion.xml");	
			}
			saveCacheFile = true;
			// Crash reports are tagged with the SO name as the app version.
			CrashReport.setAppVersion(mainActivity.getContext(), SoInfo.getInstance().getName());
			//如果不需要升级so则走解压资源的流程
			if (DataManager.getInstance().isUpgradeSo(mainActivity)) {
				if (mainActivity.isWifi()) {
					mainActivity.showDownloadResourceDialog();
					mainActivity.updateDownloadResourceDialog("正在下载so文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);
					setDownloadStep(DownloadStep.NATIVE_SO);
				} else {												
					// The size is converted to megabytes for the prompt, and the download
					// continues only if the user agrees.
					String downTip = "当前非wifi状态， 需要更新" + Tools.convertByteToMB(SoInfo.getInstance().getSize()) + "M. 是否继续";
					mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, downTip);
				}				
			} else {				
				unzipAssetsFile();
			}
		}
	}
	
	/** SO版本xml下载失败 */
	private ErrorCode downloadSoVersionFailure() {
		// Retries the SO version mirrors, then falls back to the cached SoVersion.xml without
		// re-caching it. SO_XML_DOWN is returned only when no cache exists.
		ErrorCode ec = ErrorCode.NULL;
		
		if (fileDownCount < AppInfo.getInstance().getSoVersionUrlNum()) {
			setDownloadStep(DownloadStep.NATIVE_SO_VERSION);
			return ec;
		} 
		
		File cacheFile = new File(MainApplication.getInstance().getWritablePath() + "/cache/SoVersion.xml");
		if(cacheFile != null && cacheFile.exists()) { //从本地缓存中读取版本信息
			saveCacheFile = false; // 使用缓存文件时不缓存
			downloadSuccess(cacheFile);
		} else {
			ec = ErrorCode.SO_XML_DOWN;
			fileDownCount = 0;			
		}
		
		return ec;
	}
	
	/** SO下载  */
	private void downloadSoSuccess() {
		// A failed check counts as one more attempt and moves to the next mirror. When mirrors run
		// out and a file did arrive, checkLastVersionSo(false) decides between offering to
		// continue and a retry dialog. On success the cache file becomes the live SO, its version,
		// name, size and MD5 are recorded, and asset unpacking starts.
		ErrorCode ec = checkSo();
		
		// 下载失败, 下载该资源已经尝试者的次数加1
		if (ec != ErrorCode.NULL) { 
			fileDownCount++; 
			
			if (fileDownCount < SoInfo.getInstance().getUrlNum()) {
				setDownloadStep(DownloadStep.NATIVE_SO);
			} else {
				fileDownCount = 0;
				mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);
				if (ec != ErrorCode.SO_NOT_EXIST) {
					ErrorCode tryEc = checkLastVersionSo(false);
					if (tryEc == ErrorCode.NULL) { //直接用上一个版本的so
						mainActivity.showAlertDialog(AlertDialogType.CONTINUE, "下载最新程序文件失败，是否继续游戏？若继续进行，游戏可能有异常");
					} else {
						String alertContent = "文件更新失败， 错误码：" + ec.ordinal();
						mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
					}
					
				} else {
					
					String alertContent = "文件更新失败， 错误码：" + ec.ordinal();
					mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
				}
			}
		} else if (ec != ErrorCode.NULL) { //其他错误
			fileDownCount = 0;
			
			String alertContent = "文件更新失败， 错误码：" + ec.ordinal(); 
			mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
		} else { //md5和size都没问题，下载成功了
			fileDownCount = 0;
			// Copy first, then delete the cache file, so the live SO is replaced only by a
			// verified file.
			FileUtil.saveFile(SoInfo.getInstance().getSoCachePath(), SoInfo.getInstance().getSoPath());
			FileUtil.deleteFile(SoInfo.getInstance().getSoCachePath());
			
			// These stored values are what checkLastVersionSo compares against on a later failed
			// update.
			SharedPreference.getInstance().setSoVersion(mainActivity, String.valueOf(SoInfo.getInstance().getVersion()));
			SharedPreference.getInstance().setSoName(mainActivity, SoInfo.getInstance().getName());
			SharedPreference.getInstance().setSoSize(mainActivity, String.valueOf(SoInfo.getInstance().getSize()));
			SharedPreference.getInstance().setSoMD5(mainActivity, SoInfo.getInstance().getMD5());
			unzipAssetsFile();
		}
	}
	
	/** SO下载失败 */
	private ErrorCode downloadSoFailure() {
		// When every mirror fails, checkLastVersionSo(true) tests the currently installed SO. If
		// it still matches the stored size and MD5, the user may continue with it.
		ErrorCode ec = ErrorCode.NULL;
		
		if (fileDownCount < SoInfo.getInstance().getUrlNum()) {
			setDownloadStep(DownloadStep.NATIVE_SO);
			return ec;
		} 
		
		ec = checkLastVersionSo(true);
		if (ec == ErrorCode.NULL) { // 上一个版本的so可用
			Tools.log("load last so");
			mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);
			fileDownCount = 0;
			mainActivity.showAlertDialog(AlertDialogType.CONTINUE, "下载最新程序文件失败，是否继续游戏？若继续进行，游戏可能有异常");
			return ec;
		} else {
			Tools.log("last so is error = " + ec);
			ec = ErrorCode.SO_DOWN;							
		}		

		return ec;
	}
	
	/**
	 * Parses the test SO version XML and downloads the test SO only when DataManager says it is
	 * newer. Otherwise it finishes. This step has no cache fallback.
	 */
	private void downloadTestSoVersionSuccess() {
		fileDownCount = 0;
		TestSoInfo.getInstance().parseXML(downSuccessFile);
		mainActivity.hideDialog(Constants.DIALOG_LOADING);
		
		//需要升级test so则下载，否则结束下载流程
		if (DataManager.getInstance().isUpgradeTestSo(mainActivity)) {	
			mainActivity.showDownloadResourceDialog();
			mainActivity.updateDownloadResourceDialog("正在下载test so文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);
			setDownloadStep(DownloadStep.TEST_SO);
		} else {
			setDownloadStep(DownloadStep.FINISH);
		}
	}
	
	/** Test SO版本xml下载失败 */
	private ErrorCode downloadTestSoVersionFailure() {
		// Gives up with TEST_SO_XML_DOWN after the last mirror. downloadFailure then resets the
		// counter because a non-NULL code came back.
		ErrorCode ec = ErrorCode.NULL;
		
		if (fileDownCount < SoInfo.getInstance().getTestSoUrlNum()) {
			setDownloadStep(DownloadStep.TEST_SO_VERSION);
			return ec;
		} 
		
		ec = ErrorCode.TEST_SO_XML_DOWN;	
		
		return ec;
	}
	
	private void downloadTestSoSuccess() {
		// The counter is reset before the check, so a failed check goes straight to a retry dialog
		// without trying other mirrors.
		fileDownCount = 0;
		mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);
		ErrorCode ec = checkTestSo();
		if (ec != ErrorCode.NULL) { //其他错误
			String alertContent = "文件更新失败， 错误码：" + ec.ordinal(); 
			mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
		} else {
			// Only the version and name are stored for the test SO. Unlike the main SO, no size or
			// MD5 is recorded.
			int version = TestSoInfo.getInstance().getVersion();
			SharedPreference.getInstance().setTestSoVersion(mainActivity, String.valueOf(version));
			SharedPreference.getInstance().setTestSoName(mainActivity, TestSoInfo.getInstance().getName());
			setDownloadStep(DownloadStep.FINISH);
		}
	}
	
	/**
	 * Retries test SO mirrors by index and returns TEST_SO_DOWN once they run out.
	 */
	private ErrorCode downloadTestSoFailure() {
		ErrorCode ec = ErrorCode.NULL;
		if (fileDownCount < TestSoInfo.getInstance().getUrlNum()) {
			setDownloadStep(DownloadStep.TEST_SO);
			return ec;
		} 
		
		ec = ErrorCode.TEST_SO_DOWN;	
		
		return ec;
	}
	
	/** AgentList下载成功  */
	private void downloadAgentListSuccess() {		
		// Parses the agent list, saves a copy at the AgentList path (the same file the failure
		// handler falls back to), and shows the agent list layout.
		fileDownCount = 0;		
		mainActivity.hideAllDialog();
		
		AgentList.getInstance().parseXml(downSuccessFile);
		FileUtil.saveFile(downSuccessFile, AgentList.getInstance().getPath());
		mainActivity.showLayout(LayoutType.AGNET_LIST);
	}
	
	/** AgentList下载失败 */
	private ErrorCode downloadAgentListFailure() {
		// No mirror retry here. If a saved copy exists it goes through the success path, and
		// otherwise AGENT_LIST_DOWN is returned.
		ErrorCode ec = ErrorCode.NULL;		
		
		File file = new File(AgentList.getInstance().getPath());		
		if (file.exists()) {
			downloadSuccess(file);
		} else {
			ec = ErrorCode.AGENT_LIST_DOWN;
		}
		
		return ec;
	}
	
	/** ServerList下载成功  */
	private void downloadOEMServerListSuccess() {
		// Decrypts and parses the server list. A parse failure counts as an attempt, like a failed
		// download. On success it caches the file under the group directory unless the file came
		// from the cache. It then picks a layout by platform type and by the list's groupstyle
		// value, "3" or "2".
		InputStream inputStream = OEMServerList.getInstance().decryptOemServerList(downSuccessFile);
		boolean parseInfoSuccess = OEMServerList.getInstance().parseXML(inputStream);
		
		// 如果解析失败，重新下载OemServerList
		if (!parseInfoSuccess) {
			fileDownCount++;
			if (fileDownCount < AppInfo.getInstance().getOemNum()) {
				// The flag is set back to true so a fresh copy from the network after this retry
				// gets cached.
				saveCacheFile = true;
				setDownloadStep(DownloadStep.OEMSERVERLIST);
			} else {
				fileDownCount = 0;
				String alertContent = "文件更新失败，错误码： " + ErrorCode.OEMSERVERLIST_SIZE_ZERO.ordinal();
				mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
			}
		} else {
			if (saveCacheFile) {
				// The cache path includes getGroupDir, so each OEM group keeps its own saved list.
				FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath()+"/" + getGroupDir() +"/OemServerList.xml");
			}
			saveCacheFile = true;
			mainActivity.hideDialog(Constants.DIALOG_LOADING);
			fileDownCount = 0;
			mainActivity.hideAllDialog();
			if(Constants.CUR_PLATFORM==Constants.PlatformType.multi){//是多区游戏平台
				mainActivity.showLayout(LayoutType.MULTI_SERVER_LIST);
			}else {
				if(OEMServerList.getInstance().getMapInfo("groupstyle").equals("3")){//大区下有小区，折叠滚动列表
					mainActivity.showLayout(LayoutType.SINGLE_SELECT_SERVER3);
				}else if (OEMServerList.getInstance().getMapInfo("groupstyle").equals("2")) {//一级列表，不折叠
					mainActivity.showLayout(LayoutType.SINGLE_SELECT_SERVER2);
				}else{//非大区下有小区，滚动列表
					mainActivity.showLayout(LayoutType.SINGLE_SELECT_SERVER);
				}
			}		
		}
	}
	
	/** ServerList下载失败 */
	private ErrorCode downloadOEMServerListFailure() {
		// After the last mirror it loads the copy cached for the current group, with caching
		// turned off. OEMSERVERLIST_DOWN is returned only when no copy exists.
		ErrorCode ec = ErrorCode.NULL;
		
		if (fileDownCount < AppInfo.getInstance().getOemNum()) {
			setDownloadStep(DownloadStep.OEMSERVERLIST);
			return ec;
		} 
		
		File file = new File(MainApplication.getInstance().getWritablePath()+"/" + getGroupDir() +"/OemServerList.xml");		
		if (file != null && file.exists()) {
			Tools.log("load OemServerList from local cache");
			saveCacheFile = false; // 已加载本地服务器列表不缓存
			downloadSuccess(file);
		} else {
			fileDownCount = 0;
			ec = ErrorCode.OEMSERVERLIST_DOWN;
		}
		
		return ec;
	}
	
	/** UpdateInfo下载成功  */
	private void downloadUpdateInfoSuccess() {		
		// Parses UpdateInfo, caches it unless it came from the cache, and derives the mirror bases
		// for both resource phases. Official bases are each UpdateInfo URL with its last segment
		// removed, so a/b/UpdateInfo.xml becomes a/b. Extra bases are each update server URL plus
		// a slash and the server ID, so srv with ID 7 becomes srv/7.
		fileDownCount = 0;
		UpdateInfo.getInstance().parseXML(downSuccessFile.getAbsolutePath());
		
		if(saveCacheFile){
			Tools.log("save UpdateInfo.xml to cache");
			FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath() + "/cache/UpdateInfo.xml");
		}
		saveCacheFile = true;
		
		int num = OEMServerList.getInstance().getUpdateInfoNum();
		for (int i=0; i<num; i++) {
			String url = OEMServerList.getInstance().getUpdateInfoUrl(i);
			// Each URL must contain a slash. Otherwise lastIndexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException.
			String officialUrl = url.substring(0,url.lastIndexOf("/"));
			officialFileData.addUrl(officialUrl);
		}

		num = OEMServerList.getInstance().getUpdateServerNum();
		for (int i=0; i<num; i++) {
			String url = OEMServerList.getInstance().getUpdateServerUrl(i);
			if (!url.endsWith("/")) {
				url += "/";
			}
			url += String.valueOf(GlobalStatus.sServerID);
			extraFileData.addUrl(url);
		}
		
		// Setting the field and calling doDownload does the same as
		// setDownloadStep(OFFICIAL_CATALOG).
		downloadStep = DownloadStep.OFFICIAL_CATALOG;
		doDownload();
	}
	
	/** UpdateInfo下载失败 */
	private ErrorCode downloadUpdateInfoFailure() {
		ErrorCode ec = ErrorCode.NULL;
		
		if (fileDownCount < OEMServerList.getInstance().getUpdateInfoNum()) {
			setDownloadStep(DownloadStep.UPDATEINFO);
			return ec;
		} 
		
		File cacheFile = new File(MainApplication.getInstance().getWritablePath() + "/cache/UpdateInfo.xml");
		if(cacheFile != null && cacheFile.exists()) { //从本地缓存中读取版本信息
			Tools.log("load cache updateInfo.xml");
			saveCacheFile = false; // 使用本地UpdateInfo文件时不缓存
			downloadSuccess(cacheFile);
		} else {
			ec = ErrorCode.UPDATEINFO_DOWN;
			fileDownCount = 0;			
		}
		return ec;
	}
	
	/** 官方资源下载列表下载成功  */
	private void downloadOfficialDetailSuccess() {
		// Computes the official diff list but downloads nothing yet. It moves to the extra catalog
		// first so the combined download size is known before the file phase starts.
		fileDownCount = 0;
		initDownSize();
		officialDetailFile = downSuccessFile;
		officialFileData.calcDiffFileList(downSuccessFile); //计算出差异列表
		setDownloadStep(DownloadStep.EXTRA_CATALOG); //下载扩展资源的下载列表
	}
	
	/** 官方资源下载列表下载失败 */
	private ErrorCode downloadOfficialDetailFailure() {
		ErrorCode ec = ErrorCode.NULL;
		
		if (fileDownCount < officialFileData.getUrlNum()) {
			setDownloadStep(DownloadStep.OFFICIAL_CATALOG);
			return ec;
		} else {
			ec = ErrorCode.OFFICIAL_LIST_DOWN;
		}
		
		return ec;
	}
	
	/** 官方资源下载成功  */
	private void downloadOfficialListSuccess() {
		// A passing item is removed, the progress delta is reset, and doDownload either fetches
		// the next item or moves on when the list is empty. A failing item is retried on the next
		// mirror. When mirrors run out, the completed-file record is written and the step goes
		// back to OFFICIAL_CATALOG.
		ErrorCode ec = dealDownFile(officialFileData.getDiffFilePath());
		if (ec == ErrorCode.NULL) {
			fileDownCount = 0;
			officialFileData.removeItemFromDiffList();
			lastDownSize = 0;
			doDownload();
		} else {
			fileDownCount++;
			if (fileDownCount < officialFileData.getUrlNum()) {
				setDownloadStep(DownloadStep.OFFICIAL_FILES);			
			} else {
				fileDownCount = 0;
				// Setting the field without calling doDownload means a later setDownloadStep()
				// with no arguments resumes from the catalog, not from the failed file.
				downloadStep = DownloadStep.OFFICIAL_CATALOG; // 重试时从官方资源下载列表重新开始
				File complteFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
				officialFileData.saveComplteDownFile(officialDetailFile, complteFile);
				String alertContent = "文件更新失败"+", 错误码：" + ec.ordinal();
				
				if(!GlobalStatus.sNetworkCanUse) {
					alertContent = "当前网络不可用, 请检查您的网络设置";
				} else if(GlobalStatus.sNetworkDalay > 300) {
					alertContent = "当前网络延迟较大, 请检查您的网络设置";
				} else if (ec == ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST || ec == ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN || ec == ErrorCode.OFFICIAL_MD5) {
					// 这些错误说明列表和服务器上不一致，要求用户重启游戏
					alertContent = "正在更新资源，会有十分钟左右不能进入游戏，请稍等片刻后重新进入游戏";
				} else {
					alertContent += ". 是否要重试";
				}
								
				mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
			}
		}
	}
	
	/** 官方资源下载失败 */
	private ErrorCode downloadOfficialListFailure() {
		// After the last mirror fails, it saves which files were completed and returns
		// OFFICIAL_DOWN so downloadFailure shows a retry dialog. The step stays at OFFICIAL_FILES.
		ErrorCode ec = ErrorCode.NULL;
			
		if (fileDownCount < officialFileData.getUrlNum()) {
			setDownloadStep(DownloadStep.OFFICIAL_FILES);
			return ec;
		}
		
		File complteFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
		officialFileData.saveComplteDownFile(officialDetailFile, complteFile);
		
		ec = ErrorCode.OFFICIAL_DOWN;
		
		return ec;
	}
	
	/** 扩展资源下载列表下载成功  */
	private void downloadExtraDetailSuccess() {		
		// Computes the extra diff list, then the total bytes for both phases. For example, 3 MB
		// official plus 2 MB extra gives sumSize of 5 MB. Off Wi-Fi with a non-zero total the user
		// is asked first. Otherwise the official file phase starts.
		fileDownCount = 0;
		initDownSize();
		extraDetailFile = downSuccessFile;
		extraFileData.calcDiffFileList(downSuccessFile);
		sumSize = extraFileData.calcDownSumSize() + officialFileData.calcDownSumSize() ;
		
		if (sumSize > 0 && !mainActivity.isWifi()) {			
			String downTip = "当前非wifi状态， 需要更新" + Tools.convertByteToMB(sumSize) + "M. 是否继续";
			mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, downTip);
		} else {
			setDownloadStep(DownloadStep.OFFICIAL_FILES);
			mainActivity.showDownloadResourceDialog();
		}
	}
	
	/** onFail 扩展资源下载列表下载失败 */
	private ErrorCode downloadExtraDetailFailure() {
		// Retries the extra catalog on each mirror and returns EXTRA_LIST_DOWN when none is left.
		ErrorCode ec = ErrorCode.NULL;
		
		if (fileDownCount < extraFileData.getUrlNum()) {
			setDownloadStep(DownloadStep.EXTRA_CATALOG);
			return ec;
		} 
		
		ec = ErrorCode.EXTRA_LIST_DOWN;
		
		return ec;
	}
	
	/** onSuccess 扩展资源下载  */
	private void downloadExtraListSuccess() {
		// Follows the same loop as downloadOfficialListSuccess for the extra files. The difference
		// is that every failure message, apart from the network hints, simply offers a retry.
		ErrorCode ec = dealDownFile(extraFileData.getDiffFilePath());
		if (ec == ErrorCode.NULL) {
			fileDownCount = 0;
			extraFileData.removeItemFromDiffList();
			lastDownSize = 0;
			doDownload();
		} else {
			fileDownCount++;
			if (fileDownCount < extraFileData.getUrlNum()) {
				setDownloadStep(DownloadStep.EXTRA_FILES);
			} else {
				fileDownCount = 0;
				// The step goes back to the extra catalog, so a later retry re-fetches that list
				// and recomputes its diff.
				downloadStep = DownloadStep.EXTRA_CATALOG;
				File complteFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + extraFileData.getPath(), false);
				extraFileData.saveComplteDownFile(extraDetailFile, complteFile);
				String alertContent = "文件更新失败"+", 错误码：" + ec.ordinal();
				
				if(!GlobalStatus.sNetworkCanUse) {
					alertContent = "当前网络不可用, 请检查您的网络设置";
				} else if(GlobalStatus.sNetworkDalay > 300) {
					alertContent = "当前网络延迟较大, 请检查您的网络设置";
				} else {
					alertContent += ". 是否要重试?";
				}
				mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
			}
		}		
	}
	
	/**
	 * Retries the current extra item on each mirror. After the last one it saves the
	 * completed-file record and returns EXTRA_DOWN.
	 */
	private ErrorCode downloadExtraListFailure() {
		ErrorCode ec = ErrorCode.NULL;
		
		if (fileDownCount < extraFileData.getUrlNum()) {
			setDownloadStep(DownloadStep.EXTRA_FILES);
			return ec;
		}
		
		File complteFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + extraFileData.getPath(), false);
		extraFileData.saveComplteDownFile(extraDetailFile, complteFile);
		
		ec = ErrorCode.EXTRA_DOWN;
		
		return ec;
	}
	
	/**
	 * Saves the start settings and the server list, then either the recent agent list (multi
	 * platform) or the recent server list, and opens the game activity.
	 */
	private void downloadFinish() {
		mainActivity.hideAllDialog();
		DataManager.getInstance().saveGameStartSetting();
		DataManager.getInstance().saveServerList();
		if(Constants.CUR_PLATFORM==Constants.PlatformType.multi){
			DataManager.getInstance().saveRecentAgentList();
		}else{
			//单区游戏更新记录区列表
			DataManager.getInstance().updateRecentServerList();
		}
		
		mainActivity.enterToGameActivity();
	}
	
	/**
	 * 设置下载步骤并开始下载
	 */
	public void setDownloadStep(DownloadStep step) {		
		// Starts the step's download at once. Handlers use this to chain steps, so calls can nest
		// several levels within one callback.
		downloadStep = step;
		doDownload();
	}
	
	/**
	 * 从downloadStep获得下载步骤
	 */
	public void setDownloadStep() {		
		// Re-runs whatever step is stored, showing the progress dialog for the file and SO steps
		// and a loading dialog for the others.
		mainActivity.hideAllDialog();
		
		if (downloadStep == DownloadStep.EXTRA_FILES || downloadStep == DownloadStep.OFFICIAL_FILES || downloadStep == DownloadStep.NATIVE_SO) {
			mainActivity.showDownloadResourceDialog();
		} else {
			mainActivity.showLoadingDialog("正在检查更新");
		}
		
		doDownload();
	}

	public void setDownloadNextStep() {
		// Moves to the next enum constant by ordinal, so it depends on the declaration order of
		// DownloadStep. It never goes past FINISH.
		if (downloadStep.ordinal() < DownloadStep.FINISH.ordinal()) {
			downloadStep = DownloadStep.values()[downloadStep.ordinal() + 1];
		}
		
		if (downloadStep == DownloadStep.APP) {
			mainActivity.showDownloadAppDialog();
		} else {
			mainActivity.showDownloadResourceDialog();
		}
		
		doDownload();
	}
	
	/**
	 * 获取当前的下载步骤
	 * @return 当前的下载步骤
	 */
	public DownloadStep getDownloadStep() {
		return downloadStep;
	}	

	/**
	 * 切换了serversID,必须要重新下载 extrafiledata
	 */
	public void changeServerID() {
		// Clearing the extra data makes the next update rebuild its URLs and diff list for the new
		// server.
		if(extraFileData!=null)
		extraFileData.init();
	}
	
	/**
	 * Looks only at the top level of the assets folder and trims the requested name before
	 * comparing. If listing throws, the exception is logged and false is returned.
	 */
	private boolean isAssetsFileExists(String filename) {
		boolean result = false;
		AssetManager am = mainActivity.getAssets();
		try {
			String[] files = am.list("");
			for (int i = 0; i < files.length; i++) {
				if (files[i].equals(filename.trim())) {
					Tools.log(filename + "存在");
					return true;
				}
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			Tools.log(filename + "不存在");
		}
		
		return result;
	}

	/**
	 * Builds a queue of bundled archives whose SharedPreference flag shows they have not been
	 * extracted yet, then processes them one at a time.
	 */
	private void unzipAssetsFile() {
		mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);
		
		assetsZipFiles.clear();
		
		if(isAssetsFileExists("res.zip") && !SharedPreference.getInstance().isResUnzip(mainActivity)) {
			assetsZipFiles.add("res.zip");
		}
		
		if(isAssetsFileExists("downres.zip") && !SharedPreference.getInstance().isDownresUnzip(mainActivity)) {
			assetsZipFiles.add("downres.zip");
		}
		
		mainActivity.showLoadingDialog("正在解压基础资源");
		startUnzipAssetsFiles();
	}
	
	private void startUnzipAssetsFiles() {
		// With the queue empty, the flow moves to the agent list on the multi platform and to the
		// server list otherwise.
		if(assetsZipFiles.size() <= 0) {
			
			if(Constants.CUR_PLATFORM==Constants.PlatformType.multi){
				mainActivity.showLoadingDialog("正在更新游戏列表");
				setDownloadStep(DownloadStep.AGENT_LIST);
			}else{
				mainActivity.showLoadingDialog("正在更新游戏服务器列表");
				setDownloadStep(DownloadStep.OEMSERVERLIST);
			}
			
			return;
		}
		
		try {
			// Only the head of the queue is extracted. The handler removes it on completion and
			// calls this method again for the next one.
			String name = assetsZipFiles.get(0);
			InputStream is = mainActivity.getAssets().open(name);
			String outPath = MainApplication.getInstance().getWritablePath() + "/";
			
			// The handler runs on the main looper, so UnzipUtil's completion messages reach the UI
			// thread. A what of 1 means success with the archive name in obj, and 0 means failure.
			Handler mHandler = new Handler(mainActivity.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1: // 解压完成
						String data = (String) msg.obj;
						Tools.log("handleMessage data = " + data);  
						unzipSuccess(100, data);
					    break;		
					case 0: // 解压失败
						// The error code depends on which archive failed. Any name other than
						// res.zip counts as downres.zip.
						ErrorCode ec = "res.zip".equals(msg.obj) ? ErrorCode.UNZIP_RES : ErrorCode.UNZIP_DOWNRES;
						mainActivity.hideAllDialog();
						mainActivity.showAlertDialog(AlertDialogType.CONTINUE, "解压基础资源失败，错误码：" + ec.ordinal() + "，是否重试？");
						break;
					default:  
				        break;  
				    }			
				}  
			};  
			
			UnzipUtil.unZip(is, outPath, name, mHandler);			 
		} catch(Exception e) {
			Tools.printExceptionInfo(e);
		}
	}
	
	/**
	 * Only a progress of 100 counts. The archive's flag is saved so later launches skip it, the
	 * archive is removed from the queue, and the next one starts.
	 */
	private void unzipSuccess(int progress, String name) {
		Tools.log("unzipSuccess " + progress + "  " + name);
		if (progress == 100) {
			int index = -1;
			for(int i = 0; i < assetsZipFiles.size(); ++i) {
				if(assetsZipFiles.get(i).equals(name)) {
					index = i;
					break;
				}
			}
			
			if(index != -1){
				if(name.equals("res.zip")) {
					SharedPreference.getInstance().setResIsUnzip(mainActivity, true);
				}
				else if(name.equals("downres.zip")) {
					SharedPreference.getInstance().setDownresIsUnzip(mainActivity, true);
				}
				assetsZipFiles.remove(index);
			}
			
			startUnzipAssetsFiles();
		}
	}
	
	/**
	 * Returns the name of the folder that holds the OEM URL's file. It removes the last segment
	 * and keeps the segment before it, so x/grp/file.xml gives grp. On the multi platform it uses
	 * the first entry of the semicolon-separated sOemURL.
	 */
	private String getGroupDir() {
		// 获取oemversion
		String oemversion = "";
		
		if(Constants.CUR_PLATFORM==Constants.PlatformType.multi){
			String[] versionList = GlobalStatus.sOemURL.split(";");
			oemversion = versionList[0]; 
		}else{
			oemversion = Config.getInstance().getClientVersionURL();
		}
		
		oemversion = oemversion.substring(0, oemversion.lastIndexOf("/"));
		oemversion = oemversion.substring(oemversion.lastIndexOf("/") + 1, oemversion.length());
		
		return oemversion;
	}
	
	/**
	 * Resumes the flow past the current step. CLIENT_VERSION re-checks the upgrade. APP goes to
	 * the SO version step. NATIVE_SO_VERSION repeats the SO upgrade decision, and NATIVE_SO
	 * unpacks assets using the SO already installed. Other steps do nothing here.
	 */
	public void continueNext() {
		if (downloadStep == DownloadStep.CLIENT_VERSION) {// AppInfo提示更新客户端
			if (AppInfo.getInstance().isNeedUpgrade()) {
				mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端，是否下载安装");
			} else {
				mainActivity.showLoadingDialog("正在检测更新信息");
				setDownloadStep(DownloadStep.NATIVE_SO_VERSION);
			}
		} else if (downloadStep == DownloadStep.APP) {
			mainActivity.showLoadingDialog("正在检测更新信息");
			setDownloadStep(DownloadStep.NATIVE_SO_VERSION);
		} else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {
			CrashReport.setAppVersion(mainActivity.getContext(), SoInfo.getInstance().getName()); //bugly
			
			//如果需要升级so走下载步骤
			if (DataManager.getInstance().isUpgradeSo(mainActivity)) {
				if (mainActivity.isWifi()) {
					mainActivity.showDownloadResourceDialog();
					mainActivity.updateDownloadResourceDialog("正在下载so文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);
					setDownloadStep(DownloadStep.NATIVE_SO);
				} else {												
					String downTip = "当前非wifi状态， 需要更新" + Tools.convertByteToMB(SoInfo.getInstance().getSize()) + "M. 是否继续";
					mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, downTip);
				}				
			} else {
				unzipAssetsFile();
			}		
		} else if (downloadStep == DownloadStep.NATIVE_SO) {			
			//如果不需要升级so则走解压资源的流程
			unzipAssetsFile();
		}
	}
}
