/*
 * Wraps one Logging entry as JSON text together with the id key it was counted under. Building
 * from a Logging reads the per-key counter from SharedPreferences and increments it. It assigns
 * the new value as the entry id, saves it back, and stamps the time zone before taking the JSON
 * snapshot. The object can also be passed through a Parcel, with logs written before amcatId.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.google.gson.Gson;

import java.util.TimeZone;

public class LoggingEvents implements Parcelable{

	private String amcatId;
	/**
	 * This value is computed once, when the class loads: the short, non-daylight name of the
	 * default zone. Later changes to the device zone are not picked up.
	 */
	private static String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	private String logs;
	
	public LoggingEvents(Context context, String id, Logging logging) {
		// For example, a stored count of 4 gives this entry id 5, and 5 is written back. A key
		// that was never stored starts from 0, so its first id is 1.
		int count = readInt(context, id);

		/**
		 * setting unique id for every log, counted per id in shared preferences.
		 */
		logging.setId(++count);
		writeInt(context, id, count);
		
		//setting time zone to every log
		logging.setTz(tz+"");
		// The id and tz must be set before this line, because logs is a JSON snapshot taken here
		// and later setter calls on the Logging would not reach it.
		logs=logging.toString();
		amcatId=id;
	}

	public LoggingEvents() {}

	public static void writeInt(Context context, String key, int count){
		// Mode 0 is MODE_PRIVATE. apply updates the in-memory preferences at once, so a later
		// readInt sees the new count, and the disk write happens asynchronously.
		SharedPreferences settings = context.getSharedPreferences(PrefUtil.LoggingCounterPrefName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, count);
		editor.apply();
	}

	public static int readInt(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(PrefUtil.LoggingCounterPrefName, 0);
		int count = 0;
		try{
		count = settings.getInt(key, 0);
		}catch (ClassCastException e) {
			AMLog.e(e);
		}
		return count;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match LoggingEvents(Parcel): logs first, then amcatId.
		dest.writeString(this.logs);
		dest.writeString(this.amcatId);
	}

	protected LoggingEvents(Parcel in) {
		this.logs = in.readString();
		this.amcatId = in.readString();
	}

	public String getLogs() {
		return logs;
	}

	public void setLogs(String logs) {
		this.logs = logs;
	}

	@Override
	public String toString() {
		// The static tz field is left out, because Gson skips static fields by default.
		return new Gson().toJson(this);
	}

	public String getAmcatId() {
		return amcatId;
	}

	public void setAmcatId(String amcatId) {
		this.amcatId = amcatId;
	}

	public static final Parcelable.Creator<LoggingEvents> CREATOR = new Parcelable.Creator<LoggingEvents>() {
		@Override
		public LoggingEvents createFromParcel(Parcel source) {
			return new LoggingEvents(source);
		}

		@Override
		public LoggingEvents[] newArray(int size) {
			return new LoggingEvents[size];
		}
	};
}
