/*
 * Collects one event's four parts through chained setters, then send() writes them as one info
 * line under the StatLog tag; nothing is buffered or sent elsewhere.
 */
package com.meltavex.tcamera.android.stat;

import android.util.Log;

/**
 * Builds one usage event (page, action, target, extra) and records it as a log line.
 */
public class StatLogBuilder {

	private final String page;
	/**
	 * Empty defaults keep unset parts as empty fields, so create("home").setAction("tap").send()
	 * logs home|tap||.
	 */
	private String action = "";
	private String target = "";
	private String extra = "";

	private StatLogBuilder(String page) {
		this.page = page;
	}

	public static StatLogBuilder create(String page) {
		return new StatLogBuilder(page);
	}

	public StatLogBuilder setAction(String action) {
		this.action = action;
		return this;
	}

	public StatLogBuilder setTarget(String target) {
		this.target = target;
		return this;
	}

	public StatLogBuilder setExtra(String extra) {
		this.extra = extra;
		return this;
	}

	public void send() {
		Log.i("StatLog", page + "|" + action + "|" + target + "|" + extra);
	}
}
