// Stand-in for the app's backend (not the real one): endpoints of classes, courses, attendance, teaching plans, comments and summaries.
package stubserver;

import static stubserver.StubServer.refuse;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Req;
import stubserver.Store.Campus;
import stubserver.Store.Clazz;
import stubserver.Store.User;

public class Classes {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** 一节课: 班级的一次上课; 签到、请假、点评、总结都记在课上 */
    public static class Course {
        public String id, classID, time, place = "", img = ""; // time: yyyy-MM-dd HH:mm
        public String lat = "", lon = "";
        public String plan = ""; // 教案
        public Set<String> signed = new LinkedHashSet<>(); // 已签到的教练/学员 uid
        public Set<String> leaves = new LinkedHashSet<>(); // 已请假的学员 uid
        public List<Map<String, String>> comments = new ArrayList<>(); // 学员评价 {uid,rank,message}, 新的在前
        public List<Summary> summaries = new ArrayList<>();
        public List<TrialComment> trialComments = new ArrayList<>();
    }

    /** 课后总结 */
    public static class Summary {
        public String uid, message, time;
        public List<String> imgs = new ArrayList<>(), videos = new ArrayList<>(); // 上传文件的 key
    }

    /** 教练对学员的点评 */
    public static class TrialComment {
        public String coachID, studentID, comment, star, time;
        public List<String> imgs = new ArrayList<>();
    }

    /** 学员的课时卡: 次数 count, 已用 used; type 为购课方式: 1 课时, 2 时段, 3 储值卡, 4 课时+有效期 */
    public static class Card {
        public String uid, name, type = "1", expireAt = "", fee = "0", time = "", url = "";
        public int count, used;
    }

    /** This area's data (key "classes" of data.json). */
    public static class Data {
        public List<Course> courses = new ArrayList<>();
        public List<Card> cards = new ArrayList<>();
        public int leaveQuota = 3; // 每个学员可请假次数
        public int lastId;
    }

    static void register(StubServer srv) {
        srv.on("getClassList.php", Classes::getClassList);
        srv.on("getClassAllUsers.php", Classes::getClassAllUsers);
        srv.on("getClassDetailsForStudent.php", Classes::getClassDetailsForStudent);
        srv.on("getClassUserDetail.php", Classes::getClassUserDetail);
        srv.on("getMyCourses.php", Classes::getMyCourses);
        srv.on("getMyCourseDetails.php", Classes::getMyCourseDetails);
        srv.on("getMyCoursesComment.php", Classes::getMyCoursesComment);
        srv.on("getCourseSummary.php", Classes::getCourseSummary);
        srv.on("addCourseSummary.php", Classes::addCourseSummary);
        srv.on("postWriteTeachingPlan.php", Classes::postWriteTeachingPlan);
        srv.on("getCoachAndStudentsInfo.php", Classes::getCoachAndStudentsInfo);
        srv.on("callTheRoll.php", Classes::callTheRoll);
        srv.on("cancelTheRoll.php", Classes::cancelTheRoll);
        srv.on("aflByOther.php", Classes::aflByOther);
        srv.on("postcancelQingjia.php", Classes::cancelLeave);
        srv.on("commentTryStudent.php", Classes::commentTryStudent);
        srv.on("getCampus.php", Classes::getCampus);
        srv.on("getSignedStatistics.php", Classes::getSignedStatistics);
        srv.on("postdianpingandzongjie.php", Classes::commentsAndSummaries);
        srv.on("postPurchaseCardType.php", Classes::purchaseCardType);
        srv.on("postNFenBanCaoZuo.php", Classes::assignClass);
        srv.on("postCardConsumRecord.php", Classes::cardConsumeRecords);
        srv.on("postManagerStuAvtar.php", Classes::studentAvatar);
    }

    /** Adds a course of the class at the time (yyyy-MM-dd HH:mm). */
    public static Course addCourse(Store s, String classID, String time, String place) {
        Course c = new Course();
        c.id = String.valueOf(++s.classes.lastId);
        c.classID = classID;
        c.time = time;
        c.place = place;
        s.classes.courses.add(c);
        return c;
    }

    public static Course course(Store s, String id) {
        for (Course c : s.classes.courses) {
            if (c.id.equals(id)) return c;
        }
        throw refuse("课程不存在");
    }

