/*
 * Shared static byte buffer and byte-conversion helpers used by the packet parser.
 */
package com.alvarel.blecore.utils;

import java.util.ArrayList;
import java.util.List;

public class BytesHelper {
    /**
     * 缓冲
     */
    protected static List<Byte> buffer = new ArrayList<>();

    /**
     * 清空缓存
     */
    public static void clearBuffer() {
        buffer.clear();
    }

    public static String toHex(byte value) {
        final char[] HEX_CHAR_TABLE = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Masking after the shift drops the sign extension, so (byte) 0x83 gives "83", with
        // letters in uppercase.
        return "" + HEX_CHAR_TABLE[(value >> 4) & 0xf] + HEX_CHAR_TABLE[value & 0xf];
    }

    public static short bytesToShort(byte[] value) {
        // value[1] is the high byte: {0x34, 0x12} gives 0x1234.
        return (short) (((value[1] & 0xFF) << 8) | (value[0] & 0xFF));
    }
}
