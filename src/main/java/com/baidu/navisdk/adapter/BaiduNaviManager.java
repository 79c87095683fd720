/*
 * Prepares the navigation SDK's jar, resource png and native .so files on storage, then starts and
 * stops the SDK through BaiduNaviSDKProxy. init first runs processRes, which picks a source from
 * flags kept in PackageUtil (a newly delivered resource set, a backup copy, or the app's assets)
 * and replaces the current set when the assets carry a higher version in the resource png name.
 * Only if that preparation succeeds are callbacks registered with BNaviCommonModuleController and
 * the proxy started; otherwise initFailed runs. initSuccess and initFailed update the PackageUtil
 * flags, success also refreshing the backup copy, and afterInitUninit then drops the init-time
 * callback registrations.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * SDK对外接口管理类
 */
public class BaiduNaviManager{

    private static BaiduNaviManager sInstance = null;

	/**
	 * 单利获取SDK API入口
	 * @return  SDK入口类
	 */
	public static BaiduNaviManager getInstance() {
		// The instance is created lazily on the first call and reused by every later call.
		if (sInstance == null) {
			sInstance = new BaiduNaviManager();
		}
		return sInstance;
	}

	// 常量
	private static final String TAG = BaiduNaviManager.class.getName();
	private static String jarVersion = "3.0";
	private static String rarFormat = ".zip";
	private static String jarNamePrefix = "BaiduNaviSDK_";
	private static String jarNamePngPrefix = "BaiduNaviSDK_Resource_";
	private static String jarNameSuffixOrigin = ".png";
	private static String jarNameSuffix = ".jar";
	/**
	 * With the defaults this gives "BaiduNaviSDK_3.0.jar"; initAssetResourceName may overwrite it
	 * with the name actually found in the assets.
	 */
	private static String jarName = jarNamePrefix + jarVersion + jarNameSuffix;
	/**
	 * With the defaults this gives "BaiduNaviSDK_Resource_3.0.png"; this is the file whose name
	 * carries the version that compareVersion reads.
	 */
	private static String jarNamePng = jarNamePngPrefix + jarVersion + jarNameSuffixOrigin;

    /**
     * 导航初始化接口回调
     */
	public interface NaviInitListener extends BNaviBaseCallback{
		void onAuthResult(int status, String msg);
		void initStart();
		void initSuccess();
		void initFailed();
	}

    /**
     * 语音引擎播报状态回调接口
     */
	public interface TTSPlayStateListener extends BNaviBaseCallback{
		void playStart();
		void playEnd();
	}

    /**
     * 语音引擎播报状态消息枚举
     */
	public interface TTSPlayMsgType{
		int PLAY_START_MSG = 1;
		int PLAY_END_MSG = 2;
	}

    /**
     * 算路偏好
     */
	public interface RoutePlanPreference{
		//推荐
		int ROUTE_PLAN_MOD_RECOMMEND = 1;
		//时间短
		int ROUTE_PLAN_MOD_MIN_TIME = 2;
		//距离短
		int ROUTE_PLAN_MOD_MIN_DIST = 4;
		//收费少
		int ROUTE_PLAN_MOD_MIN_TOLL = 8;
		//避开拥堵
		int ROUTE_PLAN_MOD_AVOID_TAFFICJAM = 1 << 4;
	}

	/**
	 * 算路跳转导航接口回调
	 */
	public interface RoutePlanListener extends BNaviBaseCallback{
		void onJumpToNavigator();
		void onRoutePlanFailed();
	}
	/**
     * 导航模块事件回调接口
     */
	public interface NavEventListener extends BNaviBaseCallback{
		void onCommonEventCall(int act, int v, int v2, Bundle args);
	}
	// 变量
	private NaviInitListener naviInitListener;
	/**
	 * These suffix arrays act as endsWith filters for deleteAllFiles and realResCopy; a file
	 * matches if its name ends with any entry.
	 */
	private String[] pngJarfileSuffix = {".png", "jar"};
	private String[] sofileSuffix = {".so"};
	private String[] allFileSuffix = {".png", ".so", "jar"};
	/**
	 * Set on every processRes run to the native .so directory, or to null when that directory
	 * holds no .so file, and passed on to BaiduNaviSDKProxy.init.
	 */
	private static String nativeSoPath = null;
	private BaiduNaviManager(){}
	
