/*
 * Works out where resource packages and native libraries live in app-private storage and keeps
 * three resource-state flags in the NaviPreferences SharedPreferences. init must run first: it
 * fills the path fields, picks the CPU-specific library folder, creates the directories and loads
 * the flags, seeding them when keys are missing. The getters then return those cached values, and
 * the setters update both the static field and the stored value. unInit drops the preferences
 * handles; after it, setBakResFlag and setCurResFlag do nothing, while setNewResFlag builds a new
 * editor from the saved context.
 */
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本类用于存储存放资源文件的地址
 */  
public class PackageUtil {
	private static boolean curResFlag = false;												// 当前的
	private static boolean bakResFlag = false;												// 备份的
	private static boolean newResFlag = false;												// 是否有新的资源包
	private static String  curResPath;
	private static String  newResPath;
	private static String  bakResPath;
	private static String  nativeSoPath;  													// so信息地址
	private static String  SDCardResPath; 													// 拷贝资源文件到存储卡上的路径
 
	private static SharedPreferences.Editor editor; 										// 存取sp的editor
	private static SharedPreferences sPreferences; 											// 存取sp
	/**
	 * Built on the first initSoPath call and reused by later init calls.
	 */
	private static List<String> supportCPUType = null;
	private static String currentCPUType = null; 											// 当前cpu类型信息
	/**
	 * Set only on arm64-v8a and armeabi-v7a devices, as a fallback ABI; null otherwise.
	 */
	private static String currentCPUTypeBak = null; 										// 当前so信息备选cpu类型
	/**
	 * Kept so setNewResFlag can recreate an editor after unInit.
	 */
	private static Context  mContext = null;
	private static String  nativeSoPathBak = null;												// so信息地址
	
	/**
	 * 初始化路径，读取资源标志
	 */   
	public static void init(Context context) {
		// A null context leaves every path and flag at its previous value.
		if(context != null)   
		{
			mContext = context;
			
			curResPath = context.getDir("curRes", Context.MODE_PRIVATE).getAbsolutePath(); // 当前资源包路径
			newResPath = context.getDir("newRes", Context.MODE_PRIVATE).getAbsolutePath();  // 更新的包路径
			bakResPath = context.getDir("bakRes", Context.MODE_PRIVATE).getAbsolutePath();  // 备份的路径
			SDCardResPath = getSdcardDir() + "/baidunavisdk/rar"; // 存储卡上的路径
			// initSoPath must run before initAllDirectory so that nativeSoPath is known when the
			// directories are created.
			initSoPath(context);
			initAllDirectory(); 
			getDataFromPreferences(context);
		}
	}
	
	
	/**
	 * 创建路径
	 */
	private static void initAllDirectory()
	{
		createFileDirectory(curResPath);
		createFileDirectory(newResPath);
		createFileDirectory(bakResPath);
		createFileDirectory(SDCardResPath);
		createFileDirectory(nativeSoPath); // 创建so文件夹
	}
	private static void createFileDirectory(String filePath)
	{
		// Skips a null path; mkdirs also creates missing parents, and an existing directory is
		// left alone.
		if(filePath != null)
		{
			File fileTmp = new File(filePath);
			if (fileTmp != null && !fileTmp.exists()) {
				fileTmp.mkdirs();
			}
		} 
	}
	
	private static void initSoPath(Context context)
	{
		if (supportCPUType == null) {
			supportCPUType = new ArrayList<String>();
			supportCPUType.add("arm64-v8a");
			supportCPUType.add("armeabi");
			supportCPUType.add("armeabi-v7a");
			supportCPUType.add("x86");
			supportCPUType.add("x86_64");
		}
		
		// Build.CPU_ABI is the device's primary ABI name; only names in supportCPUType get their
		// own library folder.
		String mCPUType = Build.CPU_ABI;
		if (supportCPUType.contains(mCPUType)) {
			
			nativeSoPath = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + mCPUType; // so存储路径
			currentCPUType = mCPUType ;
			// Example: on arm64-v8a, nativeSoPath ends in /arm64-v8a and the fallback points at
			// the armeabi folder; on x86 or x86_64 there is no fallback.
			if (mCPUType.equals("arm64-v8a") || mCPUType.equals("armeabi-v7a")) {
				
				currentCPUTypeBak = "armeabi"; // 备选信息初始化
				nativeSoPathBak = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "armeabi"; // so存储路径
			}
			else
			{
				currentCPUTypeBak = null;
				nativeSoPathBak = null;
			}
		}
		else
		{
			// Any ABI not in the list, such as mips, uses the armeabi folder with no second
			// choice.
			nativeSoPath = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "armeabi"; // so存储路径
			currentCPUType = "armeabi" ;
			
			currentCPUTypeBak = null; // 备选信息初始化
			nativeSoPathBak = null;
		}
	}
	
