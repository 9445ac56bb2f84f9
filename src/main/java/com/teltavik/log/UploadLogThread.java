package com.teltavik.log;

/**
 * Uploads one log entry off the calling thread, then passes the upload's result code to the
 * callback.
 */
class UploadLogThread extends Thread {
	final String appId;
	final LogNet.LogResult callback;
	final String logContent;
	final LogNet net;
	final String  logType;
	UploadLogThread(LogNet paramLogNet, LogNet.LogResult paramLogResult, String paramString1, String paramString2, String paramString3)
	{
		this.net = paramLogNet;
		this.callback = paramLogResult;
		this.appId = paramString1;
		this.logType = paramString2;
		this.logContent = paramString3;
	}

	public void run()
	{
		int i = LogSocket.getInstance().UpLoadLog(this.appId,logType, this.logContent);
		this.callback.onComplete(i);
	}
}
