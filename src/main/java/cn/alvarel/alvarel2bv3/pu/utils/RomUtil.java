/*
 * Works out which vendor ROM the device runs by querying system properties through the getprop
 * shell command, then maps that ROM to a Target. isRom runs the probe and caches the name in a
 * static field, so isEmui, isMiui and getTarget answer from that cache afterwards. getTarget
 * caches its own result the same way.
 */
package cn.alvarel.alvarel2bv3.pu.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {

    private static String romName;
    private static String romProp;
    private static Target romTarget;

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isRom(String name) {
        // Once romName is set it is reused, so the getprop processes run again only while it is
        // still null.
        if (romName != null)
            return romName.equals(name);
        // Properties are probed in this order and the first non-empty one wins; TextUtils.isEmpty
        // treats both null (a failed read) and an empty line as missing.
        if (!TextUtils.isEmpty(romProp = getSystemProp("ro.miui.ui.version.name")))
            romName = "MIUI";
        else if (!TextUtils.isEmpty(romProp = getSystemProp("ro.build.version.emui")))
            romName = "EMUI";
        else if (!TextUtils.isEmpty(romProp = getSystemProp("ro.build.version.opporom")))
            romName = "OPPO";
        else if (!TextUtils.isEmpty(romProp = getSystemProp("ro.vivo.os.version")))
            romName = "VIVO";
        else if (!TextUtils.isEmpty(romProp = getSystemProp("ro.smartisan.version")))
            romName = "SMARTISAN";
        else {
            romProp = Build.DISPLAY;
            if (romProp.toUpperCase().contains("FLYME"))
                romName = "FLYME";
            else {
                romProp = "unknown";
                // Falling back to the upper-cased manufacturer keeps romName non-null, so the
                // cache check above holds and the final equals cannot throw.
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(name);
    }

    public static String getSystemProp(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Reads only the first line of the command's output; an empty line is returned as is,
            // and readLine gives null if the process prints nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("RomUtil", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return line;
    }

    public static Target getTarget() {
        if (romTarget != null) {
            return romTarget;
        }
        // EMUI is checked before MIUI; every other result, including OPPO, VIVO, SMARTISAN, FLYME
        // or a manufacturer name, maps to JPUSH.
        if (isEmui()) {
            romTarget = Target.EMUI;
            return romTarget;
        }
        if (isMiui()) {
            romTarget = Target.MIUI;
            return romTarget;
        }
        romTarget = Target.JPUSH;
        return romTarget;
    }

}
