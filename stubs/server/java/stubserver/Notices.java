// Stand-in for the app's backend (not the real one): endpoints of notices, SMS and push.
package stubserver;

import static stubserver.StubServer.refuse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.Store.Clazz;
import stubserver.Store.User;

public class Notices {

    /** 通知类型 1..6 的标题 */
    static final String[] TITLES = {"", "请假通知", "上课通知", "课后总结提醒", "申请状态通知", "点名通知", "其他通知"};

    /** 一条通知及各接收人的状态 */
    public static class Notice {
        public String id, from = "", fromName = "", fromCourse = "", title = "", message = "";
        public int type;
        public boolean receipt;
        public long time;
        public Map<String, String> extra = new LinkedHashMap<>(); // courseID (类型 3) / clubID, requestCode (类型 4)
        public List<String> to = new ArrayList<>(); // 接收人 uid
        public List<String> read = new ArrayList<>(); // 已查看
        public Map<String, Boolean> answers = new LinkedHashMap<>(); // uid -> 接受 (回执 / 邀请)
    }

    /** 发送过的一条短信 */
    public static class Sms {
        public String uid, message, classIds;
        public int people;
        public long time;
    }

    /** 班级公告 */
    public static class Announce {
        public String aid, classID, uid, time, text;
    }

    /** This area's data (key "notices" of data.json). */
    public static class Data {
        public List<Announce> announcements = new ArrayList<>();
        public List<Notice> notices = new ArrayList<>();
        public List<Map<String, Object>> techNews = new ArrayList<>(); // {is_top,time,markAsNew,title,icon,url}
        public int smsLeft; // 俱乐部可用短信条数
        public List<Sms> sms = new ArrayList<>();
        public int lastId;
    }

    static void register(StubServer srv) {
        srv.on("getNewsList.php", Notices::getNewsList);
        srv.on("handleNotifyInvite.php", Notices::handleNotifyInvite);
        srv.on("acceptInvite.php", Notices::acceptInvite);
        srv.on("sendNews.php", Notices::sendNews);
        srv.on("getSendedNewsList.php", Notices::getSendedNewsList);
        srv.on("getClassStudentsAndCoachList.php", Notices::getClassStudentsAndCoachList);
        srv.on("getTechNews.php", Notices::getTechNews);
        srv.on("postMessageNumber.php", Notices::postMessageNumber);
        srv.on("sendSMS.php", Notices::sendSMS);
        srv.on("getSMSSendHistory.php", Notices::getSMSSendHistory);
        srv.on("getClassZoneAnnouncementLiust.php", Notices::getClassZoneAnnouncementList);
        srv.on("addClassAnnouncement.php", Notices::addClassAnnouncement);
        srv.on("delClassAnnouncement.php", Notices::delClassAnnouncement);
    }

    /** Adds a notice from the user (or a club name) to the recipients: what sendNews.php and other jobs post. */
    public static Notice add(Store s, String from, int type, String message, boolean receipt, List<String> to) {
        Notice n = new Notice();
        n.id = String.valueOf(++s.notices.lastId);
        n.type = type;
        n.title = TITLES[type];
        n.message = message;
        n.receipt = receipt;
        n.time = System.currentTimeMillis();
        n.to.addAll(to);
        User u = s.user(from);
        n.from = from;
        n.fromName = u == null ? from : u.name;
        for (Clazz c : s.clazzes) {
            if (c.coaches.contains(from)) {
                n.fromCourse = c.name;
                break;
            }
        }
        s.notices.notices.add(n);
        return n;
    }

    /** How many notices to the user are not yet read (for the home badge). */
    static int unread(Store s, String uid) {
        int count = 0;
        for (Notice n : s.notices.notices) {
            if (n.to.contains(uid) && !n.read.contains(uid)) count++;
        }
        return count;
    }

