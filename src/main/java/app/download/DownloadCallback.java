/*
 * Receives the end of a book download, whether it succeeded or failed, together with its request.
 */
package app.download;

public interface DownloadCallback {

	void onDownloadFinished(DownloadRequest task);
}
