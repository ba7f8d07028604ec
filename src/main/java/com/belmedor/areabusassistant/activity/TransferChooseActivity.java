/*
 * Lets the user choose a start or end place for a transfer search, from saved history, a text or
 * voice search, the current location or the map. The "startorend" extra says which end is being
 * chosen and is passed back with the choice. With empty input the list shows
 * HisLocationInfoAdapter, the stored TrafficInfo history with the newest first. Each non-empty
 * text change starts a QueryRunnable thread that runs the geo query off the UI thread;
 * showQueryResult then fills likeStations and swaps in TrafficAdapter. A choice is sent as a
 * Constants.updateBroadcast carrying the fragment tag, startorend and the TrafficInfo, and the
 * activity finishes 100 ms later. searchThread is shared by the text watcher, the refresh button,
 * onDestroy and the query thread, and only the thread it points to may update the list.
 */
package com.belmedor.areabusassistant.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.data.GetFeaturesResult;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.torrerio.services.components.commontypes.Feature;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.DataUtil;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.util.RecordUtil;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 选择起点站/终点站
 *
 */
public class TransferChooseActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText_place;// 输入行

    private Button btnBack, btnRefresh;

    private ListView lvChangeResult;
    private ProgressBar progressBar;
    /**
     * Filled only by showQueryResult. The rows of TrafficAdapter and the list item click both
     * index into it.
     */
    List<TrafficInfo> likeStations = new ArrayList<TrafficInfo>();// 匹配出的公交信息
    private ImageButton btnVoice;

    /**
     * The newest query thread, or null right after the input changes. QueryRunnable compares
     * itself to this field on the UI thread to tell stale results apart.
     */
    private QueryRunnable searchThread;
    /**
     * Set to this activity in onCreate, before init builds the adapters that use it.
     */
    private Context context;
    /**
     * Read from the "startorend" extra, 0 when absent, and passed unchanged in every broadcast and
     * in the map intent.
     */
    int startOrEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_choose);
        context = this;
        getViews();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getViews() {
        editText_place = (EditText) findViewById(R.id.editText_place);
        lvChangeResult = (ListView) findViewById(R.id.listView);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnVoice = (ImageButton) findViewById(R.id.btn_voice);
    }

    private void init() {
        btnVoice.setVisibility(View.VISIBLE);
        btnVoice.setOnClickListener(this);
        this.findViewById(R.id.btn_locaiton).setOnClickListener(this);
        this.findViewById(R.id.btn_map).setOnClickListener(this);

        new RecordUtil(context).bindEditText(editText_place, btnVoice);
        editText_place.addTextChangedListener(new TextChange());
        startOrEnd = this.getIntent().getIntExtra("startorend", 0);
        btnBack.setOnClickListener(this);
        btnRefresh.setVisibility(View.GONE);
        btnRefresh.setOnClickListener(this);
        // History is shown first, before anything has been typed.
        lvChangeResult.setAdapter(new HisLocationInfoAdapter(context, startOrEnd));
        // This listener serves search results from likeStations. History rows and the clear row
        // set click listeners on their own row views instead.
        lvChangeResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (likeStations != null && likeStations.size() > 0) {
                    // A result is saved to history only if no row with that name exists, so
                    // picking the same place twice adds one row.
                    if (!historyIsSaved(likeStations.get(position).getName())) {
                        finalDb.save(likeStations.get(position));
                    }
                    exit(likeStations.get(position));
                }
            }
        });
    }

    private boolean historyIsSaved(String name) {
        // quotes are doubled so the name stays a single SQL string literal
        String escapedName = String.valueOf(name).replace("'", "''");
        // An empty list means no row has that name. For example, O'Neil is queried as O''Neil; a
        // null name becomes the text "null" through String.valueOf.
        List<TrafficInfo> list = finalDb.findAllByWhere(TrafficInfo.class, "name = '" + escapedName + "'");
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询结果显示
     *
     * @param result 查询数据
     */
    public void showQueryResult(GetFeaturesResult result) {
        // Without a network only a toast is shown, and the list keeps what it showed before.
        if (!AppUtil.isNetworkAvailable(context)) {
            showShortToast(getString(R.string.net_error));
        } else {
            likeStations.clear();
            // Field values are taken by position: 0 as the name, 2 as longitude and 3 as latitude.
            // Index 1 is not used.
            if (result != null && result.features != null) {
                for (int i = 0; i < result.features.length; i++) {
                    Feature feature = result.features[i];
                    String[] fieldValues = feature.fieldValues;
                    TrafficInfo info = new TrafficInfo();
                    info.setName(fieldValues[0]);
                    info.setLng(fieldValues[2]);
                    info.setLat(fieldValues[3]);
                    likeStations.add(info);
                }
                lvChangeResult.setAdapter(new TrafficAdapter(context));
            } else {
                // With no match, TrafficAdapter is still swapped in over the now empty
                // likeStations, so the history is replaced by an empty list.
                Toast.makeText(this, "未匹配出相关数据", Toast.LENGTH_LONG).show();
                lvChangeResult.setAdapter(new TrafficAdapter(context));
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The query thread checks this flag when its query returns, so no result is posted after
        // the activity is gone.
        if (searchThread != null) {
            searchThread.interrupt();
        }
    }

    private void exit(TrafficInfo info) {
        // The receiver is picked out by the action, "fragmenttag" and "startorend". The
        // TrafficInfo goes as the "name" extra, which compiles only because TrafficInfo is
        // Serializable or Parcelable.
        Intent intent = new Intent(Constants.updateBroadcast);
        intent.putExtra("fragmenttag", "busChangeFragment");
        intent.putExtra("startorend", startOrEnd);
        intent.putExtra("name", info);
        context.sendBroadcast(intent);

        // The Handler is created on the UI thread, so finish runs on the main looper 100 ms after
        // the broadcast is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TransferChooseActivity.this.finish();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_refresh:
                String placeInputed = editText_place.getText().toString();
                if (TextUtils.isEmpty(placeInputed)) {
                    showShortToast("输入框不可为空");
                } else {
                    // The progress bar is shown here and hidden only by the query that finally
                    // reaches the UI.
                    progressBar.setVisibility(View.VISIBLE);
                    // Interrupting only sets a flag on the old query. QueryRunnable then drops
                    // that result if the flag is set when the query returns, or if it is no
                    // longer searchThread when its result reaches the UI thread.
                    if (searchThread != null) {
                        searchThread.interrupt();
                    }
                    searchThread = new QueryRunnable(editText_place.getText().toString());
                    searchThread.start();
                }
                break;
            case R.id.btn_map:
                Intent intent = new Intent(context, MapDisplayActivity.class);
                // finish() follows startActivity, so pressing back on the map screen does not
                // return here.
                intent.putExtra("flag", 4);
                intent.putExtra("startorend", startOrEnd);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_locaiton:
                // A null point means no location fix yet; then only a toast is shown and nothing
                // is sent.
                if (LocationManager.geoPointGCJ02 == null) {
                    showShortToast("定位失败");
                } else {
                    // The current-location entry is built on the spot and goes straight to exit,
                    // so it is never saved to history.
                    TrafficInfo info = new TrafficInfo();
                    info.setId(123);
                    info.setName("我的位置");
                    // The GCJ-02 longitude and latitude are converted to Mercator x and y and
                    // stored as text in the lng and lat fields.
                    Point2D point2D = Util.lonLat2Mercator(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y);
                    info.setLng(point2D.x + "");
                    info.setLat(point2D.y + "");
                    exit(info);
                }
                break;
        }
    }


    class TrafficAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public TrafficAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Equals likeStations.size(); zero when there are no results.
            return likeStations.size() > 0 ? likeStations.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return likeStations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_traffic, null);
                holder = new ViewHolder();

                holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
                holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
                holder.icon = (ImageView) view.findViewById(R.id.image_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Only the name is shown; the message line is hidden and no delete icon is wired.
            holder.icon.setImageResource(R.drawable.icon_search);
            holder.tvTitle.setText(likeStations.get(position).getName());
            holder.tvMessage.setVisibility(View.GONE);
            return view;
        }

        class ViewHolder {
            TextView tvTitle, tvMessage;
            public ImageView imagDelete, icon;
        }
    }

    /**
     * Shows up to 10 saved places, newest first, plus a trailing row that clears the whole
     * history. Tapping a place sends the same broadcast as exit without saving it again. The
     * delete icon removes that single place from both the database and the list. It keeps its own
     * FinalDb handle and its own copy of startOrEnd.
     */
    public class HisLocationInfoAdapter extends BaseAdapter {

        private List<TrafficInfo> list;
        private Context context;
        private int startOrEnd;
        private FinalDb finalDb;
        LayoutInflater inflater;

        public HisLocationInfoAdapter(Context context, int startOrEnd) {
            this.context = context;
            this.startOrEnd = startOrEnd;
            // A new adapter, and so a fresh reload of history, is built each time the input is
            // cleared.
            finalDb = FinalDb.create(context);
            update();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One extra row for the clear button when history is not empty; for example 3 saved
            // places give 4 rows. An empty history gives 0 rows, so the clear row is hidden as
            // well.
            return list.size() > 0 ? list.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void showDelDialog() {
            BaseDialog dialog = BaseDialog.getDialog(context, "提示", "要清空搜索历史吗?", "清空", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // update keeps the database trimmed to exactly the rows in list, so deleting
                    // every row of list empties the stored history.
                    for (TrafficInfo info : list) {
                        finalDb.delete(info);
                    }
                    update();
                    dialog.dismiss();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        class ViewHolder {
            TextView tvTitle, tvMessage;
            public ImageView imagDelete, icon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = null;
            // The index one past the last place is the extra row counted by getCount.
            if (position == list.size()) {
                view = inflater.inflate(R.layout.clear_view, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDelDialog();
                    }
                });
            } else {
                if (view == null) {
                    view = inflater.inflate(R.layout.adapter_historyinfo, null);
                    holder = new ViewHolder();
                    holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
                    holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
                    holder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
                    holder.icon = (ImageView) view.findViewById(R.id.image_icon);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                holder.icon.setImageResource(R.drawable.icon_search);
                holder.tvTitle.setText(list.get(position).getName());
                holder.tvMessage.setVisibility(View.GONE);
                holder.imagDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is built. notifyDataSetChanged then
                        // rebuilds the rows, so the remaining rows get their new positions.
                        finalDb.delete(list.get(position));
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Constants.updateBroadcast);
                        intent.putExtra("fragmenttag", "busChangeFragment");
                        intent.putExtra("startorend", startOrEnd);
                        // Unlike a pick from the search results, a history pick is not saved
                        // again; the broadcast matches the one built in exit.
                        intent.putExtra("name", list.get(position));
                        context.sendBroadcast(intent);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TransferChooseActivity.this.finish();
                            }
                        }, 100);
                    }
                });
            }
            return view;
        }

        /**
         * Reverses the database order to show newest first. Each call drops the oldest rows
         * beyond the newest 10.
         */
        public void update() {
            // For example, with 12 stored rows the reversed list ends with the 2 oldest. Both are
            // deleted from the database and the list, leaving 10.
            list = finalDb.findAll(TrafficInfo.class);
            Collections.reverse(list);
            while (list.size() > 10) {
                finalDb.delete(list.get(list.size() - 1));
                list.remove(list.size() - 1);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 查询线程
     */
    class QueryRunnable extends Thread {
        /**
         * Captured when the thread is created, so later edits do not change what this thread
         * searches for.
         */
        String keyword;

        public QueryRunnable(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Blocks this worker thread until the query returns; the interrupt flag is checked
            // only afterwards.
            final GetFeaturesResult queryResult = DataUtil.execute_geoSQL(keyword);
            // interrupted() tests the current thread, which is this one because run executes on
            // it. The call also clears the flag.
            if (!interrupted()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A newer query or a cleared input has replaced this one since: the
                        // result is dropped.
                        if (searchThread != QueryRunnable.this) {
                            return;
                        }
                        // Only the current query hides the progress bar. A stale result leaves it
                        // as the newer query set it.
                        progressBar.setVisibility(View.INVISIBLE);
                        if (queryResult != null) {
                            showQueryResult(queryResult);
                        } else {
                            showShortToast("查询失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * Each edit gets its own query thread. Typing "ab" starts a thread for "a", then interrupts it
     * and starts one for "ab", and only the "ab" result is shown.
     */
    class TextChange implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the input brings the history back. Each change interrupts the query
            // before it, and each non-empty change starts a new one.
            if (searchThread != null) {
                searchThread.interrupt();
                searchThread = null;
            }
            if (TextUtils.isEmpty(s.toString())) {
                btnRefresh.setVisibility(View.GONE);
                btnVoice.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // A fresh adapter reloads history from the database, so places saved since the
                // last time it was built appear.
                lvChangeResult.setAdapter(new HisLocationInfoAdapter(context, startOrEnd));
            } else {
                btnRefresh.setVisibility(View.VISIBLE);
                btnVoice.setVisibility(View.GONE);
                // The progress bar stays visible until this query's result reaches the UI thread
                // and passes the searchThread check.
                progressBar.setVisibility(View.VISIBLE);
                // Kept in searchThread, so onDestroy, the refresh button and the next change
                // interrupt it.
                searchThread = new QueryRunnable(s.toString());
                searchThread.start();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

    }
}
