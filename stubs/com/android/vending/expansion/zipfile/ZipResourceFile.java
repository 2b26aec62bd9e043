package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Stand-in for ZipResourceFile of the APK Expansion Zip Library, which no registry serves and the
 * game's own build brings. It reads the entries of one or more expansion zips and hands out a
 * stored (uncompressed) entry as a range of its zip file, the form MediaPlayer plays from.
 */
public class ZipResourceFile {

	/** Where a stored entry's bytes lie in its zip file. */
	static final class Entry {
		final File file;
		final long offset;
		final long length;

		Entry(File file, long offset, long length) {
			this.file = file;
			this.offset = offset;
			this.length = length;
		}
	}

	private final Map<String, Entry> entries = new HashMap<>();

	/**
	 * Adds the entries of a zip file; an entry of a later file replaces one of the same name. A
	 * compressed entry can't be played as a range of the file and is left out.
	 */
	void addPatchFile(File file) throws IOException {
		try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
			for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
				// Unlike the library, this also leaves compressed entries out of getAllEntries.
				if (entry.getMethod() == ZipEntry.STORED)
					entries.put(entry.getName(), new Entry(file, entry.getDataOffset(), entry.getSize()));
			}
		}
	}

	/** The names of all entries that can be opened. */
	public String[] getAllEntries() {
		return entries.keySet().toArray(new String[0]);
	}

	/** The entry's bytes inside its zip file, or null where there is no such entry. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
		Entry entry = entries.get(assetPath);
		if (entry == null)
			return null;
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
		return new AssetFileDescriptor(pfd, entry.offset, entry.length);
	}
}
