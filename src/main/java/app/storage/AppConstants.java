/*
 * Gathers constants shared across the app: directory path fragments, web address templates, a
 * context-based app-id lookup, and Chinese province and city tables. Each address template carries
 * one %s placeholder meant for String.format, while the logo address is complete as given. The
 * province array fixes a display order. The map is filled once by the static block when the class
 * loads and turns any province name from that array into its list of cities; every name in the
 * array has a key.
 */
package app.storage;

import android.content.Context;

import com.caldetec.android.sportshappy.utils.ConfigHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members, so nothing here needs an instance.
 */
public class AppConstants {

    /**
     * Kept as a String rather than an int, so comparisons against it need equals, not ==.
     */
    public static final String flagOne = "1";

    public static final String flagTwo = "2";

    //图片目录
    public static final String imagesDir = "/.courtclub/imgs/";
    //视频目录
    public static final String videosDir = "/courtclub/videos/";
    //保存图片
    public static final String savedImagesDir = "/courtclub/savedImg/";

    /**
     * A complete address with no placeholder, unlike the templates below, so it is used without
     * formatting.
     */
    public static final String logoUrl = "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superplus/img/logo_white_ee663702.png";

    /**
     * Template for String.format with one argument; passing "42" replaces the trailing %s so the
     * query ends in tid=42.
     */
    public static final String threadUrl = "http://www.courtclub.example/touch/viewthread.php?tid=%s";

    /**
     * Same single-placeholder pattern, filled with a course identifier through String.format.
     */
    public static final String classSummaryUrl = "http://www.courtclub.example/touch/class_summary.php?courseID=%s";

    /**
     * Filled with an id through String.format, like the other templates.
     */
    public static final String classZoneAlbumUrl = "http://www.courtclub.example/touch/ClassZoneAlbum.php?id=%s";

    public static final String classZoneVideoUrl = "http://www.courtclub.example/touch/ClassZoneVideo.php?id=%s";

    /**
     * Reads the value through the helper on every call; nothing is cached here, so a Context must
     * be available each time.
     */
    public static String getWxAppId(Context context) {

        return ConfigHelper.getWxAppId(context);
    }

    /**
     * Array order is the order callers get, and each entry matches a key in citiesByProvince, so a
     * lookup by any of these names returns a list, never null.
     */
    public static final String[] provinceNames = {
            "北京", "上海", "天津", "重庆", "山西",
            "内蒙古", "河北", "山东", "浙江", "江苏",
            "江西", "安徽", "河南", "湖北", "湖南",
            "广东", "广西", "海南", "福建", "宁夏",
            "青海", "陕西", "新疆", "甘肃", "黑龙江",
            "吉林", "辽宁", "贵州", "四川", "西藏",
            "云南", "香港", "澳门", "台湾"
    };
    /**
     * Public, static and not final, so any code can reassign or change it; the lists inside come
     * from Arrays.asList and are fixed-size, so add or remove on them throws
     * UnsupportedOperationException.
     */
    public static Map<String, List<String>> citiesByProvince = new HashMap<String, List<String>>();

