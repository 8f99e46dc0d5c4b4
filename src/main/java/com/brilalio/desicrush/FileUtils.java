package com.brilalio.desicrush;

import android.app.Activity;

import java.io.File;

public class FileUtils {
	
	/**
	 * Makes sure the Upload directory exists, then returns Upload/upload.jpg under the app files
	 * directory without creating the file.
	 */
	public static File createUploadImage(Activity thisActivity)
	{
		 // create a File object for the parent directory
	   File root             = new File(thisActivity.getFilesDir(), "Upload");
   
	   // have the object build the directory structure, if needed.
	   if(!root.exists())
	   {
	     root.mkdirs();
	   }
   
	   // create a File object for the output file
	   File upload_image  = new File(root, "upload.jpg");
	   
	   return upload_image;
	}
	
	/**
	 * Points at the same path as createUploadImage but does not make the directory, so the file
	 * may not exist.
	 */
	public static File getUploadImage(Activity thisActivity)
	{
		 // create a File object for the upload image
	   File upload_image     = new File(thisActivity.getFilesDir(), "Upload/upload.jpg");
   
	   return upload_image;
	}
	
	public static void deleteUploadImage(Activity thisActivity)
	{
		 // create a File object for the parent directory
	   File root             = new File(thisActivity.getFilesDir(), "Upload");
   
	   if(root.exists())
	   {
	     // a directory can only be deleted once it is empty
	     File upload_image  = new File(root, "upload.jpg");
	     if(upload_image.exists())
	     {
	       upload_image.delete();
	     }
	     // This delete succeeds only if the directory is empty, so any other file left in Upload
	     // keeps it in place.
	     root.delete();
	   }

	}
}
