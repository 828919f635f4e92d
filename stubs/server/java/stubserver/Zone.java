// Stand-in for the app's backend (not the real one): endpoints of posts, class zones, uploads and media.
package stubserver;

import static stubserver.StubServer.refuse;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer.Req;
import stubserver.Store.Clazz;
import stubserver.Store.User;

public class Zone {

    /** 帖子; open: 0 个人 1 班级 2 校区 3 城市 4 全部可见 */
    public static class Post {
        public String id, uid, classID, message;
        public long time; // 毫秒
        public int open = 1;
        public List<String> imgs = new ArrayList<>(), videos = new ArrayList<>(); // 上传文件的 key
        public Set<String> likes = new LinkedHashSet<>(); // 点赞的 uid
        public List<Comment> comments = new ArrayList<>(); // 新的在前
    }

    public static class Comment {
        public String uid, message;
        public long time;
    }

    /** 班级圈的一张照片或一段视频 */
    public static class Media {
        public String id, uid, classID, message, key;
        public long time;
    }

    /** This area's data (key "zone" of data.json). */
    public static class Data {
        public String bucket = "club-media"; // 上传空间名
        public Map<String, String> tokens = new LinkedHashMap<>(); // 上传凭证 -> uid
        public List<Post> posts = new ArrayList<>(); // 新的在前
        public List<Media> albums = new ArrayList<>(), videos = new ArrayList<>(); // 新的在前
        public int lastId;
    }

    static void register(StubServer srv) {
        srv.on("requestToken.php", Zone::requestToken);
        srv.on("getClassListForShort.php", Zone::getClassListForShort);
        srv.on("getPostList.php", Zone::getPostList);
        srv.on("sendPost.php", Zone::sendPost);
        srv.on("getPostComments.php", Zone::getPostComments);
        srv.on("sendPostComment.php", Zone::sendPostComment);
        srv.on("postSetOpennessAboutTie.php", Zone::postSetOpennessAboutTie);
        srv.on("delPost.php", Zone::delPost);
        srv.on("getClassZoneAnnouncement.php", Zone::getClassZoneAnnouncement);
        srv.on("getClassZoneAlbum.php", (s, r) -> zoneMedia(s, r, s.zone.albums, "album", "img"));
        srv.on("getClassZoneVideo.php", (s, r) -> zoneMedia(s, r, s.zone.videos, "video", "video"));
        srv.on("postToZoneAlbum.php", (s, r) -> postToZone(s, r, s.zone.albums, "imgs", "image"));
        srv.on("postToZoneVideo.php", (s, r) -> postToZone(s, r, s.zone.videos, "videos", "video"));
        srv.on("delZoneAlbum.php", (s, r) -> delZoneMedia(s, r, s.zone.albums, "albumID"));
        srv.on("delZoneVideo.php", (s, r) -> delZoneMedia(s, r, s.zone.videos, "videoID"));
    }

    // [std,]uid -> data = 上传凭证
    static Object requestToken(Store s, Req r) {
        Account.user(s, r);
        String token = UUID.randomUUID().toString();
        s.zone.tokens.put(token, r.get("uid"));
        return token;
    }

    /** 七牛表单上传的替身: token, key(空 = 按内容生成), file(Base64) -> {key,bucket}; 文件在 /upload/key */
    static Object upload(Store s, Req r) {
        // A token passes here if it was ever issued by requestToken. Tokens are random UUIDs that
        // are never removed, so each one serves any number of uploads. A Qiniu upload token, by
        // contrast, is signed and carries its bucket and a deadline.
        if (!s.zone.tokens.containsKey(r.get("token"))) throw refuse("invalid upload token");
        byte[] file;
        try {
            file = Base64.getDecoder().decode(r.get("file"));
        } catch (IllegalArgumentException e) {
            throw refuse("bad file");
        }
        if (file.length == 0) throw refuse("file is empty");
        // With no key, the key here is a name-based UUID of the file bytes with its dashes
        // removed. Qiniu instead names such a file by its own content hash.
        String key = r.get("key").isEmpty() ? UUID.nameUUIDFromBytes(file).toString().replace("-", "") : r.get("key");
        // A second upload under an existing key silently replaces the stored bytes. Qiniu, under a
        // bucket-only scope, refuses an upload whose key already exists.
        s.files.put("/upload/" + key, file);
        // The reply carries key and bucket. Qiniu's default reply, when no return body is set in
        // the policy, carries hash and key.
        return Map.of("key", key, "bucket", s.zone.bucket);
    }

