/*
 * Resolves start and end places to points and asks remote network and transfer services for
 * routes, blocking the calling thread on a listener until each reply arrives.
 * openWalkingMapActivity runs executePathService on a worker thread and hands the walking polyline
 * to MapDisplayActivity through a handler on the calling thread. executeTransferAnalyst gets
 * transfer solutions; solutionAnalyst then groups them by line names and calls executeTransferPath
 * once per new group, and displayPathResult turns each reply into SinglePath legs. The
 * Serializable holders SolutionsResult, PathsResult and SinglePath carry those results to other
 * screens.
 */
package com.belmedor.areabusassistant.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.torrerio.android.networkAnalyst.FindPathParameters;
import com.torrerio.android.networkAnalyst.FindPathResult;
import com.torrerio.android.networkAnalyst.FindPathService;
import com.torrerio.android.networkAnalyst.TransportationAnalystParameter;
import com.torrerio.android.networkAnalyst.TransportationAnalystResultSetting;
import com.torrerio.android.trafficTransferAnalyst.StopQueryParameters;
import com.torrerio.android.trafficTransferAnalyst.StopQueryResult;
import com.torrerio.android.trafficTransferAnalyst.StopQueryService;
import com.torrerio.android.trafficTransferAnalyst.TransferGuideItem;
import com.torrerio.android.trafficTransferAnalyst.TransferLine;
import com.torrerio.android.trafficTransferAnalyst.TransferLines;
import com.torrerio.android.trafficTransferAnalyst.TransferPathParameters;
import com.torrerio.android.trafficTransferAnalyst.TransferPathResult;
import com.torrerio.android.trafficTransferAnalyst.TransferPathService;
import com.torrerio.android.trafficTransferAnalyst.TransferSolution;
import com.torrerio.android.trafficTransferAnalyst.TransferSolutionParameters;
import com.torrerio.android.trafficTransferAnalyst.TransferSolutionResult;
import com.torrerio.android.trafficTransferAnalyst.TransferSolutionService;
import com.torrerio.android.trafficTransferAnalyst.TransferStopInfo;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.torrerio.services.components.commontypes.Path;
import com.torrerio.services.components.commontypes.Route;
import com.belmedor.areabusassistant.activity.MapDisplayActivity;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking helpers that call the SuperMap network and transfer services, plus the Serializable
 * result holders passed to map screens. Every execute* and query method waits on the calling thread
 * until the service replies, so call them off the main thread.
 */
public class TrafficTransferUtil {

	/**
	 * Written by the worker thread in openWalkingMapActivity and read by the runnable it posts;
	 * executeTransferAnalyst declares locals with the same names and leaves these untouched.
	 */
	static Point2D pointStart;
	static Point2D pointEnd;

	public static void openWalkingMapActivity(final Context context,
			final TrafficInfo startInfo, final TrafficInfo endInfo) {

		// The dialog is shown on the caller's thread, so this must be called from the UI thread;
		// the posted runnable below dismisses it on every outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(context, "",
				"正在查询，请稍后...");
		// Created on the calling thread, so it posts back to that thread's looper, which the
		// Toasts and startActivity below rely on.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				List<Point2D> geoPoints = new ArrayList<Point2D>();
				// "我的位置" is matched literally and means the current location. It reads
				// LocationManager.geoPointGCJ02 without a null check, unlike
				// executeTransferAnalyst.
				if (startInfo.getName().equals("我的位置")) {
					pointStart = Util.lonLat2Mercator(
							LocationManager.geoPointGCJ02.x,
							LocationManager.geoPointGCJ02.y);
				} else {
					// Other places carry longitude in getLng and latitude in getLat as strings,
					// used as given without the Mercator step; a non-numeric value throws
					// NumberFormatException on the worker thread.
					pointStart = new Point2D(Double.parseDouble(startInfo
							.getLng()), Double.parseDouble(startInfo.getLat()));
				}

				if (endInfo.getName().equals("我的位置")) {

					pointEnd = Util.lonLat2Mercator(
							LocationManager.geoPointGCJ02.x,
							LocationManager.geoPointGCJ02.y);
				} else {
					pointEnd = new Point2D(Double.parseDouble(endInfo.getLng()),
							Double.parseDouble(endInfo.getLat()));
				}

				// This order becomes the node order that executePathService sends.
				geoPoints.add(pointStart);
				geoPoints.add(pointEnd);
				final ArrayList<ArrayList<Point2D>> list = executePathService(
						ServerURL.url_executePath, geoPoints);

