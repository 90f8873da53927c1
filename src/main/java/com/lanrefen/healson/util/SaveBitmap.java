/*
 * Writes a bitmap as a full-quality JPEG into the Image folder on external storage and returns the
 * path written. It works only while ExistSDCard reports the storage as mounted.
 */
package com.lanrefen.healson.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmap {

	private static boolean ExistSDCard() {  
        // Read-only media report a different state, so they count as not mounted.
        if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) { 
            return true;  
        } else  
            return false;  
    }  

	@SuppressWarnings("resource")
	public static  String saveBitmap(String bitName, Bitmap mBitmap) {  
		 String fileName = null;
        if(ExistSDCard()){
	        	// Uses a hard-coded /sdcard/Image path and creates it if missing. Returns null
	        	// when storage is not mounted or the file cannot be created.
	        	File file=new File("/sdcard/Image/");  
	        	file.mkdirs();  
	        	fileName = "/sdcard/Image/"+bitName;  
	        	FileOutputStream fos = null;
				try {  
					fos = new FileOutputStream(fileName);  
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
					fileName = null;
				}finally{
					// The stream is flushed and closed in finally whether or not compress
					// succeeded.
					try {
						if(fos!=null){
							fos.flush();  
							fos.close();  
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
        }
      return fileName;
    } 
}
