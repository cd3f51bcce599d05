/*
 * Saves an image from the web to the public Pictures directory under the name given to the
 * constructor. doInBackground opens the URL given as the first parameter and decodes it, turning
 * any failure into a null bitmap. onPostExecute then runs on the UI thread, creates the directory
 * if needed and writes the bitmap there as PNG. Success is reported with a toast naming the saved
 * path.
 */
package com.belbera.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

class DownloadImageBitmap extends AsyncTask<String, Integer, Bitmap> {
	
	private final String fileName;
	private final Context context;
	
	public DownloadImageBitmap(Context context, String fileName) {
        this.fileName = fileName;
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
		final String DIRECTORY = Environment.DIRECTORY_PICTURES;
		final File EXTERNAL_DIRECTORY = Environment.getExternalStoragePublicDirectory(DIRECTORY);		
		if(!(EXTERNAL_DIRECTORY.exists())) {
			EXTERNAL_DIRECTORY.mkdirs();
		}	
	    File file = new File(EXTERNAL_DIRECTORY, fileName);	
		// An existing file with the same name is overwritten, because FileOutputStream truncates
		// it.
		try{
	          FileOutputStream fos = new FileOutputStream(file);
	          // Unlike the other download tasks there is no null check here; a failed fetch ends
	          // in the catch below, which removes the unfinished file and shows the exception text
	          // as a toast.
	          try {
	              bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
	              fos.flush();
	          } finally {
	              // Closing in finally releases the file before the catch below deletes it.
	              fos.close();
	          }
	          Toast toast = Toast.makeText(context, "Image saved: "+file.toString(), Toast.LENGTH_LONG);
	          toast.show();
		} catch(Exception e) {
			  file.delete();
			  Toast toast = Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT);
		      toast.show();
		} 
    }
	
}