	/**
	 * 导航SDK初始化方法
	 * @param activity 上下文
	 * @param NaviData 导航SDK在SD卡上创建的工作目录
	 * @param appFolderName 导航SDK资源文件的存放文件名，比如baidumapapi/element/save01中的save01
	 * @param naviInitListener 导航SDK初始化进度回调
	 * @param callback 语音引擎播报接口回调，可以为null
	 */
	@Deprecated
	public void init(Activity activity, String NaviData, String appFolderName, NaviInitListener naviInitListener, BNOuterTTSPlayerCallback callback) {
		init(activity, NaviData, appFolderName, naviInitListener, callback, null, null);
	}

	/**
	 * 导航SDK初始化方法
	 * @param activity 上下文
	 * @param NaviData 导航SDK在SD卡上创建的工作目录
	 * @param appFolderName 导航SDK资源文件的存放文件名，比如baidumapapi/element/save01中的save01
	 * @param naviInitListener 导航SDK初始化进度回调
	 * @param callback 语音引擎播报接口回调，可以为null
	 * @param ttsHandler 语音播报Handler，可以为null
	 * @param ttsPlayStateListener 语音播报状态回调，可以为null
	 */
	public void init(Activity activity, String NaviData, String appFolderName, NaviInitListener naviInitListener, BNOuterTTSPlayerCallback callback, Handler ttsHandler, TTSPlayStateListener ttsPlayStateListener){
		// PackageUtil must be initialised before processRes, because every path and flag it reads
		// comes from PackageUtil.
		PackageUtil.init(activity);
		// Kept so initFailed and initSuccess can report back; both skip the listener and the flag
		// updates tied to it when this is null.
		this.naviInitListener = naviInitListener;
		// 准备jar包、so包等资源
		if(processRes(activity)){
			BNOuterLogUtil.d(TAG, "initBaseEngine()");
			// 注册导航初始化回调
            BNaviCommonModuleController.getInstance().registerCallbackInterface(
                    3, naviInitListener);
			//注册回调函数, 获取播报消息
			if (callback != null) {
				// The TTS callback is both stored on the controller and registered under id 1,
				// which uninit later unregisters.
				BNaviCommonModuleController.getInstance().mBNOuterTTSPlayerCallback = callback;
				BNaviCommonModuleController.getInstance().registerCallbackInterface(1, callback);
			}
			if (ttsPlayStateListener != null) {
				BNaviCommonModuleController.getInstance().registerCallbackInterface(2, ttsPlayStateListener);
			}

			// Reached only after the resources were prepared, so the proxy gets the .so directory
			// chosen by processRes, or null if no .so file was found.
			BaiduNaviSDKProxy.init(activity, NaviData, appFolderName, nativeSoPath, PackageUtil.getCurrentCPUType(), callback, ttsHandler);
		}else{
			// The proxy is never started on this path, so the failure is reported here directly.
			initFailed();
			BNOuterLogUtil.d(TAG, "initFailed:lack png, jar or so");
		}

	}
	
