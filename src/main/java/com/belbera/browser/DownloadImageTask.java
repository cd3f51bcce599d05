/*
 * Downloads an image on a background thread and saves it as PNG in app-private storage under
 * "webImage" followed by the number given to the constructor. Number 3, for example, writes
 * "webImage3" and replaces any earlier file of that name. Any fetch or decode failure yields a
 * null bitmap, and then nothing is saved; errors while writing are shown as a toast.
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

class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
	
	private final int nImage;
	private final Context context;
	
	public DownloadImageTask(Context context, int nImage) {
        this.nImage = nImage;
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
		
		if(bmp != null) {
		  final String fileName = "webImage" + nImage;
		  try{
	          FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
	          bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
	          fos.flush();
	          fos.close();            
		  } catch(Exception e) {
			  Toast toast = Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT);
		      toast.show();
		  }            
	    }
    }
	
}
