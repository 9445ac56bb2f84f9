// Replacement of an outside library (com.alex.http): a reply parser; content type 1 = text body.
package com.alex.http;

import android.os.Bundle;

import java.io.InputStream;

public interface AHandleable {

	int getContentType();

	AHandledResult handle(long id, InputStream is, Bundle bundle);

	AHandledResult handle(long id, String content, Bundle bundle) throws AHttpException;
}
