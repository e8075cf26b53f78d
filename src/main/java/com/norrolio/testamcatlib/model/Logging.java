/*
 * Describes one log entry and turns it into JSON through toString. The constructor folds the
 * event, the source type, the message and the description into one multi-line log text.
 * isAssessment chooses between svar and amcat for the type. tz and id are filled in later through
 * setters, and the shorter constructor stamps the current epoch milliseconds as ts.
 */
package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

public class Logging {

	private String tz;

	private String log;

	private String level;

	private String ts;

	private int id;

	public Logging(String event,String message,String level,String description,String ts,boolean isAssessment) {

		// For example, event start with isAssessment false gives text that begins with "Event
		// :start", then a new line and "Type :amcat".
		log="Event :"+event+"\nType :"+(isAssessment?"svar":"amcat")+"\nMessage :"+message+"\nDescription :"+description;
		this.level=level;
		this.ts=ts;
	}

	public Logging(String event,String message,String level,String description,boolean isAssessment) {
		this(event, message, level, description, System.currentTimeMillis()+"", isAssessment);
	}

	public String getTz() {
		return tz;
	}

	public void setTz(String tz) {
		this.tz = tz;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {

		return new Gson().toJson(this);
	}


}
