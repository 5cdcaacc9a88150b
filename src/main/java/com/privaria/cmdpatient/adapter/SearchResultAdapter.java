/*
 * Shows search results that mix DoctorInfo and PatientFull objects, with a row for each holding an
 * avatar, a name and an add control. The hospital name appears only for doctors. Tapping add saves
 * a minimal copy of the person through UserDataManager or PatientDataManager and, at the same
 * moment, opens a dialog asking for a verification message. Confirming that dialog starts AddTask,
 * which sends an Easemob contact request off the UI thread and reports the outcome in a toast. The
 * contact id is "doctor" or "public" followed by the person's id.
 */
package com.privaria.cmdpatient.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.UserDataManager;
import com.privaria.cdm.android.common.entity.DoctorInfo;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.User;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<Object> list;
	/**
	 * getView assigns this whenever it inflates a new row, so it is null until the first row has
	 * been built.
	 */
	private ImageLoader imageLoader;

	public SearchResultAdapter(List<Object> list, Context context) {
		this.list = list;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.search_result_item, null);
			imageLoader = new ImageLoader(null,R.drawable.huanchathead,100);
			holder.head = (ImageView) convertView
					.findViewById(R.id.activity_add_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.activity_add_name);
			holder.hospital = (TextView) convertView
					.findViewById(R.id.activity_add_hospital_name);
			holder.add = (TextView)convertView.findViewById(R.id.activity_add_add);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Any item that is not a DoctorInfo is cast to PatientFull. The list must therefore hold
		// only these two types, or the cast throws.
		if(list.get(position) instanceof DoctorInfo){
			final DoctorInfo doctorInfo = (DoctorInfo)list.get(position);
			imageLoader.DisplayImage(doctorInfo.getAvatarUrl(), holder.head);
			holder.name.setText(doctorInfo.getFirstName());
			// Set to visible here because the patient branch hides this view, and that state could
			// come back on a recycled row.
			holder.hospital.setVisibility(View.VISIBLE);
			// When the organization is empty, the fixed text "未知医院" is shown in its place.
			holder.hospital.setText(
					CommonUtils.isStringEmpty(doctorInfo.getOrganization()) ? 
							"未知医院" : doctorInfo.getOrganization());
			
			// The listener is set again on every bind, so a recycled row's button acts on the item
			// now at this position. The final locals let the anonymous class capture that item.
			holder.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A doctor with id 42 becomes contact "doctor42". The local save below runs
					// straight away, before the dialog is answered and whatever the request's
					// result.
					inputTitleDialog("doctor"+doctorInfo.getId());
					
					// Only the name, avatar URL and id are copied into the stored profile.
					User.UserProfileFull doctor = new User.UserProfileFull();
					doctor.setFirstName(doctorInfo.getFirstName());
					doctor.setAvatarUrl(doctorInfo.getAvatarUrl());
					doctor.setId(doctorInfo.getId());
					UserDataManager.getInstance(context).AddUser(doctor);
				}
			});
		}else{
			final PatientFull patientFull = (PatientFull)list.get(position);
			imageLoader.DisplayImage(patientFull.getAvatarUrl(), holder.head);
			holder.name.setText(patientFull.getFirstName());
			holder.hospital.setVisibility(View.GONE);
			holder.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Patients use the "public" prefix, so id 42 becomes "public42". A new
					// PatientFull carrying only the name, avatar URL and id is then stored.
					inputTitleDialog("public"+patientFull.getId());
					
					PatientFull pf = new PatientFull();
					pf.setFirstName(patientFull.getFirstName());
					pf.setAvatarUrl(patientFull.getAvatarUrl());
					pf.setId(patientFull.getId());
					PatientDataManager.getInstance(context).AddPatient(pf);
				}
			});
		}
		return convertView;
	}

	class Holder {
		TextView name;
		ImageView head;
		TextView hospital;
		TextView add;
	}

	/**
	 * Replaces the result list and triggers a redraw, the same way PlanAdapter does.
	 */
	public void refresh(List<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Builds and shows a dialog with a text field. The name parameter is the contact id that is
	 * passed on to AddTask.
	 */
	private void inputTitleDialog(final String name){
		final EditText inputServer =new EditText(context);  
        inputServer.setFocusable(true);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("验证信息").setIcon(R.drawable.ic_launcher).setView(inputServer).setNegativeButton(
                "", null);
                
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() { 
                        
                        public void onClick(DialogInterface dialog, int which) {
                        	String msg = inputServer.getText().toString().trim();
                            // After trimming, input that is blank or only whitespace is replaced
                            // by the default greeting "你好".
                            if(msg == null || "".equals(msg)){
                            	msg = "你好";
                            }
                            // Each confirmation creates a new task, because an AsyncTask instance
                            // can run only once. params[0] is the contact id and params[1] is the
                            // message.
                            new AddTask().execute(new String[]{name,msg});
                        }
                }); 
        
        builder.show();
	}
	
	/**
	 * Returns 1 when the request was sent and -1 when Easemob threw an EaseMobException.
	 */
	class AddTask extends AsyncTask<String, String, Integer>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread. This progress dialog stays up until
			// onPostExecute dismisses it.
			dialog = new ProgressDialog(context);
			dialog.setMessage("请求中！");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
	        	
	            // Runs on a background thread. The return value is handed to onPostExecute on the
	            // UI thread.
	            EMContactManager.getInstance().addContact(params[0], params[1]);
	            return 1;
	        } catch (EaseMobException e){
	            Log.e("add failed!!","reason:" + e.getMessage());
	            e.printStackTrace();
	            return -1;
	        }
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The Integer is unboxed here. Any value other than 1 shows the failure toast.
			if(result == 1){
				Toast.makeText(context, "请求已发送", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "添加失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
			super.onPostExecute(result);
		}
		
	}
}
