// Replacement of an outside library (com.alex.http): download progress, delivered on the main thread.
package com.alex.http;

import android.os.Bundle;

public interface ADownloadListener {

	void updateDownloadData(long id, Bundle bundle, long progress, long size);
}
