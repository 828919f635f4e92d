// Stand-in for the app's backend (not the real one): the in-memory data of the stand-in server.
// stubs/server/data.json fills the fields no screen can create (same names as below).
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

    public static class User {
        public String uid, phone, pwd;
        public int role; // 1 学员, 2 管理员 (看全部班级), 3 教练
        public String name = "", avatar = "", gender = "", addr = "", city = "", career = "", signature = "";
        public String teachTime = "0", classNum = "0";
        public String birthday = "", joinTime = ""; // yyyy-MM-dd
        public List<String> sports = new ArrayList<>(); // 运动项目 id
        public List<Map<String, Object>> clubs = new ArrayList<>(); // {name,isCheck}
    }

    /** 校区 */
    public static class Campus {
        public String id, name, cityId = "", city = "", addr = "";
    }

    /** 班级: 学员是 role 1 的用户; oneToOne 为一对一班 (一个学员) */
    public static class Clazz {
        public String id, name, campusId = "", logo = "", teachTime = "", sport = "";
        public boolean oneToOne;
        public List<String> coaches = new ArrayList<>(); // uid
        public List<String> students = new ArrayList<>(); // uid
    }

    public Map<String, String> sports = new LinkedHashMap<>(); // 运动项目 id -> 名称
    public String clubName = "", clubLogo = ""; // 俱乐部
    public List<Campus> campuses = new ArrayList<>();
    public List<Clazz> clazzes = new ArrayList<>();
    public Map<String, User> users = new LinkedHashMap<>(); // uid -> user
    public Map<String, String> authCodes = new HashMap<>(); // usage:phone -> 验证码
    public transient Map<String, byte[]> files = new HashMap<>(); // 上传的文件, 路径 -> 内容

    // 各业务区的数据（data.json 中同名的键）
    public Account.Data account = new Account.Data();
    public Homes.Data homes = new Homes.Data();
    public Crm.Data crm = new Crm.Data();
    public Classes.Data classes = new Classes.Data();
    public Points.Data points = new Points.Data();
    public Notices.Data notices = new Notices.Data();
    public Zone.Data zone = new Zone.Data();
    public Sdk.Data sdk = new Sdk.Data();
    private transient final Random random = new Random();

    public static Store load(Path file) throws IOException {
        if (!Files.exists(file)) return new Store();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(in, Store.class);
        }
    }

    public User user(String uid) {
        return users.get(uid);
    }

    public Campus campus(String id) {
        for (Campus c : campuses) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    public Clazz clazz(String id) {
        for (Clazz c : clazzes) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    /** The classes the user coaches or learns in (all of them for a manager, role 2). */
    public List<Clazz> clazzesOf(String uid) {
        User u = user(uid);
        List<Clazz> list = new ArrayList<>();
        for (Clazz c : clazzes) {
            if ((u != null && u.role == 2) || c.coaches.contains(uid) || c.students.contains(uid)) list.add(c);
        }
        return list;
    }

    /** Adds a class with a new id. */
    public Clazz addClazz(String name, String campusId) {
        Clazz c = new Clazz();
        int id = clazzes.size() + 1;
        while (clazz(String.valueOf(id)) != null) id++;
        c.id = String.valueOf(id);
        c.name = name;
        c.campusId = campusId;
        clazzes.add(c);
        return c;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    public User addUser(String phone, String pwd, int role) {
        User u = new User();
        int id = users.size() + 1;
        while (users.containsKey(String.valueOf(id))) id++;
        u.uid = String.valueOf(id);
        u.phone = phone;
        u.pwd = pwd;
        u.role = role;
        u.joinTime = java.time.LocalDate.now().toString();
        users.put(u.uid, u);
        return u;
    }

    /** Issues a new code for the phone and usage (1 reg, 2 pwd, 3 phone): what the SMS would carry. */
    public String issueCode(String phone, String usage) {
        String code = String.format("%06d", random.nextInt(1000000));
        authCodes.put(usage + ":" + phone, code);
        return code;
    }

    /** The last code issued for the phone and usage, or null. */
    public synchronized String authCode(String phone, String usage) {
        return authCodes.get(usage + ":" + phone);
    }

    /** True when the code is the one issued; it is then used up. */
    public boolean useCode(String phone, String usage, String code) {
        if (code.isEmpty() || !code.equals(authCode(phone, usage))) return false;
        authCodes.remove(usage + ":" + phone);
        return true;
    }
}
