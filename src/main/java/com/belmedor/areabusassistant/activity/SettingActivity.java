/*
 * Shows a settings screen with a voice on/off switch and a choice of speaking voice for the speech
 * synthesizer held by the application object. onCreate takes that synthesizer, loads two parallel
 * string arrays (display labels and voice values), then finds the views and wires the listeners.
 * The switch reads and writes the "voice" flag through crm. The voice row opens a list dialog; a
 * pick updates the label, saves the value under "voicer" and sets it on the synthesizer at once.
 */
package com.belmedor.areabusassistant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.adapter.SimpleListDialogAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.dialog.SimpleListDialog;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.view.SwitchButton;
import com.belmedor.areabusassistant.zhoushan.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private SwitchButton voiceSwitch;
    private TextView tv_language;
    private SpeechSynthesizer mTts;
    private String[] mCloudVoicersEntries;
    private String[] mCloudVoicersValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This is the synthesizer object the application holds, so setting voice_name here changes
        // the voice wherever that object is used.
        mTts = ((AppContext) getApplicationContext()).mTts;
        // Entries and values are parallel arrays: label i belongs to value i. Both initEvent and
        // the dialog click index them together, so they must keep the same length and order.
        mCloudVoicersEntries = getResources().getStringArray(R.array.voicer_cloud_entries);
        mCloudVoicersValue = getResources().getStringArray(R.array.voicer_cloud_values);
        initView();
        initEvent();
    }

    private void initView() {
        this.voiceSwitch = (SwitchButton) findViewById(R.id.swit1);
        this.tv_language = (TextView) findViewById(R.id.tv_language);
    }


    public void initEvent() {
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.layout_item3).setOnClickListener(this);

        // Defaults to true when nothing is stored. The switch is set before its listener is
        // attached, so loading the stored state does not write it back.
        this.voiceSwitch.setChecked(crm.loadConfigData("voice", true));
        this.voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                crm.saveConfigData("voice", isChecked);
            }
        });

        CollectRms crms = new CollectRms(getApplicationContext());
        String voicer = crms.loadData("voicer");
        // An empty or missing stored value falls back to a fixed default. The default is used only
        // to find the label and is not saved.
        if (TextUtils.isEmpty(voicer)) {
            voicer = "xiaoyan";
        }
        // Linear search for the stored value. If no entry matches, tv_language keeps the text from
        // the layout.
        for (int i = 0; i < mCloudVoicersValue.length; i++) {
            if (voicer.equals(mCloudVoicersValue[i])) {
                tv_language.setText(mCloudVoicersEntries[i]);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.layout_item3:
                SimpleListDialog mDialog = new SimpleListDialog(context);
                mDialog.setTitle("设定发音方式");
                mDialog.setTitleLineVisibility(View.GONE);
                mDialog.setAdapter(new SimpleListDialogAdapter(context, mCloudVoicersEntries));
                mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // position indexes both arrays, which relies on the adapter being built
                        // from mCloudVoicersEntries in the same order.
                        String voicer = mCloudVoicersEntries[position];
                        String voicervalue = mCloudVoicersValue[position];
                        tv_language.setText(voicer);
                        // The value is saved rather than the label, so initEvent can map it back
                        // to a label the next time this screen opens.
                        crm.saveData("voicer", voicervalue);
                        mTts.setParameter("voice_name", voicervalue);
                    }
                });
                mDialog.show();
                break;
        }
    }
}
