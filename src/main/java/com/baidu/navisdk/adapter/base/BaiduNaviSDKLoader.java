/*
 * Loads the downloaded SDK jar from the current resource directory through a DexClassLoader and
 * keeps that loader in a static field for later class lookups. load hands the work to processJar,
 * which only searches while no loader exists, so after the first success every call returns true
 * without touching the disk. PackageUtil.init must have run first, since the jar is looked up
 * under PackageUtil.getCurResPath().
 */
package com.baidu.navisdk.adapter.base;

import android.content.Context;

import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.PackageUtil;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * BaiduNaviSDK.jar plugin loader. 详细说明参见{@link BaiduNaviSDKProxy}
 */
public class BaiduNaviSDKLoader {
	
	private static final String TAG = BaiduNaviSDKLoader.class.getName();
	private final static String BAIDUNAVISDK_JAR_NAME_PREFIX = "BaiduNaviSDK";
	/**
	 * The resource package shares the jar prefix and .jar suffix, so this longer prefix is what
	 * tells it apart.
	 */
	private final static String BAIDUNAVISDK_PNG_NAME_PREFIX = "BaiduNaviSDK_Resource";
	private final static String BAIDUNAVISDK_SUFFIX = ".jar";
	public static ClassLoader clsLoader = null;
	private static String K_PLUGIN_OPTDIR;
	private static String K_PLUGIN_UIDIR;
	private static String K_PLUGIN_SODIR;
	private static String K_PLUGIN_JARDIR;
	private static boolean processJar(Context context) {
		if (clsLoader == null) {
			// Private folder where DexClassLoader writes its optimized dex output.
			K_PLUGIN_OPTDIR = context.getFilesDir() + "/baidunavisdk/dex/";
			File mfile = new File(K_PLUGIN_OPTDIR); 
			if (!mfile.exists()) {
				mfile.mkdirs();
			}
			File file = new File(PackageUtil.getCurResPath());
			if (file.exists()) {
				File[] fileArr = file.listFiles();
				int i = 0;
				// The first file ending in .jar that starts with the jar prefix but not the
				// resource prefix is picked, so BaiduNaviSDK_Resource.jar is skipped; listing
				// order decides between several matches.
				for (; i < fileArr.length; ++i) {
					if (fileArr[i].getName().endsWith(BAIDUNAVISDK_SUFFIX)
							&& fileArr[i].getName().startsWith(BAIDUNAVISDK_JAR_NAME_PREFIX)
							&& !fileArr[i].getName().startsWith(BAIDUNAVISDK_PNG_NAME_PREFIX)) {
						break;
					}
				}

				// i equal to the array length means the loop found no match.
				if (i < fileArr.length) {
					DexClassLoader dcl = new DexClassLoader( fileArr[i].getAbsolutePath() , 
							K_PLUGIN_OPTDIR , null , BaiduNaviSDKProxy.class.getClassLoader() );
					if (dcl != null) {
						clsLoader = dcl;
					}
				} else {
				    BNOuterLogUtil.d(TAG,"cannot find sdk jar");
					return false;
				}
			} else {
				BNOuterLogUtil.d(TAG,"cannot find sdk jar");
				return false;
			}
		}
		return true;
	}

	public static boolean load(Context context) {
		// A null context returns false without any search.
		if (context != null) {
			if (processJar(context)) {
				return true;
			}
			
		}
		return false;
	}
	
	public static ClassLoader getSDKClassLoader() {
		return clsLoader;
	}
}
