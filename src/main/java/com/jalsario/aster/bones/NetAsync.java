/*
 * Downloads one URL into a named file under the external storage directory plus Utils.getPdfPath()
 * on a background thread. It returns the file's absolute path, or null if the download throws.
 */
package com.jalsario.aster.bones;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class NetAsync extends AsyncTask<String, String, String> {
	protected Context mContext;
	public NetAsync(Context context) {
		mContext = context; 
	}
	
	@Override
    protected String doInBackground(String... url_array) {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + Utils.getPdfPath());
		myDir.mkdirs();

		// Index 1 is the file name and index 0 the URL; a file of that name is deleted first so
		// the download starts from nothing.
		String fname = url_array[1];
		File file = new File(myDir, fname);
		if (file.exists()) {
			file.delete();
			Log.e("i", "file existed, file deleted");
		}
		String path = null;
		try {
			HttpRequest.get(url_array[0]).receive(file);
			path = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("i", "returning null");
		}
		
		return path;
		
    }	
	
}
