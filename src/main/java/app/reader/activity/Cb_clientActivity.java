/*
 * Test screen with one button that downloads an image from the configured server into DeviceInfo's
 * image directory under the name "oo.jpg". The activity serves as both the HTTP and the download
 * listener, but every callback is empty, so progress, results and errors are all ignored.
 */
package app.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alex.http.ADownloadListener;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpEngine;
import com.alex.http.AHttpListener;
import com.alex.http.AResourceRequest;

import qd.cb.R;
import app.device.DeviceInfo;
import app.device.SettingsStore;

public class Cb_clientActivity extends Activity implements View.OnClickListener,ADownloadListener,AHttpListener{
	private Button downloadButton;
	@Override
	public void onClick(View v) {
		String url=SettingsStore.getInstance().getServerUrl(this)+"/ReaderService/img/sy_month.png";
		String path="oo.jpg";
		// Request id 0; this activity is passed twice, once as the HTTP listener and once as the
		// download listener.
		AResourceRequest request = new AResourceRequest(0, url, path, this, this);
		// The relative path above is resolved against this directory.
		request.setResouceDir(DeviceInfo.getInstance().imageDir);
        request.setBeginDown("0");
        AHttpEngine.getInstance().request(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_download);
		downloadButton = (Button)findViewById(R.id.caaaaat);
		downloadButton.setOnClickListener(this);
	}
	@Override
	public void onResult(long id, Bundle param, AHandledResult obj) {

	}
	@Override
	public void onError(long id, Bundle param) {

	}
	@Override
	public void updateDownloadData(long id, Bundle param, long total, long prev) {

	}
}
