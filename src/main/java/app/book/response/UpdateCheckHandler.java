/*
 * Parses an app update check into an UpdateInfo through three nested gates: the state string must
 * be "1", islay must equal 1, and isupdate must be anything but "0". Only when all three pass are
 * the download URL, name and info read, so otherwise those fields stay null. Any failure,
 * including a missing key at a gate that is reached, is printed and rethrown as AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONObject;

public final class UpdateCheckHandler implements AHandleable {
	
	private final String stateKey = "datastate";
	private final String isLayKey = "islay";
	private final String isUpdateKey = "isupdate";
	private final String updateUrlKey =  "updateurl";
	private final String nameKey = "name";
	private final String infoKey =  "info";	

	@Override
	public final int getContentType() {
		return 1;
	}

	@Override
	public final AHandledResult handle(long transactionId, InputStream is,Bundle data) {
		return null;
	}

	@Override
	public final AHandledResult handle(long transactionId, String string, Bundle data) throws AHttpException {
		UpdateInfo rs = new UpdateInfo();
		try {
			JSONObject root = new JSONObject(string);
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {				
				// isLay stays 0 when the state is not "1"; getInt also accepts a numeric string.
				rs.isLay = root.getInt(isLayKey);
				if(rs.isLay==1){
					rs.isUpdate = root.getString(isUpdateKey);
					// Keys at a later gate are looked up only if the earlier gate passes, so they
					// may be absent otherwise.
					if(!rs.isUpdate.equals("0")) {
						// Appending the current time makes each URL distinct: a url U becomes
						// U?t=<millis>, or U&t=<millis> when U already has a query.
						rs.updateUrl = root.getString(updateUrlKey);
						rs.updateUrl += (rs.updateUrl.indexOf('?') == -1 ? "?t=" : "&t=")+System.currentTimeMillis();
						rs.name = root.getString(nameKey);
						rs.info = root.getString(infoKey);
					}					
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
