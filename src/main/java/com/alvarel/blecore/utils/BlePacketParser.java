/*
 * Turns raw BLE notification bytes into pen records. unwrapPayload strips the version-2 length
 * prefix, and the bytes are appended to the static buffer inherited from BytesHelper, so partial
 * frames carry over between calls. alignToFrames drops leading bytes until it finds two header
 * pairs six bytes apart, then drains only whole 6-byte frames. decodeRecords reads each frame as
 * two header bytes followed by little-endian x and y shorts. Because the buffer is shared static
 * state, calls depend on each other until clearBuffer resets it.
 */
package com.alvarel.blecore.utils;

import com.alvarel.blecore.model.DeviceObject;
import com.alvarel.blecore.model.PenRecord;
import com.alvarel.blecore.symbol.BatteryState;

import java.util.ArrayList;
import java.util.List;

public class BlePacketParser extends BytesHelper {
    public static final String TAG = "b";

    public static List<PenRecord> parsePackets(DeviceObject deviceObject, byte[] value) {
        List<PenRecord> origins = new ArrayList<>();
        byte[] realValue = unwrapPayload(deviceObject, value);

        if (realValue.length > 0) {
            for (int i = 0; i < realValue.length; i++) {
                buffer.add(realValue[i]);
            }
            byte[] valid = alignToFrames(buffer);
            if (valid != null) {
                decodeRecords(origins, valid);
            }
        }

        return origins;
    }

    /**
     * 对齐到数据帧头，取出完整的帧
     *
     * @return 可供解析的数据
     */
    private static byte[] alignToFrames(List<Byte> origin) {
        // The size check must run first, because syncToHeader takes a 12-byte subList, which would
        // throw on a shorter buffer.
        if (origin.size() < 12 || !syncToHeader(origin, 2)) { // 至少多加一个单位，用于补齐
            return null;
        }
        // Bytes past the last whole frame stay in the buffer; e.g. 15 synced bytes give tail 3, so
        // 12 are returned and 3 are kept for the next packet.
        int tail = origin.size() % 6;
        byte[] valid = new byte[origin.size() - tail];
        for (int i = 0; origin.size() > tail; i++) {
            valid[i] = origin.remove(0);
        }
        return valid;
    }

    private static void decodeRecords(List<PenRecord> origins, byte[] value) {
        byte[] xx = new byte[2], yy = new byte[2];
        for (int i = 0; i < value.length; i += 6) {
            // Frames whose first two bytes are not a header pair are skipped without producing a
            // record.
            if (isRecordStart(value, i)) {
                xx[0] = value[i + 2];
                xx[1] = value[i + 3];
                yy[0] = value[i + 4];
                yy[1] = value[i + 5];
                PenRecord penRecord = new PenRecord();
                // Bytes 2-3 and 4-5 are little-endian; e.g. 0x34, 0x12 gives x = 0x1234 = 4660.
                penRecord.x = bytesToShort(xx);
                penRecord.y = bytesToShort(yy);
                penRecord.lowBattery = isLowBattery(value, i);
                penRecord.goodBattery = isBatteryGood(value, i);
                penRecord.batteryState = parseBatteryState(value, i);
                origins.add(penRecord);
            }
        }
    }

    private static byte[] unwrapPayload(DeviceObject deviceObject, byte[] value) {
        byte[] payload;

        // Only version-2 devices use the framed format; a null device or any other version passes
        // the bytes through unchanged.
        if (deviceObject != null && deviceObject.verMajor == 2) {
            if (value.length == 0) {
                payload = new byte[0];
            } else if ((value[0] & 0xFF) >= 0x80) {
                //命令
                payload = new byte[0];
            } else {
                //数据
                byte length = value[0];
                // Here the first byte is below 0x80, so length is 0..127; e.g. {3, a, b, c, d}
                // yields {a, b, c}, while {5, a, b} is shorter than declared and yields an empty
                // payload.
                if (length > value.length - 1) {
                    payload = new byte[0];
                } else {
                    payload = new byte[length];
                    System.arraycopy(value, 1, payload, 0, length);
                }
            }
        } else {
            payload = value;
        }

        return payload;
    }

    private static boolean isRecordStart(byte[] value, int position) {
        return isHeaderPair(value[position], value[position + 1]);
    }

    private static boolean isHeaderPair(byte data0, byte data1) {
        // True when both bytes lie in 0x80..0x8F, since toHex puts the high nibble first.
        return toHex(data0).startsWith("8") && toHex(data1).startsWith("8");
    }

    private static boolean syncToHeader(List<Byte> origin, int recordCount) {
        int lengthToCheck = 6 * recordCount;
        int syncIndex = -1;
        List<Byte> check = origin.subList(0, lengthToCheck);
        // 匹配数在各个偏移之间累计
        int match = 0;
        // For two records this tries offsets 0 to 5, checking for a header pair at i and at i + 6;
        // e.g. headers at 3 and 9 reach two matches at i = 3, so three leading bytes are removed.
        for (int i = 0; i < lengthToCheck - 6; i++) {
            for (int j = 0; j < recordCount; j++) {
                int pos = i + j * 6;
                if (check.size() > pos + 1 && isHeaderPair(check.get(pos), check.get(pos + 1))) {
                    match++;
                }
            }
            if (match >= recordCount) {
                syncIndex = i;
                break;
            }
        }
        if (syncIndex >= 0) {
            if (syncIndex > 0) {
                int leftSize = origin.size() - syncIndex;
                while (origin.size() > leftSize) {
                    origin.remove(0);
                }
            }
            return true;
        }

        return false;
    }

    private static boolean isLowBattery(byte[] value, int position) {
        if (isRecordStart(value, position)) {
            String type = toHex(value[position + 1]);
            // The second header byte carries the flags: 0x81 or 0x83 means low battery.
            return type.equals("81") || type.equals("83");
        } else return false;
    }

    private static boolean isBatteryGood(byte[] value, int position) {
        if (isRecordStart(value, position)) {
            String type = toHex(value[position + 1]);
            // 0x82 or 0x83 in the second header byte marks a good battery, so 0x83 sets both
            // flags.
            return type.equals("82") || type.equals("83");
        } else return false;
    }

    private static BatteryState parseBatteryState(byte[] value, int position) {
        BatteryState batteryState = BatteryState.NOTHING;
        if (isRecordStart(value, position)) {
            // Unlike the two flag methods, this reads the first header byte: 0x81 gives LOW, 0x82
            // gives GOOD, and anything else gives NOTHING.
            String type = toHex(value[position]);
            if (type.equals("81")) {
                batteryState = BatteryState.LOW;
            } else if (type.equals("82")) {
                batteryState = BatteryState.GOOD;
            }
        }

        return batteryState;
    }
}