				handler.post(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();

						// null means a null or empty URL, or no path reply with a path list.
						if (list != null ) {
							// No usable route means either no paths at all, or exactly one path
							// with no points; a reply with one Path whose route is null yields
							// [[]] and lands here, while two empty paths go to the else branch.
							if ((list.size() == 1 && list.get(0).size() < 1)||list.size()<1) {
								Toast.makeText(context,
										context.getString(R.string.no_transfer),
										Toast.LENGTH_SHORT).show();
							} 
							else {
								Toast.makeText(context,
										context.getString(R.string.suggest_walking),
										Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent(context,
										MapDisplayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("walkingLinePoints",
										pointStart);
								bundle.putSerializable("walkingLinePoints", list);
								bundle.putInt("flag", 5);
							
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						} else {
							Toast.makeText(context, context.getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		}.start();
	}

	/**
	 * Copies geoPoints into a node array, sends it with getGeneralParam settings and blocks until
	 * the listener has a reply. Returns one point list per Path in reply order, or null when url
	 * is null or empty, geoPoints is null, or no result with a pathList arrived.
	 */
	public static ArrayList<ArrayList<Point2D>> executePathService(String url,
			List<Point2D> geoPoints) {

		if (url == null || "".equals(url) || geoPoints == null) {
			return null;
		}

		FindPathParameters pathParameter = new FindPathParameters();
		Point2D[] points2D = new Point2D[geoPoints.size()];
		for (int i = 0; i < geoPoints.size(); i++) {
			points2D[i] = geoPoints.get(i);
		}
		pathParameter.nodes = points2D;
		pathParameter.parameter = getGeneralParam();
		FindPathService pathService = new FindPathService(url);
		MyFindPathEventListener listener = new MyFindPathEventListener();
		pathService.process(pathParameter, listener);
		try {
			// An exception while waiting is only printed; the method goes on with whatever result
			// the listener holds, possibly none.
			listener.waitUntilProcessed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		FindPathResult pathResult = listener.getResult();
		if (!(pathResult != null && pathResult.pathList != null)) {
			return null;
		}
		Path[] pathList = pathResult.pathList;
		ArrayList<ArrayList<Point2D>> pathListResult = new ArrayList<ArrayList<Point2D>>();
		for (int i = 0; i < pathList.length; i++) {

			ArrayList<Point2D> points = new ArrayList<Point2D>();
			Route route = pathList[i].route;
			// A path without route geometry still adds an empty list, so the outer list stays
			// index-aligned with pathList.
			if (route == null || route.points == null) {
				pathListResult.add(points);
				continue;
			}
			for (int k = 0; k < route.points.length; k++) {
				// New Point2D objects are built from x and y, so callers get their own points
				// rather than the reply's.
				points.add(new Point2D(route.points[k].x, route.points[k].y));
			}
			pathListResult.add(points);

		}
		return pathListResult;
	}

	/**
	 * Weights cost by the Length field and asks only for routes, which executePathService reads
	 * from Path.route; edge features and edge geometry are not requested.
	 */
	public static TransportationAnalystParameter getGeneralParam() {
		TransportationAnalystResultSetting resultSetting = new TransportationAnalystResultSetting();
		resultSetting.returnEdgeFeatures = false;
		resultSetting.returnEdgeGeometry = false;
		resultSetting.returnRoutes = true;

		// 构建参数对象

		TransportationAnalystParameter analystParameter = new TransportationAnalystParameter();
		analystParameter.weightFieldName = "Length";
		analystParameter.resultSetting = resultSetting;

		return analystParameter;

	}

	/**
	 * Returns null when an endpoint is 我的位置 and no location is stored or a fix is still in
	 * progress, or when no transfer reply arrived; otherwise the grouped solutions with the
	 * walking hint and both TrafficInfo objects set. Blocks the calling thread.
	 */
	public static SolutionsResult executeTransferAnalyst(Context context,
			final String url, final TransferTactic transferTactic,
			TrafficInfo startInfo, TrafficInfo endInfo) {

		SolutionsResult solutionsResult = new SolutionsResult();
		TransferSolutionResult transferResult = new TransferSolutionResult();
		TransferSolutionService tss = new TransferSolutionService(url);
		TransferSolutionParameters transferParam = new TransferSolutionParameters();

		Point2D pointStart;
		Point2D pointEnd;

		if (startInfo.getName().equals("我的位置")) {
			// Without a stored location there is nothing to route from, so the method returns
			// without any message.
			if (LocationManager.geoPointGCJ02 == null) {
				return null;
			}
			if (LocationManager.isLocation) {
				pointStart = Util.lonLat2Mercator(
						LocationManager.geoPointGCJ02.x,
						LocationManager.geoPointGCJ02.y);
			} else {
				// The Toast is posted to the main looper because the calling thread may have no
				// looper of its own.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "定位中,请稍后操作",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		} else {

			pointStart = new Point2D(Double.parseDouble(startInfo.getLng()),
					Double.parseDouble(startInfo.getLat()));

		}

		// Same rules as for the start point.
		if (endInfo.getName().equals("我的位置")) {
			if (LocationManager.geoPointGCJ02 == null) {
				return null;
			}
			if (LocationManager.isLocation) {
				pointEnd = Util.lonLat2Mercator(
						LocationManager.geoPointGCJ02.x,
						LocationManager.geoPointGCJ02.y);
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "定位中,请稍后操作",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}

		} else {

			pointEnd = new Point2D(Double.parseDouble(endInfo.getLng()),
					Double.parseDouble(endInfo.getLat()));
		}

		// Start first, then end; the same pair is reused for every path request in
		// solutionAnalyst.
		Point2D[] points = new Point2D[] { pointStart, pointEnd };

		transferParam.points = points;
		transferParam.transferTactic = transferTactic;
		MyTransferSolutionEventListener listener = new MyTransferSolutionEventListener();
		tss.process(transferParam, listener);
		try {
			listener.waitUntilProcessed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null here when the wait failed or no TransferSolutionResult event came.
		transferResult = listener.getLastResult();
		if (transferResult == null) {
			solutionsResult = null;
		} else {
			// solutionAnalyst never returns null, so the fields below can be set directly.
			solutionsResult = solutionAnalyst(url, transferResult, pointStart,
					pointEnd);
			solutionsResult.suggestWalking = transferResult.suggestWalking;
			solutionsResult.startInfo = startInfo;
			solutionsResult.endInfo = endInfo;

		}

		return solutionsResult;
	}

	@SuppressWarnings("unused")
	private static TransferStopInfo[] queryStop(String url, String keyword) {

		StopQueryService sqs = new StopQueryService(url);
		StopQueryParameters sqp = new StopQueryParameters();
		sqp.keyWord = keyword;
		sqp.returnPosition = true;
		MyStopQueryEventListener listener = new MyStopQueryEventListener();

		sqs.process(sqp, listener);
		try {
			listener.waitUntilProcessed();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StopQueryResult result = listener.getLastResult();
		if (result == null) {
			return null;
		} else
			return result.transferStopInfos;
	}

	/**
	 * Groups solutions by a name built from their line names. Only the first solution for each
	 * name is expanded with a TransferPathService call, so the two lists stay index-aligned. A
	 * solution with null linesItems, or with an empty segment that would be sent, is skipped.
	 */
	private static SolutionsResult solutionAnalyst(String url,
			TransferSolutionResult transferResult, Point2D pointStart,
			Point2D pointEnd) {

		SolutionsResult solutionsResult = new SolutionsResult();
		// A missing reply or solution array gives a result with empty lists rather than null.
		if (transferResult == null || transferResult.solutionItems == null) {
			return solutionsResult;
		}

		List<String> groupList = new ArrayList<String>();
		List<PathsResult> pathsResults = new ArrayList<PathsResult>();
		TransferSolution[] transferSolutions = transferResult.solutionItems;

		for (int i = 0; i < transferSolutions.length; i++) {
			TransferSolution solution = transferSolutions[i];
			TransferLines[] linesItems = solution.linesItems;

			if (linesItems == null) {
				continue;
			}

			// With 0 the segments are joined by "/" and only the first is later sent; with a
			// positive count every segment is a leg, joined by "＞".
			int transferCount = solution.transferCount;
			String groupName = "";

			TransferLine[] transferlineArray;
			transferlineArray = new TransferLine[linesItems.length];
			boolean complete = true;
			for (int j = 0; j < linesItems.length; j++) {
				TransferLines transferlines = linesItems[j];
				// Only the first line option of each segment is used. Empty segments leave a null
				// slot that is skipped when building the name; the solution is not sent to the path
				// service when the slot is one it sends (every leg, or a direct trip's first line).
				if (transferlines.lineItems.length > 0) {
					transferlineArray[j] = transferlines.lineItems[0];
				} else if (j == 0 || transferCount > 0) {
					complete = false;
				}
				if (j > 0) {

					if (transferCount == 0) {
						groupName += "/";
					} else if (transferCount > 0) {
						groupName += "＞";

					}

				}

				if (transferlineArray[j] != null) {
					// Only the text before the first # goes into the name: with transferCount 1
					// and first lines "101#0#A" and "7#1#B", groupName becomes "101＞7"; with
					// transferCount 0 and "101#0#A", "102#1#C" it becomes "101/102".
					String[] str = transferlineArray[j].lineName.split("#");
					groupName += str[0];
				}

			}
			Log.d("iserver", "groupName:" + groupName);

			// A name already seen is skipped, so solutions with the same lines cause one path
			// request and one entry.
			if (!groupList.contains(groupName) && complete) {
				PathsResult pathsResult = executeTransferPath(url,
						transferlineArray, groupName, transferCount,
						pointStart, pointEnd);
				// Added together so groupNames[i] describes pathsResults[i]; the PathsResult is
				// null when the solution had no segments.
				groupList.add(groupName);
				pathsResults.add(pathsResult);
			}

		}

		solutionsResult.groupNames = groupList;
		solutionsResult.pathsResults = pathsResults;
		return solutionsResult;

	}

	private static PathsResult executeTransferPath(String url,
			TransferLine[] transferLines, String groupName, int transferCount,
			Point2D pointStart, Point2D pointEnd) {
		PathsResult pathsResult;
		// A null or empty array skips the request and yields null.
		if (!(transferLines == null || transferLines.length == 0)) {

			TransferPathService tps = new TransferPathService(url);
			TransferPathParameters transferParam = new TransferPathParameters();
			Point2D[] points = new Point2D[] { pointStart, pointEnd };
			transferParam.points = points;

			// For a direct trip only the first segment's line is sent.
			if (transferCount == 0) {
				transferParam.transferLines = new TransferLine[] { transferLines[0] };
			} else {
				transferParam.transferLines = transferLines;
			}

			MyTransferPathEventListener listener = new MyTransferPathEventListener();
			tps.process(transferParam, listener);
			try {
				listener.waitUntilProcessed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null if no reply arrived; displayPathResult then returns an empty PathsResult.
			TransferPathResult pathResult = listener.getResult();
			pathsResult = displayPathResult(pathResult, groupName, transferCount);
		} else {
			pathsResult = null;
		}
		return pathsResult;

	}

	/**
	 * Turns each guide item into a SinglePath in reply order and sums all item distances into a
	 * kilometre string.
	 */
	private static PathsResult displayPathResult(TransferPathResult pathResult,
			String groupName, int transferCount) {

		PathsResult pathsResult = new PathsResult();

		// The empty result keeps distance null and paths empty.
		if (pathResult == null || pathResult.transferGuide == null
				|| pathResult.transferGuide.items == null) {
			return pathsResult;
		}

		double distance = 0;

		List<SinglePath> childItems = new ArrayList<SinglePath>();

		TransferGuideItem[] transferGuideItems = pathResult.transferGuide.items;
		Log.d("iserver", "transferGuideItems.length:"
				+ transferGuideItems.length);
		for (int m = 0; m < transferGuideItems.length; m++) {
			TransferGuideItem transferGuideItem = transferGuideItems[m];

			SinglePath singlePath = new SinglePath();
			List<Point2D> points = new ArrayList<Point2D>();

			singlePath.isWalk = transferGuideItem.isWalking;
			// Checked for every item, walking ones included, so lineName must be non-null here.
			singlePath.lineType = transferGuideItem.lineName.contains("地铁") ? 1
					: 0;

			if (transferGuideItem.isWalking) {
				singlePath.path = "步行" + (int) transferGuideItem.distance + "米";
			} else {
				// Riding legs need a lineName with at least three #-separated parts and an integer
				// second part: "101#0#A" gives lineName "101", isUpDown 0 and endStation "A";
				// fewer parts or a non-integer part throw.
				String[] str = transferGuideItem.lineName.split("#");

				singlePath.lineName = str[0];
				singlePath.isUpDown = Integer.parseInt(str[1]);
				singlePath.endStation = str[2];
				singlePath.passStopCount = transferGuideItem.passStopCount;
				singlePath.startStopName = transferGuideItem.startStopName;
				singlePath.endStopName = transferGuideItem.endStopName;
				singlePath.path = "乘坐" + str[0] + "(" + str[2] + ")" + "经"
						+ transferGuideItem.passStopCount + "站，在"
						+ transferGuideItem.endStopName + "下车";
			}
			// Without a route the leg keeps an empty point list.
			if (transferGuideItem.route != null) {
				for (int i = 0; i < transferGuideItem.route.points.length; i++) {
					points.add(new Point2D(transferGuideItem.route.points[i].x,
							transferGuideItem.route.points[i].y));
				}
			}
			singlePath.points = points;
			singlePath.startIndex = transferGuideItem.startIndex;
			singlePath.endIndex = transferGuideItem.endIndex;
			// Always one past startIndex.
			singlePath.waitingIndex = transferGuideItem.startIndex + 1;
			singlePath.startPoint = transferGuideItem.startPosition;
			singlePath.endPoint = transferGuideItem.endPosition;
			// Walking and riding distances both count toward the total.
			distance += transferGuideItem.distance;
			childItems.add(singlePath);
		}
		// The summed distance is in metres, as for the walking legs above, so 1234.5 shows as
		// "1.23公里" and 500 as "0.50公里".
		DecimalFormat df = new DecimalFormat("0.00");
		pathsResult.distance = df.format(distance / 1000) + "公里";
		pathsResult.paths = childItems;

		return pathsResult;
	}

	/**
	 * Returned by executeTransferAnalyst; groupNames and pathsResults are filled in step and stay
	 * index-aligned.
	 */
	public static class SolutionsResult implements Serializable {
		private static final long serialVersionUID = 5429602863043905912L;

		public List<String> groupNames = new ArrayList<String>();

		public List<PathsResult> pathsResults = new ArrayList<PathsResult>();
		public TrafficInfo startInfo;
		public TrafficInfo endInfo;
		public boolean suggestWalking;

	}

	/**
	 * distance stays null when no transfer guide came back.
	 */
	public static class PathsResult implements Serializable {
		private static final long serialVersionUID = -3784610110045741350L;

		public String distance;
		public List<SinglePath> paths = new ArrayList<SinglePath>();

	}

	/**
	 * One leg of a transfer plan; for walking legs displayPathResult sets only isWalk, lineType,
	 * path text, points, indices and end points, leaving the line and stop fields unset.
	 */
	public static class SinglePath implements Serializable {
		private static final long serialVersionUID = 1L;

		public Boolean isWalk;
		public String lineName;
		public int isUpDown;
		public String endStation;
		public int passStopCount;
		public int lineType = 0; // 0常规公交线路 1地铁
		public String startStopName;
		public String endStopName;
		public int startIndex;
		public int endIndex;
		public int waitingIndex;
		public Point2D startPoint = new Point2D();
		public Point2D endPoint = new Point2D();
		public String path;
		public List<Point2D> points = new ArrayList<Point2D>();
	}

	/**
	 * Events whose source is not a FindPathResult are ignored; getResult stays null until one
	 * arrives, and a later one replaces it.
	 */
	static class MyFindPathEventListener extends
			FindPathService.FindPathEventListener {
		private FindPathResult pathResult;

		public MyFindPathEventListener() {
		}

		@Override
		public void onFindPathStatusChanged(Object sourceObject, EventStatus status) {
			if (sourceObject instanceof FindPathResult) {
				pathResult = (FindPathResult) sourceObject;
			}
		}

		public FindPathResult getResult() {
			return pathResult;
		}
	}

	/**
	 * Keeps the last TransferSolutionResult event, ignoring other sources; null until one arrives.
	 */
	public static class MyTransferSolutionEventListener extends
			TransferSolutionService.TransferSolutionEventListener {
		private TransferSolutionResult lastResult;

		@Override
		public void onTransferSolutionStatusChanged(Object sourceObject,
				EventStatus status) {
			if (sourceObject instanceof TransferSolutionResult) {
				lastResult = (TransferSolutionResult) sourceObject;
			}
		}

		public TransferSolutionResult getLastResult() {
			return lastResult;
		}
	}

	/**
	 * Keeps the last TransferPathResult event, ignoring other sources; null until one arrives.
	 */
	public static class MyTransferPathEventListener extends
			TransferPathService.TransferPathEventListener {
		private TransferPathResult pathResult;

		@Override
		public void onTransferPathStatusChanged(Object sourceObject,
				EventStatus status) {
			if (sourceObject instanceof TransferPathResult) {
				pathResult = (TransferPathResult) sourceObject;
			}
		}

		public TransferPathResult getResult() {
			return pathResult;
		}
	}

	/**
	 * Keeps the last StopQueryResult event, ignoring other sources; null until one arrives.
	 */
	public static class MyStopQueryEventListener extends
			StopQueryService.StopQueryEventListener {
		private StopQueryResult result;

		@Override
		public void onStopQueryStatusChanged(Object sourceObject, EventStatus status) {
			if (sourceObject instanceof StopQueryResult) {
				result = (StopQueryResult) sourceObject;
			}
		}

		public StopQueryResult getLastResult() {
			return result;
		}
	}
}