    /** 请求中以 ; 分隔的已上传文件 key（bucket 须为上传空间） */
    static List<String> keys(Store s, Req r, String field) {
        List<String> keys = new ArrayList<>();
        for (String key : r.get(field).split(";")) {
            if (key.isEmpty()) continue;
            if (!s.files.containsKey("/upload/" + key)) throw refuse("文件未上传: " + key);
            keys.add(key);
        }
        if (!keys.isEmpty() && !r.get("bucket").equals(s.zone.bucket)) throw refuse("空间名错误");
        return keys;
    }

    static String fileUrl(Req r, String key) {
        return r.url("/upload/" + key);
    }

    static Clazz clazz(Store s, Req r) {
        Clazz c = s.clazz(r.need("classID"));
        if (c == null) throw refuse("班级不存在");
        return c;
    }

    /** 班级圈可编辑（发照片视频、删除、公告）: 管理员或本班教练 */
    static boolean editable(User u, Clazz c) {
        return u.role == 2 || (u.role != 1 && c.coaches.contains(u.uid));
    }

    static String nextId(Store s) {
        return String.valueOf(++s.zone.lastId);
    }

    static <T> List<T> page(List<T> all, Req r) {
        int pageNo = Math.max(1, parseInt(r.get("pageNo"), 1));
        int size = Math.max(1, parseInt(r.get("pageSize"), 15));
        int from = Math.min(all.size(), (pageNo - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static int parseInt(String v, int otherwise) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // std,uid -> data[{name,id}]
    static Object getClassListForShort(Store s, Req r) {
        User u = Account.user(s, r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Clazz c : s.clazzesOf(u.uid)) list.add(Map.of("name", c.name, "id", c.id));
        return list;
    }

    static Post post(Store s, String id) {
        for (Post p : s.zone.posts) {
            if (p.id.equals(id)) return p;
        }
        throw refuse("帖子不存在");
    }

    /** 帖子对用户可见: 自己的, 或按可见范围 */
    static boolean visible(Store s, Post p, User u) {
        if (p.uid.equals(u.uid) || p.open >= 4) return true;
        Clazz c = s.clazz(p.classID);
        if (c == null || p.open == 0) return false;
        for (Clazz mine : s.clazzesOf(u.uid)) {
            if (mine == c) return true;
            Store.Campus a = s.campus(mine.campusId), b = s.campus(c.campusId);
            if (p.open == 2 && mine.campusId.equals(c.campusId)) return true;
            if (p.open == 3 && a != null && b != null && a.cityId.equals(b.cityId)) return true;
        }
        return false;
    }

    // std,uid,classID("" = 我能看到的),pageNo,pageSize,isClassCarried,isPosedByMe -> data{class[]?,posts[]}
    static Object getPostList(Store s, Req r) {
        User u = Account.user(s, r);
        boolean mine = Boolean.parseBoolean(r.get("isPosedByMe"));
        String classID = r.get("classID");
        List<Map<String, Object>> posts = new ArrayList<>();
        List<Post> found = new ArrayList<>();
        for (Post p : s.zone.posts) {
            if (mine ? p.uid.equals(u.uid) : (classID.isEmpty() || p.classID.equals(classID)) && visible(s, p, u)) {
                found.add(p);
            }
        }
        for (Post p : page(found, r)) {
            User author = s.user(p.uid);
            Clazz c = s.clazz(p.classID);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", p.uid);
            m.put("name", author == null ? "" : author.name);
            m.put("avatar", author == null ? "" : author.avatar);
            m.put("id", p.id);
            m.put("message", p.message);
            m.put("time", p.time);
            m.put("like", p.likes.size());
            m.put("isLike", p.likes.contains(u.uid));
            m.put("comments", p.comments.size());
            m.put("className", c == null ? "" : c.name);
            Points.PostAward award = s.points.postAwards.get(p.id); // 管理端给学员帖子加的积分
            m.put("points", award == null ? "0" : String.valueOf(award.points));
            m.put("is_students", author != null && author.role == 1 ? "1" : "0");
            m.put("category_id", award == null ? "" : award.typeId);
            m.put("open", p.open);
            List<Map<String, String>> imgs = new ArrayList<>(), videos = new ArrayList<>();
            for (String key : p.imgs) imgs.add(Map.of("thumbnail", fileUrl(r, key), "original", fileUrl(r, key)));
            for (String key : p.videos) videos.add(Map.of("thumbnail", fileUrl(r, key), "video", fileUrl(r, key)));
            m.put("imgs", imgs);
            m.put("videos", videos);
            posts.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        if (Boolean.parseBoolean(r.get("isClassCarried"))) {
            List<Map<String, Object>> classes = new ArrayList<>();
            for (Clazz c : s.clazzesOf(u.uid)) classes.add(Map.of("id", c.id, "name", c.name));
            d.put("class", classes);
        }
        d.put("posts", posts);
        return d;
    }

    // std,uid,classID,message,imgs,videos(key;key),bucket
    static Object sendPost(Store s, Req r) {
        User u = Account.user(s, r);
        Clazz c = clazz(s, r);
        if (!s.clazzesOf(u.uid).contains(c)) throw refuse("您不在该班级");
        Post p = new Post();
        p.message = r.need("message");
        p.imgs = keys(s, r, "imgs");
        p.videos = keys(s, r, "videos");
        p.id = nextId(s);
        p.uid = u.uid;
        p.classID = c.id;
        p.time = System.currentTimeMillis();
        s.zone.posts.add(0, p);
        return null;
    }

    // std,uid,postID,pageNo,pageSize -> data[{uid,avatar,name,message,time}]
    static Object getPostComments(Store s, Req r) {
        Account.user(s, r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment c : page(post(s, r.need("postID")).comments, r)) {
            User author = s.user(c.uid);
            list.add(Map.of("uid", c.uid, "avatar", author == null ? "" : author.avatar,
                    "name", author == null ? "" : author.name, "message", c.message, "time", c.time));
        }
        return list;
    }

    // std,uid,postID[,message]: 无 message 为点赞; 评论 -> data{uid,avatar,name}
    static Object sendPostComment(Store s, Req r) {
        User u = Account.user(s, r);
        Post p = post(s, r.need("postID"));
        if (r.get("message").isEmpty()) {
            if (!p.likes.add(u.uid)) throw refuse("已经赞过了");
            return null;
        }
        Comment c = new Comment();
        c.uid = u.uid;
        c.message = r.get("message");
        c.time = System.currentTimeMillis();
        p.comments.add(0, c);
        return Map.of("uid", u.uid, "avatar", u.avatar, "name", u.name);
    }

    // uid,tid,type(0..4)
    static Object postSetOpennessAboutTie(Store s, Req r) {
        User u = Account.user(s, r);
        Post p = post(s, r.need("tid"));
        int type = parseInt(r.get("type"), -1);
        if (type < 0 || type > 4) throw refuse("可见范围错误");
        if (u.role == 1 && !p.uid.equals(u.uid)) throw refuse("没有权限");
        p.open = type;
        return null;
    }

    // std,uid,postID
    static Object delPost(Store s, Req r) {
        User u = Account.user(s, r);
        Post p = post(s, r.need("postID"));
        if (!p.uid.equals(u.uid) && u.role != 2) throw refuse("只能删除自己的帖子");
        s.zone.posts.remove(p);
        return null;
    }

    // std,uid,classID -> data{announcement,isEditable}
    static Object getClassZoneAnnouncement(Store s, Req r) {
        User u = Account.user(s, r);
        Clazz c = clazz(s, r);
        return Map.of("announcement", Notices.latestAnnouncement(s, c.id), "isEditable", editable(u, c));
    }

    // std,uid,classID,pageNo,pageSize -> data{isPostable, <list>[{message,time,<url>,id}]}
    static Object zoneMedia(Store s, Req r, List<Media> all, String listName, String urlName) {
        User u = Account.user(s, r);
        Clazz c = clazz(s, r);
        List<Media> found = new ArrayList<>();
        for (Media m : all) {
            if (m.classID.equals(c.id)) found.add(m);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Media m : page(found, r)) {
            list.add(Map.of("message", m.message, "time", m.time, urlName, fileUrl(r, m.key), "id", m.id));
        }
        return Map.of("isPostable", editable(u, c), listName, list);
    }

    // std,uid,classID,message,<keys>,bucket -> data{id[], <urls>[]}
    static Object postToZone(Store s, Req r, List<Media> all, String keysName, String urlsName) {
        User u = Account.user(s, r);
        Clazz c = clazz(s, r);
        if (!editable(u, c)) throw refuse("没有上传的权限");
        String message = r.need("message");
        List<String> keys = keys(s, r, keysName);
        if (keys.isEmpty()) throw refuse("请选择文件");
        List<String> ids = new ArrayList<>(), urls = new ArrayList<>();
        for (String key : keys) {
            Media m = new Media();
            m.id = nextId(s);
            m.uid = u.uid;
            m.classID = c.id;
            m.message = message;
            m.key = key;
            m.time = System.currentTimeMillis();
            all.add(0, m);
            ids.add(m.id);
            urls.add(fileUrl(r, key));
        }
        return Map.of("id", ids, urlsName, urls);
    }

    // uid,albumID|videoID
    static Object delZoneMedia(Store s, Req r, List<Media> all, String idName) {
        User u = Account.user(s, r);
        String id = r.need(idName);
        for (Media m : all) {
            if (m.id.equals(id)) {
                Clazz c = s.clazz(m.classID);
                if (c == null || !editable(u, c)) throw refuse("没有删除的权限");
                all.remove(m);
                return null;
            }
        }
        throw refuse("文件不存在");
    }
}
