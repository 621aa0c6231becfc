/*
 * Reads and writes values in one private preferences file. Each method first makes sure the shared
 * handle exists, opening it from the Context it is given only on the first call, then works on
 * that handle. Writes use commit(), so each one reaches disk before returning. Objects are stored
 * as Java-serialized bytes turned into a Base64 string under their key.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PrefsUtils {
    private static String tag = "s";
    private static String prefName = "alvarel_2b_config";

    /**
     * Opened once and kept for the life of the process, so every later Context argument is ignored
     * once this is set.
     */
    private static SharedPreferences sp;

    public static void putString2(Context context, String key, String val) {
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        // commit() writes synchronously and returns whether it succeeded; that result is dropped
        // here and in every other writer.
        sp.edit().putString(key, val).commit();
    }

    public static void clearAll(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        // Removes every key in the file, including those written by putObject.
        sp.edit().clear().commit();
    }

    public static void putInt2(Context context, String key, int val) {
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, val).commit();
    }

    public static void putFloat2(Context context, String key, float val) {
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        sp.edit().putFloat(key, val).commit();
    }

    public static String getString(Context context, String key, String defVal) {
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defVal);
    }

    public static int getInt(Context context, String key, int defVal) {
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defVal);
    }

    public static float getFloat(Context context, String key, float defVal) {
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return sp.getFloat(key, defVal);
    }

    /**
     * The object, and everything it refers to, must be Serializable. Otherwise writeObject throws
     * NotSerializableException, an IOException, which is printed and leaves any earlier value
     * under the key in place.
     */
    public static void putObject(Context context, String key, Object object) {
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(byteArray);
            oos.writeObject(object);
            // Base64 output is plain ASCII, so building a String from it with the default charset
            // keeps the bytes intact for decoding in getObject.
            String objectVal = new String(org.apache.commons.codec.binary.Base64.encodeBase64(byteArray.toByteArray()));
            sp.edit().putString(key, objectVal).commit();
            oos.close();
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static Object getObject(Context context, String key) {
        Object retVal = null;
        if (sp == null) {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        String objectVal = sp.getString(key, null);
        // A missing key, or one stored as an empty string, returns null before any decoding.
        if (TextUtils.isEmpty(objectVal)) {
            return null;
        }
        byte[] buffer = org.apache.commons.codec.binary.Base64.decodeBase64(objectVal.getBytes());
        ByteArrayInputStream byteArray = new ByteArrayInputStream(buffer);

        try {
            ObjectInputStream ois = new ObjectInputStream(byteArray);
            // The caller must cast the result. On a corrupt string or a class that no longer
            // matches the stored form, the exception is printed and null is returned.
            retVal = ois.readObject();
            ois.close();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return retVal;
    }
}
