/*
 * Registers an app key and user id with the server and reports the outcome through a callback.
 * registerSDK starts a new thread that checks connectivity, builds a head/body JSON request and
 * posts it through HttpUtil. It then maps the HTTP code and the body's result field to the int
 * constants below. The single instance keeps the Context passed on first use, and every callback
 * runs on that worker thread, not the caller's.
 */
package com.dorvotro.drive_dna.sdk;

import android.content.Context;
import android.util.Log;

import com.dorvotro.drive_dna.utils.HttpUtil;
import com.dorvotro.drive_dna.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKRegister {
    private static final String TAG = "SDKRegister";

    /**
     * Codes handed to RegisterCallBack: REGISTER_SUCCESS goes only to success, and the rest go
     * only to failed.
     */
    public static final int REGISTER_SUCCESS = 0;
    public static final int NETWORK_UNAVAILABLE = 1;
    public static final int ERROR_REGISTER_INVALID_APPKEY = 2;
    public static final int ERROR_REGISTER_SERVER_OTHER = 3;
    public static final int ERROR_REGISTER_CONNECT = 4;
    public static final int ERROR_REGISTER_TIMEOUT = 5;
    public static final int ERROR_REGISTER_NOT_FOUND = 6;

    private Context mContext;
    private static SDKRegister mInstance = null;

    public interface RegisterCallBack {
        //注册成功时调用
        void success(int code, String id);

        //注册失败时调用
        void failed(int code);
    }

    private SDKRegister() {
    }

    public static SDKRegister getInstance(Context context) {
        // Only the first call stores a context; later calls return the same instance and their
        // context is ignored.
        if (mInstance == null) {
            mInstance = new SDKRegister();
            mInstance.mContext = context;
        }
        return mInstance;
    }

    //sdk注册
    public void registerSDK(final String appKey, final String uid, final RegisterCallBack callback) {
        // registerSDK returns at once and the result arrives later through the callback; with a
        // null callback the outcome is dropped.
        Thread t = new Thread() {
            @Override
            public void run() {
                // With no network nothing is sent, and failed(NETWORK_UNAVAILABLE) is the only
                // callback.
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    Log.e(TAG, "The network is unavailable!");
                    if (callback != null) {
                        callback.failed(NETWORK_UNAVAILABLE);
                    }
                } else {
                    JSONObject sendMsgJson = new JSONObject();
                    JSONObject head = new JSONObject();
                    JSONObject body = new JSONObject();
                    try {
                        // zip and encrypt are set to false, and the message below is sent as plain
                        // JSON text.
                        head.put("version", 1);
                        head.put("mill", System.currentTimeMillis());
                        head.put("order", "SDK_REG_REQ");
                        head.put("zip", false);
                        head.put("encrypt", false);
                        head.put("key", appKey);
                        body.put("id", uid);

                        sendMsgJson.put("head", head);
                        sendMsgJson.put("body", body);

                    } catch (JSONException e) {
                        // On failure the message is still sent with whatever fields were put
                        // before the exception.
                        e.printStackTrace();
                    }

                    String msgJson = sendMsgJson.toString();

                    HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();
                    HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult, mContext);

                    // A response body is parsed only for CODE_OK. The other transport failures are
                    // reported as connect errors, a timeout or not found. Any other code fires no
                    // callback.
                    switch (httpResult.code) {
                        case HttpUtil.CODE_OK:
                            try {
                                // The response must be a JSON object whose body object holds a
                                // numeric result; user_id is read only on success.
                                JSONObject jResBody = new JSONObject(httpResult.result);
                                jResBody = jResBody.getJSONObject("body");
                                long result = jResBody.getLong("result");
                                // Both result 0 and result 6 count as success, and the body's
                                // user_id is passed on. For example, a body result of 2 gives
                                // failed(ERROR_REGISTER_INVALID_APPKEY), and a result of 9 gives
                                // ERROR_REGISTER_SERVER_OTHER.
                                if (result == 0 || result == 6) {
                                    if (callback != null) {
                                        callback.success(REGISTER_SUCCESS, jResBody.getString("user_id"));
                                    }
                                } else if (result == 2) {
                                    if (callback != null) {
                                        callback.failed(ERROR_REGISTER_INVALID_APPKEY);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.failed(ERROR_REGISTER_SERVER_OTHER);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed response or a missing field is a server error.
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.failed(ERROR_REGISTER_SERVER_OTHER);
                                }
                            }
                            break;
                        // These six transport outcomes are all reported as ERROR_REGISTER_CONNECT,
                        // so callers cannot tell them apart.
                        case HttpUtil.CODE_NO_ADDRESS:
                        case HttpUtil.CODE_UNKNOWN_HOST:
                        case HttpUtil.CODE_CONNECT_REFUSED:
                        case HttpUtil.CODE_IO_ERROR:
                        case HttpUtil.CODE_HTTP_STATUS:
                        case HttpUtil.CODE_OTHER:
                            if (callback != null) {
                                callback.failed(ERROR_REGISTER_CONNECT);
                            }
                            break;
                        case HttpUtil.CODE_TIMEOUT:
                            if (callback != null) {
                                callback.failed(ERROR_REGISTER_TIMEOUT);
                            }
                            break;
                        case HttpUtil.CODE_NOT_FOUND:
                            if (callback != null) {
                                callback.failed(ERROR_REGISTER_NOT_FOUND);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        t.start();
    }
}
