package com.alvarel.blecore.callback;

import com.alvarel.blecore.model.DeviceObject;
import com.alvarel.blecore.model.PenRecord;
import com.alvarel.blecore.symbol.ConnectState;
import com.alvarel.blecore.symbol.LocationState;

import java.util.HashMap;

/**
 * 蓝牙相关回调
 * <p/>
 * 包含扫描蓝牙，蓝牙连接，蓝牙数据回调
 * <p/>
 */
public class BleCallbacks {

    public interface ConnectStateCallback {
        /**
         * 蓝牙连接状态，改变的时候回调
         * <br/>参见：{@link ConnectState}
         *
         * @param deviceName 蓝牙名称
         * @param connectState 蓝牙状态
         */
        void onConnectStateChanged(String deviceName, ConnectState connectState);
    }

    public interface DeviceScanCallback {
        /**
         * 扫描到一个蓝牙
         *
         * @param deviceObject 蓝牙对象
         */
        void onDeviceFound(DeviceObject deviceObject);

        /**
         * 扫描到多个蓝牙
         *
         * @param deviceObjectList 扫描到的蓝牙列表
         */
        void onDevicesFound(HashMap<String, DeviceObject> deviceObjectList);
    }

    public interface PenCallback {
        /**
         * 接收到笔数据
         *
         * @param penRecord 笔数据
         */
        void onPenData(PenRecord penRecord);
    }

    public interface PenUpdateCallback {
        /**
         * 升级蓝牙回调
         *
         * @param penRecord
         */
        void onPenUpdate(PenRecord penRecord);
    }

    public interface LocationCallback {
        /**
         * 定位返回
         *
         * @param penRecord
         */
        void onLocation(PenRecord penRecord, PenRecord penRecord2, LocationState locationState);
    }
}
