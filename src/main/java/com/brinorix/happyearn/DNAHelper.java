/*
 * Bridges the hybrid web layer to the driving SDK. JavaScript calls registerDNA, startDriving or
 * autoDriving with a positional argument array, and each reply goes back as a JSON string through
 * JSUtil.execCallback. registerDNA keeps the web view and callback id in fields, because the SDK
 * later answers through success or failed and those replies need them. startDriving and
 * autoDriving overwrite the shared fields, open the local database for the given id, and then
 * either launch a map screen or switch autopilot. Every entry point first installs the crash
 * handler, once per instance.
 */
package com.brinorix.happyearn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.brinorix.happyearn.dna.activity.AMapDriveMainActivity;
import com.brinorix.happyearn.dna.activity.AMapNavMainActivity;
import com.brinorix.happyearn.dna.util.CrashHandler;
import com.brinorix.happyearn.dna.util.DBManager;
import com.dorvotro.drive_dna.libDriveBh.LibDBLogPrint;
import com.dorvotro.drive_dna.sdk.AutonomousManagement;
import com.dorvotro.drive_dna.sdk.SDKRegister;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the latest arguments from JavaScript and are shared by all entry points, so each
 * call replaces what the previous one stored.
 */
public class DNAHelper extends StandardFeature implements SDKRegister.RegisterCallBack {
	public IWebview webview = null;
	public String  jsCallBackId = "";
	public String  dnaKey = "";
	public String  dnaId = "";
	public boolean autoDriveFlag = false;
	public boolean savePowerFlag = false;
	public boolean userVipFlag = false;
	public String  userId = "";
	public String  userToken  = "";
	public String  appCarLocationURL = "";
	public boolean crashFlag = false;
	/**
	 * Records whether this instance has opened autopilot, so that open and close are each sent
	 * only on a change of state.
	 */
	public boolean autoDriveLocalFlag = false;

	@Override
	public void onStart(Context context, Bundle savedInstanceState, String[] pRuntimeArgs) {
		super.onStart(context, savedInstanceState, pRuntimeArgs);
	}

	@Override
	public String execute(IWebview pWebview, String pActionName, String[] pArgs) {
		// Hands the call on to StandardFeature's own dispatch unchanged.
		return super.execute(pWebview, pActionName, pArgs);
	}

	/**
	 * Arguments by index: 0 is the callback id, 1 the key and 2 the user id. The key and user id
	 * go into locals, so the fields of the same names are left unchanged by this call.
	 */
	public void registerDNA(IWebview pWebview, JSONArray arrayParam) {
		handlerCrash(pWebview.getActivity().getApplicationContext());
		webview =  pWebview;
		jsCallBackId = arrayParam.optString(0);
		String dnaKey = arrayParam.optString(1);
		String userId = arrayParam.optString(2);
		// The SDK replies later through success or failed on this object, which is why webview and
		// jsCallBackId are stored first.
		SDKRegister.getInstance(pWebview.getContext()).registerSDK(dnaKey, userId, this);
	}

