/*
 * Collects app and device details once, serializes them to JSON, and hands that text out either
 * plain or Base64-encoded. getInstance creates a single lazy instance using double-checked locking
 * on a volatile field. The constructor stores the JSON in the static headerDataJson, so toString
 * and base64EncodeString return the snapshot taken when getInstance first ran. The version code
 * comes from PackageManager. The OS name is found by reflecting over Build.VERSION_CODES, and the
 * remaining fields come from Build and Settings.Secure.
 */
package com.norrolio.testamcatlib.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.utils.AMLog;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class HeaderXApiClient {
	private String platform;
	private String osName;
	private String osVersion;
	private String appVersion;
	private String device;
	private String serialNo;
	private String buildNo;
	private String deviceID;

	/**
	 * volatile makes other threads see a fully built instance once the unlocked null check in
	 * getInstance finds it non-null.
	 */
	private static volatile HeaderXApiClient headerXApiClientInstance;
	/**
	 * Gson skips static fields by default, so neither this field nor the instance field ends up in
	 * the JSON.
	 */
	private static String headerDataJson;
	
	//Do not allow to use other class with instantiate
	private HeaderXApiClient()
	{
		
		//get app version dynamically
		PackageInfo pinfo = null;
		PackageManager pm = BaseApplication.getApplication().getPackageManager();
		// This value is used only when the package lookup fails and pinfo stays null.
		int versionCode = 231;
		try
		{
			pinfo = pm.getPackageInfo(BaseApplication.getApplication().getApplicationInfo().packageName, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			AMLog.e(e);
		}
		
		if(pinfo != null)
			versionCode = pinfo.versionCode;
		//Set values
		this.platform = "androidApp";
		this.appVersion = String.valueOf(versionCode);
		Field[] fields = Build.VERSION_CODES.class.getFields();
		// Looks up the release name by finding the VERSION_CODES public static field whose value equals SDK_INT.
		this.osName = "";
		for (Field field : fields) {
			try {
				// Only static fields are compared, and the first one whose int value equals
				// SDK_INT wins. For example, SDK_INT 28 matches the field P. If nothing matches,
				// osName stays an empty string.
				if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) {
					this.osName = field.getName();
					break;
				}
			} catch (IllegalAccessException e) {
				AMLog.e(e);
			}
		}
		// For example, release 9 on API 28 gives the text 9 (API LEVEL 28).
		this.osVersion = Build.VERSION.RELEASE+" (API LEVEL "+Build.VERSION.SDK_INT+")";
		this.device = Build.MANUFACTURER.toUpperCase() +" "+Build.MODEL;
		this.serialNo = Build.SERIAL;
		this.buildNo = Build.ID;
		if(BaseApplication.getApplication() != null)
			this.deviceID = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		else
			this.deviceID ="UUID Not Available";
		// Gson serializes the eight instance fields as they stand at this point.
		headerDataJson = new Gson().toJson(this); 
	}
	
	//Using Singleton pattern for HeaderXApiClient instance
	public static HeaderXApiClient getInstance()
	{
		// The outer check skips the lock once the instance exists. The inner check stops a second
		// thread that was waiting on the lock from building another instance.
		if (headerXApiClientInstance == null) {
			synchronized (HeaderXApiClient.class) {
				if (headerXApiClientInstance == null) {
					headerXApiClientInstance = new HeaderXApiClient();
				}
			}
		}
		return headerXApiClientInstance;
	}
	
	public String base64EncodeString()
	{
		
		// NO_WRAP keeps the Base64 output on one line with no line breaks.
		return Base64.encodeToString(headerDataJson.getBytes(), Base64.NO_WRAP);
	}
	
	@Override
	public String toString() {
		return headerDataJson;
	}
}
