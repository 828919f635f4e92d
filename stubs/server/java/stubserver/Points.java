// Stand-in for the app's backend (not the real one): endpoints of points, the points shop, membership cards and exams.
package stubserver;

import static stubserver.StubServer.refuse;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.Store.User;

public class Points {

    /** 积分商品 */
    public static class Good {
        public String id, name, img = "", price = "0", introduces = "";
        public int points, num; // 所需积分, 库存
    }

    /** 积分类型: add 为 true 是加分项, 否则是减分项 */
    public static class PointType {
        public String id, name;
        public int points;
        public boolean add = true;
    }

    /** 积分流水 */
    public static class Flow {
        public String uid, time, note, type, addtype; // addtype 1 加 / 2 减
        public int points;
    }

    /** 兑换记录: status 0 待处理, 1 已完成, 2 已取消 */
    public static class Exchange {
        public String id, uid, goodId, time, status = "0";
        public int points;
    }

    /** 帖子上加的积分 (pid -> 谁、哪一项、多少) */
    public static class PostAward {
        public String uid, typeId;
        public int points;
    }

    /** 商城商品 (元) */
    public static class ShopGood {
        public String id, name, price, img = "";
    }

    /** 商城订单: status 0 处理中, 1 已完成, 2 已取消 */
    public static class ShopOrder {
        public String id, goodId, uid, time, status = "0";
    }

    /** 考级: 某校区的一场考试, 报名的学员及其结果 */
    public static class Exam {
        public String iden, campusId, name, addr = "", time = "";
        public List<ExamEntry> entries = new ArrayList<>();
    }

    /** level 是级位或段位名称; status 0 未审核, 1 通过, 2 未通过 */
    public static class ExamEntry {
        public String uid, level, status = "0";
    }

    /** This area's data (key "points" of data.json). */
    public static class Data {
        public List<Good> goods = new ArrayList<>();
        public List<PointType> types = new ArrayList<>();
        public Map<String, Integer> balances = new LinkedHashMap<>(); // 学员 uid -> 可用积分
        public List<Flow> flows = new ArrayList<>();
        public List<Exchange> exchanges = new ArrayList<>();
        public Map<String, PostAward> postAwards = new LinkedHashMap<>();
        public List<ShopGood> shopGoods = new ArrayList<>();
        public List<ShopOrder> shopOrders = new ArrayList<>();
        public List<String> levels = new ArrayList<>(); // 级位 (10 个)
        public List<String> grades = new ArrayList<>(); // 段位
        public Map<String, String> gradeNums = new LinkedHashMap<>(); // 学员 uid -> 段位号
        public List<Exam> exams = new ArrayList<>();

        public int balance(String uid) {
            return balances.getOrDefault(uid, 0);
        }

        /** 累计积分: 可用积分加上未取消的兑换所用的积分 */
        public int total(String uid) {
            int total = balance(uid);
            for (Exchange e : exchanges) {
                if (e.uid.equals(uid) && !e.status.equals("2")) total += e.points;
            }
            return total;
        }

        /** Changes the balance and writes the ledger line. */
        public void change(String uid, int points, boolean add, String type, String note) {
            balances.put(uid, balance(uid) + (add ? points : -points));
            Flow f = new Flow();
            f.uid = uid;
            f.time = now();
            f.note = note;
            f.type = type;
            f.addtype = add ? "1" : "2";
            f.points = points;
            flows.add(f);
        }

        Good good(String id) {
            for (Good g : goods) if (g.id.equals(id)) return g;
            throw refuse("商品不存在");
        }

        PointType type(String id) {
            for (PointType t : types) if (t.id.equals(id)) return t;
            throw refuse("积分类型不存在");
        }
    }

