/*
 * Plain holder of one book download's URL, serial and name, filled from the start intent.
 */
package app.download;

public final class DownloadRequest {
	public String url;
	public String serial;
	public String name;
	final DownloadService service;
	
	public DownloadRequest(DownloadService service) {
		this.service = service;
	}

}
