/*
 * Shows a grid of eight custom-bus entry points and, when Constants.openCustom is set, a two-tab
 * list of recommended lines loaded from the server. onCreateView inflates the layout and binds
 * views through initView, then either reveals the content and wires events through initEvent, or
 * shows only the not-open notice. getOpenedTjLines picks an endpoint from the checked radio
 * button, serves one of two in-memory lists when allowed, and otherwise posts through HttpUtils
 * and parses the JSON reply with Gson into the list of the tab that started the request.
 * RecommendAdapter draws rows whose text and buy button depend on the tab checked at draw time,
 * and the ticket actions send the user to login when no uid is stored.
 */
package com.belmedor.areabusassistant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.activity.MainActivity;
import com.belmedor.areabusassistant.activity.custombus.CharteredBusGridActivity;
import com.belmedor.areabusassistant.activity.custombus.EticketListActivity;
import com.belmedor.areabusassistant.activity.custombus.LineMergeActivity;
import com.belmedor.areabusassistant.activity.custombus.LineOpenedActivity;
import com.belmedor.areabusassistant.activity.custombus.LineRecruitActivity;
import com.belmedor.areabusassistant.activity.custombus.LineTempActivity;
import com.belmedor.areabusassistant.activity.custombus.LoginActivity;
import com.belmedor.areabusassistant.activity.custombus.WebActivity;
import com.belmedor.areabusassistant.info.LineOpenLineBean;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class CustomBusFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so initView and every later method can use
     * it for inflating, intents and CollectRms.
     */
    private MainActivity context;
    private RadioGroup radioGroup;
    private ListView listView;
    private View layoutcontent;
    private TextView tv_noopen;

    /**
     * Per-tab in-memory copies of the last non-empty server reply, read only when getOpenedTjLines
     * is called with cache true; this one belongs to radio0 and the next to every other tab.
     */
    private List<LineOpenLineBean> lineOpenTuijian = new ArrayList<LineOpenLineBean>();
    private List<LineOpenLineBean> lineRecruitTuijian = new ArrayList<LineOpenLineBean>();
    /**
     * The order here must match R.array.main_gridView and the case numbers in onItemClick;
     * initView indexes the string array by this array's length, so the string array needs at least
     * eight entries.
     */
    private int[] imageArray = {R.drawable.item_zhengji,
            R.drawable.item_zhaomu, R.drawable.item_opened,
            R.drawable.item_temp, R.drawable.item_gonggao,
            R.drawable.item_xuzhi, R.drawable.item_tuanti, R.drawable.item_ticket};
    private MultiStateView mMultiStateView;
    private View rootView;
    private GridView gridview;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static CustomBusFragment newInstance(String str) {
        CustomBusFragment newFragment = new CustomBusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hello", str);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
        String uid = new CollectRms(context).loadData("uid");
        if (!TextUtils.isEmpty(uid)) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }
    }

    /**
     * Needs initView to have run first, since it uses radioGroup, mMultiStateView and gridview. A
     * tab switch calls getOpenedTjLines(true) so an already loaded list appears without a request,
     * while the error and empty views, pull-to-refresh and the initial load all skip the cache.
     */
    private void initEvent() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                getOpenedTjLines(true);
            }
        });
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(
                layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(
                layoutClick);
        gridview.setOnItemClickListener(this);
        // The swipe layout is looked up here instead of in initView, so it exists only on the
        // openCustom path that calls initEvent.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        swipeRefreshLayout
                .setSize(SwipeRefreshLayout.DEFAULT);
        // true lets the spinner scale, and 100 is the end offset in pixels from the top.
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Passing false forces a network call and, because onStart sets LOADING
                        // only when cache is true, leaves the swipe spinner as the only progress
                        // sign.
                        getOpenedTjLines(false);
                    }
                });
        // Initial load for the tab checked in the layout; both lists are still empty here, so the
        // cache could not have served it anyway.
        getOpenedTjLines(false);
    }

    private void initView() {
        tv_noopen = (TextView) rootView.findViewById(R.id.tv_noopen);
        mMultiStateView = (MultiStateView) rootView
                .findViewById(R.id.multiStateView);
        gridview = (GridView) rootView.findViewById(R.id.traffic_GridView);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        listView = (ListView) rootView.findViewById(R.id.listView);
        layoutcontent = rootView.findViewById(R.id.layout_content);
        String[] moduleArray = getResources().getStringArray(
                R.array.main_gridView);
        ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < imageArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", imageArray[i]);
            map.put("ItemText", moduleArray[i]);
            menuList.add(map);
        }
        // The from-keys and to-ids pair up by position: "ItemImage" fills R.id.ItemImage and
        // "ItemText" fills R.id.ItemText in each grid cell.
        SimpleAdapter saImageItems = new SimpleAdapter(context, menuList,
                R.layout.gridview_item, new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText});
        gridview.setAdapter(saImageItems);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custombus, container,
                false);
        initView();
        // When openCustom is false, initEvent never runs, so no request is made, no listeners are
        // set and swipeRefreshLayout stays unassigned.
        if (Constants.openCustom) {
            showContent();
            initEvent();
        } else {
            showEmpty();
        }
        return rootView;
    }

    /**
     * Shared by the error and empty views so a tap retries the current tab straight from the
     * network.
     */
    View.OnClickListener layoutClick = new View.OnClickListener() {
        public void onClick(View view) {
            getOpenedTjLines(false);
        }
    };

    /**
     * Example: with radio0 checked, three lines held in lineOpenTuijian and cache true, the
     * content view shows those three and no request is sent; with cache false, or an empty list,
     * the request always goes out. Any checked id other than radio0 uses the recruit URL and list.
     */
    private void getOpenedTjLines(boolean cache) {
        String url;
        if (radioGroup.getCheckedRadioButtonId() == R.id.radio0) {
            url = ServerURL.url_getOpenedLines_tuijian;
            if (lineOpenTuijian.size() > 0 && cache) {
                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                listView.setAdapter(new RecommendAdapter(context,
                        lineOpenTuijian));
                return;
            }
        } else {
            url = ServerURL.url_getRecruitLines_tuijian;
            if (lineRecruitTuijian.size() > 0 && cache) {
                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                listView.setAdapter(new RecommendAdapter(context,
                        lineRecruitTuijian));
                return;
            }
        }
        // Captured before the asynchronous post so the reply can be matched against the tab
        // checked when it arrives.
        final int checkedId = radioGroup.getCheckedRadioButtonId();
        HttpUtils.getSingleton(context).post(url, null, false, new HttpUtils.ResultCallBack() {

            @Override
            public void onSuccess(Object t) {
                // Stops the pull-to-refresh spinner on every reply, whichever call started it.
                swipeRefreshLayout.setRefreshing(false);
                Log.i("MSG", "成功：" + t.toString());
                try {
                    List<LineOpenLineBean> lineTuijian = new Gson().fromJson(
                            t.toString(),
                            new TypeToken<List<LineOpenLineBean>>() {
                            }.getType());
                    // An empty list leaves the cached list for the requesting tab untouched, so an
                    // earlier non-empty result stays in memory for later cached reads.
                    if (lineTuijian.size() > 0) {
                        // The target cache is the tab that started the request; a late reply
                        // after a tab switch is stored there and not shown under the other tab.
                        switch (checkedId) {
                            case R.id.radio0:
                                lineOpenTuijian.clear();
                                lineOpenTuijian.addAll(lineTuijian);
                                break;
                            case R.id.radio1:
                                lineRecruitTuijian.clear();
                                lineRecruitTuijian.addAll(lineTuijian);
                                break;
                            default:
                                break;
                        }
                        if (checkedId != radioGroup.getCheckedRadioButtonId()) {
                            return;
                        }
                        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // The adapter gets the freshly parsed list, not the cached list the switch
                        // just filled.
                        listView.setAdapter(new RecommendAdapter(context,
                                lineTuijian));
                    } else if (checkedId == radioGroup.getCheckedRadioButtonId()) {
                        // An empty reply only changes the view if the user is still on the tab
                        // that asked.
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or filling shows the empty view, without the tab
                    // check used above.
                    mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onStart() {
                // Only tab-switch calls that missed the cache show the loading state; refresh and
                // retry calls keep what is on screen until the reply.
                if (cache) {
                    mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.i("MSG", "失败：" + t.toString());
                swipeRefreshLayout.setRefreshing(false);
                // Shows the error view whatever tab is now checked; tapping it retries through
                // layoutClick.
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Filled only for positions 4 and 5, which pass a url and title to WebActivity.
        Bundle bundle = new Bundle();
        // Positions follow the imageArray order, from the merge list at 0 to the e-ticket entry at
        // 7.
        switch (position) {
            case 0:
                startActivity(new Intent(context, LineMergeActivity.class));
                break;
            case 1:
                startActivity(new Intent(context, LineRecruitActivity.class));
                break;
            case 2:
                startActivity(new Intent(context, LineOpenedActivity.class));
                break;
            case 3:
                startActivity(new Intent(context, LineTempActivity.class));
                break;
            case 4:
                bundle.putString("url", ServerURL.url_announcement);
                bundle.putString("title", "服务公告");
                openActivity(WebActivity.class, bundle);
                break;
            case 5:
                bundle.putString("url", ServerURL.url_notice);
                bundle.putString("title", "通知公告");
                openActivity(WebActivity.class, bundle);
                break;
            case 6:
                openActivity(CharteredBusGridActivity.class, null);
                break;
            case 7:
                // 电子车票
                String uid = new CollectRms(context).loadData("uid");
                // The uid is read at tap time, so a login completed since the fragment was drawn
                // takes effect.
                if (TextUtils.isEmpty(uid)) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, EticketListActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(context, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The null checks let this run before onCreateView has bound the views; INVISIBLE keeps the
     * hidden view's space in the layout.
     */
    public void showContent() {
        if (layoutcontent != null) {
            layoutcontent.setVisibility(View.VISIBLE);
        }
        if (tv_noopen != null) {
            tv_noopen.setVisibility(View.INVISIBLE);
        }
    }

    public void showEmpty() {
        if (layoutcontent != null) {
            layoutcontent.setVisibility(View.INVISIBLE);
        }
        if (tv_noopen != null) {
            tv_noopen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the list it is given directly, so it reads whatever that list holds at draw time; its
     * context field shadows the fragment's field of the same name.
     */
    class RecommendAdapter extends BaseAdapter {
        private List<LineOpenLineBean> list;
        private LayoutInflater inflater;
        private Context context;

        public RecommendAdapter(Context context, List<LineOpenLineBean> list) {
            this.list = list;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable key, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // New rows are inflated once and their child views kept in a ViewHolder tag; recycled
            // rows reuse those lookups.
            if (view == null) {
                view = inflater
                        .inflate(R.layout.adapter_line_detail, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view
                        .findViewById(R.id.textView);
                holder.tv_price = (TextView) view
                        .findViewById(R.id.tv_price);
                holder.tv_startAddress = (TextView) view
                        .findViewById(R.id.tv_startAddress);
                holder.tv_endAddress = (TextView) view
                        .findViewById(R.id.tv_endAddress);
                holder.btn_buy = (Button) view.findViewById(R.id.btn_buy);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final LineOpenLineBean line = list.get(position);
            // The button is reset on every bind because a recycled row may still show the disabled
            // no-seat state from an earlier line.
            holder.btn_buy.setText("购买");
            holder.btn_buy.setBackgroundResource(R.drawable.btn_buy);
            holder.btn_buy.setClickable(true);
            holder.btn_buy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Read on each tap, so logging in after the row was drawn is picked up.
                    String uid = new CollectRms(context)
                            .loadData("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        Bundle bundle = new Bundle();
                        // The order page gets the line and user ids in its query string; for
                        // example lineOpenId 12 and uid 34 give url_order followed by
                        // "?lineOpenId=12&id=34".
                        bundle.putString(
                                "url",
                                ServerURL.url_order
                                        + "?lineOpenId="
                                        + line.getLineOpenId()
                                        + "&id="
                                        + new CollectRms(context)
                                        .loadData("uid"));
                        bundle.putString("title", "购买");
                        openActivity(WebActivity.class, bundle);
                    } else {
                        openActivity(LoginActivity.class, null);
                    }
                }
            });
            // The branch is chosen from the radio button checked when the row is drawn; a list is
            // shown only under the tab it was loaded for.
            if (radioGroup.getCheckedRadioButtonId() == R.id.radio0) {
                holder.textView.setText("发车时间:" + line.getStartTime() + " 车号:"
                        + line.getBusNum());
            } else {
                // Remaining seats are busPc minus count, so busPc 45 and count 40 display "余座:5".
                holder.textView.setText("发车时间:" + line.getStartTime() + " 已预定:"
                        + line.getCount() + " 余座:"
                        + (line.getBusPc() - line.getCount()) + " 车号:"
                        + line.getBusNum());
                // Only an exact zero disables the button; any other difference leaves it clickable
                // with the reset "购买" state.
                if (line.getBusPc() - line.getCount() == 0) {
                    holder.btn_buy.setText("无座");
                    holder.btn_buy
                            .setBackgroundResource(R.drawable.btn_buy_invalid);
                    holder.btn_buy.setClickable(false);
                }
            }
            holder.tv_startAddress.setText(line.getStartAddress());
            holder.tv_endAddress.setText(line.getEndAddress());
            // Appending "" turns the price into a String before it is set as the text.
            holder.tv_price.setText(line.getPrice() + "");
            return view;
        }

        class ViewHolder {
            TextView textView;
            TextView tv_price;
            TextView tv_startAddress;
            TextView tv_endAddress;
            Button btn_buy;
        }

    }
}
