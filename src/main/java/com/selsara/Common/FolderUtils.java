/*
 * Creates both given directories, along with any missing parent directories.
 */
package com.selsara.Common;

import java.io.File;

/**
 * Folder helpers.
 */
public class FolderUtils {
	/** Makes both folders, with their parents, if absent. */
	public static void createFolders(String a, String b) {
		// The mkdirs result is ignored, so a folder that could not be made goes unreported.
		new File(a).mkdirs();
		new File(b).mkdirs();
	}
}
