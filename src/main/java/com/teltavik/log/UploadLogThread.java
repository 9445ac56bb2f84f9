/*
 * Background thread that sends one log entry through LogSocket.getInstance().UpLoadLog and passes
 * the upload result to the callback, so the upload happens on this thread rather than the
 * caller's.
 */
package com.teltavik.log;

class UploadLogThread extends Thread {
	final String appId;
	final LogNet.LogResult callback;
	final String logContent;
	final LogNet net;
	final String  logType;
	UploadLogThread(LogNet net, LogNet.LogResult callback, String appId, String logType, String logContent)
	{
		this.net = net;
		this.callback = callback;
		this.appId = appId;
		this.logType = logType;
		this.logContent = logContent;
	}

	public void run()
	{
		this.callback.onComplete(LogSocket.getInstance().UpLoadLog(this.appId,logType, this.logContent));
	}
}
