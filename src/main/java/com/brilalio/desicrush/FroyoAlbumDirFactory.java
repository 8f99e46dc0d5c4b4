package com.brilalio.desicrush;

import java.io.File;

import android.os.Environment;

/**
 * Keeps albums in the shared public Pictures folder.
 */
final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		// getExternalStoragePublicDirectory exists from API level 8 on.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
