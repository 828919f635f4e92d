// Stand-in for the app's backend (not the real one): account endpoints (register, log in,
// auth codes, password and phone change, own profile, feedback).
package stubserver;

import static stubserver.StubServer.refuse;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.Store.User;

public class Account {

    public static class Data {
        public List<Feedback> feedback = new ArrayList<>(); // 意见反馈, 先到的在前
    }

    public static class Feedback {
        public String uid, content, contact;
        public List<String> imgs = new ArrayList<>(); // 上传文件的 key
    }

    static void register(StubServer srv) {
        srv.on("getAuthCode.php", Account::getAuthCode);
        srv.on("reg.php", Account::reg);
        srv.on("login.php", Account::login);
        srv.on("changePwd.php", Account::changePwd);
        srv.on("changePhone.php", Account::changePhone);
        srv.on("getUserInfo.php", Account::getUserInfo);
        srv.on("editUserInfo.php", Account::editUserInfo);
        srv.on("feedback.php", Account::feedback);
    }

    /** The user of the request's uid. */
    static User user(Store s, Req r) {
        User u = s.user(r.need("uid"));
        if (u == null) throw refuse("用户不存在");
        return u;
    }

    // phone, usage(1 注册 / 2 找回密码 / 3 更换手机号)
    static Object getAuthCode(Store s, Req r) {
        String phone = r.need("phone");
        String usage = r.need("usage");
        if (!usage.matches("[123]")) throw refuse("用途错误");
        boolean known = s.userByPhone(phone) != null;
        if (usage.equals("2") && !known) throw refuse("该手机号未注册");
        if (!usage.equals("2") && known) throw refuse("该手机号已注册");
        String code = s.issueCode(phone, usage);
        // The code is only printed to standard output; no SMS is sent.
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return null;
    }

    // phone, pwd, authCode, role, name -> {uid}
    static Object reg(Store s, Req r) {
        String phone = r.need("phone");
        String pwd = r.need("pwd");
        if (s.userByPhone(phone) != null) throw refuse("该手机号已注册");
        if (!s.useCode(phone, "1", r.get("authCode"))) throw refuse("验证码错误");
        int role;
        try {
            role = Integer.parseInt(r.need("role"));
        } catch (NumberFormatException e) {
            throw refuse("角色错误");
        }
        User u = s.addUser(phone, pwd, role);
        u.name = r.get("name");
        return Map.of("uid", u.uid);
    }

    // phone, pwd -> {uid, role}
    static Object login(Store s, Req r) {
        User u = s.userByPhone(r.need("phone"));
        if (u == null) throw refuse("该手机号未注册");
        if (!u.pwd.equals(r.get("pwd"))) throw refuse("密码错误");
        return Map.of("uid", u.uid, "role", u.role);
    }

    // phone, newPwd, authCode
    static Object changePwd(Store s, Req r) {
        String phone = r.need("phone");
        String pwd = r.need("newPwd");
        User u = s.userByPhone(phone);
        if (u == null) throw refuse("该手机号未注册");
        if (!s.useCode(phone, "2", r.get("authCode"))) throw refuse("验证码错误");
        u.pwd = pwd;
        return null;
    }

    // newPhone, pwd, authCode, uid
    static Object changePhone(Store s, Req r) {
        User u = user(s, r);
        String phone = r.need("newPhone");
        if (!u.pwd.equals(r.get("pwd"))) throw refuse("密码错误");
        if (s.userByPhone(phone) != null) throw refuse("该手机号已注册");
        if (!s.useCode(phone, "3", r.get("authCode"))) throw refuse("验证码错误");
        u.phone = phone;
        return null;
    }

    // uid -> {name,teachTime,classNum,avatar,career,addr,gender,city,signature,sports[名称],clubs[]}
    static Object getUserInfo(Store s, Req r) {
        User u = user(s, r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", u.name);
        d.put("teachTime", u.teachTime);
        d.put("classNum", u.classNum);
        d.put("avatar", u.avatar);
        d.put("career", u.career);
        d.put("addr", u.addr);
        d.put("gender", u.gender);
        d.put("city", u.city);
        d.put("signature", u.signature);
        List<String> sports = new ArrayList<>();
        for (String id : u.sports) sports.add(s.sports.get(id));
        d.put("sports", sports);
        d.put("clubs", u.clubs);
        return d;
    }

    // uid, avatar(base64), name, gender(male/female), sports(id|id), addr, city, career, signature; "" = 不变
    static Object editUserInfo(Store s, Req r) {
        User u = user(s, r);
        String gender = r.get("gender");
        if (!gender.isEmpty() && !gender.equals("male") && !gender.equals("female")) throw refuse("性别错误");
        List<String> sports = new ArrayList<>();
        for (String id : r.get("sports").split("\\|")) {
            if (id.isEmpty()) continue;
            if (!s.sports.containsKey(id)) throw refuse("运动项目不存在: " + id);
            sports.add(id);
        }
        byte[] avatar = null;
        if (!r.get("avatar").isEmpty()) {
            try {
                avatar = Base64.getMimeDecoder().decode(r.get("avatar"));
            } catch (IllegalArgumentException e) {
                throw refuse("头像格式错误");
            }
        }
        if (avatar != null) {
            String path = "/upload/avatar-" + u.uid + "-" + s.files.size() + ".jpg";
            s.files.put(path, avatar);
            u.avatar = r.url(path);
        }
        if (!sports.isEmpty()) u.sports = sports;
        if (!gender.isEmpty()) u.gender = gender;
        if (!r.get("name").isEmpty()) u.name = r.get("name");
        if (!r.get("addr").isEmpty()) u.addr = r.get("addr");
        if (!r.get("city").isEmpty()) u.city = r.get("city");
        if (!r.get("career").isEmpty()) u.career = r.get("career");
        if (!r.get("signature").isEmpty()) u.signature = r.get("signature");
        return null;
    }

    // uid, content, contact, imgs(key;key), bucket
    static Object feedback(Store s, Req r) {
        Feedback f = new Feedback();
        f.uid = user(s, r).uid;
        f.content = r.need("content");
        f.contact = r.get("contact");
        f.imgs = Zone.keys(s, r, "imgs");
        s.account.feedback.add(f);
        return null;
    }
}
