// Replacement of an outside library (com.alex.http): downloads a URL into resourceDir + fileName with progress.
package com.alex.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class AResourceRequest extends AHttpRequest {

	private final String fileName;
	private final ADownloadListener downloadListener;
	private String resourceDir;
	private long beginDown;

	public AResourceRequest(long id, String url, String fileName, ADownloadListener downloadListener,
			AHttpListener listener) {
		super(id, url, listener, null, null);
		this.fileName = fileName;
		this.downloadListener = downloadListener;
	}

	public void setResouceDir(String dir) {
		this.resourceDir = dir;
	}

	public void setBeginDown(String offset) {
		this.beginDown = Long.parseLong(offset);
	}

	@Override
	AHandledResult perform(AHttpEngine engine) throws Exception {
		HttpURLConnection c = open();
		try {
			long begin = beginDown;
			if (begin > 0) {
				c.setRequestProperty("Range", "bytes=" + begin + "-");
			}
			int code = c.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				begin = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			long length = c.getContentLengthLong();
			long total = length < 0 ? -1 : begin + length;
			File file = new File(resourceDir + fileName);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = c.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				out.setLength(begin);
				out.seek(begin);
				byte[] buf = new byte[8192];
				long done = begin;
				int n;
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (downloadListener != null) {
						engine.progress(this, downloadListener, done, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return null;
		} finally {
			c.disconnect();
		}
	}
}
