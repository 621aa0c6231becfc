/*
 * Values that RomUtil.getTarget returns: MIUI, EMUI, or JPUSH for all other ROMs.
 */
package cn.alvarel.alvarel2bv3.pu.utils;

public enum Target {
    MIUI,
    EMUI,
    JPUSH,
}
