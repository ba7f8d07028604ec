/*
 * Holds app-wide values in static fields: map data names, screen size, broadcast action strings, a
 * switch for custom conditions, a default coordinate and a download URL. It also holds a search
 * category to icon name map, which is filled once when the class first loads. Non-final fields are
 * mutable and shared by every class that reads them.
 */
package com.belmedor.areabusassistant.util;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	/**
	 * 所在城市的编号
	 */
	public static final String CITYCODE = "";
	/**
	 * 数据名字
	 */
	public static final String DATANAME = "TrafficAnalystPOI:TM330900";
	/**
	 * 所在城市的coveragename
	 */
	public static final String COVERAGENAME = "";
	
	/**
	 * 屏幕宽度
	 */
	public static int screenwidth;
	/**
	 * 屏幕高度
	 */
	public static int screenheight;
	/**
	 * 定位广播
	 */
	public static String locationBroadcast="broadcast_locationbroadcast";
	
	/**
	 * 搜索类别与对应的图标名
	 */
	public static Map<String,String> map=new HashMap<String,String>();
	static{
		// The static block runs once, when Constants is first used. map is a plain unsynchronized
		// HashMap, and every reader shares this one instance.
		map.put("", "Food_China_pt@POI_Other");
		map.put("", "Food_Fast_pt@POI_Other");
		map.put("", "Food_West_pt@POI_Other");
		map.put("", "Bread_pt@POI_Other");
		map.put("", "Food_Bar_pt@POI_Other");
		map.put("", "Coffee_pt@POI_Other.2");
		
		map.put("", "");
		map.put("", "Park_A_pt@POI_Other");
		map.put("", "Square_pt@POI_Other");
		map.put("", "Stadium_A_pt@POI_Other");
		map.put("", "Museum_B_pt@POI_Other");
		map.put("", "Travel_pt@POI_Other");
		map.put("", "Garden_pt@POI_Other");
		
		
		map.put("", "");
		
	
		 map.put("", "Sight_A_pt@POI_Other");
		 map.put("", "Ticket_pt@POI_Other");
		
		 map.put("", "Carstation_pt@POI_Other");
		 map.put("", "TraStation_pt@POI_Other");
		 map.put("", "LotteryStation_pt@POI_Other");
		 map.put("", "Mobile_pt@POI_Other.1");
		 
		 map.put("", "Hospital_A_pt@POI_Other");
		 map.put("", "Community_hospital_pt@POI_Other");
		 map.put("", "Epidemic_pt@POI_Other");
		 map.put("", "Paper_pt@POI_Other");
		 map.put("", "Police_pt@POI_Other");
		 map.put("", "School_pt@POI_Other.1");
		 
		 map.put("", "Hotel_A_pt@POI_Other");
		 map.put("星级宾馆,公寓", "Hotel_B_pt@POI_Other");
		 map.put("", "Hotel_C_pt@POI_Other");
		 map.put("", "Pill_pt@POI_Other");
		 map.put("", "Supermarket_pt@POI_Other");
		 map.put("", "Convenience_pt@POI_Other");
		 map.put("", "Retail_pt@POI_Other");
		 map.put("", "Bank_pt@POI_Other.1");
		 map.put("", "Baby_pt@POI_Other");
		 map.put("", "Barber_pt@POI_Other");
		 
		 map.put("", "");
		 map.put("", "");
		
		
	}
   
	


/**********************************************广播***********************************************************************************/
	/**
	 * 城市更新广播
	 */
	public static String updateBroadcast = "broadcast_update_broadcast";
	
	/**
	 * 设置我的位置地址信息保存广播
	 */
	public static String setCommonAddressBroadcast = "broadcast_setcommonaddress";
	/**
	 * 是否开启自定义条件
	 */
	public static boolean openCustom = false;
	/**
	 * 首页查询车辆位置信息返回信息后广播*/
	public static String busstateupdateBroadcast = "busstateupdate_broadcast";
	
	/**
	 * 坐标定位
	 */
	public static final  double lat=41.10 ;
	/**
	 * Together with lat above, a fixed default coordinate; as a static final primitive with a
	 * constant value, it is inlined into the classes that use it.
	 */
	public static final  double lng=122.98;
	
	/**
	 * A compile-time constant, so classes that use it keep the inlined value until they are
	 * recompiled.
	 */
	public static final String DOWN_URL="http://203.0.113.46:10251/WifiMobileLbs/index/downloadApp/";
	
	
}
