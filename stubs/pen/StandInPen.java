/*
 * Stand-in for the smart pen (a Bluetooth LE device that can't be had here): a plain pen with a name and an address,
 * one GATT service whose notifying characteristic carries the pen's points, and the packets it sends while writing,
 * in the format com.alvarel.blecore.utils.BlePacketParser reads: 6-byte records [status, status, x lo, x hi, y lo, y hi]
 * (status 0x82 battery good, 0x81 battery low; x, y in 0.1 mm on the paper, 0,0 when the tip is lifted), three records
 * to a notification. Whatever hosts Bluetooth (Robolectric's shadows in the tests) lets the phone find and connect it.
 */
package pen;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandInPen {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID POINTS = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int RECORD_SIZE = 6;
    private static final int RECORDS_PER_NOTIFICATION = 3;

    public final String name;
    public final String address;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic points;
    private boolean lowBattery;

    public StandInPen(String name, String address) {
        this.name = name;
        this.address = address;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        points = new BluetoothGattCharacteristic(POINTS, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        points.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(points);
    }

    public BluetoothGattService gattService() {
        return service;
    }

    public BluetoothGattCharacteristic pointsCharacteristic() {
        return points;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    /**
     * The notifications that writing these strokes sends: each stroke is {x0, y0, x1, y1, ...} with the tip down,
     * followed by the tip lifted; the last notification is filled up with lifted-tip records.
     */
    public List<byte[]> packets(int[]... strokes) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int[] stroke : strokes) {
            for (int i = 0; i + 1 < stroke.length; i += 2) {
                writeRecord(records, stroke[i], stroke[i + 1]);
            }
            writeRecord(records, 0, 0);
        }
        while (records.size() % (RECORD_SIZE * RECORDS_PER_NOTIFICATION) != 0) {
            writeRecord(records, 0, 0);
        }
        byte[] all = records.toByteArray();
        List<byte[]> packets = new ArrayList<>();
        for (int from = 0; from < all.length; from += RECORD_SIZE * RECORDS_PER_NOTIFICATION) {
            packets.add(Arrays.copyOfRange(all, from, from + RECORD_SIZE * RECORDS_PER_NOTIFICATION));
        }
        return packets;
    }

    private void writeRecord(ByteArrayOutputStream out, int x, int y) {
        int status = lowBattery ? 0x81 : 0x82;
        out.write(status);
        out.write(status);
        out.write(x & 0xFF);
        out.write((x >> 8) & 0xFF);
        out.write(y & 0xFF);
        out.write((y >> 8) & 0xFF);
    }

    /** Sends the packets as notifications of the points characteristic to the phone connected through gatt. */
    public void send(BluetoothGatt gatt, BluetoothGattCallback phone, List<byte[]> packets) {
        for (byte[] packet : packets) {
            points.setValue(packet);
            phone.onCharacteristicChanged(gatt, points, packet);
        }
    }
}
