package com.belmedor.areabusassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.zhoushan.R;

/**
 * 主界面：顶栏、标签页内容与菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private RadioGroup radioGroup;
	private View menuLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Constants.openCustom = Boolean.parseBoolean(getString(R.string.isopencustombus));
		tvTitle = (TextView) findViewById(R.id.tv_title);
		menuLayout = findViewById(R.id.menu_layout);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_user).setOnClickListener(this);
		tvTitle.setText(R.string.app_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}
}
