/*
 * Background thread that passes an app id, log type and content to
 * LogSocket.getInstance().UpLoadString and reports the returned result to the callback, so the
 * upload happens on this thread rather than the caller's.
 */
package com.teltavik.log;

class UploadStringThread extends Thread {
	final String appId;
	final LogNet.LogResult callback;
	final String logContent;
	final LogNet net;
	final String  logType;
	UploadStringThread(LogNet net, LogNet.LogResult callback, String appId, String logType, String logContent)
	{
		this.net = net;
		this.callback = callback;
		this.appId = appId;
		this.logType = logType;
		this.logContent = logContent;
	}

	public void run()
	{
		this.callback.onComplete(LogSocket.getInstance().UpLoadString(this.appId,logType, this.logContent));
	}
}
