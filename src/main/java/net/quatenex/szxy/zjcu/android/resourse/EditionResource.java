/*
 * Builds a new map on each call from version strings such as "3.0.8" to their release notes, each
 * a Chinese text whose numbered items are split by \r\n.
 */
package net.quatenex.szxy.zjcu.android.resourse;

import java.util.HashMap;
import java.util.Map;

public class EditionResource {
	public static Map<String, String> getVersionName2EditionDesMap() {
		// A HashMap keyed by exact version text, so a version without an entry, such as "2.5.3",
		// gets null from get.
		Map<String, String> map = new HashMap<String, String>();

		map.put("2.5.0", "1. 校讯通整体页面风格调整。\r\n2. 家长端新增“成绩查询”功能。\r\n3. 新增班级圈模块，为师生提供更大的交流平台。\r\n");

		// Repeats the three notes of 2.5.0 and adds a fourth item.
		map.put("2.5.1", "1. 校讯通整体页面风格调整。\r\n2. 家长端新增“成绩查询”功能。\r\n3. 新增班级圈模块，为师生提供更大的交流平台。\r\n4.家校消息增加选择性复制和粘贴功能。\r\n");

		map.put("2.5.2", "1. 新增每日食谱功能。\r\n2. 新增电子签到功能。\r\n3. 新增电子成长册功能。\r\n");
		
		map.put("2.5.4", "1. 安卓5.0系统BUG处理");
		
		map.put("2.6.0", "1. 教育云整体风格调整，全新界面");
		
		map.put("3.0.0", "1. 教育云整体风格调整，全新界面");
		
		map.put("3.0.1", "1.修复退出程序需要重新登录的问题");
		
		map.put("3.0.3", "1. 视频点到功能升级");
		
		map.put("3.0.4", "1.视频点到功能优化，可以选择日期查看对应点到视频。");
		
		map.put("3.0.5", "1.修复相关显示问题。\r\n2.在版本信息页面增加更新功能");
		
		map.put("3.0.6", "1.通知发送选择对象逻辑优化");
		
		map.put("3.0.7", "1.发家校消息签名优化");
		
		map.put("3.0.8", "1.信息发布相关功能优化");

		return map;
	}

}
