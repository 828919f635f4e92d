// Stand-in for the app's backend (not the real one): endpoints of CRM (clients, follow-ups, trial classes, statistics).
package stubserver;

import static stubserver.StubServer.refuse;

import net.sourceforge.pinyin4j.PinyinHelper;
import stubserver.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class Crm {

    /** 选项 {id,name}; 销售另有 campusId */
    public static class Option {
        public String id, name, campusId = "";

        Map<String, Object> row() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("name", name);
            return m;
        }
    }

    /** 客户 (潜在或正式学员); stage 为 stages 的 id: 8 转正, 9 流失, 其他为跟进中 */
    public static class Client {
        public String id, name = "", phone = "", birthday = "", sex = "", weixin = "", ava = "";
        public String campusId = "", salesId = "", stage = "1", sourceId = "", grade = "", school = "";
        public String father = "", mother = "", addTime = "", followTime = "", by = "";
    }

    /** 跟进记录 */
    public static class Follow {
        public String clientId, uid, content, time;
    }

    /** 试课: lessonId 为 班级id_日期 */
    public static class Trial {
        public String id, clientId, lessonId, classId, date, by;
    }

    /** This area's data (key "crm" of data.json). */
    public static class Data {
        public List<Option> stages = new ArrayList<>(), sources = new ArrayList<>(), sales = new ArrayList<>();
        public List<Option> accountTypes = new ArrayList<>(), chargeTypes = new ArrayList<>();
        public List<Client> clients = new ArrayList<>();
        public List<Follow> follows = new ArrayList<>();
        public List<Trial> trials = new ArrayList<>();
        public List<Map<String, String>> sms = new ArrayList<>(); // {stuid,content,time}
        public List<Map<String, String>> coachJoins = new ArrayList<>(); // 申请加入教练 {uid,coachID}
        public Map<String, List<String>> cardStudents = new LinkedHashMap<>(); // 课次 id -> 多人合卡加入的学员 uid
        public List<Map<String, String>> phaseInfos = new ArrayList<>(); // 随堂记录/阶段总结 {uid,studentID,type,msg,imgs,time}
        int nextId = 1;

        public Client client(String id) {
            for (Client c : clients) {
                if (c.id.equals(id)) return c;
            }
            return null;
        }

        /** 客户; 正式客户即学员, 学员 (role 1) 没有客户记录时补一条正式的 */
        Client client(Store s, String id) {
            Client c = client(id);
            Store.User u = s.user(id);
            if (c != null || u == null || u.role != 1) return c;
            c = new Client();
            c.id = u.uid;
            c.name = u.name;
            c.phone = u.phone;
            c.birthday = u.birthday;
            c.sex = u.gender.equals("男") ? "1" : u.gender.equals("女") ? "2" : "";
            c.ava = u.avatar;
            c.stage = FORMAL;
            c.addTime = u.joinTime;
            clients.add(c);
            return c;
        }

        String newId() {
            return String.valueOf(nextId++);
        }
    }

    static final String FORMAL = "8", LOST = "9";

    static void register(StubServer srv) {
        srv.on("postcrmdata.php", Crm::dashboard);
        srv.on("postChoice.php", Crm::choice);
        srv.on("postAddClassSelectStudent.php", Crm::filter);
        srv.on("postsearchcrmstudent.php", Crm::search);
        srv.on("postsendastudentmessage.php", Crm::sendSms);
        srv.on("postinputmessage.php", Crm::input);
        srv.on("postrepairstatus.php", Crm::repairStatus);
        srv.on("postcrmstudentmessage.php", Crm::clientInfo);
        srv.on("postfollowrecord.php", Crm::addFollow);
        srv.on("getuidrecord.php", Crm::myFollows);
        srv.on("postclass.php", Crm::lessons);
        srv.on("postsuretrystudent.php", Crm::bookTrial);
        srv.on("postCRMCancelTryClass.php", Crm::cancelTrial);
        srv.on("postcrmtrystudentstumeassage.php", Crm::trialStudents);
        srv.on("postNeedCity.php", Crm::cities);
        srv.on("postNeedXiaoQu.php", Crm::campuses);
        srv.on("postNeedOtherMessage.php", Crm::otherOptions);
        srv.on("postNeedXiaoShou.php", Crm::salesOf);
        srv.on("postNeedClass.php", Crm::classesOf);
        srv.on("postCompeleteMessage.php", Crm::enrol);
        srv.on("getStatistics.php", Crm::statistics);
        srv.on("search.php", Crm::searchAll);
        srv.on("joinClub.php", Crm::joinClub);
        srv.on("joinCoach.php", Crm::joinCoach);
        srv.on("postSearchCardstudents.php", Crm::searchCardStudents);
        srv.on("postAddCardstudents.php", Crm::addCardStudent);
        srv.on("postDeleteCardstudents.php", Crm::deleteCardStudent);
        srv.on("addStudentPhaseinfo.php", Crm::addPhaseInfo);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String name(List<Option> list, String id) {
        for (Option o : list) {
            if (o.id.equals(id)) return o.name;
        }
        return "";
    }

    static String letter(String name) {
        if (name.isEmpty()) return "#";
        char c = name.charAt(0);
        String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
        String l = py != null && py.length > 0 ? py[0].substring(0, 1) : String.valueOf(c);
        l = l.toUpperCase();
        return l.matches("[A-Z]") ? l : "#";
    }

    static String type(Client c) {
        return FORMAL.equals(c.stage) ? "formal" : LOST.equals(c.stage) ? "loss" : "follow";
    }

    static Map<String, Object> row(Store s, Client c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("name", c.name);
        m.put("letter", letter(c.name));
        m.put("time", c.addTime);
        m.put("status", name(s.crm.stages, c.stage));
        return m;
    }

    static <T> List<T> page(List<T> all, Req r) {
        int no = Math.max(1, parse(r.get("pageNo"), 1)), size = Math.max(1, parse(r.get("pageSize"), 30));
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

    private static boolean thisMonth(String time) {
        return time != null && time.startsWith(today().substring(0, 7));
    }

    /** CRM 首页: 本月新增, 成交(转正), 客户总数, 本月跟进, 本月试课 */
    static Object dashboard(Store s, Req r) {
        if (s.user(r.need("uid")) == null) throw refuse("用户不存在");
        int add = 0, com = 0, follow = 0, trial = 0;
        for (Client c : s.crm.clients) {
            if (thisMonth(c.addTime)) add++;
            if (FORMAL.equals(c.stage)) com++;
        }
        for (Follow f : s.crm.follows) {
            if (thisMonth(f.time)) follow++;
        }
        for (Trial t : s.crm.trials) {
            if (thisMonth(t.date)) trial++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("add", String.valueOf(add));
        m.put("com", String.valueOf(com));
        m.put("all", String.valueOf(s.crm.clients.size()));
        m.put("follow", String.valueOf(follow));
        m.put("try", String.valueOf(trial));
        return m;
    }

    static List<Map<String, Object>> options(List<Option> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Option o : list) out.add(o.row());
        return out;
    }

    /** 客户列表 (type 0 跟进/1 正式/2 流失, 按添加时间倒序) 与筛选项 */
    static Object choice(Store s, Req r) {
        r.need("uid");
        String type = new String[]{"follow", "formal", "loss"}[Math.max(0, Math.min(2, parse(r.get("type"), 0)))];
        List<Client> list = new ArrayList<>();
        for (Client c : s.crm.clients) {
            if (type(c).equals(type)) list.add(0, c);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Client c : page(list, r)) rows.add(row(s, c));
        List<Map<String, Object>> campuses = new ArrayList<>();
        for (Store.Campus c : s.campuses) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("name", c.name);
            campuses.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("morendata", rows);
        m.put("xiaoqudata", campuses);
        m.put("xiaoshoudata", options(s.crm.sales));
        m.put("kehulaiyuandata", options(s.crm.sources));
        m.put("kehujieduandata", options(s.crm.stages));
        return m;
    }

    /** 筛选 (id1 校区, id2 销售, id3 阶段, id4 来源) 并排序 (1 正向, 2 反向) */
    static Object filter(Store s, Req r) {
        r.need("uid");
        String type = r.get("type");
        List<Client> list = new ArrayList<>();
        for (Client c : s.crm.clients) {
            if (!type.isEmpty() && !type(c).equals(type)) continue;
            if (!r.get("id1").isEmpty() && !r.get("id1").equals(c.campusId)) continue;
            if (!r.get("id2").isEmpty() && !r.get("id2").equals(c.salesId)) continue;
            if (!r.get("id3").isEmpty() && !r.get("id3").equals(c.stage)) continue;
            if (!r.get("id4").isEmpty() && !r.get("id4").equals(c.sourceId)) continue;
            list.add(c);
        }
        sort(list, r.get("addtimeselect"), Comparator.comparing(c -> c.addTime));
        sort(list, r.get("fllowtimeselect"), Comparator.comparing(c -> c.followTime));
        sort(list, r.get("firstselect"), Comparator.comparing(c -> letter(c.name) + c.name));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Client c : page(list, r)) rows.add(row(s, c));
        return rows;
    }

    private static void sort(List<Client> list, String dir, Comparator<Client> by) {
        if (dir.equals("1")) list.sort(by);
        if (dir.equals("2")) list.sort(by.reversed());
    }

    static Object search(Store s, Req r) {
        r.need("uid");
        String name = r.get("name");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Client c : s.crm.clients) {
            if (!name.isEmpty() && (c.name.contains(name) || c.phone.contains(name))) rows.add(row(s, c));
        }
        return rows;
    }

    /** 给一个或多个客户 (stuid "a,b") 发短信 */
    static Object sendSms(Store s, Req r) {
        r.need("uid");
        String content = r.need("content");
        for (String id : r.need("stuid").split(",")) {
            Client c = s.crm.client(s, id.trim());
            if (c == null) throw refuse("客户不存在");
            if (c.phone.isEmpty()) throw refuse(c.name + " 没有手机号");
        }
        for (String id : r.get("stuid").split(",")) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("stuid", id.trim());
            m.put("content", content);
            m.put("time", now());
            s.crm.sms.add(m);
        }
        return null;
    }

    /** 新建客户 (xueyuanid 为空) 或修改客户资料 */
    static Object input(Store s, Req r) {
        r.need("uid");
        String name = r.get("name");
        if (name.isEmpty()) throw refuse("名字不能为空");
        Client c;
        if (r.get("xueyuanid").isEmpty()) {
            c = new Client();
            c.id = s.crm.newId();
            // 客户转正后即为学员, 与学员共用 id
            while (s.crm.client(c.id) != null || s.user(c.id) != null) c.id = s.crm.newId();
            c.addTime = now();
            c.by = r.get("uid");
            s.crm.clients.add(c);
        } else {
            c = s.crm.client(r.get("xueyuanid"));
            if (c == null) throw refuse("客户不存在");
        }
        c.name = name;
        c.father = r.get("fname");
        c.mother = r.get("mname");
        c.birthday = r.get("bir");
        c.campusId = r.get("qu");
        c.salesId = r.get("xiao");
        if (!r.get("jieduan").isEmpty()) c.stage = r.get("jieduan");
        c.grade = r.get("nmessage");
        c.weixin = r.get("wei");
        c.sex = r.get("gen");
        c.school = r.get("gname");
        c.sourceId = r.get("lai");
        c.phone = r.get("phone");
        if (!r.get("ava").isEmpty()) {
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(r.get("ava"));
            } catch (IllegalArgumentException e) {
                throw refuse("头像格式错误");
            }
            String path = "/upload/crm-" + c.id + "-" + s.files.size() + ".jpg";
            s.files.put(path, img);
            c.ava = r.url(path);
        }
        return null;
    }

    /** 改客户阶段 (8 转正, 9 流失) */
    static Object repairStatus(Store s, Req r) {
        r.need("uid");
        Client c = s.crm.client(s, r.need("stuid"));
        if (c == null) throw refuse("客户不存在");
        String status = r.need("status");
        if (name(s.crm.stages, status).isEmpty()) throw refuse("没有这个阶段");
        c.stage = status;
        if (FORMAL.equals(status) && s.user(c.id) == null) { // 转正: 建学员账号 (账号为手机号)
            Store.User u = new Store.User();
            u.uid = c.id;
            u.phone = c.phone.isEmpty() ? c.id : c.phone;
            u.pwd = u.phone.substring(Math.max(0, u.phone.length() - 6));
            u.role = 1;
            u.name = c.name;
            u.gender = c.sex.equals("1") ? "男" : c.sex.equals("2") ? "女" : "";
            u.birthday = c.birthday;
            u.avatar = c.ava;
            u.joinTime = today();
            s.users.put(u.uid, u);
        }
        return null;
    }

    static String age(String birthday) {
        if (birthday.length() < 4) return "";
        int year = parse(birthday.substring(0, 4), -1);
        return year < 0 ? "" : String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
    }

    static String trialStatus(Trial t) {
        return t.date.compareTo(today()) >= 0 ? "未开始" : "已结束";
    }

    /** 客户详情: 头部, 资料, 跟进记录, 试课 */
    static Object clientInfo(Store s, Req r) {
        r.need("uid");
        Client c = s.crm.client(s, r.need("studentid"));
        if (c == null) throw refuse("客户不存在");
        String gender = c.sex.equals("1") ? "男" : c.sex.equals("2") ? "女" : "";
        String stage = name(s.crm.stages, c.stage);
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("name", c.name);
        head.put("age", age(c.birthday));
        head.put("gen", gender);
        head.put("ava", c.ava);
        head.put("status", stage);
        head.put("phone", c.phone);
        Map<String, Object> base = new LinkedHashMap<>();
        base.put("ava", c.ava);
        base.put("name", c.name);
        base.put("sex", c.sex); // 1 男, 2 女
        base.put("phone", c.phone);
        base.put("weixin_name", c.weixin);
        base.put("birthday", c.birthday);
        Store.Campus campus = s.campus(c.campusId);
        Map<String, Object> sale = new LinkedHashMap<>();
        sale.put("campus", campus == null ? "" : campus.name);
        sale.put("staff", name(s.crm.sales, c.salesId));
        sale.put("source", name(s.crm.sources, c.sourceId));
        sale.put("status", stage);
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("baba_name", c.father);
        more.put("mama_name", c.mother);
        more.put("school_name", c.school);
        more.put("class_name", c.grade);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("basemessage", base);
        info.put("salemessage", sale);
        info.put("moremessage", more);
        List<Map<String, Object>> follows = new ArrayList<>();
        for (Follow f : s.crm.follows) {
            if (!f.clientId.equals(c.id)) continue;
            Store.User by = s.user(f.uid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", by == null ? "" : by.name);
            m.put("time", f.time);
            m.put("count", f.content);
            follows.add(0, m);
        }
        List<Map<String, Object>> trials = new ArrayList<>();
        for (Trial t : s.crm.trials) {
            if (!t.clientId.equals(c.id)) continue;
            Store.Clazz z = s.clazz(t.classId);
            Store.User by = s.user(t.by);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.id);
            m.put("status", trialStatus(t));
            m.put("title", z == null ? "" : z.name);
            m.put("time", t.date + " " + lessonTime(z));
            m.put("count", by == null ? "" : by.name);
            trials.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messagedata", head);
        m.put("infomationdata", info);
        m.put("followdata", follows);
        m.put("trydata", trials);
        return m;
    }

    static Object addFollow(Store s, Req r) {
        String uid = r.need("uid");
        Client c = s.crm.client(s, r.need("studentid"));
        if (c == null) throw refuse("客户不存在");
        Follow f = new Follow();
        f.clientId = c.id;
        f.uid = uid;
        f.content = r.need("content");
        f.time = now();
        s.crm.follows.add(f);
        c.followTime = f.time;
        return null;
    }

    /** 我的跟进记录: week 为近七天的, weekago 为更早的 (分页) */
    static Object myFollows(Store s, Req r) {
        String uid = r.need("uid");
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(weekAgo.getTime());
        List<Map<String, Object>> week = new ArrayList<>(), older = new ArrayList<>();
        for (Follow f : s.crm.follows) {
            if (!f.uid.equals(uid)) continue;
            Client c = s.crm.client(f.clientId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", c == null ? "" : c.name);
            m.put("time", f.time);
            m.put("con", f.content);
            (f.time.compareTo(since) >= 0 ? week : older).add(0, m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("week", parse(r.get("pageNo"), 1) <= 1 ? week : new ArrayList<>());
        m.put("weekago", page(older, r));
        return m;
    }

    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    static String lessonTime(Store.Clazz z) {
        if (z == null) return "";
        int sp = z.teachTime.indexOf(' ');
        return sp < 0 ? "" : z.teachTime.substring(sp + 1);
    }

    /** 某天的课 (班级上课时间 "周六 09:00" 落在这天的) */
    static Object lessons(Store s, Req r) {
        r.need("uid");
        String date = r.need("date");
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (java.text.ParseException e) {
            throw refuse("日期格式错误");
        }
        String week = WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Clazz z : s.clazzes) {
            if (!z.teachTime.startsWith(week)) continue;
            Store.Campus campus = s.campus(z.campusId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", z.id + "_" + date);
            m.put("name", z.name);
            m.put("time", date + " " + lessonTime(z));
            m.put("adress", campus == null ? "" : campus.name + " " + campus.addr);
            rows.add(m);
        }
        return rows;
    }

    /** 给客户 (studentid "a,b") 加试课; 跟进中的客户转为试课阶段 (2) */
    static Object bookTrial(Store s, Req r) {
        String uid = r.need("uid");
        String lesson = r.need("classid");
        int cut = lesson.lastIndexOf('_');
        Store.Clazz z = cut < 0 ? null : s.clazz(lesson.substring(0, cut));
        if (z == null) throw refuse("课程不存在");
        List<Client> clients = new ArrayList<>();
        for (String id : r.need("studentid").split(",")) {
            Client c = s.crm.client(s, id.trim());
            if (c == null) throw refuse("客户不存在");
            for (Trial t : s.crm.trials) {
                if (t.clientId.equals(c.id) && t.lessonId.equals(lesson)) throw refuse(c.name + " 已约这节课");
            }
            clients.add(c);
        }
        for (Client c : clients) {
            Trial t = new Trial();
            t.id = s.crm.newId();
            t.clientId = c.id;
            t.lessonId = lesson;
            t.classId = z.id;
            t.date = lesson.substring(cut + 1);
            t.by = uid;
            s.crm.trials.add(t);
            if (type(c).equals("follow")) c.stage = "2";
        }
        return null;
    }

    static Object cancelTrial(Store s, Req r) {
        r.need("uid");
        String stu = r.need("stuid"), id = r.need("tryclassid");
        for (Trial t : s.crm.trials) {
            if (t.id.equals(id) && t.clientId.equals(stu)) {
                if (!trialStatus(t).equals("未开始")) throw refuse("试课已结束，不能取消");
                s.crm.trials.remove(t);
                return null;
            }
        }
        throw refuse("试课不存在");
    }

    /** 约了试课的客户 (最近约的在前) */
    static Object trialStudents(Store s, Req r) {
        r.need("uid");
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (int i = s.crm.trials.size() - 1; i >= 0; i--) ids.add(s.crm.trials.get(i).clientId);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : ids) {
            Client c = s.crm.client(id);
            if (c != null) rows.add(row(s, c));
        }
        return rows;
    }

    // ---- 学员报名 ----

    static Map<String, Object> wrap(String key, Object list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, list);
        return m;
    }

    static Map<String, Object> item(String id, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }

    static Object cities(Store s, Req r) {
        r.need("uid");
        Map<String, Object> cities = new LinkedHashMap<>();
        for (Store.Campus c : s.campuses) {
            if (!c.cityId.isEmpty()) cities.putIfAbsent(c.cityId, item(c.cityId, c.city));
        }
        return wrap("city", new ArrayList<>(cities.values()));
    }

    static Object campuses(Store s, Req r) {
        r.need("uid");
        String city = r.need("cityid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Campus c : s.campuses) {
            if (c.cityId.equals(city)) rows.add(item(c.id, c.name));
        }
        return wrap("xiaoqu", rows);
    }

    /** 账号类型, 客户来源, 项目 (运动项目), 扣费类型 */
    static Object otherOptions(Store s, Req r) {
        r.need("uid");
        List<Map<String, Object>> sports = new ArrayList<>();
        for (Map.Entry<String, String> e : s.sports.entrySet()) sports.add(item(e.getKey(), e.getValue()));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("zhanghaotype", options(s.crm.accountTypes));
        m.put("laiyuan", options(s.crm.sources));
        m.put("xiangmu", sports);
        m.put("koufeileixing", options(s.crm.chargeTypes));
        return m;
    }

    static Object salesOf(Store s, Req r) {
        r.need("uid");
        String campus = r.need("xiaoquid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Option o : s.crm.sales) {
            if (o.campusId.equals(campus)) rows.add(o.row());
        }
        return wrap("xiaoshou", rows);
    }

    static Object classesOf(Store s, Req r) {
        r.need("uid");
        String campus = r.need("xiaoquid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Clazz z : s.clazzes) {
            if (z.campusId.equals(campus)) rows.add(item(z.id, z.name));
        }
        return wrap("banji", rows);
    }

    /** 学员报名: 新建学员账号 (role 1), 分入班级, 记下购课 */
    static Object enrol(Store s, Req r) {
        String uid = r.need("uid");
        String name = r.get("name"), account = r.get("account");
        if (name.isEmpty()) throw refuse("请填写学员姓名");
        if (account.isEmpty()) throw refuse("请填写学员账号");
        if (s.userByPhone(account) != null) throw refuse("该账号已存在");
        Store.Clazz z = r.get("banji").isEmpty() ? null : s.clazz(r.get("banji"));
        if (!r.get("banji").isEmpty() && z == null) throw refuse("班级不存在");
        String pwd = r.get("password");
        Store.User u = s.addUser(account, pwd.isEmpty() ? account.substring(Math.max(0, account.length() - 6)) : pwd, 1);
        u.name = name;
        u.gender = r.get("sex").equals("1") ? "男" : r.get("sex").equals("2") ? "女" : "";
        u.birthday = r.get("bir");
        u.addr = r.get("address");
        if (!r.get("ava").isEmpty()) {
            try {
                String path = "/upload/avatar-" + u.uid + "-" + s.files.size() + ".jpg";
                s.files.put(path, Base64.getMimeDecoder().decode(r.get("ava")));
                u.avatar = r.url(path);
            } catch (IllegalArgumentException e) {
                throw refuse("头像格式错误");
            }
        }
        if (z != null) z.students.add(u.uid);
        Client c = s.crm.client(s, u.uid); // 报名的学员是正式客户
        c.sourceId = r.get("kehuid");
        c.salesId = r.get("xiaoshouid");
        c.campusId = r.get("xiaoquid");
        c.by = uid;
        // 购课记为学员的课时卡 (班级区据此算剩余课时与到期日): 1 课时, 2 时段, 3 储值卡, 4 课时+有效期
        String type = r.get("koufeileixingid");
        String[] range = r.get("youxiaoqi").split(",", -1), hoursAndDate = r.get("keyou").split(",", -1);
        Classes.Card card = new Classes.Card();
        card.uid = u.uid;
        card.name = name(s.crm.chargeTypes, type);
        card.type = type;
        card.count = parse(type.equals("4") ? hoursAndDate[0] : r.get("keshi"), 0);
        card.expireAt = type.equals("2") && range.length > 1 ? range[1] : type.equals("4") && hoursAndDate.length > 1 ? hoursAndDate[1] : "";
        card.fee = type.equals("3") ? r.get("chongzhijine") : r.get("jine");
        card.time = today();
        s.classes.cards.add(card);
        return null;
    }

    /** 经营统计: 校区在 今日/本周/本月 的咨询、报名、续费、金额、班级、课次、签到 */
    static Object statistics(Store s, Req r) {
        if (s.user(r.need("uid")) == null) throw refuse("用户不存在");
        Store.Campus campus = s.campus(r.need("campus_id"));
        if (campus == null) throw refuse("校区不存在");
        Calendar from = Calendar.getInstance();
        String type = r.need("type");
        if (type.equals("本周")) from.add(Calendar.DAY_OF_MONTH, -((from.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        else if (type.equals("本月")) from.set(Calendar.DAY_OF_MONTH, 1);
        else if (!type.equals("今日")) throw refuse("统计时段错误");
        String start = new SimpleDateFormat("yyyy-MM-dd").format(from.getTime()), end = today() + "~";
        int ask = 0, applied = 0, renew = 0, courses = 0, coaches = 0, students = 0, classes = 0;
        java.math.BigDecimal money = java.math.BigDecimal.ZERO;
        for (Client c : s.crm.clients) {
            if (c.campusId.equals(campus.id) && c.addTime.compareTo(start) >= 0 && c.addTime.compareTo(end) < 0) ask++;
        }
        LinkedHashSet<String> members = new LinkedHashSet<>();
        for (Store.Clazz z : s.clazzes) {
            if (!z.campusId.equals(campus.id)) continue;
            classes++;
            members.addAll(z.students);
            for (Classes.Course k : s.classes.courses) {
                if (!k.classID.equals(z.id) || k.time.compareTo(start) < 0 || k.time.compareTo(end) >= 0) continue;
                courses++;
                for (String uid : k.signed) {
                    if (z.coaches.contains(uid)) coaches++;
                    if (z.students.contains(uid)) students++;
                }
            }
        }
        for (String uid : members) {
            boolean earlier = false, now = false;
            for (Classes.Card card : s.classes.cards) {
                if (!card.uid.equals(uid)) continue;
                if (card.time.compareTo(start) < 0) earlier = true;
                else if (card.time.compareTo(end) < 0) {
                    now = true;
                    money = money.add(new java.math.BigDecimal(card.fee.isEmpty() ? "0" : card.fee));
                }
            }
            if (now) applied++;
            if (now && earlier) renew++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("consultationstudent", ask);
        m.put("renewstudent", renew);
        m.put("nums", applied);
        m.put("clazz", classes);
        m.put("courses", courses);
        m.put("signedCoach", coaches);
        m.put("signedStudent", students);
        m.put("money", money.toPlainString());
        m.put("allrefund", "0"); // 没有退费的业务
        return m;
    }

    static boolean joinedCoach(Store s, String uid, String coach) {
        for (Store.Clazz z : s.clazzes) {
            if (z.coaches.contains(coach) && z.students.contains(uid)) return true;
        }
        return false;
    }

    static boolean askedCoach(Store s, String uid, String coach) {
        for (Map<String, String> j : s.crm.coachJoins) {
            if (j.get("uid").equals(uid) && j.get("coachID").equals(coach)) return true;
        }
        return false;
    }

    /** 全局搜索: 俱乐部, 教练 (role 3), 学员 (role 1), 老师 (其他) 名称或手机含关键字 */
    static Object searchAll(Store s, Req r) {
        Store.User me = s.user(r.need("uid"));
        if (me == null) throw refuse("用户不存在");
        String key = r.need("keyWords");
        List<Map<String, Object>> clubs = new ArrayList<>(), coaches = new ArrayList<>(), students = new ArrayList<>(), teachers = new ArrayList<>();
        if (!s.clubName.isEmpty() && s.clubName.contains(key)) {
            Map<String, Object> c = new LinkedHashMap<>(), mine = null;
            for (Map<String, Object> x : me.clubs) {
                if (s.clubName.equals(x.get("name"))) mine = x;
            }
            c.put("clubID", "1");
            c.put("clubName", s.clubName);
            c.put("isJoined", mine != null && !Boolean.TRUE.equals(mine.get("isCheck")));
            c.put("isInCheck", mine != null && Boolean.TRUE.equals(mine.get("isCheck")));
            c.put("city", s.campuses.isEmpty() ? "" : s.campuses.get(0).city);
            clubs.add(c);
        }
        for (Store.User u : s.users.values()) {
            if (!u.name.contains(key) && !u.phone.contains(key)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            if (u.role == 3) {
                m.put("coachID", u.uid);
                m.put("coachName", u.name);
                m.put("coachPhone", u.phone);
                m.put("teachTime", u.teachTime);
                m.put("avatar", u.avatar);
                m.put("city", u.city);
                m.put("isJoined", joinedCoach(s, me.uid, u.uid));
                m.put("isInCheck", askedCoach(s, me.uid, u.uid));
                coaches.add(m);
            } else if (u.role == 1) {
                m.put("studentID", u.uid);
                m.put("studentName", u.name);
                m.put("gender", u.gender);
                m.put("age", age(u.birthday));
                m.put("left", Classes.leftOrPeriod(s, u.uid));
                m.put("expireAt", Classes.millis(Classes.expireAt(s, u.uid)));
                m.put("avatar", u.avatar);
                m.put("phone", u.phone);
                students.add(m);
            } else {
                m.put("teacherID", u.uid);
                m.put("teacherName", u.name);
                m.put("teacherPhone", u.phone);
                m.put("avatar", u.avatar);
                teachers.add(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("club", clubs);
        m.put("coach", coaches);
        m.put("student", students);
        m.put("teacher", teachers);
        return m;
    }

    /** 申请加入俱乐部: 记入用户的俱乐部, 待审核 */
    static Object joinClub(Store s, Req r) {
        Store.User me = s.user(r.need("uid"));
        if (me == null) throw refuse("用户不存在");
        if (!r.need("clubID").equals("1") || s.clubName.isEmpty()) throw refuse("俱乐部不存在");
        for (Map<String, Object> x : me.clubs) {
            if (s.clubName.equals(x.get("name"))) throw refuse("已申请过该俱乐部");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("name", s.clubName);
        c.put("isCheck", true);
        me.clubs.add(c);
        return null;
    }

    /** 申请加入教练, 待审核 */
    static Object joinCoach(Store s, Req r) {
        Store.User me = s.user(r.need("uid"));
        Store.User coach = s.user(r.need("coachID"));
        if (me == null) throw refuse("用户不存在");
        if (coach == null || coach.role != 3) throw refuse("教练不存在");
        if (joinedCoach(s, me.uid, coach.uid) || askedCoach(s, me.uid, coach.uid)) throw refuse("已申请过该教练");
        Map<String, String> j = new LinkedHashMap<>();
        j.put("uid", me.uid);
        j.put("coachID", coach.uid);
        s.crm.coachJoins.add(j);
        return null;
    }

    static Classes.Course course(Store s, String id) {
        for (Classes.Course k : s.classes.courses) {
            if (k.id.equals(id)) return k;
        }
        throw refuse("课程不存在");
    }

    /** 多人合卡: 按姓名找有课时卡的学员, 标出已加入这节课的 */
    static Object searchCardStudents(Store s, Req r) {
        r.need("uid");
        Classes.Course k = course(s, r.need("courseid"));
        String name = r.need("name");
        List<String> added = s.crm.cardStudents.getOrDefault(k.id, new ArrayList<>());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (u.role != 1 || !u.name.contains(name)) continue;
            List<String> cards = new ArrayList<>();
            for (Classes.Card c : s.classes.cards) {
                if (c.uid.equals(u.uid)) cards.add(c.name);
            }
            if (cards.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("student_uid", u.uid);
            m.put("name", u.name);
            m.put("avatar", u.avatar);
            m.put("cagegory", String.join(",", cards));
            m.put("isadd", added.contains(u.uid));
            rows.add(m);
        }
        return rows;
    }

    static Object addCardStudent(Store s, Req r) {
        r.need("uid");
        Classes.Course k = course(s, r.need("courseid"));
        Store.User u = s.user(r.need("studentid"));
        if (u == null || u.role != 1) throw refuse("学员不存在");
        List<String> added = s.crm.cardStudents.computeIfAbsent(k.id, x -> new ArrayList<>());
        if (added.contains(u.uid)) throw refuse("该学员已添加");
        added.add(u.uid);
        return null;
    }

    static Object deleteCardStudent(Store s, Req r) {
        r.need("uid");
        Classes.Course k = course(s, r.need("courseid"));
        List<String> added = s.crm.cardStudents.getOrDefault(k.id, new ArrayList<>());
        if (!added.remove(r.need("studentid"))) throw refuse("该学员未添加");
        return null;
    }

    /** 随堂记录 (type 0) 或阶段总结 (type 1), 图片为上传后的 key 以 ; 分隔 */
    static Object addPhaseInfo(Store s, Req r) {
        String uid = r.need("uid");
        Store.User stu = s.user(r.need("studentID"));
        if (stu == null) throw refuse("学员不存在");
        String type = r.need("type");
        if (!type.equals("0") && !type.equals("1")) throw refuse("类型错误");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("studentID", stu.uid);
        m.put("type", type);
        m.put("msg", r.need("msg"));
        m.put("imgs", r.get("imgs"));
        m.put("time", now());
        s.crm.phaseInfos.add(m);
        return null;
    }
}
