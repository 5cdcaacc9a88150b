/*
 * Shows one patient's profile, active prescriptions and a daily blood-pressure chart, and opens a
 * chat with that patient. onCreate binds the views and reads the avatar, name and user id from the
 * launching intent. When DataConfig reports the network visible, it then runs GetPatientinforTask.
 * The task fetches the patient's data on a background thread and passes it to update on the UI
 * thread, which fills the header, the medicine list and the LineChart. toChat forwards the same
 * three intent values to ChatActivity.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.PatientLatestData;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.adapter.PatientInforMedAdapter;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.privaria.cmdpatient.widget.chart.BloodModel;
import com.privaria.cmdpatient.widget.chart.LineChart;
import com.privaria.cmdpatient.widget.chart.PxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PatientInforActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private TextView chat;
	
	private ImageView head;
	private TextView name,sex,age;
	private ListView medicineList;
	private LineChart lineChart;
	
	private ImageLoader imageLoader;
	private PatientInforMedAdapter adapter;
	
	/**
	 * All three values come from the launching intent's extras and are passed unchanged to
	 * ChatActivity; userName is also parsed into the numeric id used for the fetch.
	 */
	private String bkwpHeadUrl;
	private String bkwpName;
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_infor);
		initTitle();
		initContent();
		initBkwpDate();
		startUpdateTask();
	}
	private void initTitle(){
		back = (ImageView)findViewById(R.id.patient_infor_back);
		chat = (TextView)findViewById(R.id.patient_infor_chat);
		back.setOnClickListener(this);
		chat.setOnClickListener(this);
	}
	private void initContent(){
		head = (ImageView)findViewById(R.id.patient_infor_head);
		name = (TextView)findViewById(R.id.patient_infor_name);
		sex = (TextView)findViewById(R.id.patient_infor_sex);
		age = (TextView)findViewById(R.id.patient_infor_age);
		medicineList = (ListView)findViewById(R.id.patient_infor_drug_list);
		lineChart = (LineChart)findViewById(R.id.line_view);
		imageLoader = new ImageLoader(this, R.drawable.huanchathead, 70);
	}
	private void initBkwpDate(){
		// getExtras is dereferenced directly, so the launching intent must carry extras with the
		// keys bkwpAvatar, bkwpName and userId.
		bkwpHeadUrl = getIntent().getExtras().getString("bkwpAvatar");
		bkwpName = getIntent().getExtras().getString("bkwpName");
		userName = getIntent().getExtras().getString("userId");
	}
	private void end(){
		finish();
	}
	private void toChat(){
		Intent intent = new Intent();
		intent.putExtra("bkwpName", bkwpName);
		intent.putExtra("bkwpAvatar", bkwpHeadUrl);
		intent.putExtra("userId", userName);
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	}
	private void update(PatientLatestData data){
		if(data!=null){
			imageLoader.DisplayImage(data.getPatientProfile().getAvatarUrl(), head);
			// Appending "" turns each value, including the numeric age, into text for setText.
			name.setText(data.getPatientProfile().getFirstName()+"");
			sex.setText(data.getPatientProfile().getGenderName()+"");
			age.setText(data.getPatientProfile().getAge()+"");
			// Only prescriptions whose delete flag is false reach the adapter.
			List<Prescription> listP = new ArrayList<Prescription>();
			for(int i=0;i<data.getPrescriptions().size();i++){
				if(!data.getPrescriptions().get(i).isDeleteFlag()){
					listP.add(data.getPrescriptions().get(i));
				}
			}
			adapter = new PatientInforMedAdapter(listP,this);
			medicineList.setAdapter(adapter);
			
			List<List<BloodModel>> list = new ArrayList<List<BloodModel>>();
			List<BloodModel> hightList = new ArrayList<BloodModel>();
			List<BloodModel> lowList = new ArrayList<BloodModel>();
			List<BloodModel> rateList = new ArrayList<BloodModel>();
			
			List<BloodPressure> listD = new ArrayList<BloodPressure>();
			listD = data.getBloodPressures();
			if(listD!=null&&listD.size()>0){
				// newest first, then keep one reading per day (the one with the highest mean pressure)
				CreateDateComparator comparator = new CreateDateComparator();
				Collections.sort(listD,comparator);
				int position = 0;
				// The running maximum starts at the first reading's mean pressure, computed as
				// (systolic + 2 × diastolic) / 3 in integer arithmetic, so 120/80 gives (120 +
				// 160) / 3 = 93.
				int maxHightValue = (listD.get(0).getBps()+listD.get(0).getBpd()*2)/3;
				
				List<BloodPressure> listT = new ArrayList<BloodPressure>();
				
				// Each step compares reading i with reading i+1. When their day starts from
				// CommonUtils.getZeroTime differ, the reading at position is kept for the finished
				// day and tracking restarts at i+1. Example, newest first: A 120/80 (mean 93) and
				// B 150/90 (110) on one day, C 130/85 (100) the day before. At i=0 the day is the
				// same and 110 > 93, so position becomes 1. At i=1 the day changes, so B is kept,
				// position becomes 2 and the maximum becomes 100. At i=2, the last index, C is
				// kept, giving [B, C].
				for(int i=0;i<listD.size();i++){
					int high = listD.get(i).getBps();
					int low = listD.get(i).getBpd();
					int heightT = (high +low*2)/3;
					if(i<listD.size()-1){
						int highT = listD.get(i+1).getBps();
						int lowT = listD.get(i+1).getBpd();
						int heightTT = (highT +lowT*2)/3;
						if(CommonUtils.getZeroTime(listD.get(i).getCreateTime())!=CommonUtils.getZeroTime(listD.get(i+1).getCreateTime())){
							listT.add(listD.get(position));
							position=i+1;
							maxHightValue = heightTT;
						}else{
							if (heightT > heightTT) {
								if (heightT > maxHightValue) {
									maxHightValue = heightT;
									position = i;
								}
							} else {
								if (heightTT > maxHightValue) {
									maxHightValue = heightTT;
									position = i + 1;
								}
							}
						}
					}else{
						// At the last index the last day's pick is added.
						if(i==0){
							listT.add(listD.get(i));
						}else{
							listT.add(listD.get(position));
						}
					}
				}
				
				
				
				// Each kept day becomes one point in three series (systolic, diastolic, pulse) at
				// x index i, so index 0 is the newest day. Every value is clamped to 40–180 to
				// stay inside the chart's y range; for example, a pulse of 35 is drawn at 40.
				for(int i=0;i<listT.size();i++){
					BloodModel modelHight = new BloodModel();
					BloodModel modelLow = new BloodModel();
					BloodModel modelRate = new BloodModel();
					int high = listT.get(i).getBps();
					int low = listT.get(i).getBpd();
					int rate = listT.get(i).getPulse();
					if(high<40)
						high = 40;
					if(high>180)
						high = 180;
					if(low<40)
						low = 40;
					if(low>180)
						low = 180;
					if(rate<40)
						rate = 40;
					if(rate>180)
						rate = 180;
					modelHight.setData(high);
					modelHight.setPositon(i);
					modelLow.setData(low);
					modelLow.setPositon(i);
					modelRate.setData(rate);
					modelRate.setPositon(i);
					hightList.add(modelHight);
					lowList.add(modelLow);
					rateList.add(modelRate);
				}
				
				// The series are added in the order systolic, diastolic, pulse. The y bounds set
				// next, 40 and 180, match the clamping above.
				list.add(hightList);
				list.add(lowList);
				list.add(rateList);
				lineChart.setyMax(180);
				lineChart.setyMin(40);
				lineChart.setHorizontalGridCount(30);
				
				lineChart.setVatecalGridCount(7);
				lineChart.setBigerCircleWith(PxUtils.dip2px(this, 3f));
				lineChart.setShowPoint(false);
				
				lineChart.setIsaverage(true);
				lineChart.setListData(list);
			}
		}
	}
	
	private void startUpdateTask(){
		if(DataConfig.isNetVisible)
			new GetPatientinforTask().execute();
		else
			ShowMessage(R.string.net_is_not_visiable);
	}
	
	
	
	
	
	class GetPatientinforTask extends AsyncTask<String, String, RestResult>{

		@Override
		protected void onPreExecute() {
			startProgressDialog("信息拉取中..");
			super.onPreExecute();
		}

		@Override
		protected RestResult doInBackground(String... params) {
			// "public" is removed from userName and the rest is parsed as an int. If the remainder
			// is not a decimal integer, Integer.valueOf throws NumberFormatException on the
			// background thread.
			return RestClient.getAllData(Integer.valueOf(userName.replace("public", "")), 0L);
		}

		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			// A null result and an unsuccessful result show the same alert; only success reaches
			// update, with the entity cast to PatientLatestData.
			if(result!=null){
				if(result.getResult()){
					PatientLatestData data = (PatientLatestData) result.getRestEntity();
					update(data);
				}else{
					showAlert("拉取信息失败");
				}
				
			}else{
				showAlert("拉取信息失败");
			}
			super.onPostExecute(result);
		}
		
	}
	
	
	
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.patient_infor_back:
			end();
			break;
		case R.id.patient_infor_chat:
			toChat();
			break;
		}
		
	}
	/**
	 * Orders readings by createTime descending, newest first. Equal times compare as 0, and
	 * because Collections.sort is stable they keep their original relative order.
	 */
	public static class CreateDateComparator implements Comparator<BloodPressure>{

		@Override
		public int compare(BloodPressure bp1, BloodPressure bp2) {
			int result = 0;
 
			if (bp1.getCreateTime() > bp2.getCreateTime()) {
				result = -1;
			} else if (bp1.getCreateTime() < bp2.getCreateTime()) {
				result = 1;
			}
			return result;
		}
	}

}