    static void register(StubServer srv) {
        srv.on("postgoodslist.php", Points::goodsList);
        srv.on("postgoodsxiangqing.php", Points::goodDetails);
        srv.on("postduihuanshangpin.php", Points::exchange);
        srv.on("postduihuanjilu.php", Points::exchangeRecords);
        srv.on("postcancleorcom.php", Points::handleExchange);
        srv.on("posttypeaboutpoints.php", Points::types);
        srv.on("getmypointlist.php", Points::addTypes);
        srv.on("postaddpoints.php", Points::addPoints);
        srv.on("postmanpointjilu.php", Points::ledger);
        srv.on("postmypoints.php", Points::myPoints);
        srv.on("postSmallShoppingFirst.php", Points::shopGoods);
        srv.on("postWeiShopPayList.php", Points::shopOrders);
        srv.on("postWeiShopStatus.php", Points::shopOrderStatus);
        srv.on("studentExamInfo.php", Points::studentExamInfo);
        srv.on("postManagerExam.php", Points::campusExams);
        srv.on("postStudentExamlist.php", Points::examStudents);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static User student(Store s, String uid) {
        User u = s.user(uid);
        if (u == null || u.role != 1) throw refuse("学员不存在");
        return u;
    }

    /** 学员所在的第一个班级名 */
    static String className(Store s, String uid) {
        for (Store.Clazz c : s.clazzes) if (c.students.contains(uid)) return c.name;
        return "";
    }

    // uid -> 学员: {points, shangpinliebiao[{shangid,name,img,xupo,duihuannum}]}; 管理端: [{shangid,name,img,point,num,nocom}]
    static Object goodsList(Store s, Req r) {
        User u = Account.user(s, r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Good g : s.points.goods) {
            int done = 0, pending = 0;
            for (Exchange e : s.points.exchanges) {
                if (!e.goodId.equals(g.id)) continue;
                if (e.status.equals("0")) pending++;
                if (!e.status.equals("2")) done++;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("shangid", g.id);
            m.put("name", g.name);
            m.put("img", g.img);
            if (u.role == 1) {
                m.put("xupo", String.valueOf(g.points));
                m.put("duihuannum", String.valueOf(done));
            } else {
                m.put("point", String.valueOf(g.points));
                m.put("num", String.valueOf(g.num));
                m.put("nocom", String.valueOf(pending));
            }
            list.add(m);
        }
        if (u.role != 1) return list;
        return Map.of("points", String.valueOf(s.points.balance(u.uid)), "shangpinliebiao", list);
    }

    // uid, shangid -> {img,shangid,shangname,price,xupoints,introduces}
    static Object goodDetails(Store s, Req r) {
        Account.user(s, r);
        Good g = s.points.good(r.need("shangid"));
        return Map.of("img", g.img, "shangid", g.id, "shangname", g.name, "price", g.price,
                "xupoints", String.valueOf(g.points), "introduces", g.introduces);
    }

    // uid, shangid: 扣积分、减库存, 记一条待处理的兑换
    static Object exchange(Store s, Req r) {
        User u = Account.user(s, r);
        Good g = s.points.good(r.need("shangid"));
        if (g.num <= 0) throw refuse("商品库存不足");
        if (s.points.balance(u.uid) < g.points) throw refuse("积分不足，无法兑换");
        g.num--;
        s.points.change(u.uid, g.points, false, "兑换商品", g.name);
        Exchange e = new Exchange();
        e.id = String.valueOf(s.points.exchanges.size() + 1);
        e.uid = u.uid;
        e.goodId = g.id;
        e.points = g.points;
        e.time = now();
        s.points.exchanges.add(e);
        return null;
    }

    // uid -> 学员: 自己的, 管理端: 全部; 新的在前 [{duihuanid,shangpinname,stuname,claname,points,time,status}]
    static Object exchangeRecords(Store s, Req r) {
        User u = Account.user(s, r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = s.points.exchanges.size() - 1; i >= 0; i--) {
            Exchange e = s.points.exchanges.get(i);
            if (u.role == 1 && !e.uid.equals(u.uid)) continue;
            User stu = s.user(e.uid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("duihuanid", e.id);
            m.put("shangpinname", s.points.good(e.goodId).name);
            m.put("stuname", stu == null ? "" : stu.name);
            m.put("claname", className(s, e.uid));
            m.put("points", String.valueOf(e.points));
            m.put("time", e.time);
            m.put("status", e.status);
            list.add(m);
        }
        return list;
    }

    // uid, isdui(1 完成 / 0 取消), duihuanid; 取消时退回积分和库存
    static Object handleExchange(Store s, Req r) {
        User u = Account.user(s, r);
        if (u.role == 1) throw refuse("只有管理端可以处理兑换");
        String id = r.need("duihuanid");
        Exchange e = null;
        for (Exchange x : s.points.exchanges) if (x.id.equals(id)) e = x;
        if (e == null) throw refuse("兑换记录不存在");
        if (!e.status.equals("0")) throw refuse("该兑换已处理");
        if (r.get("isdui").equals("1")) {
            e.status = "1";
        } else {
            e.status = "2";
            Good g = s.points.good(e.goodId);
            g.num++;
            s.points.change(e.uid, e.points, true, "取消兑换", g.name);
        }
        return null;
    }

    static List<Map<String, Object>> typeList(Store s, boolean add) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (PointType t : s.points.types) {
            if (t.add == add) list.add(Map.of("id", t.id, "name", t.name, "addpo", String.valueOf(t.points)));
        }
        return list;
    }

    // uid, panduan(1 加分项 / 0 减分项) -> [{id,name,addpo}]
    static Object types(Store s, Req r) {
        Account.user(s, r);
        return typeList(s, r.get("panduan").equals("1"));
    }

    // deviceID -> 加分项 [{id,name,addpo}]
    static Object addTypes(Store s, Req r) {
        return typeList(s, true);
    }

    // uid, stuid, pointid, con, isadd(1 加 / 2 减), pid(帖子 id, 可空): 改学员的可用积分并记流水
    static Object addPoints(Store s, Req r) {
        User u = Account.user(s, r);
        if (u.role == 1) throw refuse("只有管理端才可以加减积分");
        User stu = student(s, r.need("stuid"));
        PointType t = s.points.type(r.need("pointid"));
        boolean add = r.get("isadd").equals("1");
        String pid = r.get("pid");
        if (pid.isEmpty()) {
            if (t.add != add) throw refuse("积分类型不符");
            s.points.change(stu.uid, t.points, add, t.name, r.get("con"));
        } else if (add) {
            if (s.points.postAwards.containsKey(pid)) throw refuse("该帖子已加过积分");
            PostAward a = new PostAward();
            a.uid = stu.uid;
            a.typeId = t.id;
            a.points = t.points;
            s.points.postAwards.put(pid, a);
            s.points.change(stu.uid, t.points, true, t.name, r.get("con"));
        } else {
            PostAward a = s.points.postAwards.remove(pid);
            if (a == null) throw refuse("该帖子没有加过积分");
            s.points.change(a.uid, a.points, false, t.name, "取消帖子积分");
        }
        return null;
    }

    // uid, stuid -> {allpoints, usepoints, record[{time,beizhu,poin,addtype,pointstype}]} (新的在前)
    static Object ledger(Store s, Req r) {
        Account.user(s, r);
        User stu = student(s, r.need("stuid"));
        List<Map<String, Object>> record = new ArrayList<>();
        for (int i = s.points.flows.size() - 1; i >= 0; i--) {
            Flow f = s.points.flows.get(i);
            if (!f.uid.equals(stu.uid)) continue;
            record.add(Map.of("time", f.time, "beizhu", f.note, "poin", String.valueOf(f.points),
                    "addtype", f.addtype, "pointstype", f.type));
        }
        return Map.of("allpoints", String.valueOf(s.points.total(stu.uid)),
                "usepoints", String.valueOf(s.points.balance(stu.uid)), "record", record);
    }

    // uid -> {alluse, isuse, mymes{num,name,points,img}, allmes[{uid,img,name,points}]}: 学员按可用积分排名
    static Object myPoints(Store s, Req r) {
        User u = Account.user(s, r);
        List<User> students = new ArrayList<>();
        for (User x : s.users.values()) if (x.role == 1) students.add(x);
        students.sort(Comparator.comparingInt((User x) -> s.points.balance(x.uid)).reversed());
        List<Map<String, Object>> all = new ArrayList<>();
        for (User x : students) {
            all.add(Map.of("uid", x.uid, "img", x.avatar, "name", x.name,
                    "points", String.valueOf(s.points.balance(x.uid))));
        }
        int pos = students.indexOf(u);
        Map<String, Object> me = Map.of("num", pos < 0 ? "" : String.valueOf(pos + 1), "name", u.name,
                "points", String.valueOf(s.points.balance(u.uid)), "img", u.avatar);
        return Map.of("alluse", String.valueOf(s.points.total(u.uid)),
                "isuse", String.valueOf(s.points.balance(u.uid)), "mymes", me, "allmes", all);
    }

    // uid -> {goods[{name,price,img}]}
    static Object shopGoods(Store s, Req r) {
        Account.user(s, r);
        List<Map<String, Object>> goods = new ArrayList<>();
        for (ShopGood g : s.points.shopGoods) goods.add(Map.of("name", g.name, "price", g.price, "img", g.img));
        return Map.of("goods", goods);
    }

    // uid -> 新的在前 [{shoporderid,name,price,time,stu,classname,status}]
    static Object shopOrders(Store s, Req r) {
        Account.user(s, r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = s.points.shopOrders.size() - 1; i >= 0; i--) {
            ShopOrder o = s.points.shopOrders.get(i);
            ShopGood g = null;
            for (ShopGood x : s.points.shopGoods) if (x.id.equals(o.goodId)) g = x;
            User stu = s.user(o.uid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("shoporderid", o.id);
            m.put("name", g == null ? "" : g.name);
            m.put("price", g == null ? "" : g.price);
            m.put("time", o.time);
            m.put("stu", stu == null ? "" : stu.name);
            m.put("classname", className(s, o.uid));
            m.put("status", o.status);
            list.add(m);
        }
        return list;
    }

    // uid, shoporderid, statusid(0 取消 -> 2 / 1 完成 -> 1)
    static Object shopOrderStatus(Store s, Req r) {
        Account.user(s, r);
        String id = r.need("shoporderid");
        for (ShopOrder o : s.points.shopOrders) {
            if (!o.id.equals(id)) continue;
            if (!o.status.equals("0")) throw refuse("该订单已处理");
            o.status = r.get("statusid").equals("1") ? "1" : "2";
            return null;
        }
        throw refuse("订单不存在");
    }

    /** 学员在各级位/段位的结果: 通过了就带考试时间 */
    static List<Map<String, Object>> examResults(Store s, String uid, List<String> names) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : names) {
            String time = "";
            for (Exam e : s.points.exams) {
                for (ExamEntry x : e.entries) {
                    if (x.uid.equals(uid) && x.level.equals(name) && x.status.equals("1")) time = e.time;
                }
            }
            list.add(Map.of("name", name, "time", time, "pass", time.isEmpty() ? "0" : "1"));
        }
        return list;
    }

    // uid -> {level[{name,time,pass}], grade[{name,time,pass}], gradeNum}
    static Object studentExamInfo(Store s, Req r) {
        User u = Account.user(s, r);
        return Map.of("level", examResults(s, u.uid, s.points.levels), "grade", examResults(s, u.uid, s.points.grades),
                "gradeNum", s.points.gradeNums.getOrDefault(u.uid, ""));
    }

    // uid, campus_id -> [{iden,name,addr,time,num}]
    static Object campusExams(Store s, Req r) {
        Account.user(s, r);
        String campus = r.need("campus_id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Exam e : s.points.exams) {
            if (!e.campusId.equals(campus)) continue;
            list.add(Map.of("iden", e.iden, "name", e.name, "addr", e.addr, "time", e.time,
                    "num", String.valueOf(e.entries.size())));
        }
        return list;
    }

    // iden, uid -> {num, pass, nopass, noexamine, info[{name,avatar,level,staus}]}
    static Object examStudents(Store s, Req r) {
        Account.user(s, r);
        String iden = r.need("iden");
        for (Exam e : s.points.exams) {
            if (!e.iden.equals(iden)) continue;
            int[] counts = new int[3];
            List<Map<String, Object>> info = new ArrayList<>();
            for (ExamEntry x : e.entries) {
                int st = x.status.equals("1") ? 1 : x.status.equals("2") ? 2 : 0;
                counts[st]++;
                User stu = s.user(x.uid);
                info.add(Map.of("name", stu == null ? "" : stu.name, "avatar", stu == null ? "" : stu.avatar,
                        "level", x.level, "staus", st == 1 ? "通过" : st == 2 ? "不通过" : "待审核"));
            }
            return Map.of("num", String.valueOf(e.entries.size()), "pass", String.valueOf(counts[1]),
                    "nopass", String.valueOf(counts[2]), "noexamine", String.valueOf(counts[0]), "info", info);
        }
        throw refuse("考试不存在");
    }
}
