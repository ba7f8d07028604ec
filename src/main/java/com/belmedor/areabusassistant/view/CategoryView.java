/*
 * Two-pane picker: the left list shows four fixed categories and the right list shows the
 * subcategories of the chosen one. Both panes are filled from menuinfo, which init builds before
 * it creates the adapters. The right adapter is built on childrenItem, so a category change
 * refills that same list in place and calls notifyDataSetChanged. A tap on a subcategory reports
 * the category and subcategory names to the registered OnSelectListener. updateShowText restores a
 * selection by name, and setDefaultSelect scrolls both lists to the stored indexes.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belmedor.areabusassistant.info.MenuInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 分类控件的实现
 * 
 */
public class CategoryView extends LinearLayout implements ViewBaseAction {

	private ListView regionListView, plateListView;
	/**
	 * Backing list of plateListViewAdapter; clear and refill it, and never replace it, or the
	 * right pane stops following changes.
	 */
	private List<String> childrenItem = new ArrayList<String>();
	private TextAdapter plateListViewAdapter;
	private TextAdapter categoryViewAdapter;
	private MenuInfo menuinfo = new MenuInfo();

	private OnSelectListener mOnSelectListener;
	/**
	 * Indexes that setDefaultSelect scrolls the left and right lists to.
	 */
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	/**
	 * Names of the current category and subcategory that are handed to the listener.
	 */
	private String showList1String = "不限";
	private String showList2String = "不限";


	public interface OnSelectListener {
		public void getValue(String eara, String posititon);
	}

	/**
	 * Sets the selection from names. If area matches no category, the right pane and tEaraPosition
	 * stay as they were. The subcategory is then matched by name, with index 0 as the fallback.
	 */
	public void updateShowText(String area, String bankuai) {
		if (area == null || bankuai == null) {
			return;
		}

		showList1String = area;
		for (int i = 0; i < menuinfo.category.size(); i++) {
			if (menuinfo.category.get(i).equals(area)) {
				// 取得区域位置
				categoryViewAdapter.setSelectedPosition(i);
				// 更新区域
				childrenItem.clear();
				childrenItem.addAll(menuinfo.detail.get(area));
				plateListViewAdapter.notifyDataSetChanged();
				tEaraPosition = i;
				break;
			}
		}

		// 定位板块位置,找不到时取第一项
		tBlockPosition = 0;
		plateListViewAdapter.setSelectedPosition(0);
		for (int i = 0; i < childrenItem.size(); i++) {
			String tStr = childrenItem.get(i);
			// Each item has "不限" removed before it is compared with the trimmed bankuai. For
			// example, area "美食" with bankuai " 中餐 " matches index 1, so tBlockPosition becomes 1
			// and showList2String becomes "中餐".
			tStr = tStr.replace("不限", "");
			if (tStr.equals(bankuai.trim())) {
				plateListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}
		}

		// Guards an empty right pane, where index 0 does not exist; showList2String then keeps its
		// old value.
		if (tBlockPosition < childrenItem.size()) {
			showList2String = childrenItem.get(tBlockPosition);
		}
		setDefaultSelect();
	}

	public CategoryView(Context context) {
		super(context);
		init(context);
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {

		menuinfo.category.add("美食");
		menuinfo.category.add("休闲娱乐");
		menuinfo.category.add("交通设施");
		menuinfo.category.add("生活服务");

		// Every category added above gets a detail entry here, so the detail.get lookups made for
		// a category always find a list.
		menuinfo.detail.put("美食", new ArrayList<String>() {
			{

				add("快餐");
				add("中餐");
				add("西餐");
				add("面包房");
				add("酒吧");
				add("咖啡馆");
			}
		});
		menuinfo.detail.put("休闲娱乐", new ArrayList<String>() {
			{

				add("公园");
				add("KTV");
				add("广场");
				add("体育馆");
				add("博物馆");
				add("旅行社");
				add("植物园");
				add("动物园");
				add("风景名胜");
			}
		});

		menuinfo.detail.put("交通设施", new ArrayList<String>() {
			{

				add("票务中心");
				add("客运汽车站");
				add("火车站");
				add("彩票销售站");
				add("移动通信");
				add("医院");
				add("社区医疗");
				add("防疫站");
				add("报社");
				add("公安机关");
				add("学校");

			}
		});

		menuinfo.detail.put("生活服务", new ArrayList<String>() {
			{

				add("五星宾馆");
				add("星级宾馆,公寓");
				add("旅馆");
				add("药店");
				add("超市");
				add("便利店");
				add("零售店");
				add("银行");
				add("母婴用品");
				add("美发店");
				add("ATM机");
				add("厕所");
			}
		});

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both panes come from the inflated layout, so the list lookups below must come after this
		// inflate.
		inflater.inflate(R.layout.view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		this.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.choosearea_bg_mid));

		categoryViewAdapter = new TextAdapter(context, menuinfo.category,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		categoryViewAdapter.setTextSize(17);
		categoryViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(categoryViewAdapter);
		// A category tap only refills the right pane; the listener is not called until a
		// subcategory is tapped.
		categoryViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						showList1String = menuinfo.category.get(position);
						childrenItem.clear();
						childrenItem.addAll(menuinfo.detail.get(menuinfo.category
								.get(position)));
						plateListViewAdapter.notifyDataSetChanged();
					}
				});

		// The right pane starts with the subcategories of category 0, "美食".
		childrenItem.addAll(menuinfo.detail.get(menuinfo.category
				.get(tEaraPosition)));
		plateListViewAdapter = new TextAdapter(context, childrenItem,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);

		plateListView.setAdapter(plateListViewAdapter);

		plateListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The category sent with it is whatever showList1String last held, from a
						// category tap or from updateShowText.
						showList2String = childrenItem.get(position);
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showList1String,
									showList2String);
						}
					}
				});

		if (tBlockPosition < childrenItem.size()) {
			showList2String = childrenItem.get(tBlockPosition);
		}

		setDefaultSelect();

	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/**
	 * Only scrolls the two lists; the highlighted rows are set through the adapters.
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	/**
	 * Returns only the subcategory name, not the category.
	 */
	public String getShowText() {
		return showList2String;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

}