    static Clazz clazzOf(Store s, Course c) {
        Clazz z = s.clazz(c.classID);
        if (z == null) throw refuse("班级不存在");
        return z;
    }

    static boolean isOver(Course c) {
        return LocalDateTime.parse(c.time, TIME).isBefore(LocalDateTime.now());
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String age(User u) {
        if (u.birthday.isEmpty()) return "";
        return String.valueOf(java.time.Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears());
    }

    static String name(Store s, String uid) {
        User u = s.user(uid);
        return u == null ? "" : u.name;
    }

    /** 学员的课时卡 */
    static List<Card> cards(Store s, String uid) {
        List<Card> list = new ArrayList<>();
        for (Card c : s.classes.cards) {
            if (c.uid.equals(uid)) list.add(c);
        }
        return list;
    }

    /** 剩余课时: 各卡次数之和 */
    static int left(Store s, String uid) {
        int left = 0;
        for (Card c : cards(s, uid)) left += c.count - c.used;
        return left;
    }

    /** 行里的剩余课时; 只有时段卡的学员为空, app 的行据此显示到期时间 */
    static String leftOrPeriod(Store s, String uid) {
        List<Card> cards = cards(s, uid);
        return !cards.isEmpty() && cards.stream().allMatch(c -> c.type.equals("2")) ? "" : String.valueOf(left(s, uid));
    }

    /** y-M-d 日期 -> 当天零点的纪元秒数 (app 用 DateUtil.formatDate 按秒读); 空串照旧 */
    static String seconds(String date) {
        if (date.isEmpty()) return "";
        return String.valueOf(date(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    /** 同上, 毫秒 (DateUtil.formatDateTime 按毫秒读) */
    static String millis(String date) {
        return date.isEmpty() ? "" : seconds(date) + "000";
    }

    static LocalDate date(String date) {
        return LocalDate.parse(date, DateTimeFormatter.ofPattern("y-M-d"));
    }

    /** 各卡中最晚的到期日 (按日期比, 选择器给的日期不补零) */
    static String expireAt(Store s, String uid) {
        String at = "";
        for (Card c : cards(s, uid)) {
            if (!c.expireAt.isEmpty() && (at.isEmpty() || date(c.expireAt).isAfter(date(at)))) at = c.expireAt;
        }
        return at;
    }

    /** 签到扣一次课时 (有卡时), 取消签到退回 */
    static void useLesson(Store s, String uid, int n) {
        for (Card c : cards(s, uid)) {
            if (n > 0 && c.used < c.count || n < 0 && c.used > 0) {
                c.used += n;
                return;
            }
        }
    }

    /** 学员已请假的次数 */
    static int leavesUsed(Store s, String uid) {
        int n = 0;
        for (Course c : s.classes.courses) {
            if (c.leaves.contains(uid)) n++;
        }
        return n;
    }

    static User staff(Store s, Req r) {
        User u = Account.user(s, r);
        if (u.role == 1) throw refuse("没有权限");
        return u;
    }

    // ---------- 班级 ----------

    static Map<String, Object> classRow(Store s, Clazz c, User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("name", c.name);
        m.put("coaches", String.valueOf(c.coaches.size()));
        m.put("students", String.valueOf(c.students.size()));
        m.put("role", String.valueOf(u.role));
        String coach = c.coaches.isEmpty() ? "" : c.coaches.get(0);
        m.put("teacherName", name(s, coach));
        m.put("teacherPhone", s.user(coach) == null ? "" : s.user(coach).phone);
        m.put("left", leftOrPeriod(s, u.uid));
        m.put("expireAt", seconds(expireAt(s, u.uid)));
        m.put("teachTime", c.teachTime);
        return m;
    }

    // uid,ver -> {normal[{name,logo,teachTime,show_campus,classes[],campus[{shu,title,classes[]}]}],OneToOne[]}
    static Object getClassList(Store s, Req r) {
        User u = Account.user(s, r);
        List<Object> classes = new ArrayList<>();
        List<Object> oneToOne = new ArrayList<>();
        Map<String, List<Object>> byCampus = new LinkedHashMap<>();
        for (Clazz c : s.clazzesOf(u.uid)) {
            if (c.oneToOne) {
                String stu = c.students.isEmpty() ? "" : c.students.get(0);
                Map<String, Object> m = person(s, stu);
                m.put("classID", c.id);
                m.put("id", stu);
                m.put("role", String.valueOf(u.role));
                oneToOne.add(m);
                continue;
            }
            Map<String, Object> row = classRow(s, c, u);
            classes.add(row);
            byCampus.computeIfAbsent(c.campusId, k -> new ArrayList<>()).add(row);
        }
        List<Object> normal = new ArrayList<>();
        if (!classes.isEmpty()) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("name", s.clubName);
            group.put("logo", s.clubLogo);
            group.put("teachTime", u.teachTime);
            // 管理员按校区分组
            group.put("show_campus", u.role == 2 ? "1" : "0");
            group.put("classes", classes);
            List<Object> campus = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : byCampus.entrySet()) {
                Campus cp = s.campus(e.getKey());
                campus.add(Map.of("shu", String.valueOf(e.getValue().size()), "title", cp == null ? "" : cp.name, "classes", e.getValue()));
            }
            group.put("campus", campus);
            normal.add(group);
        }
        return Map.of("normal", normal, "OneToOne", oneToOne);
    }

    /** 一个人的 {avatar,uid,name,gender,age,phone,left,expireAt,try,label,medal} */
    static Map<String, Object> person(Store s, String uid) {
        User p = s.user(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("avatar", p == null ? "" : p.avatar);
        m.put("uid", uid);
        m.put("name", p == null ? "" : p.name);
        m.put("gender", p == null ? "" : p.gender);
        m.put("age", p == null ? "" : age(p));
        m.put("phone", p == null ? "" : p.phone);
        m.put("left", leftOrPeriod(s, uid));
        m.put("expireAt", seconds(expireAt(s, uid)));
        m.put("try", "false");
        m.put("label", "");
        m.put("medal", "");
        return m;
    }

    static Clazz clazz(Store s, String id) {
        Clazz c = s.clazz(id);
        if (c == null) throw refuse("班级不存在");
        return c;
    }

    // uid,classID -> {teacherAndCoach[],students[],sendSMS}
    static Object getClassAllUsers(Store s, Req r) {
        User u = staff(s, r);
        Clazz c = clazz(s, r.need("classID"));
        List<Object> coaches = new ArrayList<>(), students = new ArrayList<>();
        for (String id : c.coaches) coaches.add(person(s, id));
        for (String id : c.students) students.add(person(s, id));
        return Map.of("teacherAndCoach", coaches, "students", students, "sendSMS", String.valueOf(u.role != 1));
    }

    /** 学员的课时卡与课时记录: category[], buy_category[], class_hour[] */
    static void putCardsAndHours(Store s, String uid, Map<String, Object> d) {
        List<Object> category = new ArrayList<>(), bought = new ArrayList<>(), hours = new ArrayList<>();
        for (Card c : cards(s, uid)) {
            String left = String.valueOf(c.count - c.used);
            category.add(Map.of("category", c.name, "left", left, "expireAt", seconds(c.expireAt), "leftMoney", c.fee, "passed", String.valueOf(c.used)));
            String intime = c.time.isEmpty() ? "0" : seconds(c.time);
            bought.add(Map.of("name", c.name, "intime", intime, "left", left, "expireAt", seconds(c.expireAt), "fee", c.fee, "recharge", "false"));
        }
        for (Course c : s.classes.courses) {
            if (!c.signed.contains(uid)) continue;
            Clazz z = s.clazz(c.classID);
            String coach = z == null || z.coaches.isEmpty() ? "" : z.coaches.get(0);
            hours.add(Map.of("name", z == null ? "" : z.name, "time", c.time, "address", c.place, "coach", name(s, coach)));
        }
        d.put("category", category);
        d.put("buy_category", bought);
        d.put("class_hour", hours);
    }

    // classID,uid -> {coachAndTech[{avatar,name,phone}],category[],buy_category[],class_hour[]}
    static Object getClassDetailsForStudent(Store s, Req r) {
        User u = Account.user(s, r);
        Clazz c = clazz(s, r.need("classID"));
        if (!c.students.contains(u.uid)) throw refuse("您不在该班级");
        List<Object> coaches = new ArrayList<>();
        for (String id : c.coaches) {
            User p = s.user(id);
            if (p != null) coaches.add(Map.of("avatar", p.avatar, "name", p.name, "phone", p.phone));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("coachAndTech", coaches);
        putCardsAndHours(s, u.uid, d);
        return d;
    }

    // student_uid,class_id,uid,iscrm -> {name,avatar,classNum,addr,gender,birthday,joinTime,category[],buy_category[],class_hour[]}
    static Object getClassUserDetail(Store s, Req r) {
        staff(s, r);
        User p = s.user(r.need("student_uid"));
        if (p == null || p.role != 1) throw refuse("学员不存在");
        int classNum = 0;
        for (Clazz c : s.clazzes) {
            if (c.students.contains(p.uid)) classNum++;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", p.name);
        d.put("avatar", p.avatar);
        d.put("classNum", String.valueOf(classNum));
        d.put("addr", p.addr);
        d.put("gender", p.gender);
        d.put("birthday", p.birthday);
        d.put("joinTime", seconds(p.joinTime));
        putCardsAndHours(s, p.uid, d);
        return d;
    }

    // 员工替学员换头像: uid,student_uid,avatar(base64) -> {url}
    static Object studentAvatar(Store s, Req r) {
        staff(s, r);
        User p = s.user(r.need("student_uid"));
        if (p == null || p.role != 1) throw refuse("学员不存在");
        byte[] avatar;
        try {
            avatar = java.util.Base64.getMimeDecoder().decode(r.need("avatar"));
        } catch (IllegalArgumentException e) {
            throw refuse("头像格式错误");
        }
        String path = "/upload/avatar-" + p.uid + "-" + s.files.size() + ".jpg";
        s.files.put(path, avatar);
        p.avatar = r.url(path);
        return Map.of("url", p.avatar);
    }

    // ---------- 课程 ----------

    static String day(Course c) {
        long days = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), LocalDateTime.parse(c.time, TIME).toLocalDate());
        return days == 0 ? "今天" : days == 1 ? "明天" : days == 2 ? "后天" : "";
    }

    static boolean isCoach(Store s, Clazz z, String uid) {
        User u = s.user(uid);
        return z.coaches.contains(uid) || u != null && u.role == 2;
    }

    // uid,pageSize,pageNo,isOver -> [{courseID,name,time,timeStamp,place,coachNum,students,isSummaryAdded,img,day,isSummaryEditable,favoriteRate}]; -1 没有更多
    static Object getMyCourses(Store s, Req r) {
        User u = Account.user(s, r);
        boolean over = Boolean.parseBoolean(r.get("isOver"));
        List<Course> list = new ArrayList<>();
        List<Clazz> mine = s.clazzesOf(u.uid);
        for (Course c : s.classes.courses) {
            Clazz z = s.clazz(c.classID);
            if (z != null && mine.contains(z) && isOver(c) == over) list.add(c);
        }
        // 未结束的近的在前, 已结束的新的在前
        list.sort((a, b) -> over ? b.time.compareTo(a.time) : a.time.compareTo(b.time));
        int size = Integer.parseInt(r.get("pageSize").isEmpty() ? "15" : r.get("pageSize"));
        int page = Integer.parseInt(r.get("pageNo").isEmpty() ? "1" : r.get("pageNo"));
        int from = (page - 1) * size;
        if (page > 1 && from >= list.size()) throw refuse(-1, "没有更多数据了");
        List<Object> rows = new ArrayList<>();
        for (Course c : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
            Clazz z = clazzOf(s, c);
            boolean summarized = false;
            for (Summary sm : c.summaries) summarized |= sm.uid.equals(u.uid);
            int good = 0;
            for (Map<String, String> cm : c.comments) good += Integer.parseInt(cm.get("rank")) >= 4 ? 1 : 0;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("courseID", c.id);
            m.put("name", z.name);
            m.put("time", c.time);
            m.put("timeStamp", String.valueOf(LocalDateTime.parse(c.time, TIME).atZone(ZoneId.systemDefault()).toEpochSecond()));
            m.put("place", c.place);
            m.put("coachNum", String.valueOf(z.coaches.size()));
            m.put("students", String.valueOf(z.students.size()));
            m.put("isSummaryAdded", String.valueOf(summarized));
            m.put("img", c.img);
            m.put("day", day(c));
            m.put("isSummaryEditable", String.valueOf(isCoach(s, z, u.uid) && !summarized));
            m.put("favoriteRate", c.comments.isEmpty() ? "" : good * 100 / c.comments.size() + "%");
            rows.add(m);
        }
        return rows;
    }

    static List<Object> comments(Store s, Course c, int from, int size) {
        List<Object> list = new ArrayList<>();
        for (int i = from; i < Math.min(from + size, c.comments.size()); i++) {
            Map<String, String> cm = c.comments.get(i);
            list.add(Map.of("rank", cm.get("rank"), "message", cm.get("message"), "studentName", name(s, cm.get("uid"))));
        }
        return list;
    }

    static String planUrl(Req r, Course c) {
        return c.plan.isEmpty() ? "" : r.url("/touch/teaching_plan.php?courseID=" + c.id);
    }

    // uid,courseID -> {courseID,teacher,time,place,students,signed,askForLeaveStudents,teachingPlan,techPlan,coach[{id,name}],comments[],lat,lon,summary[]}
    static Object getMyCourseDetails(Store s, Req r) {
        Account.user(s, r);
        Course c = course(s, r.need("courseID"));
        Clazz z = clazzOf(s, c);
        List<Object> coaches = new ArrayList<>();
        for (String id : z.coaches) coaches.add(Map.of("id", id, "name", name(s, id)));
        int signed = 0;
        for (String id : c.signed) signed += z.students.contains(id) ? 1 : 0;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("courseID", c.id);
        d.put("name", z.name);
        d.put("teacher", z.coaches.isEmpty() ? "" : name(s, z.coaches.get(0)));
        d.put("time", c.time);
        d.put("place", c.place);
        d.put("students", String.valueOf(z.students.size()));
        d.put("signed", String.valueOf(signed));
        d.put("askForLeaveStudents", String.valueOf(c.leaves.size()));
        d.put("teachingPlan", c.plan);
        d.put("techPlan", planUrl(r, c));
        d.put("coach", coaches);
        d.put("comments", comments(s, c, 0, 10));
        d.put("lat", c.lat);
        d.put("lon", c.lon);
        d.put("summary", summaries(s, r, c));
        return d;
    }

    // uid,courseID,pageSize,pageNo -> [{rank,message,studentName}]; -1 没有更多
    static Object getMyCoursesComment(Store s, Req r) {
        Course c = course(s, r.need("courseID"));
        int size = Integer.parseInt(r.need("pageSize"));
        int page = Integer.parseInt(r.need("pageNo"));
        List<Object> list = comments(s, c, (page - 1) * size, size);
        if (list.isEmpty()) throw refuse(-1, "没有更多评论了");
        return list;
    }

    static List<Object> summaries(Store s, Req r, Course c) {
        List<Object> list = new ArrayList<>();
        for (Summary sm : c.summaries) {
            List<Object> imgs = new ArrayList<>(), videos = new ArrayList<>();
            for (String key : sm.imgs) imgs.add(Map.of("thumbnail", Zone.fileUrl(r, key), "original", Zone.fileUrl(r, key)));
            for (String key : sm.videos) videos.add(Map.of("thumbnail", Zone.fileUrl(r, key), "video", Zone.fileUrl(r, key)));
            list.add(Map.of("uid", sm.uid, "name", name(s, sm.uid), "message", sm.message, "summaryImgs", imgs, "videos", videos));
        }
        return list;
    }

    // uid,courseID -> [{uid,name,message,summaryImgs[],videos[]}]
    static Object getCourseSummary(Store s, Req r) {
        return summaries(s, r, course(s, r.need("courseID")));
    }

    // uid,courseID,message,imgs,videos(key;key),bucket
    static Object addCourseSummary(Store s, Req r) {
        User u = staff(s, r);
        Course c = course(s, r.need("courseID"));
        if (!isCoach(s, clazzOf(s, c), u.uid)) throw refuse("您不是该班的教练");
        Summary sm = new Summary();
        sm.uid = u.uid;
        sm.message = r.need("message");
        sm.imgs = Zone.keys(s, r, "imgs");
        sm.videos = Zone.keys(s, r, "videos");
        sm.time = now();
        c.summaries.add(0, sm);
        return null;
    }

    // uid,con,courseid -> {techPlan: 教案页地址}
    static Object postWriteTeachingPlan(Store s, Req r) {
        User u = staff(s, r);
        Course c = course(s, r.need("courseid"));
        if (!isCoach(s, clazzOf(s, c), u.uid)) throw refuse("您不是该班的教练");
        c.plan = r.need("con");
        return Map.of("techPlan", planUrl(r, c));
    }

    // ---------- 点名、请假 ----------

    /** 点名页的学员 {name,avatar,id,gender,age,isAskForLeave,isSign,try,noClassRemain,isComment,left,isLimit} */
    static Map<String, Object> signStudent(Store s, Course c, String uid) {
        User p = s.user(uid);
        int left = left(s, uid);
        boolean commented = false;
        for (TrialComment t : c.trialComments) commented |= t.studentID.equals(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", p == null ? "" : p.name);
        m.put("avatar", p == null ? "" : p.avatar);
        m.put("id", uid);
        m.put("gender", p == null ? "" : p.gender);
        m.put("age", p == null ? "" : age(p));
        m.put("isAskForLeave", String.valueOf(c.leaves.contains(uid)));
        m.put("isSign", String.valueOf(c.signed.contains(uid)));
        m.put("try", "false");
        m.put("noClassRemain", String.valueOf(left <= 0));
        m.put("isComment", String.valueOf(commented));
        m.put("left", "剩余" + left + "次");
        m.put("isLimit", String.valueOf(Math.max(0, s.classes.leaveQuota - leavesUsed(s, uid))));
        return m;
    }

    // uid,courseID -> {coach[{name,avatar,id,isSign}],students[],cardstudents[]}
    static Object getCoachAndStudentsInfo(Store s, Req r) {
        staff(s, r);
        Course c = course(s, r.need("courseID"));
        Clazz z = clazzOf(s, c);
        List<Object> coaches = new ArrayList<>(), students = new ArrayList<>();
        for (String id : z.coaches) {
            User p = s.user(id);
            coaches.add(Map.of("name", p == null ? "" : p.name, "avatar", p == null ? "" : p.avatar, "id", id, "isSign", String.valueOf(c.signed.contains(id))));
        }
        for (String id : z.students) students.add(signStudent(s, c, id));
        List<Object> added = new ArrayList<>(); // 多人合卡加入本节课的学员
        for (String id : s.crm.cardStudents.getOrDefault(c.id, new ArrayList<>())) added.add(signStudent(s, c, id));
        return Map.of("coach", coaches, "students", students, "cardstudents", added);
    }

    static List<String> ids(String joined) {
        List<String> list = new ArrayList<>();
        for (String id : joined.split(";")) {
            if (!id.trim().isEmpty()) list.add(id.trim());
        }
        return list;
    }

    // uid,coaches(a;b),students(a;b),courseID
    static Object callTheRoll(Store s, Req r) {
        staff(s, r);
        Course c = course(s, r.need("courseID"));
        Clazz z = clazzOf(s, c);
        List<String> coaches = ids(r.get("coaches")), students = ids(r.get("students"));
        if (coaches.isEmpty() && students.isEmpty()) throw refuse("没有要签到的人");
        for (String id : coaches) {
            if (!z.coaches.contains(id)) throw refuse("不是本课程的教练: " + id);
        }
        List<String> added = s.crm.cardStudents.getOrDefault(c.id, new ArrayList<>());
        for (String id : students) {
            if (!z.students.contains(id) && !added.contains(id)) throw refuse("不是本课程的学员: " + id);
        }
        c.signed.addAll(coaches);
        for (String id : students) {
            if (c.signed.add(id)) useLesson(s, id, 1);
            c.leaves.remove(id);
        }
        return null;
    }

    // uid,kechengid,stuid
    static Object cancelTheRoll(Store s, Req r) {
        staff(s, r);
        Course c = course(s, r.need("kechengid"));
        String id = r.need("stuid");
        if (!c.signed.remove(id)) throw refuse("该成员未签到");
        if (clazzOf(s, c).students.contains(id)) useLesson(s, id, -1);
        return null;
    }

    // studentID,teacherID,courseID
    static Object aflByOther(Store s, Req r) {
        User t = s.user(r.need("teacherID"));
        if (t == null || t.role == 1) throw refuse("没有权限");
        Course c = course(s, r.need("courseID"));
        String id = r.need("studentID");
        if (!clazzOf(s, c).students.contains(id)) throw refuse("不是本课程的学员");
        if (c.signed.contains(id)) throw refuse("已签到，不能请假");
        if (c.leaves.contains(id)) throw refuse("已请过假");
        if (leavesUsed(s, id) >= s.classes.leaveQuota) throw refuse("请假次数已用完");
        c.leaves.add(id);
        return null;
    }

    // stuid,uid,kechengid
    static Object cancelLeave(Store s, Req r) {
        staff(s, r);
        Course c = course(s, r.need("kechengid"));
        if (!c.leaves.remove(r.need("stuid"))) throw refuse("该学员没有请假");
        return null;
    }

    // coachID,studentID,comment,star,courseID,bucket,imgs(key;key)
    static Object commentTryStudent(Store s, Req r) {
        User coach = s.user(r.need("coachID"));
        if (coach == null || coach.role == 1) throw refuse("没有权限");
        Course c = course(s, r.need("courseID"));
        TrialComment t = new TrialComment();
        t.coachID = coach.uid;
        t.studentID = r.need("studentID");
        if (!clazzOf(s, c).students.contains(t.studentID)) throw refuse("不是本课程的学员");
        t.comment = r.need("comment");
        t.star = r.get("star").isEmpty() ? "5" : r.get("star");
        t.imgs = Zone.keys(s, r, "imgs");
        t.time = now();
        c.trialComments.add(0, t);
        return null;
    }

    // ---------- 考勤统计 ----------

    // uid -> [{campus_id,title}]
    static Object getCampus(Store s, Req r) {
        Account.user(s, r);
        List<Object> list = new ArrayList<>();
        for (Campus c : s.campuses) list.add(Map.of("campus_id", c.id, "title", c.name));
        return list;
    }

    static Map<String, Object> signee(Store s, String uid) {
        User p = s.user(uid);
        return Map.of("realname", p == null ? "" : p.name, "mobile", p == null ? "" : p.phone, "keci", String.valueOf(left(s, uid)), "avatar", p == null ? "" : p.avatar);
    }

    // uid,campus_id,type(0 今天 .. 6 六天前) -> [{signed,unsigned,attendenceRate,classtime,addr,clubName,signstudent[],weidao[],leave[]}]
    static Object getSignedStatistics(Store s, Req r) {
        staff(s, r);
        Campus cp = s.campus(r.need("campus_id"));
        if (cp == null) throw refuse("校区不存在");
        String day = LocalDate.now().minusDays(Integer.parseInt(r.need("type"))).toString();
        List<Object> list = new ArrayList<>();
        for (Course c : s.classes.courses) {
            Clazz z = s.clazz(c.classID);
            if (z == null || !z.campusId.equals(cp.id) || !c.time.startsWith(day)) continue;
            List<Object> signed = new ArrayList<>(), absent = new ArrayList<>(), leave = new ArrayList<>();
            for (String id : z.students) {
                (c.signed.contains(id) ? signed : c.leaves.contains(id) ? leave : absent).add(signee(s, id));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("signed", signed.size());
            m.put("unsigned", z.students.size() - signed.size());
            m.put("attendenceRate", z.students.isEmpty() ? "0%" : signed.size() * 100 / z.students.size() + "%");
            m.put("classtime", c.time);
            m.put("addr", c.place);
            m.put("clubName", z.name);
            m.put("signstudent", signed);
            m.put("weidao", absent);
            m.put("leave", leave);
            list.add(m);
        }
        return list;
    }

    // uid -> [{name,type,cardtype,time,money}]: 学员每次签到扣的课时, 新的在前
    static Object cardConsumeRecords(Store s, Req r) {
        User u = Account.user(s, r);
        List<Card> cards = cards(s, u.uid);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Course c : s.classes.courses) {
            if (!c.signed.contains(u.uid)) continue;
            Clazz z = s.clazz(c.classID);
            list.add(Map.of("name", z == null ? "" : z.name, "type", "签到扣课时", "cardtype", cards.isEmpty() ? "" : cards.get(0).name, "time", c.time, "money", "1次"));
        }
        list.sort((a, b) -> b.get("time").toString().compareTo(a.get("time").toString()));
        return list;
    }

    // 转正客户分班: koufeileixingid,uid,beizhu,jine,keshi,keyou,xiaoquid,youxiaoqi,stuid,cityid,xiangmuid,chongzhijine,banji
    static Object assignClass(Store s, Req r) {
        staff(s, r);
        User u = s.user(r.need("stuid"));
        if (u == null || u.role != 1) throw refuse("该客户还不是正式学员");
        Clazz z = s.clazz(r.need("banji"));
        if (z == null) throw refuse("班级不存在");
        if (!r.get("xiaoquid").isEmpty() && !z.campusId.equals(r.get("xiaoquid"))) throw refuse("班级不在该校区");
        if (z.students.contains(u.uid)) throw refuse("该学员已在此班级");
        z.students.add(u.uid);
        // 购课记为课时卡: 1 课时, 2 时段, 3 储值卡, 4 课时+有效期
        String type = r.get("koufeileixingid");
        String[] range = r.get("youxiaoqi").split(",", -1), hoursAndDate = r.get("keyou").split(",", -1);
        Card card = new Card();
        card.uid = u.uid;
        card.name = z.name;
        card.type = type;
        card.count = Crm.parse(type.equals("4") ? hoursAndDate[0] : r.get("keshi"), 0);
        card.expireAt = type.equals("2") && range.length > 1 ? range[1] : type.equals("4") && hoursAndDate.length > 1 ? hoursAndDate[1] : "";
        card.fee = type.equals("3") ? r.get("chongzhijine") : r.get("jine");
        card.time = LocalDate.now().toString();
        s.classes.cards.add(card);
        return null;
    }

    // ---------- 学员: 点评与总结、会员卡 ----------

    // uid -> {dianping[{time,con,num,images[{original}]}],zongjie[{time,con,images[{original}]}]}
    static Object commentsAndSummaries(Store s, Req r) {
        User u = Account.user(s, r);
        List<Object> comments = new ArrayList<>(), summaries = new ArrayList<>();
        List<Clazz> mine = s.clazzesOf(u.uid);
        for (Course c : s.classes.courses) {
            for (TrialComment t : c.trialComments) {
                if (!t.studentID.equals(u.uid)) continue;
                List<Object> imgs = new ArrayList<>();
                for (String key : t.imgs) imgs.add(Map.of("original", Zone.fileUrl(r, key)));
                comments.add(Map.of("time", t.time, "con", t.comment, "num", t.star, "images", imgs));
            }
            Clazz z = s.clazz(c.classID);
            if (z == null || !mine.contains(z)) continue;
            for (Summary sm : c.summaries) {
                List<Object> imgs = new ArrayList<>();
                for (String key : sm.imgs) imgs.add(Map.of("original", Zone.fileUrl(r, key)));
                summaries.add(Map.of("time", sm.time, "con", sm.message, "images", imgs));
            }
        }
        return Map.of("dianping", comments, "zongjie", summaries);
    }

    /** 卡的类型名: app 按其中的 期/次/通/储 选卡面 */
    static String cardType(Card c) {
        return c.type.equals("2") ? "期卡" : c.type.equals("3") ? "储值卡" : "次卡";
    }

    // uid -> {carddata[{name,type,use,surplus,url}],buy_category[{name,type,cardtype,time,money}]}
    static Object purchaseCardType(Store s, Req r) {
        User u = Account.user(s, r);
        List<Object> cards = new ArrayList<>(), bought = new ArrayList<>();
        for (Card c : cards(s, u.uid)) {
            cards.add(Map.of("name", c.name, "type", cardType(c), "use", c.used, "surplus", String.valueOf(c.count - c.used), "url", c.url));
            bought.add(Map.of("name", c.name, "type", c.type, "cardtype", cardType(c), "time", c.time, "money", c.fee));
        }
        return Map.of("carddata", cards, "buy_category", bought);
    }
}
