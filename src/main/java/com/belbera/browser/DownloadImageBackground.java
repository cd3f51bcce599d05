/*
 * Fetches an image from the URL given as the first parameter on a background thread and, back on
 * the UI thread, stores it as a JPEG in the app's private file "AwbBackground", replacing any
 * earlier one. A failed fetch or decode ends as a null bitmap, so nothing is written and no
 * message appears; errors while writing are shown as a toast.
 */
package com.belbera.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

class DownloadImageBackground extends AsyncTask<String, Integer, Bitmap> {
	
	private final Context context;
	
	public DownloadImageBackground(Context context) {
    	this.context = context;
    }	
	
	@Override
	protected Bitmap doInBackground(String... params) {
		InputStream is;
        Bitmap bmp;
        try {
            final String url = params[0];
            is = new URL(url).openStream();
            if(is != null) {
            	bmp = BitmapFactory.decodeStream(is);
            	is.close();
            } else { 
            	bmp = null;
            }
        } catch (Exception e) {
            bmp = null;
        }
        return(bmp);				
	}
	
	@Override
    protected void onPostExecute(Bitmap bmp) {
		String fileName = "AwbBackground";
		if(bmp != null) {
		  try{
	          FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
	          bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	          fos.flush();
	          fos.close();            
		  } catch(Exception e) {
			  Toast toast = Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT);
		      toast.show();
		  }            
	    }
    }
	
}
