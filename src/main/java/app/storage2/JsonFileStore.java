/*
 * Saves objects as JSON text to file paths and reads them back with Gson, turning any failure into
 * a logged exception and a null or false result. It also returns two fixed limit values and
 * deletes the "video_time_limit" key from the shared "preference_mu" preferences.
 */
package app.storage2;

import android.content.Context;

import app.prefs.PreferenceStore;
import app.util2.FileUtils;
import com.caldetec.android.sportshappy.utils.StringUtils;

import app.log.DownloadLogger;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

public class JsonFileStore
{
    public static int getLargeLimit()
    {
        return 10000;
    }

    public static int getSmallLimit()
    {
        return 1500;
    }

    public static void removeVideoTimeLimit(Context ctx)
    {
        // Goes through PreferenceStore.removeShared, so the removal is skipped on a null ctx.
        PreferenceStore.removeShared(ctx, new String[] { "video_time_limit" });
    }

    /**
     * Returns null when readText yields null or when anything throws, such as a missing file or
     * malformed JSON; callers must cast the result to cls.
     */
    public static Object readJsonFile(Class<?> cls, String path)
    {
        try
        {
            String ret = FileUtils.readText(new File(path));
            if (ret != null)
            {
                String group = ret.toString();
                Gson gson = new Gson();
                return gson.fromJson(group.toString(), cls);
            }
        }
        catch (Exception e)
        {
            DownloadLogger.debugException(e);
        }
        return null;
    }

    /**
     * Returns false for an empty path or on any exception. FileOutputStream without append
     * truncates an existing file, and getBytes() encodes the JSON in the platform default charset.
     */
    public static boolean writeJsonFile(Object obj, String path)
    {
        boolean ret = false;
        try
        {
            if (StringUtils.isNotEmpty(path))
            {
                FileOutputStream stream = new FileOutputStream(path);
                Gson gson = new Gson();
                stream.write(gson.toJson(obj).getBytes());
                stream.flush();
                stream.close();
                // True is set only after write, flush and close have all completed without
                // throwing.
                ret = true;
            }
        }
        catch (Exception e)
        {
            DownloadLogger.debugException(e);
            return ret;
        }
        return ret;
    }
}
