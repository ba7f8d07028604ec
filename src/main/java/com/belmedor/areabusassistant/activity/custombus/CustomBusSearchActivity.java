/*
 * Searches custom bus lines by a typed address and lists them under two tabs. Each non-empty edit
 * of the search box, or a tap on refresh, posts the text to the line-search URL, and the JSON
 * answer is an array whose elements 0 and 1 are parsed into lineOpenResult and lineRecruitResult.
 * The radio group picks which of the two lists a LineAdapter shows. Each row's detail button opens
 * LineDetailActivity with the line id and a status taken from that same choice. The refresh and
 * voice buttons swap visibility with the box's emptiness, and RecordUtil is bound to the box and
 * the voice button.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.LineOpenLineBean;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.RecordUtil;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;

public class CustomBusSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_back;
	private ListView listView;
	private EditText editSearch;
	private Button btnRefresh;
	private ProgressBar progressBar;
	private RadioGroup radioGroup;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_custombussearch);
		initView();
		initEvent();
	}

	/**
	 * Must run after setContentView, as every lookup reads the inflated layout. It also creates
	 * recordUtil, which binds the voice button to the search box. The radio group starts hidden
	 * and is shown only when a search answer arrives.
	 */
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);
		editSearch = (EditText) findViewById(R.id.et_inputLine);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnVoice = (ImageButton) findViewById(R.id.btn_voice);

		// Matches the empty box at start: refresh hidden, voice shown, the same pairing
		// afterTextChanged keeps later.
		btnRefresh.setVisibility(View.GONE);
		btnVoice.setVisibility(View.VISIBLE);
		btnVoice.setOnClickListener(this);
		recordUtil = new RecordUtil(context);
		recordUtil.bindEditText(editSearch, btnVoice);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setVisibility(View.GONE);
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		editSearch.addTextChangedListener(textWatcher);
		// A tab switch builds a new adapter over that tab's current field, so it shows the list
		// from the latest accepted answer.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio0:
							listView.setAdapter(new LineAdapter(context,
									lineOpenResult));
							break;
						case R.id.radio1:
							listView.setAdapter(new LineAdapter(context,
									lineRecruitResult));
							break;

						}
					}
				});
	}

	// 输入框内容变化监听
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Fires a request on every edit of non-empty text, so typing "abc" sends three posts, for
		// "a", "ab" and "abc"; onSuccess then keeps only the answer whose address equals the box
		// text.
		public void afterTextChanged(Editable s) {
			final String string = s.toString();
			if (!TextUtils.isEmpty(string)) {
				queryLine(string);
				btnRefresh.setVisibility(View.VISIBLE);
				btnVoice.setVisibility(View.GONE);
			} else {
				btnRefresh.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
			}
		}
	};

	// 列表适配器
	class LineAdapter extends BaseAdapter {
		private List<LineOpenLineBean> list;
		private LayoutInflater inflater;
		private Context context;

		public LineAdapter(Context context, List<LineOpenLineBean> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The list is not null here: both fields start as empty lists, and onSuccess swaps any
			// null from Gson for an empty one before building an adapter.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given, caching its four child views in
			// a ViewHolder tag so that recycled rows skip the lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_line_list, null);

				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				holder.tv_startAddress = (TextView) convertView
						.findViewById(R.id.tv_startAddress);
				holder.tv_endAddress = (TextView) convertView
						.findViewById(R.id.tv_endAddress);
				holder.btn_detail = (Button) convertView
						.findViewById(R.id.btn_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LineOpenLineBean line = list.get(position);
			holder.textView.setText("发车时间" + line.getStartTime());
			holder.tv_startAddress.setText(line.getStartAddress());
			holder.tv_endAddress.setText(line.getEndAddress());
			// Set on every bind, not only on inflate, so that a recycled row opens the line now at
			// this position rather than the one it first showed.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("lineId", line.getLineId() + "");
					// Status is read at click time: radio0 sends "1" and radio1 sends "0"; with
					// neither checked, no status is put in the bundle.
					switch (radioGroup.getCheckedRadioButtonId()) {
					case R.id.radio0:
						bundle.putString("status", "1");
						break;
					case R.id.radio1:
						bundle.putString("status", "0");
						break;

					}
					openActivity(LineDetailActivity.class, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView textView;
			Button btn_detail;
			TextView tv_startAddress;
			TextView tv_endAddress;
		}
	}

	/**
	 * Refresh re-sends the current box text; an empty box gets only a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			if (TextUtils.isEmpty(editSearch.getText().toString())) {
				showShortToast("输入框不可为空");
			} else {
				queryLine(editSearch.getText().toString());
			}
			break;
		}
	}

	// 查找路线
	private void queryLine(final String address) {
		AjaxParams params = new AjaxParams();
		params.put("address", address);
		HttpUtils.getSingleton(context).post(ServerURL.url_lineSearch, params,
				new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						// An answer for text that has since changed is dropped; the current
						// text's own request answers.
						if (!address.equals(editSearch.getText().toString())) {
							return;
						}
						radioGroup.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
						// Both lists start new and empty before parsing, so a parse failure leaves
						// them empty and the no-data check below fires, while the shown adapter
						// keeps its own list.
						lineOpenResult = new ArrayList<>();
						lineRecruitResult = new ArrayList<>();
						try {
							// Element 0 fills the radio0 list and element 1 the radio1 list;
							// optString gives "" for a missing index, which Gson turns into null.
							JSONArray array = new JSONArray(t.toString());
							lineOpenResult = new Gson().fromJson(
									array.optString(0),
									new TypeToken<List<LineOpenLineBean>>() {
									}.getType());

							lineRecruitResult = new Gson().fromJson(
									array.optString(1),
									new TypeToken<List<LineOpenLineBean>>() {
									}.getType());
							// Gson gives null for a missing or null element: that list is empty.
							if (lineOpenResult == null) {
								lineOpenResult = new ArrayList<>();
							}
							if (lineRecruitResult == null) {
								lineRecruitResult = new ArrayList<>();
							}

							// Only the checked tab's list is put on screen; with no button
							// checked, the list view keeps its previous adapter.
							switch (radioGroup.getCheckedRadioButtonId()) {
							case R.id.radio0:
								listView.setAdapter(new LineAdapter(context,
										lineOpenResult));
								break;
							case R.id.radio1:
								listView.setAdapter(new LineAdapter(context,
										lineRecruitResult));
								break;
							}
						} catch (Exception e) {
							// 解析失败时只走下面的空数据提示
						} finally {
							// Both lists empty hides the tabs again and shows the no-data toast.
							// If only one list has items the tabs stay, even when the checked
							// tab's list is empty.
							if (lineOpenResult.size()
									+ lineRecruitResult.size() < 1){
								radioGroup.setVisibility(View.GONE);
								showShortToast("未查询到相关数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed request hides the tabs and stops the spinner but leaves the
						// current adapter and both lists unchanged.
						radioGroup.setVisibility(View.GONE);
						progressBar.setVisibility(View.INVISIBLE);
						showShortToast(getResources().getString(
								R.string.net_error));
					}

					@Override
					public void onStart() {
						radioGroup.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Results of the last accepted answer, read by the tab listener and by onSuccess; each
	 * accepted answer replaces them whole rather than appending.
	 */
	private List<LineOpenLineBean> lineOpenResult = new ArrayList<>();
	private List<LineOpenLineBean> lineRecruitResult = new ArrayList<>();
	private ImageButton btnVoice;
	private RecordUtil recordUtil;
}
