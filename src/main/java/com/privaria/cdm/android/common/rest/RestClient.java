/*
 * Blocking HTTP client for the patient server, built on OkHttp and Gson. Each public call builds a
 * URL from server(), serializes any request object to JSON in send, and adds the role and session
 * headers in request. It then runs execute, which maps the reply to a RestResult holding an entity
 * or a list plus a string resource id. The session used for the headers is the one stored by the
 * last successful loginPatientUser in this process, or else the one from SessionManager. Network
 * failures return null; HTTP errors and unparsable bodies return a failed RestResult.
 */
package com.privaria.cdm.android.common.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.privaria.cdm.android.common.R;
import com.privaria.cdm.android.common.data.SessionManager;
import com.privaria.cdm.android.common.entity.AppVersion;
import com.privaria.cdm.android.common.entity.AvatarImageUrl;
import com.privaria.cdm.android.common.entity.BaseEntity;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.DoctorFilter;
import com.privaria.cdm.android.common.entity.DoctorInfo;
import com.privaria.cdm.android.common.entity.Feedback;
import com.privaria.cdm.android.common.entity.LoginResult;
import com.privaria.cdm.android.common.entity.PatientBase;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.PatientLatestData;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.entity.Result;
import com.privaria.cdm.android.common.entity.Session;
import com.privaria.cdm.android.common.entity.User;
import com.privaria.cmdpatient.model.ErrorResult;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.TypedFile;

/**
 * 服务器接口。调用都是阻塞的，须在后台线程执行；服务器连不上时返回null。
 * 服务器地址取自系统属性cdm.server.url（每次调用时读取）。
 */
public class RestClient {
	private static final String TAG = "RestClient";
	private static final String DEFAULT_URL = "http://192.168.1.201/rest";
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * 正式版为true，测试版为false
	 */
	public static boolean isProductMode = false;

