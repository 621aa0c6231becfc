/*
 * Scans for Bluetooth LE pens, connects to one and turns its notifications into pen points. A scan
 * records each named device in foundDevices and, after SCAN_PERIOD, hands over the full map. A
 * connection goes from connect through gattCallback, which discovers services, enables
 * notifications on the first notifying characteristic, then marks the pen ready by copying
 * connectingDevice into connectedDevice. Scan and GATT callbacks arrive on binder threads, so
 * results and state changes are posted to mainHandler, where notifyState drops events from any
 * gatt that is no longer the current one.
 */
package com.alvarel.blecore.services;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.alvarel.blecore.callback.BleCallbacks;
import com.alvarel.blecore.model.DeviceObject;
import com.alvarel.blecore.symbol.ConnectState;
import com.alvarel.blecore.utils.BlePacketParser;

import java.util.HashMap;
import java.util.UUID;

/**
 * The pen service over Bluetooth LE: scans for pens, connects through BluetoothGatt, subscribes to the pen's
 * notifying characteristic and parses its packets with BlePacketParser.
 */
@SuppressLint("MissingPermission")
public class BLECoreService extends PenBaseService {

    /**
     * The scan length in milliseconds (30 seconds); scanTimeout runs after this delay.
     */
    private static final long SCAN_PERIOD = 30 * 1000;
    /**
     * The standard Client Characteristic Configuration descriptor; writing to it switches
     * notifications on at the pen's side.
     */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Keyed by device address. It is filled on the main thread from posted scan results, and
     * connect reads it to reuse the DeviceObject a scan already built.
     */
    private final HashMap<String, DeviceObject> foundDevices = new HashMap<String, DeviceObject>();
    private BleCallbacks.DeviceScanCallback deviceScanCallback;
    private BluetoothLeScanner scanner;

    private BluetoothGatt gatt;
    /**
     * Volatile because connect writes it on the caller's thread and onPenReady reads it on the
     * GATT callback thread.
     */
    private volatile DeviceObject connectingDevice;
    private BleCallbacks.ConnectStateCallback connectStateCallback;