	/**
	 * 判断整个那个资源包状态，如果存在，判断版本是否正确；正确保留，否则删除；
	 * 如果不存在，检查新资源包是否存在，如果新资源包存在，与现在的比较，如果有更新，使用新的；
	 * @return 资源是否准备成功
	 */
	private boolean processRes(Activity activity){
		boolean flag = true;
		// A pending new resource set takes priority: its png-named jars are renamed to .jar, then
		// png/jar and .so files are copied into the current locations and the pending flag is
		// cleared.
		if(PackageUtil.getNewResFlag()){
			// The current flag is cleared before the copy, so a failed copy does not leave the
			// current set marked as ready.
			PackageUtil.setCurResFlag(false);
			//修改文件后缀，处理成jar包结尾。
			renamePngSuffixToJarSuffix(PackageUtil.getNewResPath());
			// 将新资源拷贝到当前资源中；
			flag = resCopyProcess(PackageUtil.getNewResPath(), PackageUtil.getCurResPath(), true);
			PackageUtil.setNewResFlag(false);
		}else{
			//判断当前资源和备份资源是否存在？
			if(!PackageUtil.getCurResFlag()&& PackageUtil.getBakResFlag()){
				flag = resCopyProcess(PackageUtil.getBakResPath(), PackageUtil.getCurResPath(), true);
				PackageUtil.setBakResFlag(false);
			}else if(!PackageUtil.getCurResFlag()&&!PackageUtil.getBakResFlag()){
				deleteAllFiles(PackageUtil.getCurResPath(), pngJarfileSuffix);
				deleteAllFiles(PackageUtil.getNativeSoPath(), sofileSuffix);
				// 将asset中的文件复制到SD卡上
				initAssetResourceName(activity);
				flag = renamePngAndCopy(activity,jarName,PackageUtil.getCurResPath());
				// flag is combined with &=, so a failure of either copy makes processRes report
				// failure.
				flag &= copyJarToSD(activity, null, jarNamePng, PackageUtil.getCurResPath());
			}
		}
		
		// 判断资源版本。如果版本号比较新，替换新版本
		if(PackageUtil.getCurResFlag()){
			String assentPng = getAssetsPngName(activity);
			String currentPng = getCurResPngName(PackageUtil.getCurResPath());
			if(compareVersion(assentPng, currentPng)){
				flag &= versionReplace(activity);
			}
		}
		
		// 判断native so包是否存在?
		if(!hasNativeSoFile(PackageUtil.getNativeSoPath())){
			nativeSoPath = null;
		}else{
			nativeSoPath = PackageUtil.getNativeSoPath();
		}
		
		return flag;
	}
	
	/**
	 * Rebuilds the current set from the assets, as in the no-resources branch of processRes,
	 * returning true only if both the jar and the resource png were copied.
	 */
	public boolean versionReplace(Activity activity){
		deleteAllFiles(PackageUtil.getCurResPath(), pngJarfileSuffix);
		deleteAllFiles(PackageUtil.getNativeSoPath(), sofileSuffix);
		// 将asset中的文件复制到SD卡上
		initAssetResourceName(activity);
		boolean flag2 = renamePngAndCopy(activity,jarName,PackageUtil.getCurResPath());
		flag2 &= copyJarToSD(activity, null, jarNamePng, PackageUtil.getCurResPath());
		return flag2;
	}
	