    static {
        // Municipalities map to a one-element list holding their own name, so a city picker still
        // has exactly one choice.
        citiesByProvince.put("北京", Arrays.asList("北京"));
        citiesByProvince.put("上海", Arrays.asList("上海"));
        citiesByProvince.put("天津", Arrays.asList("天津"));
        citiesByProvince.put("重庆", Arrays.asList("重庆"));
        citiesByProvince.put("山西", Arrays.asList("太原", "大同", "阳泉", "长治", "临汾", "晋中", "运城", "晋城", "忻州", "朔州", "吕梁"));
        citiesByProvince.put("内蒙古", Arrays.asList("呼和浩特", "呼伦贝尔", "包头", "赤峰", "乌海", "通辽", "鄂尔多斯", "乌兰察布", "巴彦淖尔", "兴安盟", "锡林郭勒盟", "阿拉善盟", "满洲里", "二连浩特"));
        citiesByProvince.put("河北", Arrays.asList("石家庄", "保定", "秦皇岛", "唐山", "邯郸", "邢台", "沧州", "承德", "廊坊", "衡水", "张家口"));
        citiesByProvince.put("山东", Arrays.asList("济南", "青岛", "潍坊", "淄博", "威海", "枣庄", "泰安", "临沂", "东营", "济宁", "烟台", "菏泽", "日照", "德州", "聊城", "滨州", "莱芜"));
        citiesByProvince.put("浙江", Arrays.asList("杭州", "宁波", "绍兴", "温州", "湖州", "嘉兴", "台州", "金华", "舟山", "衢州", "丽水"));
        citiesByProvince.put("江苏", Arrays.asList("南京", "无锡", "常州", "扬州", "徐州", "苏州", "连云港", "盐城", "淮安", "宿迁", "镇江", "南通", "泰州"));
        citiesByProvince.put("江西", Arrays.asList("南昌", "赣州", "景德镇", "九江", "萍乡", "新余", "抚州", "宜春", "上饶", "鹰潭", "吉安"));
        citiesByProvince.put("安徽", Arrays.asList("合肥", "芜湖", "亳州", "马鞍山", "池州", "淮南", "淮北", "蚌埠", "巢湖", "安庆", "宿州", "宣城", "滁州", "黄山", "六安", "阜阳", "铜陵"));
        citiesByProvince.put("河南", Arrays.asList("郑州", "洛阳", "焦作", "商丘", "信阳", "新乡", "安阳", "开封", "漯河", "南阳", "鹤壁", "平顶山", "濮阳", "许昌", "周口", "三门峡", "驻马店", "济源"));
        citiesByProvince.put("湖北", Arrays.asList("武汉", "荆门", "咸宁", "襄樊", "荆州", "黄石", "宜昌", "随州", "鄂州", "孝感", "黄冈", "十堰", "仙桃", "潜江", "天门", "神农架林区", "恩施"));
        citiesByProvince.put("湖南", Arrays.asList("长沙", "郴州", "娄底", "衡阳", "株洲", "湘潭", "岳阳", "常德", "邵阳", "益阳", "永州", "张家界", "怀化", "湘西"));
        citiesByProvince.put("广东", Arrays.asList("广州", "江门", "佛山", "汕头", "湛江", "韶关", "中山", "珠海", "茂名", "肇庆", "阳江", "惠州", "潮州", "揭阳", "清远", "河源", "东莞", "汕尾", "云浮", "梅州", "深圳"));
        citiesByProvince.put("广西", Arrays.asList("南宁", "贺州", "柳州", "桂林", "梧州", "北海", "玉林", "钦州", "百色", "防城港", "贵港", "河池", "崇左", "来宾"));
        citiesByProvince.put("海南", Arrays.asList("澄迈", "南沙群岛", "陵水", "中沙群岛", "屯昌", "海口", "文昌", "万宁", "定安", "西沙群岛", "琼海", "三亚", "乐东", "保亭", "琼中", "儋州", "东方", "临高", "白沙", "昌江", "五指山"));
        citiesByProvince.put("福建", Arrays.asList("福州", "泉州", "漳州", "南平", "三明", "龙岩", "莆田", "宁德", "厦门"));
        // This list contains a city named like a province key, so a city name alone does not
        // identify a province.
        citiesByProvince.put("青海", Arrays.asList("西宁", "海东", "海北", "黄南", "海南", "果洛", "玉树", "海西"));
        citiesByProvince.put("宁夏", Arrays.asList("银川", "固原", "吴忠", "石嘴山", "中卫"));
        citiesByProvince.put("陕西", Arrays.asList("西安", "咸阳", "榆林", "宝鸡", "铜川", "渭南", "汉中", "安康", "商洛", "延安"));
        citiesByProvince.put("新疆", Arrays.asList("乌鲁木齐", "克拉玛依", "哈密", "吐鲁番", "阿克苏", "喀什", "和田", "塔城", "阿勒泰", "伊犁", "博尔塔拉", "昌吉", "巴音郭楞", "克孜勒苏柯尔", "石河子", "阿拉尔", "五家渠", "图木舒克"));
        citiesByProvince.put("甘肃", Arrays.asList("兰州", "白银", "武威", "金昌", "平凉", "张掖", "嘉峪关", "酒泉", "庆阳", "定西", "陇南", "天水", "临夏", "甘南"));
        citiesByProvince.put("黑龙江", Arrays.asList("哈尔滨", "伊春", "牡丹江", "大庆", "鸡西", "鹤岗", "绥化", "双鸭山", "七台河", "佳木斯", "黑河", "齐齐哈尔", "大兴安岭"));
        // The province's list also holds a city with the province's own name.
        citiesByProvince.put("吉林", Arrays.asList("吉林", "通化", "白城", "四平", "辽源", "松原", "白山", "长春", "延边"));
        citiesByProvince.put("辽宁", Arrays.asList("沈阳", "大连", "盘锦", "鞍山", "抚顺", "本溪", "铁岭", "锦州", "丹东", "辽阳", "葫芦岛", "阜新", "朝阳", "营口"));
        citiesByProvince.put("贵州", Arrays.asList("贵阳", "安顺", "遵义", "六盘水", "铜仁", "毕节", "黔南", "黔西南", "黔东南"));
        citiesByProvince.put("四川", Arrays.asList("成都", "乐山", "雅安", "广安", "南充", "自贡", "泸州", "内江", "宜宾", "广元", "达州", "资阳", "绵阳", "眉山", "巴中", "攀枝花", "遂宁", "德阳", "阿坝", "甘孜", "凉山"));
        citiesByProvince.put("西藏", Arrays.asList("拉萨", "昌都", "林芝", "山南", "日喀则", "那曲", "阿里"));
        citiesByProvince.put("云南", Arrays.asList("昆明", "玉溪", "曲靖", "昭通", "保山", "丽江", "普洱", "临沧", "楚雄", "大理", "红河", "文山", "西双版纳", "德宏", "怒江", "迪庆"));
        // The special regions get lists too, keeping the rule that every array entry has a key.
        citiesByProvince.put("香港", Arrays.asList("香港岛", "九龙半岛", "新界"));
        citiesByProvince.put("澳门", Arrays.asList("澳门"));
        citiesByProvince.put("台湾", Arrays.asList("台北", "基隆", "新竹", "台中", "嘉义", "台南", "宜兰", "桃园", "苗栗", "彰化", "南投", "云林", "高雄", "屏东", "台东", "花莲", "澎湖"));
    }
}
