/*
 * Downloads an HLS playlist and its media segments into a directory, keeping resumable state in a
 * DownloadStatus loaded from that directory. start first calls downloadPlaylist, which follows a
 * master playlist to one variant, makes segment URIs absolute, writes the media playlist to
 * origin.bak and returns the summed EXTINF seconds or a negative code. It then replays origin.bak
 * line by line, downloading segments and appending a rewritten index.m3u8 that points at local
 * numbered .ts files. After each line it stores the reader and writer position, so
 * prepareDirectory can skip handled lines on the next run. Codes 100 to 103 go to progressListener
 * and negative codes go to statusListener.
 */
package com.yixia.weibo.sdk.download;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import app.util2.IoUtils;
import app.util2.PlaylistParser;

public class M3u8Downloader extends Downloader {

	private String url;
	private String directory;
	private ProgressChecker progressListener;
	private ProgressListener statusListener;
	/**
	 * Persists the playlist hash, the reader line, the current output file number, its duration
	 * and length, and the progress ratios across runs.
	 */
	private DownloadStatus playlistStore; // 任务持久化状态

	private M3u8Downloader(String url, String directory, ProgressChecker progressListener, ProgressListener statusListener) {
		this.url = url;
		this.directory = directory;
		this.progressListener = progressListener;
		this.statusListener = statusListener;
		File downloadDirectory = new File(this.directory);
		if (!downloadDirectory.exists()) {
			downloadDirectory.mkdirs();
		}
		this.playlistStore = DownloadStatus.load(this.directory);
	}