    @Override
    public String getServiceName() {
        return "BLECoreService";
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * 扫描蓝牙笔：每个新设备回调 onDeviceFound，扫描时间到时回调 onDevicesFound
     */
    public void startScan(BleCallbacks.DeviceScanCallback callback) {
        // Stopping first cancels any timeout still pending and the previous scanner. It also
        // clears deviceScanCallback, which is set again below.
        stopScan();
        BluetoothAdapter adapter = getAdapter();
        // When Bluetooth is missing or off, the method returns without starting a scan, so the
        // callback never gets onDevicesFound.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        deviceScanCallback = callback;
        foundDevices.clear();
        scanner.startScan(leScanCallback);
        // The timeout is posted only once the scan has started; stopScan removes it again, so each
        // scan ends once.
        mainHandler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    public void stopScan() {
        mainHandler.removeCallbacks(scanTimeout);
        // Clearing the callback makes any scan result already posted from leScanCallback return
        // early in its null check.
        deviceScanCallback = null;
        if (scanner != null) {
            try {
                scanner.stopScan(leScanCallback);
            } catch (IllegalStateException e) {
                // Bluetooth was turned off meanwhile
            }
            scanner = null;
        }
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // The callback is read before stopScan, because stopScan sets the field to null.
            BleCallbacks.DeviceScanCallback callback = deviceScanCallback;
            stopScan();
            if (callback != null) {
                // Passes a copy, so a later startScan that clears foundDevices does not change the
                // map the callback holds.
                callback.onDevicesFound(new HashMap<String, DeviceObject>(foundDevices));
            }
        }
    };

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            // Devices without a name are skipped before anything is posted to the main thread.
            if (device == null || device.getName() == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread. It ignores results that arrive after the scan has
                    // stopped, and it reports each address only once per scan.
                    if (deviceScanCallback == null || foundDevices.containsKey(device.getAddress())) {
                        return;
                    }
                    DeviceObject deviceObject = new DeviceObject(device);
                    foundDevices.put(deviceObject.address, deviceObject);
                    deviceScanCallback.onDeviceFound(deviceObject);
                }
            });
        }
    };

    /**
     * 连接指定地址的笔；返回 CONNECTING 表示已开始连接，结果通过 callback 通知
     */
    public ConnectState connect(BleCallbacks.ConnectStateCallback callback, String address) {
        BluetoothAdapter adapter = getAdapter();
        // An invalid address fails at once and leaves the current link as it is.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return ConnectState.CONNECT_FAIL;
        }
        // Tearing down the previous link first replaces gatt, so notifyState ignores late events
        // from the old link because they no longer match.
        disconnect();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        DeviceObject deviceObject = foundDevices.get(address);
        connectingDevice = deviceObject != null ? deviceObject : new DeviceObject(device);
        connectStateCallback = callback;
        // Clears the parser buffer so leftover bytes from a previous pen are not joined to the new
        // pen's packets.
        BlePacketParser.clearBuffer();
        // Passing false for autoConnect makes this a direct connection attempt to the device.
        gatt = device.connectGatt(this, false, gattCallback);
        if (gatt == null) {
            connectingDevice = null;
            return ConnectState.CONNECT_FAIL;
        }
        return ConnectState.CONNECTING;
    }

    private void disconnect() {
        // Both device fields are cleared before closing, so no packet is parsed and no state is
        // reported for the old link.
        connectedDevice = null;
        connectingDevice = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void notifyState(final BluetoothGatt fromGatt, final ConnectState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Compares object identity, so only events from the gatt currently held reach the
                // callback.
                if (fromGatt == gatt && connectStateCallback != null) {
                    connectStateCallback.onConnectStateChanged(fromGatt.getDevice().getAddress(), state);
                }
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // CONNECTED is reported before service discovery starts; if discoverServices cannot
            // start, SERVICES_FAIL follows it.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                notifyState(bluetoothGatt, ConnectState.CONNECTED);
                if (!bluetoothGatt.discoverServices()) {
                    notifyState(bluetoothGatt, ConnectState.SERVICES_FAIL);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop after the pen was ready is reported as DISCONNECTED; a drop during setup
                // counts as CONNECT_FAIL.
                boolean wasReady = connectedDevice != null;
                connectedDevice = null;
                notifyState(bluetoothGatt, wasReady ? ConnectState.DISCONNECTED : ConnectState.CONNECT_FAIL);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            BluetoothGattCharacteristic penCharacteristic = null;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Takes the first characteristic with the NOTIFY property, in service order; the
                // inner break leaves only the inner loop, and the check after it leaves the outer
                // loop.
                for (BluetoothGattService service : bluetoothGatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            penCharacteristic = characteristic;
                            break;
                        }
                    }
                    if (penCharacteristic != null) {
                        break;
                    }
                }
            }
            // setCharacteristicNotification only enables delivery on the phone's side; the
            // descriptor write below asks the pen itself to send notifications.
            if (penCharacteristic == null || !bluetoothGatt.setCharacteristicNotification(penCharacteristic, true)) {
                notifyState(bluetoothGatt, ConnectState.SERVICES_FAIL);
                return;
            }
            BluetoothGattDescriptor descriptor = penCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
            if (descriptor == null) {
                // Without a configuration descriptor there is nothing to write, so the pen counts
                // as ready at once.
                onPenReady(bluetoothGatt);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // When the write cannot start, no onDescriptorWrite call will come, so the failure is
            // reported here.
            if (!bluetoothGatt.writeDescriptor(descriptor)) {
                notifyState(bluetoothGatt, ConnectState.SERVICES_FAIL);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onPenReady(bluetoothGatt);
            } else {
                notifyState(bluetoothGatt, ConnectState.SERVICES_FAIL);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Packets that arrive before the pen is ready or after a disconnect are dropped, since
            // connectedDevice is null then.
            if (value != null && connectedDevice != null) {
                dispatchPenRecords(BlePacketParser.parsePackets(connectedDevice, value));
            }
        }
    };

    private void onPenReady(BluetoothGatt bluetoothGatt) {
        // The device is set before the state is posted, so getConnectedDevice already returns it
        // when PEN_INIT_COMPLETE reaches the callback.
        connectedDevice = connectingDevice;
        notifyState(bluetoothGatt, ConnectState.PEN_INIT_COMPLETE);
    }

    @Override
    public void onDestroy() {
        // Stops the scan and closes the GATT link before the service itself is destroyed.
        stopScan();
        disconnect();
        super.onDestroy();
    }
}
