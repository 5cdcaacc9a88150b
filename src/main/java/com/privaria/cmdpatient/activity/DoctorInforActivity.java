/*
 * Shows a doctor's profile and lets the user open a chat with that doctor. onCreate binds the
 * views and reads the avatar URL, display name and user id from the launching intent. If the
 * network flag is on, it then starts a background task that turns the user id into a numeric
 * doctor id and fetches the profile. A successful result fills the views through update. The chat
 * button passes the same three extras on to ChatActivity.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.entity.DoctorInfo;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;

public class DoctorInforActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView chat;

	private ImageView head;
	private TextView name;
	private TextView state;
	private TextView organization;
	private TextView department;
	private TextView title;
	private TextView specialty;
	private TextView treateDisease;
	private TextView info;

	/**
	 * These three values come from the launching intent and are passed on unchanged to the chat
	 * screen; userName also yields the numeric id for the profile request.
	 */
	private String bkwpHeadUrl;
	private String bkwpName;
	private String userName;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_infor);
		initTitle();
		initContent();
		initBkwpDate();
		startUpdateTask();
	}

	// 顶栏初始化
	private void initTitle() {
		back = (ImageView) findViewById(R.id.doctor_infor_title_left);
		chat = (TextView) findViewById(R.id.titledoctor_infor_title_right);

		chat.setOnClickListener(this);
	}

	// 主体初始化
	private void initContent() {
		head = (ImageView) findViewById(R.id.doctor_infor_head);
		name = (TextView) findViewById(R.id.doctor_infor_name);
		state = (TextView) findViewById(R.id.doctor_infor_state);
		organization = (TextView) findViewById(R.id.doctor_infor_yiyuan);
		department = (TextView) findViewById(R.id.doctor_infor_bumen);
		title = (TextView) findViewById(R.id.doctor_infor_zhiwei);
		specialty = (TextView) findViewById(R.id.doctor_infor_shanchang);
		treateDisease = (TextView) findViewById(R.id.doctor_infor_zhiliao);
		info = (TextView) findViewById(R.id.doctor_infor_jianjie);

		back.setOnClickListener(this);

		// 初始化imageloader
		imageLoader = new ImageLoader(this, R.drawable.huanchathead, 70);
	}

	private void initBkwpDate() {
		// The intent must carry extras under these keys; userId is parsed later in the background
		// task.
		bkwpHeadUrl = getIntent().getExtras().getString("bkwpAvatar");
		bkwpName = getIntent().getExtras().getString("bkwpName");
		userName = getIntent().getExtras().getString("userId");
	}

	// 更新信息
	private void update(DoctorInfo entity) {
		// update accepts null: the name shows a placeholder, the text fields are blanked, and the
		// status label and avatar keep their previous content.
		name.setText(entity != null ? entity.getFirstName() : "未知");
		if (entity != null) {

			// Only an active value of 1 counts as certified (blue); any other value shows as
			// uncertified (gray).
			state.setText(entity.getActive() == 1 ? "(已认证)" : "(未认证)");
			state.setTextColor(entity.getActive() == 1 ? Color.BLUE
					: Color.GRAY);
			imageLoader.DisplayImage(entity.getAvatarUrl(), head);
		}

		organization
				.setText(entity != null ? entity.getOrganization() : "");
		department.setText(entity != null ? entity.getDepartment() : "");
		title.setText(entity != null ? entity.getTitle() : "");
		specialty.setText(entity != null ? entity.getSpecialty() : "");
		treateDisease.setText(entity != null ? entity.getTreateDisease()
				: "");
		info.setText(entity != null ? entity.getInfo() : "");
	}

	// 开始更新信息
	private void startUpdateTask() {
		// With the flag off, the views keep their layout defaults and only a network message is
		// shown.
		if (DataConfig.isNetVisible) {
			new GetDocinforTask().execute();
		} else {
			ShowMessage(R.string.net_is_not_visiable);
		}
	}

	private void end() {
		this.finish();
	}

	// 准备进入聊天界面
	private void toChat() {
		Intent i = new Intent();
		i.putExtra("bkwpName", bkwpName);
		i.putExtra("bkwpAvatar", bkwpHeadUrl);
		i.putExtra("userId", userName);
		i.setClass(this, ChatActivity.class);
		startActivity(i);
	}

	// 处理点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctor_infor_title_left:
			end();
			break;
		case R.id.titledoctor_infor_title_right:
			toChat();
			break;
		default:
			break;
		}
	}

	// 获取数据
	class GetDocinforTask extends AsyncTask<String, String, RestResult> {
		@Override
		protected void onPreExecute() {
			startProgressDialog("信息拉取中..");
			super.onPreExecute();
		}

		@Override
		protected RestResult doInBackground(String... params) {
			// Every "doctor" substring is removed and the rest is parsed as an int, e.g.
			// "doctor42" gives 42. A remainder that is not numeric makes Integer.valueOf throw
			// NumberFormatException.
			long id = Integer.valueOf(userName.replace("doctor", ""));
			return RestClient.getDoctorInfoById(id);

		}

		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			// A null or unsuccessful result leaves the views as they were and shows no message.
			if (result != null) {
				if (result.getResult()) {
					DoctorInfo entity = (DoctorInfo) result
							.getRestEntity();
					update(entity);
				}
			}
			super.onPostExecute(result);
		}

	}
}
