// Stand-in for the app's backend (not the real one): endpoints of home screens (unread badge, update check, linked accounts, CRM licence check).
package stubserver;

import static stubserver.StubServer.refuse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.Store.User;

public class Homes {

    /** This area's data (key "homes" of data.json). */
    public static class Data {
        /** 互相绑定的账号组（如一位家长的几个孩子），每组是 uid 列表 */
        public List<List<String>> linked = new ArrayList<>();
        /** 最新版本：versionCode、更新说明、本服务器上安装包的路径（/upload/...，文件在 Store.files） */
        public int newestVersion;
        public String news = "";
        public String apk = "";
        /** 俱乐部是否已购买 CRM 模块：不从 data.json 读入，只有测试自己能把它设为已购买 */
        public transient boolean crmPaid;
    }

    static void register(StubServer srv) {
        srv.on("checkNews.php", Homes::checkNews);
        srv.on("checkUpdate.php", Homes::checkUpdate);
        srv.on("getMappedUserInfos.php", Homes::getMappedUserInfos);
        srv.on("changeUserAndClub.php", Homes::changeUserAndClub);
        srv.on("postiscangetcrm.php", Homes::canGetCrm);
    }

    // uid -> {news: 未读通知数}
    static Object checkNews(Store s, Req r) {
        User u = Account.user(s, r);
        return Map.of("news", Notices.unread(s, u.uid));
    }

    // uid, currentVersion -> {newestVersion, news, url}; 没有更新时 newestVersion 即当前版本
    static Object checkUpdate(Store s, Req r) {
        int current;
        try {
            current = Integer.parseInt(r.need("currentVersion"));
        } catch (NumberFormatException e) {
            throw refuse("版本号错误");
        }
        Data d = s.homes;
        Map<String, Object> reply = new LinkedHashMap<>();
        if (d.newestVersion > current) {
            reply.put("newestVersion", d.newestVersion);
            reply.put("news", d.news);
            reply.put("url", d.apk.isEmpty() ? "" : r.url(d.apk));
        } else {
            reply.put("newestVersion", current);
            reply.put("news", "");
            reply.put("url", "");
        }
        return reply;
    }

    /** The group of linked accounts the user is in, or an empty list. */
    private static List<String> group(Store s, String uid) {
        for (List<String> g : s.homes.linked) {
            if (g.contains(uid)) return g;
        }
        return new ArrayList<>();
    }

    // uid -> [{uid,name,avatar}]：与该账号绑定的全部账号（含自己），没有绑定时为空
    static Object getMappedUserInfos(Store s, Req r) {
        User u = Account.user(s, r);
        List<Map<String, String>> list = new ArrayList<>();
        for (String uid : group(s, u.uid)) {
            User m = s.user(uid);
            if (m == null) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("uid", m.uid);
            row.put("name", m.name);
            row.put("avatar", m.avatar);
            list.add(row);
        }
        return list;
    }

    // uid, toID：只能切换到同组绑定的账号
    static Object changeUserAndClub(Store s, Req r) {
        User u = Account.user(s, r);
        String to = r.need("toID");
        if (s.user(to) == null || !group(s, u.uid).contains(to)) throw refuse("该账号未与您绑定");
        return null;
    }

    // uid：俱乐部购买了 CRM 模块才通过
    static Object canGetCrm(Store s, Req r) {
        Account.user(s, r);
        if (!s.homes.crmPaid) throw refuse("免费版暂未开通该模块");
        return null;
    }
}
