/*
 * Synchronous HTTP helpers built on OkHttp, each blocking the calling thread. The GET helper
 * returns the raw body. The POST helper serializes a BaseModel with Gson and sends UserConfig's
 * role, session and id headers. Both helpers report failures as a null return rather than an
 * exception. ErrorResult decoding and the mapping of numeric codes to display text sit beside
 * them.
 */
package com.privaria.cmdpatient.utils;

import android.util.Log;

import com.privaria.cmdpatient.config.UserConfig;
import com.privaria.cmdpatient.model.BaseModel;
import com.privaria.cmdpatient.model.ErrorResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpUtils {
	/**
     * 使用OkHttp get 方法
     */
    public static String requestByGet(String urlString) {

        // Each call creates a new client, and the body is read whatever the status code.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlString).build();
        String message = null;
        try {
            Response response = client.newCall(request).execute();
            message = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null means an IOException occurred; an error status still returns its body text.
        return message;
    }

    /**
     * 使用OkHttp post方法
     */
    public static String requestByPost(String urlString, BaseModel rq) {

        String message = null;
        String JSONRESPONSE = "JSONRESPONSE";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();

        String jsonStr = new Gson().toJson(rq);

        RequestBody body = RequestBody.create(JSON, jsonStr);
        // Sends whatever values UserConfig holds at the moment of the call.
        Request request = new Request.Builder()
                .addHeader("role", UserConfig.ROLE)
                .addHeader("session", UserConfig.SESSION_ID)
                .addHeader("id", UserConfig.USER_ID)
                .url(urlString)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // Only statuses 200 to 399 return the body. A 404, for example, closes the body to
            // free the connection and returns null, just as a network failure does.
            if (response.code() < 400 && response.code() >= 200) {
                JSONRESPONSE = response.body().string();
                message = JSONRESPONSE;

            } else {
                response.body().close();
            }

        } catch (IOException e) {
            Log.i("", "esssssssss---error!!");
            e.printStackTrace();
        }
        return message;

    }

    /*
     * 将错误信息的JSON字符串转换成ErrorResult
	 */

    public static ErrorResult getError(String err) {
        ErrorResult er = null;
        try {
            // Malformed JSON is logged and gives null, and Gson also returns null for a null
            // input.
            er = new Gson().fromJson(err, ErrorResult.class);
        } catch (JsonSyntaxException e) {
            Log.i("json error", e.toString());
        }

        return er;
    }

    /**
     * The long is cast to int before matching, so only codes 5001 and 5003 get specific text and
     * every other code gets the unknown-error message.
     */
    public static String errorResult(long code) {
        String result = "";
        switch ((int) code) {
            case 5001:
                result = "用户名或密码错误！";
                break;
            case 5003:
                result = "手机号已经被注册";
                break;


            default:
                result = "未知错误！";
                break;
        }

        return result;
    }
}
