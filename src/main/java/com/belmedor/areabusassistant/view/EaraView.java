/*
 * Two-pane area picker: the left list has the groups "区域" and "附近", and the right list shows the
 * items of the chosen group. The area items are "全城" plus the keys of a JSON map read from the
 * defaultArea string resource. The nearby items are five fixed distances. The static regionMap
 * keeps every area name with its value, plus "全城" with all values joined, for lookup outside the
 * view. A tap on a right-pane item reports only that item's text to the OnSelectListener.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Description 区域选择页面
 * 
 */
public class EaraView extends LinearLayout implements ViewBaseAction {

	/**
	 * Static, so it is shared by every instance, and each construction adds to it again.
	 */
	public static Map<String, String> regionMap = new HashMap<String, String>();

	private ListView listView1;// 区域
	private TextAdapter adapter1;
	private ListView listView2;// 板块
	private TextAdapter adapter2;
	private ArrayList<String> groups = new ArrayList<String>();
	/**
	 * Backing list of adapter2; it is refilled in place from children when the group changes.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * Holds key 0 for area items and key 1 for nearby items, in step with the order of groups.
	 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();

	private OnSelectListener mOnSelectListener;
	private int position1 = 0;// 标示选择的Item
	private int position2 = 0;// 标示选择的Item
	private String showString = "不限";

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	/**
	 * Restores a selection by group name and item name. An unmatched area leaves the right pane
	 * unchanged. An unmatched item falls back to index 0, after "不限" is stripped from each item
	 * before comparison.
	 */
	public void updateShowText(String area, String bankuai) {
		if (area == null || bankuai == null) {
			return;
		}

		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).equals(area)) {
				// 取得区域位置
				adapter1.setSelectedPosition(i);
				position1 = i;
				// 更新区域
				childrenItem.clear();
				// children has two entries, so only group indexes 0 and 1 can refill the right
				// pane.
				if (i < children.size())
					childrenItem.addAll(children.get(i));
				adapter2.notifyDataSetChanged();
				break;
			}
		}

		// 定位板块位置,找不到时取第一项
		position2 = 0;
		adapter2.setSelectedPosition(0);
		for (int i = 0; i < childrenItem.size(); i++) {
			String tStr = childrenItem.get(i);
			tStr = tStr.replace("不限", "");
			if (tStr.equals(bankuai.trim())) {
				adapter2.setSelectedPosition(i);
				position2 = i;
				break;
			}
		}

		if (position2 < childrenItem.size()) {
			showString = childrenItem.get(position2);
		}
		setDefaultSelect();
	}

	public EaraView(Context context) {
		super(context);
		init(context);
	}

	public EaraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);
		listView1 = (ListView) findViewById(R.id.listView);
		listView2 = (ListView) findViewById(R.id.listView2);
		this.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.choosearea_bg_right));

		groups.add("区域");
		groups.add("附近");
		// The resource must hold a JSON object with string values; each key becomes an area name
		// and its value goes into regionMap.
		Map<String, String> map = new Gson().fromJson(
				context.getString(R.string.defaultArea),
				new TypeToken<HashMap<String, String>>() {
				}.getType());
		regionMap.putAll(map);

		LinkedList<String> areaItems = new LinkedList<String>();
		LinkedList<String> nearbyItems = new LinkedList<String>();

		nearbyItems.add("1000米");
		nearbyItems.add("2000米");
		nearbyItems.add("3000米");
		nearbyItems.add("4000米");
		nearbyItems.add("5000米");

		areaItems.add("全城");
		// HashMap iteration order is unspecified, so the area names after "全城" come in no fixed
		// order.
		for (String key : map.keySet()) {
			areaItems.add(key);
		}

		// 所有区域编码拼成 'a','b',... 的形式
		String tCityCode = "";
		// Builds a quoted, comma-separated list and then drops the trailing comma. For example,
		// values a and b give "'a','b'," and then "'a','b'". An empty map makes substring throw
		// StringIndexOutOfBoundsException.
		for (String v : map.values()) {
			tCityCode += "\'" + v + "\',";
		}
		tCityCode = tCityCode.substring(0, tCityCode.length() - 1);
		regionMap.put("全城", tCityCode);

		children.put(0, areaItems);
		children.put(1, nearbyItems);

		adapter1 = new TextAdapter(context, groups,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		adapter1.setTextSize(17);
		adapter1.setSelectedPositionNoNotify(position1);
		listView1.setAdapter(adapter1);
		adapter1.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				position1 = position;
				if (position < children.size()) {
					childrenItem.clear();
					childrenItem.addAll(children.get(position));
					adapter2.notifyDataSetChanged();
				}
			}
		});

		if (position1 < children.size()) {
			childrenItem.addAll(children.get(position1));
		}
		adapter2 = new TextAdapter(context, childrenItem,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		adapter2.setTextSize(15);
		adapter2.setSelectedPositionNoNotify(position2);
		listView2.setAdapter(adapter2);
		adapter2.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				position2 = position;
				showString = childrenItem.get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showString);
				}
			}
		});

		if (position2 < childrenItem.size()) {
			showString = childrenItem.get(position2);
		}

		// The displayed text never carries the "不限" marker.
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}

		setDefaultSelect();
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	public void setDefaultSelect() {
		listView1.setSelection(position1);
		listView2.setSelection(position2);
	}

	public String getShowText() {
		return showString;
	}

	/**
	 * Returns the left adapter's selected index: 0 means the right pane shows area names, and 1
	 * means it shows distances.
	 */
	public int getlist1SelectedPosition() {
		return adapter1.getSelectedPosition();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

}
