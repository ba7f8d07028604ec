/*
 * Central table of server endpoint URLs. Four base addresses are read from JVM system properties
 * when the class loads, falling back to built-in defaults. Each endpoint string is a base plus a
 * fixed path, joined once during class initialization. Changing a system property after the class
 * has loaded therefore leaves every endpoint as it was, while reassigning one of the non-final
 * endpoint fields changes it for all readers. IP_MAP serves map and spatial analysis, IP_MAIN
 * serves real-time bus data and the portal, and IP_CUSTOMBUS serves custom-bus accounts, orders
 * and chartering.
 */
package com.belmedor.areabusassistant.util;

/**
 * Every member is static, and the class holds no state besides these strings.
 */
public class ServerURL {
	/**
	 * Setting areabus.ip_main before this class is first touched redirects every IP_MAIN endpoint.
	 * The base carries scheme and port but no trailing slash, because each appended path begins
	 * with one.
	 */
	public static final String IP_MAIN = System.getProperty("areabus.ip_main", "http://203.0.113.10:10251");
	/**
	 * This base already ends at the services root, so map endpoints append only a service name and
	 * a REST path. url_map, url_poisearch and url_poitoAddress name map resources, while
	 * url_getpoilike targets a data service.
	 */
	public static final String IP_MAP = System.getProperty("areabus.ip_map", "http://203.0.113.20:10521/iserver/services");
	 /**
	  * Base for the custom-bus endpoints. Most sit under /dzgj/interface, but getTicket uses
	  * /dzgj_back/interface, and both paths move together when this base changes.
	  */
	 public static final String IP_CUSTOMBUS = System.getProperty("areabus.ip_custombus", "http://203.0.113.30:8888");
	/**
	 * Read from areabus.ip_image with its own default. By default it shares the host of IP_MAIN on
	 * a different port, so the two can be redirected independently.
	 */
	public static final String IP_IMAGE = System.getProperty("areabus.ip_image", "http://203.0.113.10:8888");
	
	// SuperMap 4G LBS
	public static String url_map = IP_MAP + "/map-mongodb/rest/maps/China";

	/**
	 * Ends at the data service's rest/data root, and no dataset is named in the string itself.
	 */
	public static String url_getpoilike = IP_MAP + "/data-TrafficAnalystPOI/rest/data";

	/**
	 * Transfer analysis goes through a restjsr path under the service that carries the TM330900
	 * suffix, unlike the rest paths used by the other map services.
	 */
	public static String url_mapTraffic = IP_MAP + "/traffictransferanalyst-TM330900/restjsr/traffictransferanalyst/transferNetwork-TM330900";

	/**
	 * Shares the TM330900 suffix with url_mapTraffic, so pointing at another network means editing
	 * both paths.
	 */
	public static String url_executePath = IP_MAP + "/transportationanalyst-TM330900/rest/networkanalyst/RoadNetwork@TM330900";

	public static String url_poisearch = IP_MAP + "/map-China2014spr/rest/maps/China";

	public static String url_poitoAddress = IP_MAP + "/map-TrafficAnalystPOI/rest/maps/TrafficAnalystPOI";

	// 更新
	public static String url_update = IP_MAIN
			+ "/WifiMobileLbs/lbs/portal!getApp.action";

	// 意见反馈
	public static String url_feedBack = IP_MAIN
			+ "/WifiBusInterface/transfer/guest!sendMsg.action";

	// 首页【公交实时信息】、【公交线路查询】
	public static String url_queryBusRunMsg = IP_MAIN
			+ "/WifiBusInterface/transfer/bus!queryBusRunMsg.action";

	// 闹铃
	public static String url_naoling = IP_MAIN
			+ "/WifiBusInterface/transfer/bus!getBusCome.action";

	/**
	 * Built on IP_MAIN's WifiBusInterface application, like the bus, line and station queries
	 * below it, whereas the WifiMobileLbs paths serve update, news and images.
	 */
	public static String url_getComfortLine = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getComfortLine.action";

	// 实时公交所有线路
	public static String url_getAllLines = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getAllLines.action";

	// 公交线路查询
	public static String url_getLineLike = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getLineLike.action";

	// 站点查询
	public static String url_getStationLike = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getStationLike.action";
	// 站点查询
	public static String url_getStationLikeMore = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getStationLikeMore.action";

	// 获取附近线路
	public static String url_getNearLine = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getNearLine.action";

	// 获取附近站点
	public static String url_getNearStation = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getNearStation.action";

	// 公交线路所有车辆
	public static String url_getLineAll = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getLineAll.action";
	// 获取该站点往返线路信息
	public static String url_getLine = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getLine.action";
	// 取得本站等候线路及车辆信息
	public static String url_getBusWaiting = IP_MAIN
			+ "/WifiBusInterface/transfer/bus!getBusWaiting.action";
	// 取得临近车辆接口
	public static String url_getAway = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getAway.action";
	// 道路阻塞
	public static String url_queryRoadState = IP_MAIN
			+ "/WifiBusInterface/transfer/bus!queryRoadState.action";
	// 资讯报道
	public static String url_news = IP_MAIN
			+ "/WifiMobileLbs/lbs/portal!toNewsList.action";
	// 图片列表(广告栏)
	public static String url_adImage = IP_MAIN
			+ "/WifiMobileLbs/lbs/portal!getImages.action?type=3";

