/*
 * Tracks resume state for a segmented download in a serialized status.obj inside a directory. The
 * state covers which m3u8 line was last read, which segment was written, and byte totals for
 * progress. setM3u8Md5 decides whether the saved state still applies, updateStatus advances it and
 * is the only method that writes the file, and load restores the state or starts over.
 */
package com.yixia.weibo.sdk.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.util2.IoUtils;

final class DownloadStatus implements Serializable {
	private String m3u8Md5;

	private String readerCurLine;

	private int readerCurLineNum;

	private int writerCurSegNum;

	private long writerCurSegLen;

	private int writerCurSegDur;

	private long totalSize;
	
	private long lastSize;
	
	private long accumulatedSize;

	private String filePath;
	
	private DownloadStatus(String dirPath) {
		filePath = new File(dirPath, "status.obj").getAbsolutePath();
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// reset leaves m3u8Md5 untouched, so a new object keeps it null and its first setM3u8Md5
		// call returns false.
		reset();
	}

	private void reset() {
		readerCurLine = null;
		readerCurLineNum = 0;
		writerCurSegNum = 0;
		writerCurSegLen = 0;
		writerCurSegDur = 0;
		totalSize = 0;
		lastSize = 0;
		accumulatedSize = 0;
	}
	
	public int getReaderCurLineNum() {
		return this.readerCurLineNum;
	}

	/**
	 * The previous call's added value is folded into accumulatedSize before it is replaced.
	 * Example: calls (1000, 200) then (1000, 300) leave accumulatedSize 200 and lastSize 300, so
	 * getDownloadedRatio gives 0.2 and getCurrentRatio gives 0.3. Nothing is written to disk here.
	 */
	public void updateProgress(long total, long added) {
		this.accumulatedSize += this.lastSize;
		this.totalSize = total;
		this.lastSize = added;
	}
	
	/**
	 * The line number grows by one per call whatever line is passed. This write also saves any
	 * earlier updateProgress or setM3u8Md5 changes, which stay in memory until then.
	 */
	public void updateStatus(String line, int segNum, int segDur, long segLen) {
		readerCurLine = line;
		readerCurLineNum++;
		writerCurSegNum = segNum;
		writerCurSegLen = segLen;
		writerCurSegDur = segDur;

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
	
	public String getReaderCurLine() {
		return readerCurLine;
	}

	/**
	 * Returns true and keeps all counters when the hash matches the stored one. Otherwise it
	 * stores the new hash, zeroes the counters and returns false, so the caller must restart from
	 * the first line.
	 */
	public boolean setM3u8Md5(String m3u8Md5s) {
		if (this.m3u8Md5 != null && this.m3u8Md5.equals(m3u8Md5s)) {
			return true;
		} else {
			this.m3u8Md5 = m3u8Md5s;
			reset();
			return false;
		}
	}

	public long getWriterCurSegLen() {
		return writerCurSegLen;
	}

	public int getWriterCurSegNum() {
		return writerCurSegNum;
	}

	public int getWriterCurSegDur() {
		return writerCurSegDur;
	}
	
	/**
	 * Double division: a totalSize of 0 gives NaN when the numerator is also 0, and Infinity
	 * otherwise.
	 */
	public double getDownloadedRatio() {
		return (double)(accumulatedSize) / totalSize;
	}

	public double getCurrentRatio() {
		return (double)(lastSize) / totalSize;
	}

	@Override
	public String toString() {
		return  "{\n" + 
				"\tFile: \t" + filePath + ",\n" + 
				"\tM3U8MD5: \t" + m3u8Md5 + ",\n" + 
				"\tReaderCurLine: \t" + readerCurLine + ",\n" + 
				"\tReaderCurLineNum: \t" + readerCurLineNum + ",\n" + 
				"\tWriterCurSegNum: \t" + writerCurSegNum + ",\n" + 
				"\tWriterCurSegLen: \t" + writerCurSegLen + ",\n" + 
				"\tWriterCurSegDur: \t" + writerCurSegDur + "," + 
				"\n}"; 
	}
	
	/**
	 * A freshly created empty file makes readObject throw, so the first load lands in the catch
	 * and returns a new state with a null hash. Every failure is handled the same way.
	 */
	public static DownloadStatus load(String path) {
		File f = new File(path, "status.obj");
		ObjectInputStream ois = null;
		DownloadStatus ds = null;

		try {
			if (!f.exists()) {
				f.createNewFile();
			}

			ois = new ObjectInputStream(new FileInputStream(f));
			ds = (DownloadStatus) ois.readObject();
			System.out.println(ds);
		} catch (Exception e) {
			e.printStackTrace();
			ds = new DownloadStatus(path);
		} finally {
			IoUtils.close(ois);
		}

		return ds;
	}
}
