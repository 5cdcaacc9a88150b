/*
 * Shows the signed-in patient's cached profile and lets the user change it. Name, birthday, height
 * and weight are edited in separate screens started for a result; when one comes back under
 * RESULT_INFOR_CODE with a result other than RESULT_CANCELED, the fields are reloaded from the
 * local profile. The avatar goes through a gallery pick or photo, then a square crop, then
 * postHeadTask, which uploads it and stores the returned URL. Gender is toggled in place by the
 * check box and saved by SetSexTask. Logging out first signs out of the chat SDK, then clears the
 * app session and opens the login screen.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.entity.AvatarImageUrl;
import com.privaria.cdm.android.common.entity.Document;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cdm.android.common.util.FileCache;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.huanchart.DemoHXSDKHelper;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.privaria.cmdpatient.utils.DialogManger;
import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import retrofit.mime.TypedFile;

/**
 * "个人信息"界面 
 */
public class PersonInforActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final int REQUEST_CODE = 6;
	private static final int ZOOM_REQUEST_CODE = 3;// 裁剪请求码
	/**
	 * Request code for the edit screens. PersonNameActivity and PersonWeightActivity return 8 as
	 * their result code, which matters here only because it is not RESULT_CANCELED.
	 */
	private static final int RESULT_INFOR_CODE = 8;// 结果码
	private ImageView left;
	private ImageView right;
	private TextView title;
	private TextView name;
	private TextView birth;
	private TextView sex;
	private TextView length;
	private TextView weight;
	private ImageView head;
	private Button exit;

	private FrameLayout headFrameLayout;
	private FrameLayout nameFrameLayout;
	private FrameLayout birthFrameLayout;
	private FrameLayout lengthFrameLayout;
	private FrameLayout weightFrameLayout;
 
	private CheckBox sexBox;
	
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_msg);
		initTitle();
		initContent();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		right.setVisibility(View.GONE);
		title.setText(getStringFromSrc(R.string.person_infor_title));
		left.setOnClickListener(this);
	}

	private void initContent() {
		imageLoader= new ImageLoader(this, R.drawable.person_head,70);
		head = (ImageView) findViewById(R.id.person_infor_head_image);
		exit = (Button) findViewById(R.id.person_infor_exit);
		exit.setOnClickListener(this);
		name = (TextView) findViewById(R.id.person_infor_name);
		birth = (TextView) findViewById(R.id.person_infor_birth);
		sex = (TextView) findViewById(R.id.person_infor_sex);
		length = (TextView) findViewById(R.id.person_infor_length);
		weight = (TextView) findViewById(R.id.person_infor_weight);
		
		sexBox = (CheckBox) findViewById(R.id.person_infor_sex_select);

		// If no cached profile exists, the fields keep their layout defaults, but the listeners
		// below are still attached.
		PatientFull user = PatientDataManager.getInstance(this)
				.GetPatientProfile();
		if (user != null) {
			// First and last name are joined with no separator. Height is cut to whole
			// centimetres, so 172.6 shows as "172 cm". Weight keeps its float form, for example
			// "65.5 kg".
			name.setText(user.getFirstName()+user.getLastName());
			birth.setText(user.getBirthday());
			sex.setText(user.getGenderName());
			length.setText((int) user.getHeight()+" cm");
			weight.setText(user.getWeight()+" kg");
			
			imageLoader.DisplayImage(user.getAvatarUrl(), head);
			// Gender is lower-cased under Locale.US so the check does not depend on the device
			// locale. Any other value leaves the box as it is. The change listener is attached
			// only after this, so setting the box here sends nothing.
			if(user.getGender().toLowerCase(Locale.US).equals("male"))
				sexBox.setChecked(true);
			if(user.getGender().toLowerCase(Locale.US).equals("female"))
				sexBox.setChecked(false);
		}
		sexBox.setOnCheckedChangeListener(this);

		headFrameLayout = (FrameLayout) findViewById(R.id.person_infor_head_frag);
		nameFrameLayout = (FrameLayout) findViewById(R.id.person_infor_name_frag);
		birthFrameLayout = (FrameLayout) findViewById(R.id.person_infor_birth_frag);
		lengthFrameLayout = (FrameLayout) findViewById(R.id.person_infor_length_frag);
		weightFrameLayout = (FrameLayout) findViewById(R.id.person_infor_weight_frag);

		headFrameLayout.setOnClickListener(this);
		nameFrameLayout.setOnClickListener(this);
		birthFrameLayout.setOnClickListener(this);
		lengthFrameLayout.setOnClickListener(this);
		weightFrameLayout.setOnClickListener(this);
	}

	private void end() {
		finish();
	}

	/**
	 * Starts an edit screen under RESULT_INFOR_CODE so that onActivityResult can refresh the
	 * profile when it returns.
	 */
	private void toAnotherActivity(Class<?> cl) {
		Intent intent = new Intent();
		intent.setClass(PersonInforActivity.this, cl);
		startActivityForResult(intent, RESULT_INFOR_CODE);
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 320x320. With return-data set, the
	 * cropped bitmap comes back in the result intent's "data" extra, which postHeadTask reads
	 * after ZOOM_REQUEST_CODE returns.
	 */
	private void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		
		// 设置裁剪区域的宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		
		//图片有用数据
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, ZOOM_REQUEST_CODE);
	}

	/**
	 * Re-reads the cached profile and redraws the same fields as initContent, but leaves the
	 * gender check box as it is.
	 */
	private void updataInfor() {
		PatientFull user = PatientDataManager.getInstance(this)
				.GetPatientProfile();
		if (user != null) {
			name.setText(user.getFirstName()+user.getLastName());
			birth.setText(user.getBirthday());
			sex.setText(user.getGenderName());
			length.setText((int) user.getHeight()+" cm");
			weight.setText(user.getWeight()+" kg");
			imageLoader.DisplayImage(user.getAvatarUrl(), head);
			
		}
	}

	/**
	 * Shows a progress dialog while the chat SDK signs out. The app-level logout runs only on
	 * success; on error the user stays on this screen and sees a message.
	 */
	private void exitLogin() {
		startProgressDialog("正在登出..");
		DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				stopProgressDialog();
				logoutAPP();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				stopProgressDialog();
				ShowMessage("登出环信失败！");
			}
		});
	}
	
	
	/**
	 * Clears the app session before starting the login screen, and finishes this activity so it is
	 * no longer on the back stack.
	 */
	private void logoutAPP() {

		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		PatientApp.getInstance().Logout();
		this.startActivity(intent);
		this.finish();
	}
 
	/**
	 * A cancelled result is ignored for every request code. Code 1 (gallery) passes its URI to the
	 * crop. Code 2 (camera) crops the photo at DialogManger.TEMPPATH when the SD card is present.
	 * RESULT_INFOR_CODE refreshes the fields after an edit screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:// 从相册选取
				// data is read without a null check here, so a gallery result must carry an
				// intent.
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case RESULT_INFOR_CODE:
				updataInfor();
				break;
			case 2:// 拍照
				if (CommonUtils.isSDcardIn()) {
					File tempFile = new File(DialogManger.TEMPPATH);
					startPhotoZoom(Uri.fromFile(tempFile));
				}
				// falls through: upload if the camera returned data
			case ZOOM_REQUEST_CODE:
				// For the crop result, data holds the cropped bitmap that gets uploaded.
				if (data != null)
					new postHeadTask().execute(data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			end();
			break;
		case R.id.person_infor_head_frag:
			DialogManger.showHeadPickedDialog(this);
			break;
		case R.id.person_infor_name_frag:
			toAnotherActivity(PersonNameActivity.class);
			break;
		case R.id.person_infor_birth_frag:
			toAnotherActivity(PersonBirthActivity.class);
			break;
		case R.id.person_infor_length_frag:
			toAnotherActivity(PersonHightActivity.class);
			break;
		case R.id.person_infor_weight_frag:
			toAnotherActivity(PersonWeightActivity.class);
			break;
		
		case R.id.person_infor_exit:
			exitLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置头像
	 * 
	 */
	class postHeadTask extends AsyncTask<Intent, String, RestResult> {

		@Override
		protected void onPreExecute() {
			startProgressDialog("保存中..");
			super.onPreExecute();
		}

		/**
		 * Writes the bitmap from the "data" extra as a JPEG at quality 100 to the head image cache
		 * path, then uploads that file. Any exception or a failed compress leaves the result null,
		 * which onPostExecute reports as a failed upload.
		 */
		@Override
		protected RestResult doInBackground(Intent... params) {
			RestResult result = null;

			Intent data = params[0];
			if (data != null) {
				Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
				
				File tempImg = new File(FileCache.getInstance()
					.getHeadImagePath());
				
				try {
					FileOutputStream out = new FileOutputStream(tempImg);
					boolean isGetFile = bmp
							.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					if (isGetFile) {
				TypedFile typedFile = new TypedFile(Document.MimeType.IMAGE_JPEG,
						tempImg);

					result = RestClient.uploadAvatarImage(typedFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			stopProgressDialog();
			if (result != null && result.getResult()) {
				AvatarImageUrl url = (AvatarImageUrl) result.getRestEntity();
				// Only a non-empty URL is applied. It is shown at once and written into the
				// locally stored patient, so later profile loads use the new avatar.
				if (url != null && url.getUrl().length() > 0) {
					
					imageLoader.DisplayImage(url.getUrl(), head);

					PatientEntity PEntity = PatientDataManager.getInstance(
							PersonInforActivity.this).GetPatientEntity();
					PEntity.getPatient().setAvatarUrl(url.getUrl());
					PatientDataManager.getInstance(PersonInforActivity.this)
							.ModifyPatient(PEntity);
				}
			} else {
				showAlert("上传头像失败！");
			}
		}

	}
	
	/**
	 * 修改性别
	 * 
	 */
	class SetSexTask extends AsyncTask<String ,String, Integer>{

		@Override
		protected void onPreExecute() {
			startProgressDialog("修改中..");
			super.onPreExecute();
		}

		/**
		 * Sets the chosen gender on the cached patient and sends the whole profile to the server.
		 * The local store is written only when the server accepts the change. Returns 1 on
		 * success, the server's message ID on rejection, or -1 when no result came back.
		 */
		@Override
		protected Integer doInBackground(String... params) {

			PatientEntity PEntity = PatientDataManager
					.getInstance(PersonInforActivity.this).GetPatientEntity();
				PEntity.getPatient().setGender(params[0]);
			

			RestResult result = RestClient.updatePatientProfileById(PEntity
					.getPatient());
			Integer val;
			if (result != null) {
				if (result.getResult()) {
					PatientDataManager.getInstance(PersonInforActivity.this)
							.ModifyPatient(PEntity);
					val = 1;
				} else {
					val = result.getMsgID();
				}
			} else {
				val = -1;
			}

			return val;
		}

		@Override
		protected void onPostExecute(Integer result) {
			stopProgressDialog();
			// On success the label is read back from the stored entity, so it shows the gender
			// name kept locally.
			if (result == 1) {
				sex.setText(PatientDataManager.getInstance(PersonInforActivity.this).GetPatientEntity().getPatient().getGenderName());
			} else if (result == -1) {
				showAlert("修改失败！");
			} else {
				// Any other value is the server's message ID, passed to showAlert as an int.
				showAlert(result.intValue());
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no network the toggle sends nothing. Otherwise checked maps to "male" and unchecked
		// to "female", the same values initContent compares against.
		if(DataConfig.isNetVisible)
		{
			String sex_choose=isChecked?"male":"female";			
			
			  new SetSexTask().execute(sex_choose);
		}

	}
}