	/**
	 * One client and one Gson are shared by every call, so OkHttp can reuse pooled connections
	 * across requests.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	private static final Gson gson = new Gson();

	// 本进程最近一次登录得到的会话，随调用一起发送；没有时用保存的会话（SessionManager）
	private static volatile Session sSession;

	private static String server() {
		return System.getProperty("cdm.server.url", DEFAULT_URL);
	}

	public static RestResult loginPatientUser(PatientSecure secure) {
		RestResult result = send("POST", server() + "/patient/session", secure, LoginResult.class,
				R.string.operate_success, R.string.login_fail);
		// A null result means the server could not be reached; only a successful login replaces
		// the cached session.
		if (result != null && result.getResult()) {
			LoginResult login = (LoginResult) result.getRestEntity();
			// The cached session always has user type "public" and an empty user name; only the
			// first-login flag comes from the server reply.
			sSession = new Session(login.getId(), login.getSessionId(), "public", "", login.isFirst_login());
		}
		return result;
	}

	public static RestResult registerPatientUser(PatientBase patient) {
		return send("POST", server() + "/patient/register/phonecell", patient, Result.class,
				R.string.register_sucess, R.string.register_fail);
	}

	public static RestResult getPatientPin(PinGeneration generation) {
		return send("POST", server() + "/patient/pin", generation, User.Pin.class,
				R.string.get_pin_success, R.string.get_pin_fail);
	}

	public static RestResult changePatientPasswordWithOldpassword(PatientSecure secure) {
		return send("PUT", server() + "/patient/password", secure, Result.class,
				R.string.changepwd_sucess, R.string.changepwd_fail);
	}

	public static RestResult changePatientPasswordWithPin(PatientSecure secure) {
		return send("PUT", server() + "/patient/password/pin", secure, Result.class,
				R.string.changepwd_sucess, R.string.changepwd_fail);
	}

	public static RestResult getPatientProfileById(long id) {
		return send("GET", server() + "/patient/" + id, null, PatientFull.class,
				R.string.get_user_profile_success, R.string.get_user_profile_fail);
	}

	public static RestResult getPatientProfileByUsername(String username) {
		// addPathSegment percent-encodes the username, so characters such as '/' or spaces stay
		// inside one segment instead of changing the path.
		HttpUrl url = HttpUrl.parse(server() + "/patient/username").newBuilder()
				.addPathSegment(username).build();
		return send("GET", url.toString(), null, PatientFull.class,
				R.string.get_patient_success, R.string.get_patient_fail);
	}

	public static RestResult updatePatientProfileById(PatientFull patient) {
		return send("PUT", server() + "/patient/" + patient.getId(), patient, Result.class,
				R.string.update_user_profile_success, R.string.update_user_profile_fail);
	}

	public static RestResult getDoctorListByFilter(DoctorFilter filter) {
		// A null name is sent as an empty parameter; offset and rows are always sent, even when
		// they are zero.
		HttpUrl url = HttpUrl.parse(server() + "/doctor").newBuilder()
				.addQueryParameter("name", filter.getName() == null ? "" : filter.getName())
				.addQueryParameter("offset", String.valueOf(filter.getOffset()))
				.addQueryParameter("rows", String.valueOf(filter.getRows())).build();
		// The TypeToken makes Gson build a List of DoctorInfo, which execute then places in
		// restList rather than restEntity.
		return send("GET", url.toString(), null, new TypeToken<List<DoctorInfo>>() {
		}.getType(), R.string.get_success, R.string.get_fail);
	}

	public static RestResult getDoctorInfoById(long id) {
		return send("GET", server() + "/doctor/" + id, null, DoctorInfo.class,
				R.string.get_success, R.string.get_fail);
	}

	public static RestResult createFeedback(Feedback feedback) {
		return send("POST", server() + "/feedback", feedback, Result.class,
				R.string.save_success, R.string.save_fail);
	}

	public static RestResult uploadAvatarImage(TypedFile file) {
		// The file is sent as the raw body with its own MIME type instead of JSON, so this call
		// skips send and goes straight to execute.
		RequestBody body = RequestBody.create(MediaType.parse(file.mimeType()), file.file());
		return execute(request("POST", server() + "/patient/avatar", body), AvatarImageUrl.class,
				R.string.operate_success, R.string.create_document_fail);
	}

	/**
	 * 患者的资料和since（毫秒，0为全部）之后服务器上变动的血压、处方、服药记录
	 */
	public static RestResult getAllData(long patientId, long since) {
		return send("GET", server() + "/patient/" + patientId + "/data?since=" + since, null,
				PatientLatestData.class, R.string.get_success, R.string.get_fail);
	}

	/**
	 * 服务器上该患者time（毫秒，0为全部）之后变动的处方、服药记录、血压（含已删除的），列表里是各自的实体
	 */
	public static RestResult getPatientSyncData(long patientId, long time) {
		RestResult result = getAllData(patientId, time);
		// A null result (server unreachable) or a failed result is passed through unchanged.
		if (result == null || !result.getResult()) {
			return result;
		}
		PatientLatestData data = (PatientLatestData) result.getRestEntity();
		// Records are merged in a fixed order, prescriptions, then medication history, then blood
		// pressures, so a caller walking the list sees them grouped that way.
		List<BaseEntity> list = new ArrayList<BaseEntity>();
		list.addAll(data.getPrescriptions());
		list.addAll(data.getPrescriptionHistories());
		list.addAll(data.getBloodPressures());
		// The merged records go in restList with no entity, and the original success message id is
		// kept.
		return new RestResult(true, null, list, result.getMsgID());
	}