	/**
	 * 下载playlist
	 * 
	 * @param url
	 *            playlist地址
	 * @param redirected
	 *            剩余重试次数
	 * @return 播放列表总时长（秒） -201：重试次数用尽 -202：下载或解析异常 -203：用户中断
	 */
	private long downloadPlaylist(String url, int redirected) {
		long totalSecond = 0;
		if (redirected <= 0) {
			totalSecond = -201L;
		} else {
			StringBuilder builder = new StringBuilder();
			InputStream is = null;
			BufferedReader reader = null;
			BufferedWriter writer = null;
			try {
				// 访问地址
				URL requestURL = new URL(url);
				URLConnection urlConnection = requestURL.openConnection();
				// 超时设置，3秒
				urlConnection.setConnectTimeout(3 * 1000);
				// 超时设置，5秒
				urlConnection.setReadTimeout(5 * 1000);
				is = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));
				// Each call, including the nested one for a variant, opens origin.bak for writing
				// and so truncates it; only the media playlist's text is written.
				writer = new BufferedWriter(new FileWriter(new File(directory, "origin.bak")));
				String line = "";
				// 计算ts列表文件总时间
				while (true) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					} else if ((line = reader.readLine()) != null) {
						if (!line.startsWith("#")) {
							line = resolveUrl(url, line);
						}
						builder.append(line).append("\n");
						if (line.startsWith("#EXTINF:")) {
							// Each duration is truncated before it is added: "#EXTINF:9.97," and
							// "#EXTINF:4.5," add 9 and 4, giving 13.
							totalSecond += (int) Float.parseFloat(line.split(":")[1].split(",")[0]);
						}
					} else {
						break;
					}
				}
				if (Thread.currentThread().isInterrupted()) {
					totalSecond = -203L;
				} else if (builder.indexOf("#EXT-X-STREAM-INF:") >= 0) {
					line = null;
					String[] tmpArray = builder.toString().split("\n");
					int tmpMax = 0;
					for (int index = 0; index < tmpArray.length; index++) {
						String tmp = tmpArray[index];
						// Only a tag followed by another line counts; the line right after the tag
						// with the largest computed bandwidth becomes the variant URI.
						if (tmp.startsWith("#EXT-X-STREAM-INF:") && index < tmpArray.length - 1) {
							// 筛选带宽最大的文件
							int bandwidth = 0;
							for (char c : tmp.split("BANDWIDTH=")[1].toCharArray()) {
								if (Character.isDigit(c)) {
									bandwidth = bandwidth * 10 + c;
								} else {
									break;
								}
							}
							if (bandwidth > tmpMax) {
								tmpMax = bandwidth;
								line = tmpArray[++index];
							}
						}
					}
					if (line != null) {
						line = resolveUrl(url, line);
						totalSecond = downloadPlaylist(line, redirected);
					} else {
						// A master playlist with no usable variant ends with -202.
						totalSecond = -202L;
					}
				} else {
					writer.write(builder.toString());
					writer.flush();
					// The hash of the text written to origin.bak is kept in the stored state.
					playlistStore.setM3u8Md5(PlaylistParser.md5(builder.toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (Thread.currentThread().isInterrupted()) {
					totalSecond = -203L;
				} else if (RetryUtils.isRetryable(e)) {
					totalSecond = downloadPlaylist(url, redirected - 1);
				} else {
					totalSecond = -202L;
				}
			} finally {
				IoUtils.close(writer);
				IoUtils.close(reader);
				IoUtils.close(is);
			}
		}
		return totalSecond;
	}

	/**
	 * 下载ts分片
	 * 
	 * @return 返回分片文件长度，出错时为负的错误码
	 */
	private long downloadSegment(String url, String file, long position, int redirected) {
		// Returns the file's full length after writing, and start uses that length as the write
		// position for the next segment of the same file.
		long total = 0;
		if (redirected <= 0) {
			total = -201L;
		} else {
			URL videoURL = null;
			URLConnection videoURLConnection = null;
			BufferedInputStream bis = null;
			RandomAccessFile raf = null;
			try {
				videoURL = new URL(url);
				videoURLConnection = videoURL.openConnection();
				// 超时设置，3秒
				videoURLConnection.setConnectTimeout(3 * 1000);
				// 超时设置，5秒
				videoURLConnection.setReadTimeout(5 * 1000);
				double downloadSize = 0.0;
				try {
					downloadSize = videoURLConnection.getContentLength();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				bis = new BufferedInputStream(videoURLConnection.getInputStream());
				raf = new RandomAccessFile(file, "rw");
				if (position > 0) {
					raf.seek(position);
				}
				// 将分片流保存到本地
				int speed = 0, current = 0;
				byte[] data = new byte[1024 * 8];
				int fulfillSegment = 0;
				// Progress is the share already finished plus this segment's share scaled by the
				// bytes received: with 0.4 done, a share of 0.1 and half the bytes, 101 carries
				// 45.
				double segmentRatio = playlistStore.getCurrentRatio();
				double fulfillRatio = segmentRatio;
				long start = System.currentTimeMillis();
				int length;
				while (true) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					} else if ((length = bis.read(data)) != -1) {
						current += length;
						speed += length;
						if (fulfillSegment++ > 10) { // 每读取12次计算一次下载中进度
							long time = System.currentTimeMillis() - start;
							if (time > 0) {
								notifyProgress(102, (int) (speed * 1000L / time)); // bytes/s
							}
							if (downloadSize > 0) {
								fulfillRatio = segmentRatio * (current / downloadSize);
							}
							notifyProgress(101, (int) (100.0 * (playlistStore.getDownloadedRatio() + fulfillRatio)));
							fulfillSegment = 0;
						}
						raf.write(data, 0, length);
					} else {
						break;
					}
				}
				if (Thread.currentThread().isInterrupted()) {
					total = -203L;
				} else {
					// raf.length() also counts earlier segments appended to the same file, not
					// just this one.
					total = raf.length();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (Thread.currentThread().isInterrupted()) {
					total = -203L;
				} else if (RetryUtils.isRetryable(e)) {
					// A retry writes again from the original position, overwriting what this
					// attempt wrote.
					total = downloadSegment(url, file, position, redirected - 1);
				} else {
					total = -202L;
				}
			} finally {
				IoUtils.close(raf);
				IoUtils.close(bis);
			}
		}
		return total;
	}

	public static M3u8Downloader create(String url, String directory, ProgressChecker progressListener, ProgressListener statusListener) {
		return new M3u8Downloader(url, directory, progressListener, statusListener);
	}

	/**
	 * 简单解析相对地址
	 */
	private static String resolveUrl(String base, String url) {
		if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			if (url.startsWith("/")) {
				url = base.substring(0, base.indexOf('/', base.indexOf("://") + 3)) + url;
			} else {
				url = base.substring(0, base.lastIndexOf('/') + 1) + url;
			}
		}
		return url;
	}

	/**
	 * 向调用者通知状态
	 * 
	 * @param status
	 *            状态
	 */
	private void notifyStatus(int status) {
		if (statusListener != null) {
			statusListener.onProgress(status, 0);
		}
	}

	/**
	 * 向调用者通知下载中结果
	 * 
	 * @param status
	 *            101：下载进度 102：下载速度
	 * @param current
	 *            当前下载数量
	 */
	private void notifyProgress(int status, int current) {
		if (progressListener != null) {
			progressListener.onProgress(status, current);
		}
	}

	private void prepareDirectory(BufferedReader reader) throws IOException {
		// No saved line means a fresh run: earlier files matched by TsFileFilter and index.m3u8
		// are deleted, which keeps the append-mode writer in start from duplicating entries.
		if (playlistStore.getReaderCurLine() == null || playlistStore.getReaderCurLineNum() <= 0) {
			// 清除ts文件
			File[] tmpFiles = new File(directory).listFiles(new TsFileFilter());
			for (File f : tmpFiles) {
				f.delete();
			}
			// 清除播放列表文件
			File playlistFile = new File(directory, "index.m3u8");
			if (playlistFile.exists()) {
				playlistFile.delete();
			}
		} else {
			// 执行中断恢复操作
			for (int index = 0; index < playlistStore.getReaderCurLineNum(); index++) {
				reader.readLine();
			}
		}
	}

	@Override
	public void start() {
		notifyProgress(100, 0);
		// 3 is the retry budget: each retryable network failure spends one attempt, and at zero
		// the result is -201.
		long _TOTAL = downloadPlaylist(this.url, 3);
		if (_TOTAL < 0) {
			notifyStatus((int) _TOTAL);
		} else {
			BufferedReader reader = null;
			BufferedWriter writer = null;
			try {
				reader = new BufferedReader(new FileReader(new File(directory, "origin.bak")));
				prepareDirectory(reader);
				// Opened in append mode so that a resumed run continues the file written so far.
				writer = new BufferedWriter(new FileWriter(new File(directory, "index.m3u8"), true));
				// Restores the output file number, its summed duration and its written length from
				// the stored state.
				int curSeg = playlistStore.getWriterCurSegNum();
				int curSegDur = playlistStore.getWriterCurSegDur();
				long curPos = playlistStore.getWriterCurSegLen();
				String line = "";
				boolean isStopped = false;
				while (true) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					} else if ((line = reader.readLine()) != null) {
						// All segments between these markers are appended to the same N.ts file.
						// The entry for that file, with its summed duration, is written only when
						// one of these markers follows; then the number advances and the length
						// and duration reset.
						if (line.startsWith("#EXT-X-DISCONTINUITY") || line.startsWith("#EXT-X-ENDLIST")) {
							if (curSegDur > 0) {
								writer.write("#EXTINF:" + curSegDur + ",");
								writer.write("\n");
								writer.write(curSeg + ".ts");
								writer.write("\n");
							}
							writer.write(line);
							writer.write("\n");
							curSeg++;
							playlistStore.updateStatus(line, curSeg, 0, 0);
							curPos = 0;
							curSegDur = 0;
						} else if (line.startsWith("#EXTINF:")) {
							int segment = (int) Float.parseFloat(line.split(":")[1].split(",")[0]);
							// The duration is reported to the stored state together with the
							// playlist total before it is added to the current file's sum.
							playlistStore.updateProgress(_TOTAL, segment);
							curSegDur += segment;
							playlistStore.updateStatus(line, curSeg, curSegDur, curPos);
						} else if (line.startsWith("#EXT-X-TARGETDURATION")) {
							// The original target duration is replaced by the playlist total,
							// which is at least the duration of any merged file.
							writer.write("#EXT-X-TARGETDURATION:" + _TOTAL);
							writer.write("\n");
							playlistStore.updateStatus(line, curSeg, curSegDur, curPos);
						} else {
							if (line.startsWith("#")) {
								writer.write(line);
								writer.write("\n");
								playlistStore.updateStatus(line, curSeg, curSegDur, curPos);
							} else {
								// Each segment is written at curPos in the current file, and the
								// returned length becomes the next curPos; zero or a negative code
								// stops the run and is passed to statusListener.
								curPos = downloadSegment(line, directory + "/" + curSeg + ".ts", curPos, 3);
								if (curPos <= 0) {
									isStopped = true;
									notifyStatus((int) curPos);
									break;
								}
								playlistStore.updateStatus(line, curSeg, curSegDur, curPos);
							}
						}
						// Flushing after every line keeps index.m3u8 in step with the state saved
						// for that line.
						writer.flush();
					} else {
						break;
					}
				}
				// Completion 103 is reported only when all of origin.bak was read without a failed
				// segment.
				if (Thread.currentThread().isInterrupted()) {
					notifyStatus(-203);
				} else if (!isStopped) { // 任务执行成功
					notifyProgress(103, 0);
				}
			} catch (IOException e) {
				// A failure while reading origin.bak or writing index.m3u8 ends with -202.
				notifyStatus(-202);
				e.printStackTrace();
			} finally {
				IoUtils.close(writer);
				IoUtils.close(reader);
			}
		}
	}
}
