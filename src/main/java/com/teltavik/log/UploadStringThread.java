package com.teltavik.log;

/**
 * Same as the log upload thread but sends through UpLoadString; the callback runs on this worker
 * thread, not the UI thread.
 */
class UploadStringThread extends Thread {
	final String appId;
	final LogNet.LogResult callback;
	final String logContent;
	final LogNet net;
	final String  logType;
	UploadStringThread(LogNet paramLogNet, LogNet.LogResult paramLogResult, String paramString1, String paramString2, String paramString3)
	{
		this.net = paramLogNet;
		this.callback = paramLogResult;
		this.appId = paramString1;
		this.logType = paramString2;
		this.logContent = paramString3;
	}

	public void run()
	{
		int i = LogSocket.getInstance().UpLoadString(this.appId,logType, this.logContent);
		this.callback.onComplete(i);
	}
}
