package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for APKExpansionSupport of the APK Expansion Zip Library, which no registry serves and
 * the game's own build brings. It opens a game's expansion files where Android keeps them:
 * main.&lt;version&gt;.&lt;package&gt;.obb and patch.&lt;version&gt;.&lt;package&gt;.obb under
 * Android/obb/&lt;package&gt;/ of the shared storage.
 */
public class APKExpansionSupport {

	/**
	 * Opens the main expansion file of mainVersion and, for a patchVersion above 0, the patch file
	 * over it. A missing file ends in an IOException.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		String packageName = ctx.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ZipResourceFile zipFile = new ZipResourceFile();
		// This throws on a missing file, whereas the library skips missing files.
		zipFile.addPatchFile(new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
		if (patchVersion > 0)
			zipFile.addPatchFile(new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
		return zipFile;
	}
}
