/*
 * Persists a download's byte position and key pair by Java-serializing the whole object to a
 * ".obj" file next to a given name. Each setter rewrites that file at once, and load falls back to
 * a blank record when the file is empty or unreadable.
 */
package com.yixia.weibo.sdk.download;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.util2.IoUtils;

final class DownloadRecord implements Serializable {
	private String primaryKey;

	private String secondaryKey;

	private long position;

	private String filePath;

	private DownloadRecord(String fileName) {
		filePath = fileName + ".obj";
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file is created empty, so a first load hits EOFException and returns a fresh
	 * record with position 0 and null keys. Any other read or cast failure also yields a fresh
	 * record.
	 */
	public static DownloadRecord load(final String fileName) {

		File f = new File(fileName + ".obj");
		ObjectInputStream ois = null;
		DownloadRecord dr = null;

		try {
			if (!f.exists()) {
				f.createNewFile();
			}

			ois = new ObjectInputStream(new FileInputStream(f));
			dr = (DownloadRecord) ois.readObject();
		} catch (EOFException eof) {
			// empty record file: start a new record
			dr = new DownloadRecord(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			dr = new DownloadRecord(fileName);
		} finally {
			IoUtils.close(ois);
		}

		return dr;
	}

	/**
	 * Writes only if the file still exists; if it was deleted, changes stay in memory and are lost
	 * with the object.
	 */
	private void save() {
		File f = new File(filePath);
		if (f.exists()) {
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(f));
				oos.writeObject(this);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.close(oos);
			}
		}
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
		save();
	}

	public void setKeys(String primaryKey, String secondaryKey) {
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		save();
	}

	public String getKey() {
		// The secondary key wins whenever it is non-null; otherwise the primary key is returned,
		// which may also be null.
		return secondaryKey == null ? primaryKey : secondaryKey;
	}
}
