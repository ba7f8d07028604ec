/*
 * Runs one place-name query against the map data service and turns its callback API into a
 * blocking call: the listener keeps the result object, and execute_geoSQL waits for it before
 * returning it.
 */
package com.belmedor.areabusassistant.util;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.data.GetFeaturesBySQLParameters;
import com.torrerio.android.data.GetFeaturesBySQLService;
import com.torrerio.android.data.GetFeaturesResult;

/**
 * 通过地图数据服务查询地名。
 */
public class DataUtil {

	/**
	 * 按给定的过滤条件查询地名数据集，字段依次为名称、地址、X、Y。阻塞到服务返回，须在子线程调用。
	 * 失败返回 null；无匹配时结果的 features 为 null。等待中被中断不会提前返回，中断标记在返回时保留。
	 */
	public static GetFeaturesResult execute_geoSQL(String sql) {
		GetFeaturesBySQLParameters params = new GetFeaturesBySQLParameters();
		params.datasetNames = new String[] { Constants.DATANAME };
		params.attributeFilter = sql;
		params.fields = new String[] { "NAME", "ADDRESS", "X", "Y" };
		GetFeaturesListener listener = new GetFeaturesListener();
		new GetFeaturesBySQLService(ServerURL.url_getpoilike).process(params, listener);
		boolean interrupted = false;
		while (true) {
			try {
				listener.waitUntilProcessed();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			// Sets again the interrupt status that the loop caught, so callers further up can
			// still see it.
			Thread.currentThread().interrupt();
		}
		return listener.result;
	}

	static class GetFeaturesListener extends GetFeaturesBySQLService.GetFeaturesEventListener {
		private GetFeaturesResult result;

		@Override
		public void onGetFeaturesStatusChanged(Object sourceObject, EventStatus status) {
			// Only a GetFeaturesResult source is kept; any other event source leaves result as it
			// was, which is null if no result arrived.
			if (sourceObject instanceof GetFeaturesResult) {
				result = (GetFeaturesResult) sourceObject;
			}
		}
	}
}