	/**
	 * Returns the first asset in the asset root whose name starts with the resource png prefix and
	 * ends with .png, or null if there is none or listing fails.
	 */
	private String getAssetsPngName(Activity mActivity){
		try {
			String[] fileResourceArr = mActivity.getResources().getAssets().list("");
			for (String ResourceName : fileResourceArr) {
				if (ResourceName.startsWith(jarNamePngPrefix) && ResourceName.endsWith(jarNameSuffixOrigin)) { 
					return ResourceName;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same match as getAssetsPngName but over the current resource directory; returns null if the
	 * directory does not exist.
	 */
	private String getCurResPngName(String resPath){
		File fileDirec = new File(resPath);
		if(fileDirec.exists() && fileDirec.isDirectory()){
			String[] fileName = fileDirec.list();
			for(String jarName: fileName){
				if(jarName.startsWith(jarNamePngPrefix) && jarName.endsWith(jarNameSuffixOrigin)){
					return jarName;
				}
			}
		}
		
		return null;
		
	}
	
	/**
	 * 对比两个版本号;
	 * @param newVersion asset中的资源包名
	 * @param oldVersion 当前资源包名，样例：BaiduNaviSDK_Resource_3.0.png
	 */
	private boolean compareVersion(String newVersion, String oldVersion){
		try {
			if(newVersion != null && oldVersion != null && newVersion.startsWith(jarNamePngPrefix) && oldVersion.startsWith(jarNamePngPrefix)){
				Log.e("compareVersion:", "assetPng"+newVersion+";curResPng"+oldVersion);
				String newVersionNoPrefix = newVersion.replace(jarNamePngPrefix, "");
				String oldVersionNoPrefix = oldVersion.replace(jarNamePngPrefix, "");
				
				// 去掉后缀后按'.'分段 3.0.png --> [3, 0]
				String[] newS = newVersionNoPrefix.replace(jarNameSuffixOrigin, "").split("\\.");
				String[] oldS = oldVersionNoPrefix.replace(jarNameSuffixOrigin, "").split("\\.");
				
				int maxLength = Math.max(newS.length, oldS.length);
				
				// 逐段按数值对比，缺少的段记为0，解析失败时返回false
				for(int i = 0; i < maxLength; i++){
					// A name with a non-numeric segment throws NumberFormatException here, which
					// the catch turns into false, so no replacement happens.
					int newI = i < newS.length ? Integer.parseInt(newS[i]) : 0;
					int oldI = i < oldS.length ? Integer.parseInt(oldS[i]) : 0;
					if(newI > oldI){//版本大于
						return true;
					}else if(newI < oldI){
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Turns SDK jars delivered with a .png suffix into .jar files in place, for example
	 * "BaiduNaviSDK_3.0.png" into "BaiduNaviSDK_3.0.jar". The resource png shares the SDK prefix,
	 * so it is excluded explicitly and keeps its name.
	 */
	private void renamePngSuffixToJarSuffix(String resPath){
		File fileDirec = new File(resPath);
		if(fileDirec.exists() && fileDirec.isDirectory()){
			String[] fileName = fileDirec.list();
			for(String jarName: fileName){
				if(jarName.startsWith(jarNamePrefix) && !jarName.startsWith(jarNamePngPrefix) && jarName.endsWith(jarNameSuffixOrigin)){
					// indexOf finds the first ".png"; endsWith above only ensures one occurs at
					// the end.
					int suffixIndex = jarName.indexOf(jarNameSuffixOrigin);
					String newName = jarName.substring(0, suffixIndex) + jarNameSuffix;
					File oldFile = new File(fileDirec.getAbsolutePath()+"/"+jarName);
					if(oldFile.exists()){
						File newFile = new File(fileDirec.getAbsolutePath()+"/"+newName);
						oldFile.renameTo(newFile);
					}
				}
			}
		}
		
	}
	
		// 判定so文件是否存在
		private boolean hasNativeSoFile(String soFilePath){
			// True as soon as one name in the directory ends in .so; a missing path or a
			// non-directory gives false.
			File soFile = new File(soFilePath);
			if(soFile.exists() && soFile.isDirectory()){
				String[] sos = soFile.list();
				for(String s: sos){
					if(s.endsWith(".so")){
						return true;
					}
				}
				
			}
			return false;
		}

	/**
	 * assets路径下将.png转换.jar并复制到sd卡
	 * @param activity
	 * @param rarName
	 * @param desPngJarDir
	 * @return 是否复制成功
	 */
	private boolean renamePngAndCopy(Activity activity, String rarName, String desPngJarDir){
		InputStream is = null;
		OutputStream os = null;
		if(rarName == null || desPngJarDir == null){
			try {
				if(is!=null){
					is.close();
				}
				if(os!=null){
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		try {
			// A name without ".png" gives -1 here; substring then throws, the catch logs it and
			// the method returns false.
			int suffixIndex = rarName.indexOf(".png");
			String newName = rarName.substring(0, suffixIndex) + ".jar";
			File out = new File(desPngJarDir + "/" + newName);
			is = activity.getResources().getAssets().open(rarName);
			// The output keeps the asset's base name with .jar, so the SDK jar lands in the
			// destination as a .jar file.
			os = new FileOutputStream(out);
			byte[] data = new byte[1024];
			int len = 0;
			// Copies in 1 KB chunks until read reports end of stream.
			while((len = is.read(data))>0){
				os.write(data, 0, len);
			}
			is.close();
			os.close();
			return true;
		} catch (Exception e) {
			Log.e("copyJarToSD()", e.toString());
		} finally {
			try {
				if(is!=null){
					is.close();
				}
				if(os!=null){
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获取所有单个文件名
	 * @param activity
	 */
	private void initAssetResourceName(Activity activity){
		// Updates the static jarName and jarNamePng to the names actually shipped in the asset
		// root, so the copies that follow open existing files. If several assets match, the last
		// one listed wins; if none match, the defaults stay.
		try {
			String[] fileResourceArr = activity.getResources().getAssets().list("");
			for(String ResourceName : fileResourceArr){
				if(ResourceName.startsWith(jarNamePrefix) && ResourceName.endsWith(jarNameSuffixOrigin) && !ResourceName.startsWith(jarNamePngPrefix)){//资源名
					jarName = ResourceName;
				}else if(ResourceName.startsWith(jarNamePngPrefix) && ResourceName.endsWith(jarNameSuffixOrigin)){//png名
					jarNamePng = ResourceName;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断assets路径下是否存在so包
	 * @param activity
	 * @param directoryFileStr
	 * @return 是否存在
	 */
	private boolean allSoExist(Activity activity, String directoryFileStr) {
		try {
			if (directoryFileStr != null) {
				String[] fileSoArr = activity.getResources().getAssets().list(directoryFileStr);
				if (fileSoArr != null && fileSoArr.length > 0) {
					for (String fileSoName : fileSoArr) {
						if (fileSoName.endsWith("so")) {
							return true;
						}
					}
				}
			}
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将assets目录下的单个so文件复制到sd卡
	 * @param activity
	 * @param directoryFileStr
	 * @param nativeSoPath
     * @return 是否复制成功
     */
	private boolean copySoToSD(Activity activity, String directoryFileStr, String nativeSoPath) {
		boolean flag = true;
		try {
			String[] fileSoArr = activity.getResources().getAssets().list(directoryFileStr);
			if(fileSoArr != null) {
				for(String fileSoName : fileSoArr) {
					flag &= copyJarToSD(activity, directoryFileStr, fileSoName, PackageUtil.getNativeSoPath());
					if(!flag) {
						return false;
					}
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * assets资源copy到sd卡
	 * @param activity
	 * @param fromFilePrefix:asset文件路径前缀
	 * @param fromFileName:asset文件名
	 * @param toFilePath:sd文件路径
	 * @return 是否复制成功
	 */
	private boolean copyJarToSD(Activity activity, String fromFilePrefix,String fromFileName, String toFilePath){
		// Copies one asset to toFilePath under the same file name; a non-null fromFilePrefix is
		// treated as an asset subdirectory. Returns false on a null name or path, or on any
		// exception while opening or copying.
		InputStream is = null;
		OutputStream os = null;
		if(fromFileName == null || toFilePath == null){
			try {
				if(is!=null){
					is.close();
				}
				if(os!=null){
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		try {
			File out = new File(toFilePath + "/" + fromFileName);
			String path;
			if (fromFilePrefix != null) {
				path = fromFilePrefix + "/" + fromFileName;
			} else {
				path = fromFileName;
			}

			is = activity.getResources().getAssets().open(path);
			os = new FileOutputStream(out);
			byte[] data = new byte[1024];
			int len = 0;
			// Same 1 KB chunked copy as renamePngAndCopy.
			while((len = is.read(data))>0){
				os.write(data, 0, len);
			}
			is.close();
			os.close();
			return true;
		} catch (Exception e) {
			Log.e("copyJarToSD()", e.toString());
		} finally {
			try {
				if(is!=null){
					is.close();
				}
				if(os!=null){
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	
	private boolean decompressRar(){
		File file = new File(PackageUtil.getSDCardResPath());
		if(file.exists()){
			File[] rarfiles = file.listFiles();
			for(int i = 0; i < rarfiles.length; i++){
				if(rarfiles[i].getName().endsWith(rarFormat)){
					return unZipFiles(rarfiles[i], PackageUtil.getCurResPath(), PackageUtil.getNativeSoPath());
				}
			}
		}
		return false;
	}

	/**
	 * 资源文件的拷贝；
	 * @param resourPath
	 * @param desPath
	 * @param isNewToCurRes
	 * @return 是否拷贝成功
	 */
	private boolean resCopyProcess(String resourPath, String desPath, boolean isNewToCurRes){
		boolean isPngJarSucess = true;
		boolean isSoFileSucess = true;
		boolean isMiddlProcessSuccess = true;
		
		if(!isNewToCurRes){
			deleteAllFiles(desPath, allFileSuffix);
			// 将新的拷贝到当前资源;
			isPngJarSucess = realResCopy(resourPath, desPath, allFileSuffix);
			isMiddlProcessSuccess = (isPngJarSucess && isSoFileSucess);
		}else{
			deleteAllFiles(desPath, pngJarfileSuffix);
			deleteAllFiles(PackageUtil.getNativeSoPath(), sofileSuffix);
			// 将新的拷贝到当前资源;
			isPngJarSucess = realResCopy(resourPath, desPath, pngJarfileSuffix);
			isSoFileSucess = realResCopy(resourPath, PackageUtil.getNativeSoPath(), sofileSuffix);
			
			isMiddlProcessSuccess = (isPngJarSucess && isSoFileSucess);
		}
		return isMiddlProcessSuccess;
	}

	/**
	 * 将资源文件复制到目的路径
	 * @param sourPath 资源路径
	 * @param desPath 目的路径
	 * @param fileSuffix 想要拷贝的文件名以什么结尾，比如.png结尾
	 * @return 是否复制成功
	 */
	private boolean realResCopy(String sourPath, String desPath, String[] fileSuffix){
		File sourFile = new File(sourPath);
		File desFile = new File(desPath);
		if(sourFile.isDirectory() && desFile.isDirectory()){
			File[] fileArr = sourFile.listFiles();
			for(int i = 0; i < fileArr.length; i++){
				for (int j = 0; j < fileSuffix.length; j++) {
					if (fileArr[i].getName().endsWith(fileSuffix[j])) {
						File toFile = new File(desPath + "/" + fileArr[i].getName());
						File fromFile = fileArr[i];

						try (OutputStream os = new FileOutputStream(toFile);
							InputStream is = new FileInputStream(fromFile)) {
							byte[] data = new byte[1024];
							int len = 0;
							while ((len = is.read(data)) > 0) {
								os.write(data, 0, len);
							}
							is.close();
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 删除目录下文件
	 * @param filePath 目录名
	 * @param fileSuffix 想要删除的文件名以什么结尾，比如.png结尾
	 */
	private void deleteAllFiles(String filePath, String[] fileSuffix){
		File file = new File(filePath);
		if(file.exists() && file.isDirectory()){
			File[] fileArr = file.listFiles();
			for(int i = 0; i < fileArr.length; i++){
				for (int j = 0; j < fileSuffix.length; j++) {
					if (fileArr[i].getName().endsWith(fileSuffix[j]) && fileArr[i].isFile()) {
						fileArr[i].delete();
						// Once a file is deleted the remaining suffixes are not checked for it.
						break;
					}
				}

			}
		}
	}
	
	/**
	 * 解压*.zip文件
	 * @param zipFile *.zip文件
	 * @param desPngJarDir png和jar文件解压的文件夹
	 * @param desSoDir so文件解压的文件夹
	 * @return 是否解压成功
	 */
	private boolean unZipFiles(File zipFile, String desPngJarDir, String desSoDir) {
		File pathPngJarFile = new File(desPngJarDir);
		File pathSoFile = new File(desSoDir);
		if (!pathPngJarFile.exists()) {
			pathPngJarFile.mkdirs();
		}

		if (!pathSoFile.exists()) {
			pathSoFile.mkdirs();
		}
		
		try (ZipFile zip = new ZipFile(zipFile)) {
			for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();
				String desTempDir = null;
				if(zipEntryName.endsWith(".png") || zipEntryName.endsWith(".jar")){
					desTempDir = desPngJarDir;
				}else if(zipEntryName.endsWith(".so")){
					desTempDir = desSoDir;
				}
				
				if(desTempDir != null){
					String outPath = (desTempDir + "/" + zipEntryName);
					// 跳过会解压到目标目录之外的条目
					if (!new File(outPath).getCanonicalPath().startsWith(
							new File(desTempDir).getCanonicalPath() + File.separator)) {
						continue;
					}
					InputStream in = zip.getInputStream(entry);
					// Parent directories of nested entry names are created before the file is
					// written.
					File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
					if (!file.exists()) {
						file.mkdirs();
					}
					if (new File(outPath).isDirectory()) {
						continue;
					}
					try (OutputStream out = new FileOutputStream(outPath)) {
						byte[] buf1 = new byte[1024];
						int len;
						while ((len = in.read(buf1)) > 0) {
							out.write(buf1, 0, len);
						}
						in.close();
						out.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 导航模块初始化是否完成
	 * @return true 已完成 false 未完成
	 */
	public static boolean isNaviInited(){
        // Answered by the proxy; this class keeps no init state of its own.
        return BaiduNaviSDKProxy.isNaviInited();
    }

	/**
	 * NaviSo是否加载成功
	 * @return true 成功 false 失败
	 */
	public static boolean isNaviSoLoadSuccess(){
		return BaiduNaviSDKProxy.isNaviSoLoadSuccess();
	}
	
	/**
	 * 启动导航模块
	 * @param activity    从哪个界面
	 * @param nodes   路线节点
	 * @param preference   算路偏好
	 * @param isGPSNav    是否真实导航
	 * @param listener   算路跳转导航回调对象
	 * @return 是否启动成功
	 */
	public boolean launchNavigator(Activity activity,
								   List<BNRoutePlanNode> nodes,
								   int preference,
								   boolean isGPSNav,
								   RoutePlanListener listener){
        return launchNavigator(activity, nodes, preference, isGPSNav, listener, null);
    }


	/**
	 * 启动导航模块
	 * @param activity    从哪个界面
	 * @param nodes   路线节点
	 * @param preference   算路偏好
	 * @param isGPSNav    是否真实导航
	 * @param listener   算路跳转导航回调对象
	 * @param msgListerner  处理导航返回msg消息对象，可以为null
	 * @return 是否启动成功
	 */
	public boolean launchNavigator(Activity activity,
								   List<BNRoutePlanNode> nodes,
								   int preference,
								   boolean isGPSNav,
								   RoutePlanListener listener,
								   NavEventListener msgListerner){

		// The route plan listener is registered under id 4 before the launch, so it is in place
		// when the proxy starts routing.
		BNaviCommonModuleController.getInstance().registerCallbackInterface(4, listener);
		if (msgListerner != null) {
			BNaviCommonModuleController.getInstance().registerCallbackInterface(6, msgListerner);
		}
		
		 return BaiduNaviSDKProxy.launchNavigator(activity, nodes, preference, isGPSNav, msgListerner);
	}
	
	/**
	 * 模块销毁方法
	 */
	public void uninit(){
    	BNaviCommonModuleController.getInstance().unregisterCallbackInterface(1);
    	// Unregisters the TTS callback under id 1, the id init used for it, before the proxy is
    	// shut down.
    	BaiduNaviSDKProxy.uninit();
    }
	
	/**
	 * 初始化失败回调
	 */
	private void initFailed() {
		if (naviInitListener != null) {
			naviInitListener.initFailed();
			// Clearing the current flag makes the next processRes skip the current set and restore
			// from the backup or from the assets.
			PackageUtil.setCurResFlag(false);
		}
		afterInitUninit(false);
	}
	
	/**
	 * 初始化成功回调
	 */
	protected void initSuccess() {
		// The flag updates and the backup step run only when a listener was given to init.
		if (naviInitListener != null) {
			PackageUtil.setCurResFlag(true);
			// A backup is built only if none is marked present: the backup directory is cleared,
			// png/jar files from the current set and .so files from the native directory are
			// copied into it, and the flag is set only if both copies succeed.
			if (!PackageUtil.getBakResFlag()) {
				deleteAllFiles(PackageUtil.getBakResPath(), allFileSuffix);
				if (realResCopy(PackageUtil.getCurResPath(),
						PackageUtil.getBakResPath(), pngJarfileSuffix)) {
					if (realResCopy(PackageUtil.getNativeSoPath(),
							PackageUtil.getBakResPath(), sofileSuffix)) {
						PackageUtil.setBakResFlag(true);
					}
				}
			}

		}

		afterInitUninit(true);
	}

	/**
	 * 初始化完成后，成功失败逻辑后处理逻辑
	 * 解除一些界面注册
	 * @param isSuccess
	 */
	private void afterInitUninit(boolean isSuccess) {
		// Runs after both success and failure, so the id 3 registration made in init never
		// outlives the init attempt.
		PackageUtil.unInit();
        BNaviCommonModuleController.getInstance().unregisterCallbackInterface(3);
		if (isSuccess) {
            // The TTS play state listener, registered under id 2 in init, is unregistered only
            // after a successful init.
            BNaviCommonModuleController.getInstance().unregisterCallbackInterface(2);
		}
	}
}
