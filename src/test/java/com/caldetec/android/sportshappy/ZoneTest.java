/*
 * Robolectric tests of the post and class-zone screens, run against a stub server whose Store the
 * tests fill and then inspect. A test usually builds a club and logs a user in by preferences
 * alone. It then builds each next activity by hand from the intent the previous screen started,
 * which next() returns. Media chooser choices arrive as broadcasts from choose(), and waitUntil or
 * looper idling lets server round trips finish. Results that a child screen would return are
 * handed to the parent with receiveResult. The tests then assert on both the views and the Store's
 * posts, albums, files and points.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.fragments.PostListFragment;
import com.caldetec.android.sportshappy.fragments.ZoneAlbumFragment;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Store;
import stubserver.Zone;

/** Posts, class zones and their media: lists, new posts with uploads, comments, likes, zone albums. */
public class ZoneTest extends AppTestBase {

    /**
     * Reset by club() in each test that calls it; tests that never call club() leave these null.
     */
    private Store.User coach, student;
    private Store.Clazz class1, class2;

    /** A coach of two classes and a student of the first, in the store. */
    private void club() {
        Store s = server.store();
        // Role numbers are the ones StartTest routes on: 3 for the coach (manager launcher) and 1
        // for the student.
        coach = s.addUser("13800000001", "pw", 3);
        coach.name = "王教练";
        student = s.addUser("13800000002", "pw", 1);
        student.name = "小明";
        class1 = s.addClazz("足球一班", "");
        class2 = s.addClazz("篮球二班", "");
        // Class membership goes by uid. The coach is in both classes and the student only in
        // class1, so a student's lists leave out class2 posts.
        class1.coaches.add(coach.uid);
        class2.coaches.add(coach.uid);
        class1.students.add(student.uid);
    }

    private void login(Store.User u) {
        // Stores only what a finished login would leave in preferences; no server call is made.
        UserUtils.setUid(context, u.uid);
        PrefUtils.setRole(context, u.role);
    }