	/**
	 * 获取备份的cpu信息
	 */
	public static String getCurrentCPUTypeBak() {
		return currentCPUTypeBak;
	}
	/**
	 * 获取备份的cpu的so路径
	 */
	public static String getNativeSoPathBak() {
		return nativeSoPathBak;
	} 
	/**
	 * 获取存储卡的路径
	 */
	public static String getSdcardDir() { 
    	String status = Environment.getExternalStorageState();
    	// Returns null unless external storage is mounted read-write.
    	if (!status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {  
    		return null;  
    	}     	 
    	return Environment.getExternalStorageDirectory().toString();
	}
	
	
	/** 从SharedPreferences读取资源标志，缺少时先写入初始值 */ 
	private static void getDataFromPreferences(Context context) 
	{
		if(null != context)
		{
			sPreferences = context.getSharedPreferences("NaviPreferences", Context.MODE_PRIVATE);
			editor = context.getSharedPreferences("NaviPreferences", Context.MODE_PRIVATE).edit();
			// Seeding only happens when a key is missing; curResFlag is then true only if curRes
			// already holds both a jar and a png.
			if(!sPreferences.contains("curResFlag") || !sPreferences.contains("bakResFlag")
					|| !sPreferences.contains("bakResFlag"))
			{
				if(!hasDataAtCurSource())
				{
					editor.putBoolean("curResFlag", false);
				}
				else
				{
					editor.putBoolean("curResFlag", true);
				}
				editor.putBoolean("bakResFlag", false);
				editor.putBoolean("newResFlag", false);
			}
			// Committing before the reads below lets them see any freshly seeded values.
			editor.commit();
			
			// The false defaults matter only for a key that is still absent, for example
			// newResFlag when the other keys were already stored.
			curResFlag = sPreferences.getBoolean("curResFlag", false);
			bakResFlag = sPreferences.getBoolean("bakResFlag", false);
			newResFlag = sPreferences.getBoolean("newResFlag", false);			
		}
	}
	
	/**
	 * 检查当前资源目录下是否同时存在jar和png资源包
	 */
	private static boolean hasDataAtCurSource()
	{
		boolean retJar = false;
		boolean retPng = false;
		// Only plain files directly inside curResPath count; subfolders are not searched.
		File file = new File(curResPath);
		File[] tempList = file.listFiles();
		// listFiles returns null when the directory is missing or cannot be read.
		if(tempList == null)
		{
			return false;
		}
		
		for (int i = 0; i < tempList.length; i++) {
			if (tempList[i].isFile()) {
				
				// Example: a.jar plus b.png gives true, a.jar alone gives false; a name ending in
				// .png is never also tested for .jar.
				if(!tempList[i].getName().endsWith(".png"))
				{
					if(tempList[i].getName().endsWith(".jar")){
						retJar = true;
						continue;
					}
				}
				else
				{
					retPng = true;	
				}
			} 
		}
		if(retJar && retPng)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static String getCurResPath() 
	{
		return curResPath;
	}
	
	public static String getNewResPath() 
	{
		return newResPath;
	}
	
	public static String getBakResPath() 
	{
		return bakResPath;
	}

	public static boolean getCurResFlag() {
		return curResFlag;
	}

	public static boolean getBakResFlag() {
		return bakResFlag;
	}

	public static boolean getNewResFlag() {
		return newResFlag;
	}

	public static String getNativeSoPath() {
		return nativeSoPath;
	}

	public static String getSDCardResPath() {
		return SDCardResPath;
	}

	// 下面的函数一定要使用，保持数据的真实性。
	public static void setNewResFlag(boolean flag) 
	{
		// Unlike the other two setters, this one can rebuild the editor from mContext after
		// unInit, so the flag is still stored; with no context it returns without touching the
		// in-memory flag.
		if(null == editor)
		{
			if(null != mContext)
			{
				editor = mContext.getSharedPreferences("NaviPreferences", Context.MODE_PRIVATE).edit();
			}
			
			if(null == editor)
			{
				return;
			}
		}
		newResFlag = flag;
		editor.putBoolean("newResFlag", flag);
		editor.commit();
	}

	public static void setBakResFlag(boolean flag) 
	{
		// Without an editor (before init or after unInit) nothing changes, not even the in-memory
		// flag.
		if(null != editor)
		{
			bakResFlag = flag;
			editor.putBoolean("bakResFlag", flag);
			editor.commit();
		}
	}

	public static void setCurResFlag(boolean flag) 
	{
		// Same rule as setBakResFlag: no editor means no change at all.
		if(null != editor)
		{
			curResFlag = flag;
			editor.putBoolean("curResFlag", flag);
			editor.commit();
		}
	}
	
	public static String getCurrentCPUType() {
		return currentCPUType;
	}
	
	/**
	 * Clears only the preferences handles; paths, flags and mContext keep their values.
	 */
	public static void unInit() {
		sPreferences = null;
		editor = null;
	}
}
