/*
 * Searches for a new contact, either a doctor by name or a patient by phone number, and lists only
 * matches that are not already chat contacts. The "index" intent extra picks the mode and sets the
 * hint and title. search() checks the input and the network flag, then starts one of two
 * AsyncTasks. Each task shows a progress dialog, calls RestClient in the background, and in
 * onPostExecute checks the result against HXSDKHelper's contact list. It then either fills
 * SearchResultAdapter through refresh() or shows a centered toast.
 */
package com.privaria.cmdpatient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.entity.DoctorFilter;
import com.privaria.cdm.android.common.entity.DoctorInfo;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.adapter.SearchResultAdapter;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.huanchart.DemoHXSDKHelper;
import com.privaria.cmdpatient.huanchart.HXSDKHelper;
import com.privaria.cmdpatient.huanchart.User;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 添加好友（医生或患者）
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;//后退
	private TextView search;//搜索
	private TextView title;//标题
	private EditText phone;//电话
	private ListView listResult;//搜索结果
	private SearchResultAdapter adapter;
	
	/**
	 * 0 selects the doctor search and 1 the patient search. The value defaults to 0 when the extra
	 * is absent, so a plain launch opens the doctor mode.
	 */
	private int index;//用来判断界面需要的是什么页面
	
	private List<Object> list;//暂时用来存放患者或是医生
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		init();
	}
	
	private void init() {
		index = getIntent().getIntExtra("index", 0);
		
		back = (ImageView) findViewById(R.id.activity_add_back);
		search = (TextView) findViewById(R.id.activity_add_search);
		title = (TextView) findViewById(R.id.activity_add_title);
		phone = (EditText) findViewById(R.id.activity_add_phone);
		listResult = (ListView) findViewById(R.id.activity_add_result);
		
		//根据类型改变样式
		phone.setHint(index == 1 ? "请输入手机号码" : "请输入医生名字");
		title.setText(index == 1 ? "添加好友" : "添加医生");
		
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		
		// Only the adapter's starting list; every later result reaches the adapter through
		// refresh().
		list = new ArrayList<Object>(); 
		adapter = new SearchResultAdapter(list, this);
		
		listResult.setAdapter(adapter);
	}
	
	private void search() {
		// If the trimmed input is empty or DataConfig.isNetVisible is false, nothing happens and
		// no message is shown.
		if(!CommonUtils.isStringEmpty(phone.getText().toString().trim()) && DataConfig.isNetVisible) {//判断字符为空 && 网络是否正常
			
			//根据加入的类型调用不同的异步请求
			if(index == 0) {
				new SearchDoctorTask().execute();
			} else {
				//判断手机号在本地验证
				if(!CommonUtils.isPhoneNum(phone.getText().toString().trim()))
				{
					// The phone format is checked on the device before any request; the return
					// below stops SearchPatientTask from starting when the check fails.
					Toast toast = Toast.makeText(getApplicationContext(), getStringFromSrc(R.string.login_phonenum_illegal), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				new SearchPatientTask().execute();
			}
		}
	}
	
	private void end() {
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.activity_add_back: {
				end();
				break;
			}
			case R.id.activity_add_search: {
				search();
				break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 匹配医生信息AsyncTask
	 */
	class SearchDoctorTask extends AsyncTask<String, String, RestResult>
	{
		@Override
		protected void onPreExecute() {
			startProgressDialog("查询中..");
			super.onPreExecute();
		}
		
		@Override
		protected RestResult doInBackground(String... params) {
			// The name filter asks for the first page only: offset 0 and at most 10 rows.
			DoctorFilter dt = new DoctorFilter();
			dt.setName(phone.getText().toString().trim());
			dt.setOffset(0);
			dt.setRows(10);
			return RestClient.getDoctorListByFilter(dt);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			if(result != null && result.getResult()) {
				// The list from the result is filtered in place below, so matches that are already
				// contacts are removed from this same list.
				List<Object> doctor = (List<Object>) result.getRestList();
				if(doctor.size() > 0) {
					Map<String, User> map = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
					Set<Map.Entry<String, User>> set = map.entrySet();
					Iterator<Map.Entry<String, User>> itry = set.iterator();
					while(itry.hasNext()) {
						Map.Entry<String, User> en = itry.next();
						// Contacts whose chat username contains "doctor" count as doctors. A
						// result is removed when that username is "doctor" followed by its id.
						if(en.getValue().getUsername().contains("doctor")) {
							// After a removal, i-- makes the loop check the slot again, because
							// the next doctor has shifted into it. Example: ids [3,7,9] with
							// contact "doctor7". At i=1 id 7 is removed and i drops to 0; the loop
							// then raises i back to 1 and checks id 9. Without the decrement, id 9
							// would be skipped.
							for(int i = 0; i < doctor.size(); i++) {
								DoctorInfo dto = (DoctorInfo) doctor.get(i);
								if(en.getValue().getUsername().equals("doctor"+dto.getId()))
									doctor.remove(i--);
							}
						}
					}
				}
				// If every result was already a contact, the same "no doctor" toast appears as for
				// an empty search. The adapter is not refreshed, so it keeps showing the previous
				// results.
				if(doctor.size() > 0)
				{
					adapter.refresh(doctor);
				}else {
					Toast toast = Toast.makeText(getApplicationContext(), "没有此关键词相联系的医生,请重新输入", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "没有此关键词相联系的医生,请重新输入", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 匹配患者AsyncTask 
	 */
	class SearchPatientTask extends AsyncTask<String, String, RestResult>
	{		
		@Override
		protected void onPreExecute() {
			startProgressDialog("查询中..");
			super.onPreExecute();
		}
		@Override
		protected RestResult doInBackground(String... params) {
			// The entered phone number is sent as the patient's username.
			return RestClient.getPatientProfileByUsername(phone.getText().toString().trim());
		}
		
		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			if(result != null && result.getResult()) {
				PatientFull pf = (PatientFull) result.getRestEntity();//设置并返回其他扩展属性
				if(pf != null) {
					
					//获取联系人中的成员
					Map<String, User> map = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
					Set<Map.Entry<String, User>> set = map.entrySet();
					Iterator<Map.Entry<String, User>> itry = set.iterator();
				
					boolean isAdd = false;//false代表没被添加
					boolean isSelf = false;//false代表自己没搜索到自己
					while(itry.hasNext()) {
							Map.Entry<String, User> en = itry.next();
							//判断自己是否已添加,根据用户名进行判断
							if(en.getValue().getUsername().contains("public")) {
								String temp = en.getValue().getUsername().replace("public", "");
								long id = Integer.valueOf(temp);
								if(id == pf.getId())
									isAdd = true;
							}
						}
					//判断自己是否是此用户,并且true为自己
					if((pf.getId()+"").equals(PatientDataManager.getInstance(getApplicationContext()).GetPatientProfile().getId()+""))
						isSelf = true;
					// The result is listed only when it is neither a contact nor the user. When
					// both flags are true, isAdd is tested first, so the "already a friend" toast
					// is the one shown.
					if(!isAdd && !isSelf) {//未被添加并且不是自己
						List<Object> list = new ArrayList<Object>();
						list.add(pf);
						adapter.refresh(list);
					}else{
						if(isAdd) {
							Toast toast = Toast.makeText(getApplicationContext(), "已是添加的好友", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else{
							Toast toast = Toast.makeText(getApplicationContext(), "自己不能添加自己,请重新输入", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
			} else {
				// Reached when the result is null or reports failure. A successful result whose
				// entity is null shows nothing at all.
				Toast toast = Toast.makeText(getApplicationContext(), "未找到该好友,请重新输入或推荐其安装本app", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.onPostExecute(result);
		}
	}
}
