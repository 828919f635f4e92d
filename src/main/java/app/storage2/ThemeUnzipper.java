/*
 * Reads the JSON descriptor inside an unpacked theme folder, which carries that folder's own name,
 * and returns null when the folder has none.
 */
package app.storage2;

import app.util2.FileUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 读取解压后的主题目录
 */
public class ThemeUnzipper {

    /**
     * 读主题目录里的描述文件 &lt;目录名&gt;.json（saveDir 为主题根目录）；没有描述时为 null
     */
    public static JSONObject loadTheme(File saveDir, File themeDir) throws Exception {
        File info = new File(themeDir, themeDir.getName() + ".json");
        if (!info.exists()) {
            return null;
        }
        // Descriptor text that is not a JSON object makes the JSONObject constructor throw
        // JSONException, which propagates out of loadTheme.
        return new JSONObject(FileUtils.readText(info));
    }
}