	@Override
	public void success(int code, String dnaId) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("dnauserid", dnaId);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		// Both success and failed report JSUtil.OK, so JavaScript tells them apart by the code
		// field. The callback is not kept after this reply.
		JSUtil.execCallback(webview, jsCallBackId, json.toString(), JSUtil.OK, false);
	}

	@Override
	public void failed(int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			// An empty id keeps the reply the same shape as success.
			json.put("dnauserid", "");
		} catch(JSONException e) {
			e.printStackTrace();
		}
		JSUtil.execCallback(webview, jsCallBackId, json.toString(), JSUtil.OK, false);
	}

	/**
	 * Arguments by index: callback id, key, id, auto-drive flag, power-save flag, VIP level, user
	 * id, token and location URL. A missing index reads as an empty string, so that flag ends up
	 * false.
	 */
	public void startDriving(IWebview pWebview, JSONArray arrayParam) {
		handlerCrash(pWebview.getActivity().getApplicationContext());
		jsCallBackId = arrayParam.optString(0);
		dnaKey = arrayParam.optString(1);
		dnaId = arrayParam.optString(2);
		autoDriveFlag = arrayParam.optString(3).trim().equals("1");
		// Only the exact text "1" after trimming turns a flag on. For example " 1 " gives true and
		// "yes" gives false.
		savePowerFlag = arrayParam.optString(4).trim().equals("1");
		// The VIP test uses "2", not "1", so a value of "1" here means a non-VIP user.
		userVipFlag = arrayParam.optString(5).trim().equals("2");
		userId = arrayParam.optString(6);
		userToken = arrayParam.optString(7);
		appCarLocationURL = arrayParam.optString(8);

		// The database is opened and loaded before the screen starts, so that screen can read the
		// stored data.
		DBManager.getInstance().open(pWebview.getContext());
		DBManager.getInstance().load(dnaId);

		// VIP users get the navigation screen, which does not receive the auto-drive or power-save
		// flags. Other users get the drive screen with every flag.
		if (userVipFlag) {
			Intent intent = new Intent(pWebview.getContext(), AMapNavMainActivity.class);
			intent.putExtra("dnaKey", dnaKey);
			intent.putExtra("dnaId",  dnaId);
			intent.putExtra("userVipFlag", userVipFlag);
			intent.putExtra("userId", userId);
			intent.putExtra("userToken", userToken);
			intent.putExtra("appCarLocationURL", appCarLocationURL);
			pWebview.getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(pWebview.getContext(), AMapDriveMainActivity.class);
			intent.putExtra("dnaKey",dnaKey);
			intent.putExtra("dnaId", dnaId);
			intent.putExtra("autoDriveFlag", autoDriveFlag);
			intent.putExtra("savePowerFlag", savePowerFlag);
			intent.putExtra("userVipFlag",   userVipFlag);
			intent.putExtra("userId", userId);
			intent.putExtra("userToken", userToken);
			intent.putExtra("appCarLocationURL", appCarLocationURL);
			pWebview.getActivity().startActivity(intent);
		}

		JSONObject json = new JSONObject();
		try {
			// Code 0 is sent as soon as the screen has been launched. It does not wait for the
			// drive to end.
			json.put("code",  0 );
		} catch(JSONException e) {
			e.printStackTrace();
		}
		JSUtil.execCallback(pWebview, jsCallBackId, json.toString(), JSUtil.OK, false);
	}

	public void autoDriving(IWebview pWebview, JSONArray arrayParam){
		handlerCrash(pWebview.getActivity().getApplicationContext());
		jsCallBackId = arrayParam.optString(0);
		dnaKey = arrayParam.optString(1);
		dnaId = arrayParam.optString(2);
		autoDriveFlag = arrayParam.optString(3).trim().equals("1");
		savePowerFlag = arrayParam.optString(4).trim().equals("1");
		userVipFlag = arrayParam.optString(5).trim().equals("2");
		userId = arrayParam.optString(6);
		userToken = arrayParam.optString(7);
		appCarLocationURL = arrayParam.optString(8);

		DBManager.getInstance().open(pWebview.getContext());
		DBManager.getInstance().load(dnaId);

		// VIP users change no autopilot state, but they still get the code 0 reply.
		if (!userVipFlag){
			// The SDK is initialised on every call, even when the autopilot state stays the same.
			AutonomousManagement.getInstance().autonomousManagementInit(pWebview.getActivity().getApplicationContext(), dnaKey, dnaId);
			if (autoDriveFlag){
				// The local flag keeps repeated requests from reopening autopilot. Two calls with
				// flag "1" open it only once, and a following "0" closes it once.
				if (!autoDriveLocalFlag){
					AutonomousManagement.getInstance().OpenAutopilot();
					autoDriveLocalFlag = true;
				}
			} else {
				if (autoDriveLocalFlag){
					AutonomousManagement.getInstance().CloseAutopilot();
					autoDriveLocalFlag = false;
				}
			}
		}

		JSONObject json = new JSONObject();
		try {
			json.put("code",  0 );
		} catch(JSONException e) {
			e.printStackTrace();
		}
		JSUtil.execCallback(pWebview, jsCallBackId, json.toString(), JSUtil.OK, false);
	}

	/**
	 * Runs once per instance. The path is the external storage root plus the package name, e.g.
	 * <root>/com.brinorix.happyearn.
	 */
	public void handlerCrash(Context context) {
		if (!crashFlag){
			String crashLogDir = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
			CrashHandler catchHandler = CrashHandler.getInstance();
			catchHandler.init(crashLogDir, context);
			crashFlag = true;
			// Log writing is switched on only here, together with the first crash-handler setup.
			LibDBLogPrint.openWriteLog = true;
		}
	}
}
