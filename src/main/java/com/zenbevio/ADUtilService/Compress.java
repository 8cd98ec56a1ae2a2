/*
 * Builds one zip archive from a list of paths. zip() opens the output file and walks the paths in
 * order. Each path that is an existing regular file becomes one entry, named by its last path
 * segment, and its bytes are copied through a shared 2048-byte buffer. Paths that are not files
 * are logged and skipped. Any IOException is logged and ends the whole run, and the streams are
 * still closed by try-with-resources.
 */
package com.zenbevio.ADUtilService;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the given files into one zip, each under its own name; a missing file is logged and
 * left out.
 */
public class Compress {
	final static String TAG = "Unity::Compress";
	private static final int BUFFER = 2048;
	private String[] m_Files;
	private String m_ZipFile;

	public Compress(String[] files, String zipFile) {
		m_Files = files;
		m_ZipFile = zipFile;
	}

	public void zip() {
		try (FileOutputStream file = new FileOutputStream(m_ZipFile);
				ZipOutputStream out = new ZipOutputStream(file)) {
			byte[] data = new byte[BUFFER];
			for (String path : m_Files) {
				File entry = new File(path);
				if (!entry.isFile()) {
					Log.w(TAG, "file to zip is missing: " + path);
					continue;
				}
				// Entries use only the file name, so two paths ending in the same name make a
				// duplicate entry, and ZipOutputStream throws ZipException for it, which ends the
				// run.
				out.putNextEntry(new ZipEntry(entry.getName()));
				try (InputStream in = new FileInputStream(entry)) {
					for (int count; (count = in.read(data)) != -1; ) {
						out.write(data, 0, count);
					}
				}
				out.closeEntry();
			}
		} catch (IOException e) {
			Log.e(TAG, "can't write " + m_ZipFile + ": " + e.getMessage());
		}
	}
}