	// 定制公交
	// 登录接口
	public static String url_login = IP_CUSTOMBUS
			+ "/dzgj/interface/login!login.php";
	// 注册接口
	public static String url_regist = IP_CUSTOMBUS
			+ "/dzgj/interface/login!register.php";
	// 定制公交招募线路
	public static String url_getRecruitLines = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!queryZMZopenLine.php";
	// 临时开行线路接口
	public static String url_getTempLines = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!lineTempQuery.php";
	// 根据id获取某临时开行线路信息
	public static String url_getTempLinesDetail = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!queryLineTempById.php";
	// 预开线路接口（类似推荐线路）
	public static String url_getOpenedLines_tuijian = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!queryYkOpenLine.php";
	// 招募线路接口（类似推荐线路）
	public static String url_getRecruitLines_tuijian = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!queryZMOpenLine.php";
	// 查询定制公交某线路的信息（预开和开行都可以用）
	public static String url_getLineDetail = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!lxDetailList.php";
	// 预开线路和开行线路接口
	public static String url_getOpenLines = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!queryYKTopenLine.php";
	// 查询用户信息接口
	public static String url_getUserByUserInfo = IP_CUSTOMBUS
			+ "/dzgj/interface/login!queryCustomer.php";
	// 修改用户信息接口
	public static String url_updateUser = IP_CUSTOMBUS
			+ "/dzgj/interface/login!editCustomer.php";
	// 修改密码接口
	public static String url_updatePassword = IP_CUSTOMBUS
			+ "/dzgj/interface/login!updatePassword.php";
	// 忘记密码
	public static String url_resetpsw = IP_CUSTOMBUS
			+ "/dzgj/interface/login!retrievePassword.php";
	// 线路合并
	public static String url_merge = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!merge.php";
	// 预约订票记录查询
	public static String url_queryOrders = IP_CUSTOMBUS
			+ "/dzgj/interface/personalCenter!toOrder.php";
	// 获取定制公交当前用户包车信息列表
	public static String url_getGrouporderOrder = IP_CUSTOMBUS
			+ "/dzgj/interface/charteredBus!getGrouporderOrder.php";
	// 获取定制公交当前一条用户包车详情
	public static String url_getGrouporderOrderInfo = IP_CUSTOMBUS
			+ "/dzgj/interface/charteredBus!getGrouporderOrderInfo.php";

	// 拼车订单完成生成二维码
	public static String getTicket = IP_CUSTOMBUS
			+ "/dzgj_back/interface/ticket!getTicket.php";

	// 物业管理->物业报告
	public static String url_announcement = IP_CUSTOMBUS
			+ "/dzgj/interface/notices!mobileFwzzQuery.php";
	// 物业管理->告示通知
	public static String url_notice = IP_CUSTOMBUS
			+ "/dzgj/interface/notices!mobileTzggQuery.php";
	// 定制公交按天包车(获取最近包车线路)
	public static String url_toCharteredBus = IP_CUSTOMBUS
			+ "/dzgj/interface/charteredBus!toCharteredBus.php";
	// 下单接口
	public static String url_order = IP_CUSTOMBUS
			+ "/dzgj/interface/linePay!toMobile.php";

	// 获取我的订单列表(招募线、临时开行线、预开线)
	public static String url_myorders = IP_CUSTOMBUS
			+ "/dzgj/interface/shuttleBus!toMobileOrder.php";
	// 获取验证码接口
	public static String url_chinaSms = IP_CUSTOMBUS
			+ "/dzgj/interface/login!smsyzm.php";
	// 找回密码接口
	public static String url_findpswSms = IP_CUSTOMBUS
			+ "/dzgj/interface/login!retrieveSysYzm.php";
	// 通过订单编号查找订单(即车次详情)（招募线获取订单详情）
	public static String url_queryOrderByCorderNo =IP_CUSTOMBUS
			+ "/dzgj/interface/personalCenter!queryOrderByCorderNo.php";
	// 获取包车信息
	public static String url_getCharteredBus = IP_CUSTOMBUS
			+ "/dzgj/interface/charteredBus!getCharteredBus.php";
	// 包车下单
	public static String url_addGrouporder = IP_CUSTOMBUS
			+ "/dzgj/interface/charteredBus!addGrouporder.php";

	// 根据线路id读取车上的图片
	public static String url_getImgPathById = IP_CUSTOMBUS
			+ "/dzgj/interface/charteredBus!getImgPathById.php";
	// 根据输入的线路搜索
	public static String url_lineSearch=IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!search.php";
	//查询所有街道名称
	public static String url_listStreet=IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!listStreet.php";
	//获取联系电话
	public static String url_getTel=IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!getTel.php";
}
