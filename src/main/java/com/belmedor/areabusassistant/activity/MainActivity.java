/*
 * Hosts the main screen: a title bar with menu, search and user buttons, a radio group that swaps
 * between the transfer and custom bus fragments, and a drop-down menu built from two parallel
 * arrays. A broadcast receiver passes picked places and common-address updates into the transfer
 * fragment. Menu entries that need an account send the user to login when no "uid" is stored. On
 * creation the screen also asks AlarmGeton to open its alarms.
 */
package com.belmedor.areabusassistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.areabusassistant.activity.custombus.CustomBusSearchActivity;
import com.belmedor.areabusassistant.activity.custombus.GroupOrdersActivity;
import com.belmedor.areabusassistant.activity.custombus.LoginActivity;
import com.belmedor.areabusassistant.activity.custombus.ModifyPassWordActivity;
import com.belmedor.areabusassistant.activity.custombus.UserInfoActivity;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.fragment.CustomBusFragment;
import com.belmedor.areabusassistant.fragment.TransferFragment;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.service.AlarmGeton;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.zhoushan.R;

/**
 * 主界面：顶栏、标签页（换乘、定制公交）与菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Titles and targets are matched by index: entry i shows MENU_TITLES[i] and opens
	 * MENU_TARGETS[i], so both arrays must keep the same order and length.
	 */
	private static final String[] MENU_TITLES = { "附近线路", "周边站点", "上车提醒", "下车提醒", "设置",
			"定制公交查询", "包车订单", "修改密码" };
	private static final Class<?>[] MENU_TARGETS = { NearLineActivity.class,
			AroundStationMapActivity.class, AlarmGetonActivity.class, AlarmGetoffActivity.class,
			SettingActivity.class, CustomBusSearchActivity.class, GroupOrdersActivity.class,
			ModifyPassWordActivity.class };

	private LinearLayout menuLayout;
	private TransferFragment transferFragment;
	private CustomBusFragment customBusFragment;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A common-address update reloads both home and company into the transfer fragment.
			// Any other broadcast is handled only when its fragment tag is "busChangeFragment".
			if (Constants.setCommonAddressBroadcast.equals(intent.getAction())) {
				transferFragment.setHome();
				transferFragment.setCompany();
			} else if ("busChangeFragment".equals(intent.getStringExtra("fragmenttag"))) {
				TrafficInfo info = (TrafficInfo) intent.getSerializableExtra("name");
				// A startorend of 0, which is also the default when the extra is absent, fills the
				// start; any other value fills the end.
				if (intent.getIntExtra("startorend", 0) == 0) {
					transferFragment.setStart(info);
				} else {
					transferFragment.setEnd(info);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Boolean.parseBoolean gives true only for the text "true", in any letter case, so any
		// other resource value leaves openCustom false.
		Constants.openCustom = Boolean.parseBoolean(getString(R.string.isopencustombus));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.app_name);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_user).setOnClickListener(this);
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		for (int i = 0; i < MENU_TITLES.length; i++) {
			TextView entry = (TextView) getLayoutInflater().inflate(R.layout.adapter_menu, menuLayout, false);
			entry.setText(MENU_TITLES[i]);
			// The target class is stored in the view's tag, and the default branch of onClick
			// reads it back.
			entry.setTag(MENU_TARGETS[i]);
			entry.setOnClickListener(this);
			menuLayout.addView(entry);
		}
		transferFragment = TransferFragment.newInstance(null);
		customBusFragment = CustomBusFragment.newInstance(null);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// Called once by hand because the listener does not fire for the button that is already
		// checked, so the first fragment is shown here.
		onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
		IntentFilter filter = new IntentFilter(Constants.updateBroadcast);
		filter.addAction(Constants.setCommonAddressBroadcast);
		// Listens for updateBroadcast, which the map picker in MapDisplayActivity also sends, and
		// for common-address updates; onDestroy unregisters it.
		registerReceiver(receiver, filter);
		AlarmGeton.getAlarmManager(this).openAlarms();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than radio1 shows the transfer fragment. Both fragments are created
		// once in onCreate and reused on every switch.
		Fragment fragment = checkedId == R.id.radio1 ? customBusFragment : transferFragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_search:
			openActivity(SearchActivity.class);
			break;
		case R.id.btn_user:
			openActivity(TextUtils.isEmpty(crm.loadData("uid")) ? LoginActivity.class : UserInfoActivity.class);
			break;
		default:
			// Menu entries land here because their ids match no case, and the menu closes before
			// the target opens.
			menuLayout.setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			bundle.putInt("tag", AroundStationMapActivity.STATIONAROUND);
			Class<?> target = (Class<?>) v.getTag();
			// Password change and group orders need a stored uid; without one the user goes to
			// login instead.
			if ((target == ModifyPassWordActivity.class || target == GroupOrdersActivity.class)
					&& TextUtils.isEmpty(crm.loadData("uid"))) {
				target = LoginActivity.class;
			}
			// Only the station map receives the bundle, whose tag is STATIONAROUND.
			openActivity(target, target == AroundStationMapActivity.class ? bundle : null);
			break;
		}
	}
}
