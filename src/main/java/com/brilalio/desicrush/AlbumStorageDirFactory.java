/*
 * Abstract factory that maps an album name to its storage directory.
 */
package com.brilalio.desicrush;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
