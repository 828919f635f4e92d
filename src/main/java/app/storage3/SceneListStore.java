/*
 * Stores three lists in the private "scenelist" preferences file, each under its own key, and
 * reads them back. Each save method turns the list into a string with Java object serialization
 * plus Base64, then writes it with a synchronous commit. Each get method reverses this through
 * deserialize. Every exception is printed and swallowed. A getter then returns null, and a failed
 * save leaves the earlier stored value in place. All list elements must be Serializable, or
 * writeObject throws and the save is dropped.
 */
package app.storage3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.log.DownloadLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class SceneListStore {

    /**
     * Returns the list saved under "effect_list", or null if nothing readable is stored there.
     */
    public static ArrayList getEffectList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("scenelist", Context.MODE_PRIVATE);
        String effect_list = sharedPreferences.getString("effect_list", "");
        ArrayList list = null;
        try {
            list = (ArrayList) deserialize(effect_list);
            // Reached only when deserialization succeeded, so the log line marks a successful
            // read.
            DownloadLogger.log("CacheUtils", "getOnlineEffectList");
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveEffectList(Context context, List list) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("scenelist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            // serialize runs before putString, so a serialization failure skips both the write and
            // the commit.
            editor.putString("effect_list", serialize(list));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "online_music_list", which shares the "scenelist" file with "effect_list" but not its
     * key.
     */
    public static ArrayList getOnlineMusicList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("scenelist", Context.MODE_PRIVATE);
        String music_list = sharedPreferences.getString("online_music_list", "");
        ArrayList list = null;
        try {
            // Any decode, stream or class-lookup failure leaves list null.
            list = (ArrayList) deserialize(music_list);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveOnlineMusicList(Context context, List list) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("scenelist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            editor.putString("online_music_list", serialize(list));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the "music_list" key, which is separate from "online_music_list" despite the similar
     * name.
     */
    public static ArrayList getMusicList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("scenelist", Context.MODE_PRIVATE);
        String music_list = sharedPreferences.getString("music_list", "");
        ArrayList list = null;
        try {
            list = (ArrayList) deserialize(music_list);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveMusicList(Context context, List list) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("scenelist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            // commit writes synchronously, so a following getMusicList sees the new value.
            editor.putString("music_list", serialize(list));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 序列化对象
     */
    private static String serialize(List object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        // Base64 makes the serialized bytes storable as a preferences string; DEFAULT output may
        // contain line breaks, which the decoder in deserialize accepts.
        String seriStr = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return seriStr;
    }

    /**
     * 反序列化对象
     */
    private static List deserialize(String str) throws IOException, ClassNotFoundException {
        // Base64 text is ASCII, so the default charset in getBytes does not alter the characters.
        byte[] mobileBytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // readObject rebuilds the element classes, so a class that cannot be found raises
        // ClassNotFoundException for the caller to handle.
        List obj = (List) objectInputStream.readObject();
        objectInputStream.close();
        return obj;
    }
}