    /** The started screen's intent, waiting for it. */
    private Intent next(Activity from) throws Exception {
        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes the intent it returns, so the polling stops at the first started screen and that
        // intent can't be read twice.
        Intent[] it = new Intent[1];
        waitUntil(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
        return it[0];
    }

    /** A small picture file, as the media chooser would hand it over. */
    private String picture(String name) throws Exception {
        File f = new File(context.getFilesDir(), name);
        // A real 40x30 PNG is written so that ShadowFileImageView's BitmapFactory decoding can
        // make a thumbnail from the file path.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** What the media chooser broadcasts when the user checks files. */
    private void choose(String action, String... paths) {
        // setPackage makes the broadcast go only to this app's receivers, and the paths travel in
        // the "list" string-array extra. The idle() after sending runs the receiver before choose
        // returns.
        Intent it = new Intent(action).setPackage(context.getPackageName());
        it.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(paths)));
        context.sendBroadcast(it);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row of the list-select dialog once it shows; answers how many rows it has. */
    private int pick(int row) throws Exception {
        // The dialog may appear only after an asynchronous load, so the wait is on both the dialog
        // and its list. populateItems creates the row views before the click, and the returned
        // count lets callers check how many options were offered.
        ListView[] list = new ListView[1];
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && (list[0] = ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView)) != null);
        shadowOf(list[0]).populateItems();
        shadowOf(list[0]).performItemClick(row);
        return list[0].getAdapter().getCount();
    }

    /** Lets delayed starts and the pull-to-refresh scrolls (which then load) run. */
    private void settle() {
        // Two seconds of main-looper time covers delayed starts and the smooth scroll after which
        // pull-to-refresh begins its load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Lets the screen's delayed first load run (the screens load by themselves on opening). */
    @SuppressWarnings("unchecked")
    private <V extends View> V opened(View ptr) {
        settle();
        // The unchecked cast takes V from the caller's variable, so the same helper returns a
        // ListView or a GridView.
        return ((PullToRefreshBase<V>) ptr).getRefreshableView();
    }

    /** Pulls the list down again, as its user does after a change. */
    @SuppressWarnings("unchecked")
    private <V extends View> V pull(View ptr) throws Exception {
        settle();
        PullToRefreshBase<V> view = (PullToRefreshBase<V>) ptr;
        // The refresh listener is private and has no getter, so it is read by reflection. Calling
        // onPullDownToRefresh runs the same reload that a user's pull starts.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<V>) f.get(view)).onPullDownToRefresh(view);
        return view.getRefreshableView();
    }

    private String toast() throws Exception {
        // Any earlier toast would satisfy this wait at once. For that reason, tests call
        // ShadowToast.reset() before an action whose toast they check.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPostUploadsItsPhotoAndVideo() throws Exception {
        club();
        login(coach);
        PostActivity posts = Robolectric.buildActivity(PostActivity.class).setup().get();
        settle();
        // The new-post entry appears only after the screen's first load, so the test waits for it
        // before clicking it.
        waitUntil(() -> posts.findViewById(R.id.postitem_newnotify) != null);
        posts.findViewById(R.id.postitem_newnotify).performClick();
        Intent it = next(posts);
        assertEquals(NewPostActivity.class.getName(), it.getComponent().getClassName());
        NewPostActivity np = Robolectric.buildActivity(NewPostActivity.class, it).setup().get();

        // 未选班级: 提示补全
        ((EditText) np.findViewById(R.id.new_post_contentView)).setText("今天训练很棒");
        // Content without a class is not enough, so sending gives the "fill in everything" toast
        // and nothing is posted.
        np.findViewById(R.id.new_post_okBtn).performClick();
        assertEquals("请补全全部信息之后再点击发送", toast());

        np.findViewById(R.id.new_post_classNameLayout).performClick();
        // 选第二个班
        assertEquals(2, pick(1));

        np.findViewById(R.id.new_post_imgUpload).performClick();
        // The chooser activity is not run. The choose() calls below send the broadcasts it would
        // have sent.
        assertEquals("com.learnncode.mediachooser.activity.HomeFragmentActivity",
                shadowOf(np).getNextStartedActivity().getComponent().getClassName());
        String photo = picture("a.png");
        choose("lNc_imageSelectedAction", photo);
        File video = new File(context.getFilesDir(), "v.mp4");
        // These exact bytes are compared later with the uploaded file, which shows the video
        // reaches the server unchanged.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        choose("lNc_videoSelectedAction", video.getPath());

        // Cleared so that toast() waits for the send result rather than returning the earlier
        // validation toast.
        ShadowToast.reset();
        np.findViewById(R.id.new_post_okBtn).performClick();
        assertEquals("发帖成功...", toast());
        assertTrue(np.isFinishing());
        // club() adds no posts, so index 0 is the post just created.
        Zone.Post p = server.store().zone.posts.get(0);
        assertEquals(class2.id, p.classID);
        assertEquals("今天训练很棒", p.message);
        assertEquals(1, p.imgs.size());
        assertEquals(1, p.videos.size());
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.store().files.get("/upload/" + p.videos.get(0)));
        // The photo is checked only for non-empty stored content, while the video is compared byte
        // for byte.
        assertTrue(server.store().files.get("/upload/" + p.imgs.get(0)).length > 0);
    }

    /** A post in the store, with an uploaded photo when img is given. */
    private Zone.Post post(Store.User by, Store.Clazz in, String message, String img) {
        Zone.Post p = new Zone.Post();
        // Pre-increment gives each seeded post an id one above the last id issued by the store.
        p.id = String.valueOf(++server.store().zone.lastId);
        p.uid = by.uid;
        p.classID = in.id;
        p.message = message;
        p.time = System.currentTimeMillis();
        if (img != null) {
            // Files are keyed by "/upload/" plus the key, the same form the tests use to look up
            // uploads.
            server.store().files.put("/upload/" + img, new byte[]{1, 2, 3});
            p.imgs.add(img);
        }
        // Inserting at 0 keeps the newest post first, so among seeded posts the first one made
        // ends up lowest in the list.
        server.store().zone.posts.add(0, p);
        return p;
    }

    private int rows(ListView list) {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter when it adds
        // header rows; counting the wrapped adapter counts only posts.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    @Test
    public void postListDetailsLikeAndComment() throws Exception {
        club();
        Zone.Post first = post(student, class1, "第一次训练", "k1");
        post(coach, class1, "明天照常上课", null);
        post(coach, class2, "篮球班的通知", null); // 班级可见: 学员看不到
        login(student);
        PostActivity posts = Robolectric.buildActivity(PostActivity.class).setup().get();
        ListView list = opened(posts.findViewById(R.id.active_listView));
        // Three posts are seeded, but the student is only in class1, so 2 rows are expected.
        waitUntil(() -> list.getAdapter() != null && rows(list) == 2);
        assertEquals(2, rows(list));

        // 点最早的那条 (第二行) 进详情
        shadowOf(list).performItemClick(2);
        Intent it = next(posts);
        assertEquals(PostDetailsActivity.class.getName(), it.getComponent().getClassName());
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, it).setup().get();
        assertEquals("第一次训练", ((TextView) details.findViewById(R.id.post_data_details_messageView)).getText().toString());

        details.findViewById(R.id.post_data_details_shareBtn).performClick();
        // Sharing starts a chooser, and the share intent itself is its EXTRA_INTENT; its text ends
        // with a thread link built from the post id.
        Intent share = next(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/touch/viewthread.php?tid=" + first.id));

        details.findViewById(R.id.post_data_details_likeBtn).performClick();
        // The like is sent asynchronously, so the test waits until the store's like list holds the
        // student's uid.
        waitUntil(() -> first.likes.contains(student.uid));
        assertTrue(first.likes.contains(student.uid));

        details.findViewById(R.id.post_data_details_writeCommentBtn).performClick();
        // The comment editor is a PopupWindow, taken as the latest popup the application shadow
        // has recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ShadowToast.reset();
        popup.getContentView().findViewById(R.id.write_post_comment_sendBtn).performClick();
        assertEquals("请填写评论内容之后再提交.", toast());
        ((EditText) popup.getContentView().findViewById(R.id.write_post_comment_editView)).setText("加油");
        popup.getContentView().findViewById(R.id.write_post_comment_sendBtn).performClick();
        ListView comments = details.findViewById(R.id.post_data_details_commentListView);
        // The comment list grows to 1 only after the send round trip, which also puts the comment
        // on the stored post.
        waitUntil(() -> comments.getAdapter().getCount() == 1);
        assertEquals("加油", first.comments.get(0).message);
        assertEquals(1, comments.getAdapter().getCount());

        // 再开详情: 评论从服务器读回, 已赞
        PostDetailsActivity again = Robolectric.buildActivity(PostDetailsActivity.class, it).setup().get();
        ListView reloaded = again.findViewById(R.id.post_data_details_commentListView);
        waitUntil(() -> reloaded.getAdapter().getCount() == 1);
        assertEquals(1, reloaded.getAdapter().getCount());
    }

    @Test
    public void zoneAlbumUploadShowsAndDeletes() throws Exception {
        club();
        login(coach);
        // Tab 0 opens on the photo page, where a coach's right button reads 上传照片 once loading is
        // done.
        Intent open = new Intent(context, GradeZoneActivity.class)
                .putExtra("gradeID", class1.id).putExtra("gradeName", class1.name).putExtra("tab", 0);
        GradeZoneActivity zone = Robolectric.buildActivity(GradeZoneActivity.class, open).setup().get();
        GridView grid = opened(zone.findViewById(R.id.active_listView));
        Button right = zone.findViewById(R.id.view_grade_zone_rightBtn);
        // The button's text is set only after the screen's load, so the test waits for non-empty
        // text.
        waitUntil(() -> right.getText().length() > 0);
        assertEquals("上传照片", right.getText().toString());
        right.performClick();
        Intent it = next(zone);
        assertEquals(SendImgToZoneActivity.class.getName(), it.getComponent().getClassName());
        SendImgToZoneActivity send = Robolectric.buildActivity(SendImgToZoneActivity.class, it).setup().get();

        ((EditText) send.findViewById(R.id.new_post_contentView)).setText("比赛照片");
        send.findViewById(R.id.new_post_okBtn).performClick();
        assertEquals("请补全全部信息之后再点击发送", toast()); // 没选照片
        choose("lNc_imageSelectedAction", picture("b.png"), picture("c.png"));
        ShadowToast.reset();
        send.findViewById(R.id.new_post_okBtn).performClick();
        assertEquals("发布成功...", toast());
        assertEquals(2, server.store().zone.albums.size());
        // The result of the upload screen is handed back by hand; the grid then reloads and shows
        // both uploaded photos.
        shadowOf(zone).receiveResult(it, Activity.RESULT_OK, shadowOf(send).getResultIntent());

        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());

        // 刚上传的格子: 点开看, 有删除按钮
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.item_zone_media_imgView).performClick();
        Intent show = next(zone);
        // The viewer is opened as editable for the coach who uploaded the photo.
        assertTrue(show.getBooleanExtra("editable", false));
        cell.findViewById(R.id.item_zone_media_del).performClick();
        // Deleting first removes the album entry on the server, and only then does the grid
        // refresh, so there are two separate waits.
        waitUntil(() -> server.store().zone.albums.size() == 1);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, server.store().zone.albums.size());
        assertEquals(1, grid.getAdapter().getCount());
    }

    private GradeZoneActivity zone(Store.Clazz c) {
        Intent open = new Intent(context, GradeZoneActivity.class)
                .putExtra("gradeID", c.id).putExtra("gradeName", c.name).putExtra("tab", 0);
        return Robolectric.buildActivity(GradeZoneActivity.class, open).setup().get();
    }

    @Test
    public void studentPostsIntoTheZoneButMayNotDeletePhotos() throws Exception {
        club();
        // The photo is seeded directly, owned by the coach, so the student logged in below is not
        // its owner.
        Zone.Media photo = new Zone.Media();
        photo.id = "900";
        photo.uid = coach.uid;
        photo.classID = class1.id;
        photo.message = "合影";
        photo.key = "k9";
        server.store().files.put("/upload/k9", new byte[]{1});
        server.store().zone.albums.add(photo);
        login(student);
        GradeZoneActivity zone = zone(class1);
        GridView grid = opened(zone.findViewById(R.id.active_listView));
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, grid.getAdapter().getCount());
        Button right = zone.findViewById(R.id.view_grade_zone_rightBtn);
        assertEquals(View.GONE, right.getVisibility()); // 学员不能上传

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_zone_media_imgView).performClick();
        Intent show = next(zone);
        assertEquals(ZoneMediaShowAcltivity.class.getName(), show.getComponent().getClassName());
        ZoneMediaShowAcltivity viewer = Robolectric.buildActivity(ZoneMediaShowAcltivity.class, show).setup().get();
        viewer.findViewById(R.id.zone_media_show_settingBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ShadowToast.reset();
        // The delete is refused with a toast, and the store still holds the photo.
        popup.getContentView().findViewById(R.id.pop_window_del).performClick();
        assertEquals("没有删除的权限", toast());
        assertEquals(1, server.store().zone.albums.size());

        // This switches to the posts page; after its delayed load the same right button reads 发帖,
        // and the student may use it.
        zone.findViewById(R.id.view_grade_zone_postBtn).performClick();
        settle();
        assertEquals("发帖", right.getText().toString());
        right.performClick();
        Intent it = next(zone);
        assertEquals(NewPostToZoneActivity.class.getName(), it.getComponent().getClassName());
        NewPostToZoneActivity np = Robolectric.buildActivity(NewPostToZoneActivity.class, it).setup().get();
        ((EditText) np.findViewById(R.id.new_post_contentView)).setText("我进步了");
        ShadowToast.reset();
        np.findViewById(R.id.new_post_okBtn).performClick();
        assertEquals("发帖成功...", toast());
        assertEquals(class1.id, server.store().zone.posts.get(0).classID);

        // 帖子页从服务器读回
        View postList = null;
        // The posts page is a fragment, so its pull-to-refresh view is found through the fragment
        // manager.
        for (Fragment f : zone.getSupportFragmentManager().getFragments()) {
            if (f instanceof PostListFragment) postList = f.getView().findViewById(R.id.active_listView);
        }
        // The posts page loaded before the new post existed, so a pull is needed to read it back
        // from the server.
        ListView list = pull(postList);
        waitUntil(() -> list.getAdapter() != null && rows(list) == 1);
        assertEquals(1, rows(list));
    }

    @Test
    public void localShortVideosRecordShowAndDelete() throws Exception {
        // Videos are kept one per folder under the video path. This folder holds 100.mp4 and
        // notes.txt, yet the grid shows 1, so only the mp4 is listed.
        File dir = new File(app.storage.StorageUtils.getVideoPath(context), "100");
        dir.mkdirs();
        Files.write(new File(dir, "100.mp4").toPath(), new byte[]{1});
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1});
        SmallVideoActivity videos = Robolectric.buildActivity(SmallVideoActivity.class).setup().get();
        GridView grid = videos.findViewById(R.id.small_video_gridView);
        assertEquals(1, grid.getAdapter().getCount());

        // 录制: 交给相机, 相机写好文件后返回
        videos.findViewById(R.id.small_video_video).performClick();
        Intent it = next(videos);
        assertEquals(VideoCaptureActivity.class.getName(), it.getComponent().getClassName());
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, it).setup().get();
        // VideoCaptureActivity in turn starts the system video capture, which is answered below
        // with a recorded file's URI.
        Intent camera = next(capture);
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        File recorded = new File(context.getCacheDir(), "rec.mp4");
        Files.write(recorded.toPath(), new byte[]{2});
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        // The capture screen's result is passed back to the list, which then shows 2 videos: the
        // seeded one and the recording.
        shadowOf(videos).receiveResult(it, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());

        // 看并删除第一段
        shadowOf(grid).performItemClick(0);
        Intent show = next(videos);
        SmallVideoShowActivity player = Robolectric.buildActivity(SmallVideoShowActivity.class, show).setup().get();
        player.findViewById(R.id.small_video_show_del).performClick();
        assertTrue(player.isFinishing());
        // Deleting finishes the player, and its result, handed back, brings the grid down to 1.
        shadowOf(videos).receiveResult(show, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void coachAwardsPointsOnAStudentsPost() throws Exception {
        club();
        Zone.Post p = post(student, class1, "我的第一次射门", null);
        login(coach);
        PostActivity posts = Robolectric.buildActivity(PostActivity.class).setup().get();
        ListView list = opened(posts.findViewById(R.id.active_listView));
        waitUntil(() -> list.getAdapter() != null && rows(list) == 1);
        shadowOf(list).performItemClick(1);
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, next(posts)).setup().get();
        TextView num = details.findViewById(R.id.post_data_details_pointNumView);
        // With no award yet, the points field shows the label 积分 instead of a number.
        assertEquals("积分", num.getText().toString());
        details.findViewById(R.id.post_data_details_pointLayout).performClick();
        pick(0);
        waitUntil(() -> server.store().points.postAwards.containsKey(p.id));
        // The awarded value is read from the store rather than assumed, because pick(0) chooses
        // whatever the first option is.
        String awarded = String.valueOf(server.store().points.postAwards.get(p.id).points);
        waitUntil(() -> num.getText().toString().equals(awarded));
        assertEquals(awarded, num.getText().toString());

        // 列表读回的帖子带着积分
        ListView again = opened(Robolectric.buildActivity(PostActivity.class).setup().get().findViewById(R.id.active_listView));
        waitUntil(() -> again.getAdapter() != null && rows(again) == 1);
        // The row is built from the wrapped adapter so that position 0 is the post, not the
        // header.
        View row = ((HeaderViewListAdapter) again.getAdapter()).getWrappedAdapter().getView(0, null, again);
        assertEquals(awarded, ((TextView) row.findViewById(R.id.item_active_pointsNumView)).getText().toString());
    }

    @Test
    public void zoneVideoUploadShows() throws Exception {
        club();
        login(coach);
        GradeZoneActivity zone = zone(class1);
        opened(zone.findViewById(R.id.active_listView));
        zone.findViewById(R.id.view_grade_zone_videoBtn).performClick();
        View videoGrid = null;
        // The loop keeps the last ZoneAlbumFragment it finds, which is taken to be the video page
        // opened by the click above.
        for (Fragment f : zone.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZoneAlbumFragment) videoGrid = f.getView().findViewById(R.id.active_listView);
        }
        GridView grid = opened(videoGrid);
        Button right = zone.findViewById(R.id.view_grade_zone_rightBtn);
        // Switching pages updates the right button asynchronously, so the test waits for both its
        // text and its visibility.
        waitUntil(() -> "上传视频".equals(right.getText().toString()) && right.getVisibility() == View.VISIBLE);
        right.performClick();
        Intent it = next(zone);
        assertEquals(SendVideoToZoneActivity.class.getName(), it.getComponent().getClassName());
        SendVideoToZoneActivity send = Robolectric.buildActivity(SendVideoToZoneActivity.class, it).setup().get();
        ((EditText) send.findViewById(R.id.new_post_contentView)).setText("比赛录像");
        File video = new File(context.getFilesDir(), "match.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 5});
        choose("lNc_videoSelectedAction", video.getPath());
        ShadowToast.reset();
        send.findViewById(R.id.new_post_okBtn).performClick();
        assertEquals("发布成功...", toast());
        // club() adds no videos, so index 0 is the upload just made; its key locates the stored
        // bytes.
        Zone.Media m = server.store().zone.videos.get(0);
        assertEquals("比赛录像", m.message);
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.store().files.get("/upload/" + m.key));
        shadowOf(zone).receiveResult(it, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, grid.getAdapter().getCount());
    }
}
