package com.brilalio.desicrush;

import java.io.File;

import android.os.Environment;

/**
 * Keeps albums under the "dcim" folder of external storage.
 */
final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	// Standard storage location for digital camera files
	private static final String CAMERA_DIR = "/dcim/";

	/**
	 * Returns the folder only; nothing here checks that it exists or creates it.
	 */
	@Override
	public File getAlbumStorageDir(String albumName) {
		// With an album named "Party" the folder is "dcim/Party" under the external storage root.
		return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
	}
}