    static <T> List<T> page(List<T> all, Req r, String defaultSize) {
        int no = Math.max(1, parse(r.get("pageNo"), 1));
        int size = Math.max(1, parse(r.get("pageSize").isEmpty() ? defaultSize : r.get("pageSize"), 15));
        int from = Math.min(all.size(), (no - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int parse(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // uid, type (0 全部), pageNo, pageSize -> {notifys[...]}; 返回的通知记为已查看
    static Object getNewsList(Store s, Req r) {
        String uid = Account.user(s, r).uid;
        int type = parse(r.get("type"), 0);
        List<Notice> mine = new ArrayList<>();
        for (Notice n : s.notices.notices) {
            if (n.to.contains(uid) && (type == 0 || n.type == type)) mine.add(0, n); // 新的在前
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Notice n : page(mine, r, "15")) {
            if (!n.read.contains(uid)) n.read.add(uid);
            Boolean answer = n.answers.get(uid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", n.type);
            m.put("id", n.id);
            m.put("title", n.title);
            m.put("from", n.fromName);
            m.put("fromCourse", n.fromCourse);
            m.put("message", n.message);
            m.put("needReceipt", n.receipt);
            m.put("time", n.time);
            m.put("isHandled", answer != null);
            m.put("isAccept", Boolean.TRUE.equals(answer));
            Map<String, Object> extra = new LinkedHashMap<>(n.extra);
            if (n.type == 4) {
                extra.put("isInviteHandle", answer != null);
                extra.put("isInviteAccept", Boolean.TRUE.equals(answer));
            }
            m.put("extra", extra);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("notifys", list);
        return data;
    }

    /** The notice of notifyID sent to the request's user. */
    static Notice received(Store s, Req r) {
        String uid = Account.user(s, r).uid;
        for (Notice n : s.notices.notices) {
            if (n.id.equals(r.need("notifyID")) && n.to.contains(uid)) return n;
        }
        throw refuse("通知不存在");
    }

    /** Records the user's answer (action 1 接受 / 2 拒绝) once. */
    static Object answer(Notice n, Req r) {
        String action = r.need("action");
        if (!action.matches("[12]")) throw refuse("操作错误");
        String uid = r.get("uid");
        if (n.answers.containsKey(uid)) throw refuse("该通知已处理");
        n.answers.put(uid, action.equals("1"));
        if (!n.read.contains(uid)) n.read.add(uid);
        return null;
    }

    // uid, notifyID, action: 回执
    static Object handleNotifyInvite(Store s, Req r) {
        Notice n = received(s, r);
        if (!n.receipt) throw refuse("该通知不需要回执");
        return answer(n, r);
    }

    // uid, requestCode, clubID, action, notifyID: 俱乐部邀请
    static Object acceptInvite(Store s, Req r) {
        Notice n = received(s, r);
        if (n.type != 4 || !r.get("requestCode").equals(n.extra.get("requestCode"))
                || !r.get("clubID").equals(n.extra.get("clubID"))) throw refuse("邀请不存在");
        return answer(n, r);
    }

    // uid, type, toIDs (a;b), receipt 1/0, content
    static Object sendNews(Store s, Req r) {
        String uid = Account.user(s, r).uid;
        int type = parse(r.need("type"), 0);
        if (type < 1 || type >= TITLES.length) throw refuse("通知类型错误");
        String content = r.need("content");
        List<String> to = new ArrayList<>();
        for (String id : r.need("toIDs").split(";")) {
            if (s.user(id.trim()) == null) throw refuse("接收人不存在");
            if (!to.contains(id.trim())) to.add(id.trim());
        }
        add(s, uid, type, content, r.get("receipt").equals("1"), to);
        return null;
    }

    static List<Map<String, Object>> people(Store s, List<String> uids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : uids) {
            User u = s.user(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", id);
            m.put("name", u == null ? "" : u.name);
            m.put("avatar", u == null ? "" : u.avatar);
            list.add(m);
        }
        return list;
    }

    // uid, pageSize, pageNo -> [{id,type,title,message,time,needReceipt,read[],unread[],accept[],reject[]}]; 没有更多 -1
    static Object getSendedNewsList(Store s, Req r) {
        String uid = Account.user(s, r).uid;
        List<Notice> sent = new ArrayList<>();
        for (Notice n : s.notices.notices) {
            if (n.from.equals(uid)) sent.add(0, n);
        }
        List<Notice> page = page(sent, r, "15");
        if (page.isEmpty()) throw refuse(-1, "没有更多数据了");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Notice n : page) {
            List<String> unread = new ArrayList<>(n.to), accept = new ArrayList<>(), reject = new ArrayList<>();
            unread.removeAll(n.read);
            for (Map.Entry<String, Boolean> e : n.answers.entrySet()) {
                (e.getValue() ? accept : reject).add(e.getKey());
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", n.id);
            m.put("type", n.type);
            m.put("title", n.title);
            m.put("message", n.message);
            m.put("time", n.time);
            m.put("needReceipt", n.receipt);
            m.put("read", people(s, n.read));
            m.put("unread", people(s, unread));
            m.put("accept", people(s, accept));
            m.put("reject", people(s, reject));
            list.add(m);
        }
        return list;
    }

    // uid -> [{className,coach[{uid,avatar,name}],students[{uid,avatar,name,gender,age}]}]
    static Object getClassStudentsAndCoachList(Store s, Req r) {
        String uid = Account.user(s, r).uid;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Clazz c : s.clazzesOf(uid)) {
            List<Map<String, Object>> students = people(s, c.students);
            for (Map<String, Object> m : students) {
                User u = s.user((String) m.get("uid"));
                m.put("gender", u == null ? "" : u.gender);
                m.put("age", u == null ? "" : age(u.birthday));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("className", c.name);
            m.put("coach", people(s, c.coaches));
            m.put("students", students);
            list.add(m);
        }
        return list;
    }

    /** Age in years from yyyy-MM-dd, "" when unknown. */
    static String age(String birthday) {
        try {
            java.time.LocalDate born = java.time.LocalDate.parse(birthday);
            return String.valueOf(java.time.Period.between(born, java.time.LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    // uid, pageNo, pageSize -> [{is_top,time,markAsNew,title,icon,url}]
    static Object getTechNews(Store s, Req r) {
        Account.user(s, r);
        return page(s.notices.techNews, r, "15");
    }

    // uid -> {messagenumber}
    static Object postMessageNumber(Store s, Req r) {
        Account.user(s, r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messagenumber", s.notices.smsLeft);
        return data;
    }

    // uid, class_id (a,b), content: 发给各班的教练和学员, 每人一条
    static Object sendSMS(Store s, Req r) {
        String uid = Account.user(s, r).uid;
        String content = r.need("content");
        List<String> people = new ArrayList<>();
        for (String id : r.need("class_id").split(",")) {
            Clazz c = s.clazz(id.trim());
            if (c == null) throw refuse("班级不存在");
            people.addAll(c.coaches);
            people.addAll(c.students);
        }
        if (people.size() > s.notices.smsLeft) throw refuse("可用短信条数不足");
        s.notices.smsLeft -= people.size();
        for (String to : people) {
            User u = s.user(to);
            System.out.println("SMS to " + (u == null ? to : u.phone) + ": " + content);
        }
        Sms sms = new Sms();
        sms.uid = uid;
        sms.message = content;
        sms.classIds = r.get("class_id");
        sms.people = people.size();
        sms.time = System.currentTimeMillis();
        s.notices.sms.add(sms);
        return null;
    }

    // uid, pageSize, pageNo -> [{message,time}]; 没有更多 -1
    static Object getSMSSendHistory(Store s, Req r) {
        String uid = Account.user(s, r).uid;
        List<Sms> mine = new ArrayList<>();
        for (Sms sms : s.notices.sms) {
            if (sms.uid.equals(uid)) mine.add(0, sms);
        }
        List<Sms> page = page(mine, r, "15");
        if (page.isEmpty()) throw refuse(-1, "没有更多数据了");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Sms sms : page) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("message", sms.message);
            m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sms.time)));
            list.add(m);
        }
        return list;
    }

    /** The newest announcement of the class, "" when none (shown in the class zone). */
    static String latestAnnouncement(Store s, String classID) {
        String text = "";
        for (Announce a : s.notices.announcements) {
            if (a.classID.equals(classID)) text = a.text;
        }
        return text;
    }

    // uid, classID, pageNo, pageSize -> {editable, announcements[{aid,time,announcement}]}
    static Object getClassZoneAnnouncementList(Store s, Req r) {
        User u = Account.user(s, r);
        Clazz c = Zone.clazz(s, r);
        List<Announce> mine = new ArrayList<>();
        for (Announce a : s.notices.announcements) {
            if (a.classID.equals(c.id)) mine.add(0, a);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Announce a : page(mine, r, "15")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("aid", a.aid);
            m.put("time", a.time);
            m.put("announcement", a.text);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("editable", Zone.editable(u, c));
        data.put("announcements", list);
        return data;
    }

    // uid, classID, msg
    static Object addClassAnnouncement(Store s, Req r) {
        User u = Account.user(s, r);
        Clazz c = Zone.clazz(s, r);
        if (!Zone.editable(u, c)) throw refuse("没有权限");
        Announce a = new Announce();
        a.aid = String.valueOf(++s.notices.lastId);
        a.classID = c.id;
        a.uid = u.uid;
        a.text = r.need("msg");
        a.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        s.notices.announcements.add(a);
        return null;
    }

    // uid, aid, classID
    static Object delClassAnnouncement(Store s, Req r) {
        User u = Account.user(s, r);
        Clazz c = Zone.clazz(s, r);
        if (!Zone.editable(u, c)) throw refuse("没有权限");
        String aid = r.need("aid");
        if (!s.notices.announcements.removeIf(a -> a.aid.equals(aid) && a.classID.equals(c.id))) throw refuse("公告不存在");
        return null;
    }
}
