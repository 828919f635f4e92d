/*
 * Exercises the video SDK's downloaders, the download service and provider, the theme helper,
 * ResumableDownloader, the recorder progress view and the calendar formatters, using files served
 * from a JDK HttpServer on loopback. serve answers from the served map, logs each Range header,
 * drops a range whose If-Range differs from etag, and can stop a whole-file answer at cutAt and
 * then drop the connection once hold opens. stopHalfway uses that cut to leave a partial file, and
 * the resume tests then check the Range sent, the bytes on disk and the codes reported. Fields
 * read by both the test thread and the server's pool threads are volatile or synchronized.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.yixia.weibo.sdk.download.ApkDownloader;
import com.yixia.weibo.sdk.download.Downloader;
import com.yixia.weibo.sdk.download.DownloaderBinder;
import com.yixia.weibo.sdk.download.DownloaderProvider;
import com.yixia.weibo.sdk.download.DownloaderService;
import com.yixia.weibo.sdk.download.DownloadHelper;
import com.yixia.weibo.sdk.download.DownloadHost;
import com.yixia.weibo.sdk.model.POThemeSingle;
import listener.DownloadListener;
import org.robolectric.shadows.ShadowToast;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.yixia.camera.demo.ui.record.views.ProgressView;
import com.yixia.weibo.sdk.model.MediaObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import app.util2.ResumableDownloader;
import calendar.text.ArrayWeekdayFormatter;
import calendar.text.CalendarWeekdayFormatter;
import calendar.text.DayOfMonthFormatter;
import calendar.text.MonthLabelTitleFormatter;

/** The video SDK's downloader parts against files served on loopback, and the calendar formatters. */
public class SdkDownloadTest extends AppTestBase {
    /**
     * Bound to port 0, so the system picks a free port; url reads the real port back.
     */
    private HttpServer files;
    /**
     * A cached pool gives each exchange its own thread, so a response parked on hold does not
     * block other requests.
     */
    private final java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Maps a request path, without query, to the bytes served for it; a missing path gets 404.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /** The Range header of each request, in order ("" when none). */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /** When > 0, a whole-file answer stops after this many bytes until {@link #hold} opens, then the connection drops. */
    private volatile int cutAt;
    /**
     * One-shot gate: once counted down it stays open for the rest of the test.
     */
    private final CountDownLatch hold = new CountDownLatch(1);
    /** The served files' ETag; If-Range with another value gets the whole file. */
    private volatile String etag = "\"v1\"";

    @Before
    public void serveFiles() throws IOException {
        // A backlog of 0 lets the system choose its default queue length.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", this::serve);
        files.setExecutor(pool);
        files.start();
    }

