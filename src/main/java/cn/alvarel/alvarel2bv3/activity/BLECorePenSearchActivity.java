/*
 * Lets the user pick a BLE pen from a live scan and returns the chosen DeviceObject to the calling
 * activity under the "CONNECTED_DEVICE" extra. onCreate wires the device list and the Cancel
 * button, then checks for BLE support and a Bluetooth adapter. onResume asks for Bluetooth to be
 * switched on if it is off, then starts a scan through the application's pen service, whose
 * callback feeds devices into DeviceAdapter. onPause stops that scan, so scanning runs only while
 * the screen is in the foreground. Tapping a row returns RESULT_OK with the device, and Cancel
 * returns RESULT_CANCELED.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.R;

import com.alvarel.blecore.callback.BleCallbacks.DeviceScanCallback;
import com.alvarel.blecore.model.DeviceObject;
import com.alvarel.blecore.services.BLECoreService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索蓝牙笔，返回所选设备
 */
public class BLECorePenSearchActivity extends Activity {
    private BluetoothAdapter bluetoothAdapter;
    private BLECoreService bleService;
    private ListView deviceListView;
    private Button cancelButton;
    private DeviceAdapter deviceAdapter;

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The position comes from the list view backed by deviceAdapter, so it indexes the
            // same list that addDevice fills.
            DeviceObject device = deviceAdapter.getDevice(pos);
            if (device == null) {
                return;
            }

            Intent intent = new Intent();
            // The caller reads the selected device back from the result intent under this key.
            intent.putExtra("CONNECTED_DEVICE", device);

            // The result must be set before finish() so that the caller's onActivityResult
            // receives it.
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private DeviceScanCallback scanListener = new DeviceScanCallback() {
        @Override
        public void onDevicesFound(HashMap<String, DeviceObject> devices) {
            // This closes the screen without calling setResult, so the caller gets Android's
            // default RESULT_CANCELED.
            BLECorePenSearchActivity.this.finish();
        }

        @Override
        public void onDeviceFound(DeviceObject device) {
            // addDevice ignores a device the list already holds, and the notify call makes the
            // ListView redraw with the new row.
            deviceAdapter.addDevice(device);
            deviceAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_core_device_search);

        // Cancel reports RESULT_CANCELED so the caller can tell it apart from a selection.
        cancelButton = (Button) findViewById(R.id.mBtn_Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        deviceAdapter = new DeviceAdapter();
        deviceListView = (ListView) findViewById(R.id.mLV_DeviceList);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(itemClickListener);

        // Ensures Bluetooth LE is available on the device
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_core_ble_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // bluetoothAdapter is read in onResume, so this screen closes here when the adapter is
        // missing.
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this,
                    R.string.ble_core_error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ensures Bluetooth is enabled on the device. If Bluetooth is not
        // currently enabled,
        // fire an intent to display a dialog asking the user to grant
        // permission to enable it.
        if (!bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }

        // The service is fetched again on every resume, and when it is null no scan is started.
        bleService = (BLECoreService) K12Application.getInstance().getPenService();
        if (bleService != null) {
            bleService.startScan(scanListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The null check mirrors onResume, so stopScan runs only when a scan could have been
        // started.
        if (bleService != null) {
            bleService.stopScan();
        }
    }

    // Adapter for holding devices found through scanning.
    private class DeviceAdapter extends BaseAdapter {
        /**
         * This list keeps devices in discovery order, and each row position indexes into it.
         */
        private ArrayList<DeviceObject> devices;
        private LayoutInflater inflater;

        public DeviceAdapter() {
            super();
            devices = new ArrayList<DeviceObject>();
            inflater = BLECorePenSearchActivity.this.getLayoutInflater();
        }

        public void addDevice(DeviceObject device) {
            // Duplicates are detected with DeviceObject's equals, so a device that is reported
            // again does not add a second row.
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }

        public DeviceObject getDevice(int position) {
            return devices.get(position);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just its position, which matches the pos passed to the item click
            // listener.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = inflater.inflate(R.layout.ble_core_device_search_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) view
                        .findViewById(R.id.mTV_DeviceName);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            DeviceObject device = devices.get(position);
            final String deviceName = device.name;
            // A null or empty name shows the unknown-device string, so every row has visible text.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.nameView.setText(deviceName);
            else
                viewHolder.nameView.setText(R.string.ble_core_unknown_device);

            return view;
        }
    }

    /**
     * Being static, the holder keeps no reference to the activity and only caches the row's name
     * view.
     */
    static class ViewHolder {
        TextView nameView;
    }

}
