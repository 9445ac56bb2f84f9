// Replacement of an outside library (com.alex.http): request callbacks, delivered on the main thread.
package com.alex.http;

import android.os.Bundle;

public interface AHttpListener {

	void onResult(long id, Bundle bundle, AHandledResult result);

	void onError(long id, Bundle bundle);
}
