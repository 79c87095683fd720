/*
 * Static access point that returns the one shared NaviModuleImpl held by that class.
 */
package com.baidu.navisdk.adapter;

public class NaviModuleFactory
{	
	/**
	 * 获取模块管理器
	 */
	public static NaviModuleImpl getNaviModuleManager()
	{
		return NaviModuleImpl.getInstance();
	}	
}
