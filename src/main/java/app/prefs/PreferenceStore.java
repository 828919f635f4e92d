/*
 * Reads and writes typed key/value settings in three SharedPreferences files: the app's default
 * preferences through PreferenceManager, a "preference_mu" file opened with mode 4, and a
 * "perference.db" file that an instance opens once and reads through its *2 getters. The static
 * getters return the caller's default when the context is null or the key is absent. The static
 * writers do nothing on a null context, except clearDefault, which has no null check. Each writer
 * opens an editor, applies one change and commits synchronously. The set* methods only forward to
 * the matching put* or write* method. saveLastMessageTime and getLastMessageTime share the
 * "lastTime" key in the default file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.log.DownloadLogger;

public final class PreferenceStore
{
    /**
     * The "perference.db" file opened by the constructor; only the *2 getters read it, and no
     * method of this class writes to it.
     */
    private SharedPreferences prefs;
  
    public PreferenceStore(Context ctx)
    {
        // Forwards a name that matches the file the two-argument constructor opens in any case.
        this(ctx, "perference.db");
    }

    // The given name is not used; the store always opens "perference.db".
    public PreferenceStore(Context ctx, String dbName)
    {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app's uid; it is a
        // different file from the default one the static *Default helpers use.
        this.prefs = ctx.getApplicationContext().getSharedPreferences("perference.db", 0);
    }

    /**
     * Pattern shared by every getDefault* getter: a null ctx returns defaultValue without touching
     * storage; otherwise the stored value is returned, or defaultValue if the key is absent.
     */
    public static float getDefaultFloat(Context ctx, String key, float defaultValue)
    {
        float result = defaultValue;
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = prefs.getFloat(key, defaultValue);
        }
        return result;
    }

    public static long getDefaultLong(Context ctx, String key, long defaultValue)
    {
        long result = defaultValue;
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = prefs.getLong(key, defaultValue);
        }
        return result;
    }

    public static String getDefaultString(Context ctx, String key, String defaultValue)
    {
        String result = defaultValue;
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = prefs.getString(key, defaultValue);
        }
        return result;
    }

    /**
     * Removes every key in the default file, including "lastTime", and blocks until the commit
     * finishes.
     */
    public static void clearDefault(Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Same behaviour as putDefaultInt, including the silent no-op when ctx is null.
     */
    public static void setDefaultInt(Context ctx, String key, int value)
    {
        putDefaultInt(ctx, key, value);
    }

    public static void setDefaultBoolean(Context ctx, String key, boolean value)
    {
        writeDefaultBoolean(ctx, key, value);
    }

    // Mode 4 is MODE_MULTI_PROCESS.
    public static void removeShared(Context ctx, String... keys)
    {
        // A null keys array or null ctx skips the write entirely.
        if ((keys == null) || (ctx == null))
            return;
        SharedPreferences prefs = ctx.getSharedPreferences("preference_mu", 4);
        // All removals go into one editor, so removeShared(ctx, "a", "b") deletes both keys in a
        // single commit.
        SharedPreferences.Editor e = prefs.edit();
        for (String key : keys) {
            e.remove(key);
        }
        e.commit();
    }

    /**
     * Returns false for a null ctx, the same answer as for a key that is absent.
     */
    public static boolean containsDefault(Context ctx, String key)
    {
        boolean result = false;
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = prefs.contains(key);
        }
        return result;
    }

    public static int getDefaultInt(Context ctx, String key, int defaultValue)
    {
        int result = defaultValue;
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = prefs.getInt(key, defaultValue);
        }
        return result;
    }

    /**
     * Hands out the same default file the other *Default helpers use, so edits the caller makes
     * through it are seen by those getters.
     */
    public static SharedPreferences getDefaultPreferences(Context ctx)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setDefaultFloat(Context ctx, String key, float value)
    {
        writeDefaultFloat(ctx, key, value);
    }

    public static void setDefaultLong(Context ctx, String key, long value)
    {
        putDefaultLong(ctx, key, value);
    }

    public static void setDefaultString(Context ctx, String key, String value)
    {
        putDefaultString(ctx, key, value);
    }

    public static boolean getDefaultBoolean(Context ctx, String key, boolean defaultValue)
    {
        boolean result = defaultValue;
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = prefs.getBoolean(key, defaultValue);
        }
        return result;
    }

    /**
     * Stores the current epoch time in milliseconds under "lastTime" in the default file, then
     * logs the stored value.
     */
    public static void saveLastMessageTime(Context context)
    {
        if (context != null)
        {
            Long tsLong = System.currentTimeMillis();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastTime", tsLong.longValue());
            editor.commit();
            DownloadLogger.log("putLastMessageTime " + tsLong);
        }
    }

    public static void writeDefaultFloat(Context ctx, String key, float value)
    {
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * The shared writers and getters all use "preference_mu" with mode 4; a value written here is
     * read back only through that same name.
     */
    public static void setSharedInt(Context ctx, String key, int value)
    {
        if (ctx == null)
            return;
        SharedPreferences prefs = ctx.getSharedPreferences("preference_mu", 4);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setSharedLong(Context ctx, String key, long value)
    {
        if (ctx == null)
            return;
        SharedPreferences prefs = ctx.getSharedPreferences("preference_mu", 4);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setSharedString(Context ctx, String key, String value) {
        if (ctx == null)
            return;
        SharedPreferences prefs = ctx.getSharedPreferences("preference_mu", 4);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void writeDefaultBoolean(Context ctx, String key, boolean value)
    {
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Returns def when ctx is null; otherwise returns the stored int, or def if the key is absent.
     */
    public static int getSharedInt(Context ctx, String key, int def)
    {
        return ctx != null ? ctx.getSharedPreferences("preference_mu", 4).getInt(key, def) : def;
    }

    /**
     * Returns 0 when context is null or no time was ever saved; the key is read once for the log
     * line and again for the result.
     */
    public static long getLastMessageTime(Context context)
    {
        long tsLong = 0L;
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            DownloadLogger.log("getLastMessageTime " + prefs.getLong("lastTime", 0L));
            tsLong = prefs.getLong("lastTime", 0L);
        }
        return tsLong;
    }

    public static long getSharedLong(Context ctx, String key, long def)
    {
        return  ctx != null ? ctx.getSharedPreferences("preference_mu", 4).getLong(key, def) : def;
    }

    public static String getSharedString(Context ctx, String key, String def)
    {
        return ctx != null ? ctx.getSharedPreferences("preference_mu", 4).getString(key, def) : def;
    }

    public static void putDefaultInt(Context ctx, String key, int value)
    {
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void putDefaultLong(Context ctx, String key, long value)
    {
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void putDefaultString(Context ctx, String key, String value)
    {
        if (ctx != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * The *2 getters read the instance's "perference.db" file, so values written by the static
     * setters, which go to the default or "preference_mu" file, do not appear here.
     */
    public final float getFloat2(String key, float defaultValue)
    {
        return this.prefs.getFloat(key, defaultValue);
    }

    public final int getInt2(String key, int defaultValue)
    {
        return this.prefs.getInt(key, defaultValue);
    }

    public final String getString2(String key, String defaultValue)
    {
        return this.prefs.getString(key, defaultValue);
    }

    public final boolean getBoolean2(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }
}
