/*
 * Collects free-text feedback and submits it to the server in the background, then closes the
 * screen on success. onCreate wires the title bar's back button and the post button to onClick.
 * post checks the DataConfig.isNetVisible flag and that the text is not blank before starting
 * PostTask. PostTask fills a Feedback from the session and the cached patient profile, calls
 * RestClient.createFeedback off the UI thread, and reports the outcome back on it.
 */
package com.privaria.cmdpatient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.SessionManager;
import com.privaria.cdm.android.common.entity.Feedback;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;

public class FeedbackActivity extends BaseActivity implements OnClickListener{
	private ImageView left;
	private ImageView right;
	private TextView title;
	private EditText content;
	private Button post;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initTitle();
		initContent();
	}
	
	private  void initTitle(){
		left = (ImageView)findViewById(R.id.title_left);
		right = (ImageView)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title_text);
		
		// Only the left title button is used on this screen; the right one is hidden and gets no
		// listener.
		right.setVisibility(View.GONE);
		title.setText(getStringFromSrc(R.string.feedback_feedback));
		
		left.setOnClickListener(this);
	}
	
	private void initContent(){
		content = (EditText)findViewById(R.id.feed_back_content);
		post = (Button)findViewById(R.id.feed_back_post);
		
		post.setOnClickListener(this);
	}
	
	private void end(){
		finish();
	}
	
	/**
	 * Nothing is sent when offline or when the text is blank. The subject passed as params[0] is
	 * always an empty string, and the untrimmed text goes as params[1].
	 */
	private void post(){
		if(DataConfig.isNetVisible){
			if(isLegal()){
				new PostTask().execute(new String[]{"",content.getText().toString()});
			}
		}else{
			showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
		}
	}
	
	private boolean isLegal(){
		boolean temp = true;
		// Blankness is judged on the trimmed text, so whitespace-only input is refused, though the
		// text actually sent keeps its spaces.
		if(CommonUtils.isStringEmpty(content.getText().toString().trim())){
			showToast(this, getStringFromSrc(R.string.feedback_post_content_can_not_null));
			temp = false;
		}
		return temp;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.feed_back_post:
			post();
			break;
		case R.id.title_left:
			end();
			break;
		}
	}
	
	class PostTask extends AsyncTask<String, String, RestResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog("提交中..");
		}
		@Override
		protected RestResult doInBackground(String... params) {
			Feedback req = new Feedback();
			// A user id of -1 means no one is logged in, and then name and contact are sent as
			// empty strings. For a logged-in user with no cached profile neither is set, so both
			// keep whatever a new Feedback holds.
			Long lastLoginUserId = SessionManager.getInstance(FeedbackActivity.this).getSession().getUserId();
			if(lastLoginUserId != -1){
				PatientFull pp = PatientDataManager.getInstance(FeedbackActivity.this).GetPatientProfile();
				if(pp != null){
					req.setName(pp.getFirstName());
					req.setContact(pp.getPhonecell());
				}			
			}else{
				req.setName("");
				req.setContact("");
			}
			req.setUserType(Feedback.USER_TYPE_PATIENT);
			req.setSubject(params[0]);
			req.setFeedback(params[1]);
			return RestClient.createFeedback(req);
		}
		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			// A null result closes the progress dialog and shows nothing. Only a successful result
			// closes the activity; a failed one shows the server's message id as an alert and
			// leaves the text in place for another try.
			if(result!=null){
				if (result.getResult()) {
					showToast(getApplicationContext(), "提交成功!");
					end();
				}else{
					showAlert(result.getMsgID());
				}
			}	
		}
	}
}
