/*
 * Handles a file download offered by the browser: it works out a file name, then either passes
 * Flash files to another app through a view intent or asks the user to confirm before handing the
 * request to the system DownloadManager. Confirming enqueues the request and opens the system
 * downloads list, while declining only closes the dialog. The public Downloads directory is
 * created first if absent, since the request saves there.
 */
package com.belbera.browser;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;

class DownloadFile {
	
	private final Context context;
	private final String url;
	private final String contentDisposition;
	private final String mimetype;
	private final long contentLength;
	 
	
	public DownloadFile(Context context, String url, String contentDisposition, String mimetype, long contentLength) {
		this.context = context;
		this.url = url;
		this.contentDisposition = contentDisposition;
		this.mimetype = mimetype;
		this.contentLength = contentLength;
	}	
	
	/**
	 * Starts from URLUtil's guess and appends an extension from the MIME type only when none was
	 * found: "report.pdf" stays as is, while "file" with type "image/png" becomes "file.png". If
	 * the MIME type maps to nothing, the name is returned unchanged.
	 */
	private String getFileName() {
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		int idx = fileName.lastIndexOf(".");
		String fileExt = null;
		// A dot at index 0 or 1 is not taken as the start of an extension.
		if((idx > 1) && (idx < fileName.length())){
		   fileExt = fileName.substring(idx + 1);
		}
		if(fileExt == null) {
		    fileExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
	        if (fileExt != null) {
	        	fileName += "." + fileExt;
	        }
		}
		return(fileName);
	}
	
	public void downloadFileFromUrl() {
		    
		final String DIRECTORY = Environment.DIRECTORY_DOWNLOADS;
		final File EXTERNAL_DIRECTORY = Environment.getExternalStoragePublicDirectory(DIRECTORY);	
		
		if(!(EXTERNAL_DIRECTORY.exists())) {
			    EXTERNAL_DIRECTORY.mkdirs();
		}
		
		String fileName = getFileName();
		
		// Flash files are handed to another app instead of being downloaded
		if(url.endsWith(".swf") || fileName.endsWith(".swf")) {
			Uri uri = Uri.parse(url);
		    Intent swfIntent = new Intent(Intent.ACTION_VIEW, uri);
		    context.startActivity(swfIntent);
		} else {  
		    DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		    Uri uri = Uri.parse(url);
			Request request = new Request(uri);        			    
            // Wi-Fi or mobile data may be used, but not while roaming, and the system shows a
            // progress notification.
            request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setAllowedOverRoaming(false)
            .setDestinationInExternalPublicDir(DIRECTORY, fileName);				
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Download file?");    	       
            // Integer division truncates: 5,120,000 bytes show as "5 Mb", and anything under
            // 1,024,000 bytes shows as "0 Mb".
            String message = fileName + "\n" + String.valueOf(contentLength/(1024 * 1000)) + " Mb";
            builder.setMessage(message);            
            builder.setPositiveButton("YES", new ConfirmClickListener(downloadManager, request));
            builder.setNegativeButton("NO", new CancelClickListener());
            final AlertDialog alert = builder.create();
            alert.show();		
		}

	}
	
	class ConfirmClickListener implements DialogInterface.OnClickListener{
		
		private final DownloadManager manager;
		private final Request request;
		
		ConfirmClickListener(DownloadManager manager, Request request){
			this.manager = manager;
			this.request = request;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Nothing is fetched until this runs; before the dialog the request was only built.
			manager.enqueue(request);  
			Intent intent = new Intent();
			intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
			context.startActivity(intent);
		    dialog.dismiss();    
		}
		
	}
	
	class CancelClickListener implements DialogInterface.OnClickListener{
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