    @After
    public void stopFiles() {
        files.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body = served.get(ex.getRequestURI().getPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        // Logged before the If-Range check, so tests see what the client sent even when the range
        // is then ignored.
        ranges.add(range == null ? "" : range);
        String ifRange = ex.getRequestHeaders().getFirst("If-Range");
        // A mismatched If-Range turns the request into a plain whole-file answer with status 200.
        if (ifRange != null && !ifRange.equals(etag)) range = null;
        ex.getResponseHeaders().set("ETag", etag);
        if (body == null) {
            // A length of -1 sends the headers with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // Takes the first number of the header as the start offset, e.g. "bytes=100000-" gives
        // 100000; any end value is ignored and the rest of the file is sent.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
        // Asking from the file's length or later, as a resume of a complete file does, gets 416.
        if (from >= body.length) {
            ex.sendResponseHeaders(416, -1);
            ex.close();
            return;
        }
        // For a 300000-byte file from 100000 this sends "bytes 100000-299999/300000" with a length
        // of 200000; "bytes=0-" gets 206 with no Content-Range.
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        // The declared length is always the full remainder, so a cut answer leaves the client
        // short of what it was promised.
        ex.sendResponseHeaders(range != null ? 206 : 200, body.length - from);
        OutputStream out = ex.getResponseBody();
        // The cut only applies when no range is in force, so resumed requests always run to the
        // end; with cutAt 100000 only bytes 0 to 99999 go out.
        int end = range == null && cutAt > 0 ? cutAt : body.length;
        out.write(body, from, end - from);
        out.flush();
        // Waits for the gate, then throws so the server closes the exchange without sending the
        // rest.
        if (end < body.length) {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
            throw new IOException("connection dropped"); // 服务器随即断开连接
        }
        out.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + path;
    }

    /**
     * Deterministic content: byte i is the low 8 bits of i * 31 + seed, so seed 7 starts 7, 38,
     * 69, and a different seed gives different content of the same length.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    /** Values of the last run's progress reports, by status (101 percent, 102 bytes/s). */
    private static final Map<Integer, List<Integer>> reported = new HashMap<>();

    /** Runs a downloader to its end on this thread and returns the codes it reported. */
    private static List<Integer> run(String url, String path) throws Exception {
        // Downloader.start runs to the end on this thread. List.add always returns true, so the
        // first callback records every value under its status and adds the status to codes only
        // when it is 103; the second callback adds every status it gets.
        List<Integer> codes = new ArrayList<>();
        reported.clear();
        Downloader.create(url, path, (status, value) -> reported.computeIfAbsent(status, k -> new ArrayList<>()).add(value)
                        && (status != 103 || codes.add(status)),
                (status, value) -> codes.add(status)).start();
        return codes;
    }

    /** Starts a download of path into out and stops it (the thread is interrupted) after 100000 bytes. */
    private void stopHalfway(String path, File out) throws Exception {
        // The server now stops each whole-file answer at 100000 bytes and holds the connection
        // open.
        cutAt = 100_000;
        // 下到一半时用户停下（线程被中断）
        List<Integer> first = new ArrayList<>();
        // run blocks until the download ends, so it gets its own thread that the test can
        // interrupt.
        Thread t = new Thread(() -> {
            try {
                first.addAll(run(url(path), out.getPath()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        // Waiting until the file holds at least cutAt bytes means every byte sent so far has been
        // written before the stop.
        waitUntil(() -> out.length() >= cutAt);
        // The thread is interrupted before the gate opens and the server drops the connection, and
        // the run must then report only -203.
        t.interrupt();
        hold.countDown();
        // Bounded join, so a downloader that ignores the interrupt cannot hang the test.
        t.join(10_000);
        assertEquals(Arrays.asList(-203), first);
        // Cleared so the resumed request and any later whole-file request are served in full.
        cutAt = 0;
    }

    @Test
    public void httpDownloadResumesWithRangeAfterADroppedConnection() throws Exception {
        // 300000 bytes, so the stop leaves 100000 on disk and 200000 to fetch on resume.
        byte[] video = bytes(300_000, 7);
        served.put("/v/a.mp4", video);
        File out = new File(context.getCacheDir(), "a.mp4");
        stopHalfway("/v/a.mp4", out);
        ranges.clear();
        // 再下：带 Range 从记下的位置接着下
        assertEquals(Arrays.asList(103), run(url("/v/a.mp4"), out.getPath()));
        assertEquals("bytes=100000-", ranges.get(ranges.size() - 1));
        assertTrue(reported.get(101).toString(), Collections.max(reported.get(101)) <= 100); // 按整个文件算
        assertArrayEquals(video, Files.readAllBytes(out.toPath()));
        // 既不是 m3u8 也不是 http:// 的地址
        try {
            // create rejects the address before any transfer starts; reaching the next line means
            // no exception was thrown.
            Downloader.create("ftp://127.0.0.1/a.mp4", out.getPath(), null, null);
            assertTrue(false);
        } catch (com.yixia.weibo.sdk.download.UnknownStreamException expected) {
        }
    }

    @Test
    public void resumingAFileChangedOnTheServerStartsOver() throws Exception {
        served.put("/v/b.mp4", bytes(300_000, 7));
        File out = new File(context.getCacheDir(), "b.mp4");
        stopHalfway("/v/b.mp4", out);
        byte[] changed = bytes(300_000, 9);
        served.put("/v/b.mp4", changed);
        // The file now carries tag "v2". A resume carrying If-Range "v1" is answered with the
        // whole new file as a 200, so the output must equal the changed bytes and not the old
        // prefix with a new tail.
        etag = "\"v2\"";
        assertEquals(Arrays.asList(103), run(url("/v/b.mp4"), out.getPath()));
        assertArrayEquals(changed, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void m3u8DownloadFollowsTheBestVariantAndJoinsSegments() throws Exception {
        // Two variants with bandwidths 800000 and 1500000; low.m3u8 is not served, so only picking
        // the higher one can succeed.
        served.put("/hls/master.m3u8", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1500000\nhigh.m3u8\n").getBytes(StandardCharsets.UTF_8));
        // s1 is relative to the playlist, s2 is an absolute path on the same host, and a
        // discontinuity separates s3 from the first two.
        served.put("/hls/high.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\ns1.ts\n#EXTINF:9.5,\n/hls/s2.ts\n"
                + "#EXT-X-DISCONTINUITY\n#EXTINF:4.0,\ns3.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        // s1 is 3 MB, large enough that speed values stay non-negative only if the speed
        // arithmetic does not overflow.
        byte[] s1 = bytes(3_000_000, 1), s2 = bytes(30_000, 2), s3 = bytes(20_000, 3);
        served.put("/hls/s1.ts", s1);
        served.put("/hls/s2.ts", s2);
        served.put("/hls/s3.ts", s3);
        File dir = new File(context.getCacheDir(), "hls");
        assertEquals(Arrays.asList(103), run(url("/hls/master.m3u8"), dir.getPath()));
        // Segments before the discontinuity are expected joined into 0.ts and the one after it
        // alone in 1.ts.
        byte[] joined = new byte[s1.length + s2.length];
        System.arraycopy(s1, 0, joined, 0, s1.length);
        System.arraycopy(s2, 0, joined, s1.length, s2.length);
        assertArrayEquals(joined, Files.readAllBytes(new File(dir, "0.ts").toPath()));
        assertArrayEquals(s3, Files.readAllBytes(new File(dir, "1.ts").toPath()));
        String index = new String(Files.readAllBytes(new File(dir, "index.m3u8").toPath()), StandardCharsets.UTF_8);
        // The first entry's duration 10.0 + 9.5 = 19.5 is expected as 19, so the sum is cut to a
        // whole number, while 4.0 is written as 4.
        assertTrue(index, index.contains("#EXTINF:19,\n0.ts\n#EXT-X-DISCONTINUITY\n#EXTINF:4,\n1.ts\n#EXT-X-ENDLIST"));
        assertTrue(reported.get(102).toString(), Collections.min(reported.get(102)) >= 0); // 3 MB 的分片: 速度不溢出
        // 分片缺失：任务停下并报错
        served.remove("/hls/s3.ts");
        // A fresh directory so no files from the first run are reused; the media playlist is
        // fetched directly and the missing s3 must end the run with -202.
        assertEquals(Arrays.asList(-202), run(url("/hls/high.m3u8"), new File(context.getCacheDir(), "hls2").getPath()));
    }

    @Test
    public void boundServiceDownloadsIntoTheProviderAndBroadcasts() throws Exception {
        // Any bytes will do here; the service stores the file without opening it.
        byte[] zip = bytes(120_000, 5);
        served.put("/t/theme.zip", zip);
        List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Records the status extra of each service broadcast, with 4 when the extra is
                // absent.
                statuses.add(intent.getIntExtra("status", 4));
            }
        }, new IntentFilter(DownloaderService.ACTION_DOWNLOAD_BROADCAST));
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        // The binder from onBind leads back to the same service instance, which is how a bound
        // client adds downloads.
        DownloaderBinder binder = (DownloaderBinder) service.onBind(new Intent(context, DownloaderService.class));
        File dir = new File(context.getCacheDir(), "themes");
        binder.getService().addDownload("主题", url("/t/theme.zip"), "", "theme.zip", dir.getPath(), 3, 5);
        String[] row = new String[3];
        // Polls the provider; the assertion inside also requires exactly one row on every poll,
        // not only at the end.
        waitUntil(() -> {
            try (Cursor c = context.getContentResolver().query(DownloaderProvider.CONTENT_URI,
                    new String[] {"status", "percent", "title"}, null, null, null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                row[0] = c.getString(0);
                row[1] = c.getString(1);
                row[2] = c.getString(2);
            }
            // Done once the row's status is "0" and a status 0 broadcast has arrived; broadcast 1
            // must also have been seen along the way.
            return "0".equals(row[0]) && statuses.contains(0);
        });
        assertEquals("0", row[0]);
        assertEquals("100", row[1]);
        assertEquals("主题", row[2]);
        assertTrue(statuses.contains(1));
        assertArrayEquals(zip, Files.readAllBytes(new File(dir, "theme.zip").toPath()));
        // 同一地址再加一次（已下完）：不加第二行，重新下载
        binder.getService().addDownload("主题", url("/t/theme.zip"), "", "theme.zip", dir.getPath(), 3, 5);
        // A second status 0 broadcast shows the finished download ran again.
        waitUntil(() -> Collections.frequency(statuses, 0) >= 2);
        try (Cursor c = context.getContentResolver().query(DownloaderProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // 下载失败（地址不存在）：表里记失败，广播 3
        binder.getService().addDownload("缺", url("/t/none.zip"), "", "none.zip", dir.getPath(), 1, 5);
        waitUntil(() -> statuses.contains(3));
        assertTrue(statuses.contains(3));
        // 主机拒绝连接的播放列表：重试几次后表里记失败（3）
        int closedPort;
        // Binds a free port and closes it at once, leaving a local port where connections are
        // normally refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/hls/index.m3u8";
        binder.getService().addDownload("拒", refused, "", "hls", dir.getPath(), 1, 5);
        waitUntil(() -> rowStatus(refused) == 3);
        assertEquals(3, rowStatus(refused));
    }

    /**
     * Status of the row stored for this URL, or -1 when there is none.
     */
    private int rowStatus(String url) {
        try (Cursor c = context.getContentResolver().query(DownloaderProvider.CONTENT_URI, new String[] {"status"},
                "url=?", new String[] {url}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /**
     * Builds an in-memory zip from alternating name and text pairs, each text stored as UTF-8; an
     * odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new java.util.zip.ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * themeType 5 matches the type later passed to enqueue and queryDownloads; with category "mv"
     * the test expects files under Downloads/MusicVideoDownloads/ plus the theme name.
     */
    private static POThemeSingle theme(String name, String url) {
        POThemeSingle theme = new POThemeSingle();
        theme.themeName = name;
        theme.themeTitle = name + "主题";
        theme.downloadUrl = url;
        theme.themeType = 5;
        theme.category = "mv";
        return theme;
    }

    @Test
    public void themeDownloadIsQueuedUnzippedAndListed() throws Exception {
        // The archive holds a folder named after the theme, with a json file giving the extension
        // and a small media file whose content is checked after unzipping.
        served.put("/t/rain.zip", zip("rain/rain.json", "{\"ext\":\".mov\"}", "rain/rain.mp4", "mv"));
        served.put("/t/bad.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        // The host only supplies the service; item-change callbacks are ignored here.
        DownloadHost host = new DownloadHost() {
            public DownloaderService getService() {
                return service;
            }

            public void notifyItemChanged(POThemeSingle theme) {
            }
        };
        int[] added = new int[1];
        DownloadListener listener = new DownloadListener() {
            public void onDownloadAdded() {
                added[0]++;
            }

            public void onThemeChanged() {
            }

            public void onDownloadCompleted() {
            }
        };
        File mainDir = new File(context.getCacheDir(), "Theme");
        HashMap<String, POThemeSingle> groups = new HashMap<>();
        // The helper's receiver listens for the same service broadcasts, which is how a finished
        // download gets unzipped and the theme updated.
        activity.registerReceiver(DownloadHelper.createReceiver(activity, mainDir, groups, listener, host),
                new IntentFilter(DownloaderService.ACTION_DOWNLOAD_BROADCAST));
        POThemeSingle rain = theme("rain", url("/t/rain.zip"));
        DownloadHelper.enqueue(rain, host, mainDir, groups, listener, 5);
        assertEquals(1, added[0]);
        // Right after enqueue the theme status is 4, the same value the provider gives a new row.
        assertEquals(4, rain.downloadStatus);
        waitUntil(() -> rain.isDownloaded() && ".mov".equals(rain.fileExt));
        File themeDir = new File(mainDir, "Downloads/MusicVideoDownloads/rain");
        assertEquals(themeDir.getPath(), rain.localPath);
        assertEquals("mv", new String(Files.readAllBytes(new File(themeDir, "rain.mp4").toPath()), StandardCharsets.UTF_8));
        // The downloaded archive is removed once its contents are unpacked.
        assertFalse(new File(themeDir.getParent(), "rain.zip").exists());
        ArrayList<?> done = DownloadHelper.queryDownloads(context, 5);
        assertEquals(1, done.size());
        assertEquals("rain", ((POThemeSingle) done.get(0)).themeName);
        assertEquals(".mov", ((POThemeSingle) done.get(0)).fileExt); // 从主题目录里的 rain.json 读出
        // 已下载：不再加入；名字带 ".." 越出下载目录：拒绝
        DownloadHelper.enqueue(rain, host, mainDir, groups, listener, 5);
        DownloadHelper.enqueue(theme("../evil", url("/t/rain.zip")), host, mainDir, groups, listener, 5);
        assertEquals(1, added[0]);
        // 不是 zip：解压失败，提示并去掉这条下载
        POThemeSingle bad = theme("bad", url("/t/bad.zip"));
        // The download itself succeeds; only unzipping fails, which must set status -1 and show
        // the failure toast.
        DownloadHelper.enqueue(bad, host, mainDir, groups, listener, 5);
        waitUntil(() -> bad.downloadStatus == -1);
        assertEquals(-1, bad.downloadStatus);
        assertEquals("unzip failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DownloadHelper.queryDownloads(context, -1).size());
    }

    @Test
    public void providerInsertsAndQueriesRecords() {
        ContentValues v = new ContentValues();
        // Both rows share type 5; the Uri of the first is kept for an item query.
        v.put(DownloaderProvider.COLUMN_URL, "http://127.0.0.1/x.zip");
        v.put(DownloaderProvider.COLUMN_TITLE, "x");
        v.put(DownloaderProvider.COLUMN_TYPE, 5);
        Uri row = context.getContentResolver().insert(DownloaderProvider.CONTENT_URI, v);
        v.put(DownloaderProvider.COLUMN_URL, "http://127.0.0.1/y.zip");
        v.put(DownloaderProvider.COLUMN_TITLE, "y");
        context.getContentResolver().insert(DownloaderProvider.CONTENT_URI, v);
        try (Cursor c = context.getContentResolver().query(row, new String[] {"title", "status", "created_time"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("x", c.getString(0));
            // created_time is filled in by the provider, since the inserted values never set it.
            assertEquals(4, c.getInt(1)); // 新行的默认状态
            assertTrue(c.getLong(2) > 0);
        }
        // Filtering on type 5 and sorting by title descending puts "y" before "x".
        try (Cursor c = context.getContentResolver().query(DownloaderProvider.CONTENT_URI, null, "type=5", null, "title DESC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("y", c.getString(c.getColumnIndex("title")));
        }
        assertEquals(DownloaderProvider.MIME_TYPE_ITEM, context.getContentResolver().getType(row));
    }

    @Test
    public void apkDownloadOpensTheInstaller() throws Exception {
        byte[] apk = bytes(50_000, 9);
        served.put("/app/new.apk", apk);
        // The installer intent is started from the application context, so the application shadow
        // is polled for it.
        ApkDownloader.getInstance(context).downloadApk(url("/app/new.apk"));
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        // The intent's data path must point to a file holding the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(next[0].getData().getPath()).toPath()));
    }

    @Test
    public void resumableDownloaderSendsRangeAndNeeds206() throws Exception {
        byte[] pkg = bytes(80_000, 4);
        served.put("/p/pkg.bin", pkg);
        File dir = new File(context.getCacheDir(), "pkg");
        dir.mkdirs();
        File file = new File(dir, "pkg.bin");
        // The first 30000 bytes are already on disk, so the download must ask for "bytes=30000-"
        // and append the remaining 50000.
        Files.write(file.toPath(), Arrays.copyOf(pkg, 30_000));
        List<Integer> percents = new ArrayList<>();
        assertEquals(ResumableDownloader.RESULT_OK,
                ResumableDownloader.download(context, url("/p/pkg.bin"), dir.getPath(), "pkg.bin", percents::add));
        assertEquals("bytes=30000-", ranges.get(ranges.size() - 1));
        assertArrayEquals(pkg, Files.readAllBytes(file.toPath()));
        assertEquals(100, (int) percents.get(percents.size() - 1));
        // 已下完：服务器答 416
        assertEquals(ResumableDownloader.RESULT_RANGE_ERROR,
                ResumableDownloader.download(context, url("/p/pkg.bin"), dir.getPath(), "pkg.bin", null));
        // A non-HTTP address must end as a network error; a null progress listener is accepted.
        assertEquals(ResumableDownloader.RESULT_NETWORK_ERROR,
                ResumableDownloader.download(context, "ftp://x/pkg.bin", dir.getPath(), "pkg.bin", null));
    }

    @Test
    public void recorderProgressViewDrawsPartsByDuration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressView view = new ProgressView(activity);
        MediaObject media = new MediaObject();
        MediaObject.MediaPart kept = new MediaObject.MediaPart(), deleted = new MediaObject.MediaPart();
        // The first part covers 0 to 2500 ms and the second, with r set, 2500 to 5000 ms.
        kept.endTime = 2500;
        deleted.startTime = 2500;
        deleted.endTime = 5000;
        deleted.r = true;
        media.p().add(kept);
        media.p().add(deleted);
        view.setData(media);
        // 600 px for 10000 ms is 0.06 px per ms, so 2500 ms maps to 150 px and 5000 ms to 300 px.
        view.setMaxDuration(10000);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 10, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The legacy canvas shadow records each drawRect with its paint, turned here into strings
        // such as "0-150:" followed by the colour in hex.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> rects = new ArrayList<>();
        for (int i = 0; i < shadow.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = shadow.getDrawnRect(i);
            rects.add((int) r.left + "-" + (int) r.right + ":" + Integer.toHexString(r.paint.getColor()));
        }
        int progress = activity.getResources().getColor(R.color.title_background_color);
        int delete = activity.getResources().getColor(R.color.camera_progress_delete);
        // The first part is drawn in the progress colour over 0 to 150, the part with r set in the
        // delete colour over 150 to 300.
        assertTrue(rects.toString(), rects.contains("0-150:" + Integer.toHexString(progress)));
        assertTrue(rects.toString(), rects.contains("150-300:" + Integer.toHexString(delete)));
    }

    @Test
    public void calendarFormattersFormatADate() {
        CalendarDay day = CalendarDay.from(2024, 2, 5); // 0 起的月份：三月
        assertEquals("5", new DayOfMonthFormatter().formatDay(day));
        CharSequence[] months = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
        // The month title is the label for the 0-based month, a space, then the year.
        assertEquals("三月 2024", new MonthLabelTitleFormatter(months).formatTitle(day).toString());
        CharSequence[] week = {"日", "一", "二", "三", "四", "五", "六"};
        // Labels are indexed by Calendar weekday minus one, so TUESDAY (3) picks index 2.
        assertEquals("二", new ArrayWeekdayFormatter(week).getWeekdayLabel(Calendar.TUESDAY));
        assertEquals("Tue", new CalendarWeekdayFormatter(Calendar.getInstance(java.util.Locale.US)).getWeekdayLabel(Calendar.TUESDAY).toString());
        try {
            // Fewer than seven labels is rejected with IllegalArgumentException; reaching the next
            // line means nothing was thrown.
            new ArrayWeekdayFormatter(Arrays.copyOf(week, 6));
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
        }
    }
}