	/**
	 * 上传一条处方、服药记录或血压：id为0时新建，否则替换；返回服务器保存的记录（含id和updateTime）
	 */
	public static RestResult syncPatientData(BaseEntity entity) {
		// The endpoint name follows the runtime class; anything that is neither a BloodPressure
		// nor a Prescription goes to prescriptionhistory.
		String kind;
		if (entity instanceof BloodPressure) {
			kind = "bloodpressure";
		} else if (entity instanceof Prescription) {
			kind = "prescription";
		} else {
			kind = "prescriptionhistory";
		}
		Session session = session();
		// Without any session, the path uses user id 0.
		long userId = session == null ? 0 : session.getUserId();
		// Passing the runtime class makes Gson parse the reply into the same concrete type that
		// was uploaded.
		return send("POST", server() + "/patient/" + userId + "/" + kind, entity, entity.getClass(),
				R.string.save_success, R.string.save_fail);
	}

	public static RestResult getPatientLatestAndroidAppVersion(int versionCode) {
		return send("GET", server() + "/appversion/android/patient?versionCode=" + versionCode, null,
				AppVersion.class, R.string.get_success, R.string.get_fail);
	}

	private static RestResult send(String method, String url, Object body, Type type,
			int successMsg, int failMsg) {
		// A null body leaves the request without one, as OkHttp requires for GET; any other object
		// becomes UTF-8 JSON.
		RequestBody requestBody = body == null ? null : RequestBody.create(JSON, gson.toJson(body));
		return execute(request(method, url, requestBody), type, successMsg, failMsg);
	}

	private static Session session() {
		Session session = sSession;
		// The in-process login session takes precedence over the saved one; reading the volatile
		// field once makes the null check and the return use the same value.
		return session != null ? session : SessionManager.getInstance(null).getSession();
	}

	private static Request request(String method, String url, RequestBody body) {
		// Every request carries role "public"; the session and id headers are added only when a
		// session with a non-null session id exists.
		Request.Builder builder = new Request.Builder().url(url).header("role", "public");
		Session session = session();
		if (session != null && session.getSessionId() != null) {
			builder.header("session", session.getSessionId()).header("id", String.valueOf(session.getUserId()));
		}
		return builder.method(method, body).build();
	}

	private static RestResult execute(Request request, Type type, int successMsg, int failMsg) {
		String text;
		int code;
		try {
			Response response = client.newCall(request).execute();
			code = response.code();
			text = response.body().string();
		} catch (IOException e) {
			Log.w(TAG, request.method() + " " + request.urlString() + ": " + e);
			// Connection errors, read errors and failures reading the body all give null instead
			// of a failed RestResult, so callers must check for null before calling getResult.
			return null;
		}
		try {
			// Any 2xx status counts as success, and the body is parsed into the requested type.
			if (code >= 200 && code < 300) {
				Object entity = gson.fromJson(text, type);
				// A List goes into restList and anything else into restEntity; the other one stays
				// null.
				if (entity instanceof List) {
					return new RestResult(true, null, (List<?>) entity, successMsg);
				}
				return new RestResult(true, entity, null, successMsg);
			}
			// An error body is parsed as an ErrorResult; when Gson returns null for it, the call's
			// own failure message is used.
			ErrorResult error = gson.fromJson(text, ErrorResult.class);
			return new RestResult(false, null, null, error == null ? failMsg : errorMsg(error.getCode(), failMsg));
		} catch (JsonSyntaxException e) {
			Log.w(TAG, request.method() + " " + request.urlString() + ": " + e);
			// A body that is not valid JSON for the expected type is logged and reported as a
			// plain failure with this call's message.
			return new RestResult(false, null, null, failMsg);
		}
	}

	/**
	 * 服务器错误码对应的提示：R.string.rest_error_code_错误码，没有时用该调用的失败提示
	 */
	private static int errorMsg(long code, int failMsg) {
		try {
			// Looks up the R.string field by name through reflection; for example, error code 12
			// selects rest_error_code_12, and the field's static int is the resource id.
			return R.string.class.getField("rest_error_code_" + code).getInt(null);
		} catch (NoSuchFieldException e) {
			// When no string resource matches the server code, the call's own failure message is
			// used.
			return failMsg;
		} catch (IllegalAccessException e) {
			return failMsg;
		}
	}
}
