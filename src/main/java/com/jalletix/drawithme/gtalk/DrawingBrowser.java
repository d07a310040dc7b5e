/*
 * Asks the media scanner to scan the app's media folder and, when the scan reports a content URI,
 * opens it in an image viewer. onCreate connects a MediaScannerConnection with this activity as
 * client; onMediaScannerConnected starts the scan, and onScanCompleted handles the result and
 * disconnects.
 */
package com.jalletix.drawithme.gtalk;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.jalletix.utils.Utils;

public class DrawingBrowser extends Activity implements MediaScannerConnection.MediaScannerConnectionClient {

	private static final String FILE_TYPE = "*/*";
	private String SCAN_PATH;
	public String[] allFiles;
	private MediaScannerConnection conn;

	@Override
	public void onMediaScannerConnected() {
		conn.scanFile(SCAN_PATH, FILE_TYPE);
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawingbrowser);
		String filepath = Utils.getMediaPath();

		SCAN_PATH = filepath.toLowerCase();
		
		Log.d("filepath","path ="+SCAN_PATH);
		startScan();

	}

	private void startScan() {
		// Any earlier connection is disconnected first, so this activity holds at most one.
		if (conn != null) {
			conn.disconnect();
		}

		conn = new MediaScannerConnection(this, this);
		conn.connect();

	}

	@Override
	public void onScanCompleted(String path, Uri uri) {

		// This broadcast goes out for every completed scan, before the URI is checked.
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(path)));
		

		if (uri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/*");
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				conn.disconnect();
				conn = null;

			}
		} else {
			Log.d("DrawingBrowser", "uri is null Ø=" + uri);
			conn.disconnect();
			conn = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity finishes each time it resumes, including right after onCreate, so it shows
		// no lasting screen of its own.
		finish();
	}
}
