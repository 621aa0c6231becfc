/*
 * Base of the pen services: it returns itself through PenServiceBinder, keeps the connected pen
 * and the chosen paper (scene), and delivers parsed points to a callback on the UI thread.
 * Subclasses set connectedDevice and call dispatchPenRecords; each record is stamped with the
 * current paper size in pen units, then posted to the main thread.
 */
package com.alvarel.blecore.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alvarel.blecore.callback.BleCallbacks;
import com.alvarel.blecore.model.DeviceObject;
import com.alvarel.blecore.model.PenRecord;
import com.alvarel.blecore.symbol.SceneType;

import java.util.List;

/**
 * A service that talks to a smart pen; bound through PenServiceBinder.
 * Holds the connected pen, the paper (scene) in use and hands pen points to the UI thread.
 */
public abstract class PenBaseService extends Service {

    /**
     * 纸张大小，笔坐标单位（0.1 毫米）
     */
    private static final int A4_WIDTH = 2100;
    private static final int A4_HEIGHT = 2970;
    private static final int A5_WIDTH = 1480;
    private static final int A5_HEIGHT = 2100;

    private final IBinder binder = new PenServiceBinder();
    /**
     * A main-looper handler shared with subclasses; every callback the service makes goes through
     * it.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because subclasses write it on the GATT callback thread while other threads read
     * it.
     */
    protected volatile DeviceObject connectedDevice;
    private SceneType sceneType = SceneType.A4;
    private BleCallbacks.PenUpdateCallback penUpdateCallback;

    public class PenServiceBinder extends Binder {
        public PenBaseService getService() {
            return PenBaseService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public abstract String getServiceName();

    /**
     * 已连接并初始化完成的笔，未连接时为 null
     */
    public DeviceObject getConnectedDevice() {
        return connectedDevice;
    }

    public void setSceneType(SceneType sceneType) {
        this.sceneType = sceneType;
    }

    public int getPaperWidth() {
        // The horizontal scenes swap width and height. For example, A5_horizontal is 2100 wide and
        // 1480 high; any scene not listed, including A4, falls to portrait A4. A null sceneType
        // makes both switches throw NullPointerException.
        switch (sceneType) {
            case A5:
                return A5_WIDTH;
            case A4_horizontal:
                return A4_HEIGHT;
            case A5_horizontal:
                return A5_HEIGHT;
            default:
                return A4_WIDTH;
        }
    }

    public int getPaperHeight() {
        switch (sceneType) {
            case A5:
                return A5_HEIGHT;
            case A4_horizontal:
                return A4_WIDTH;
            case A5_horizontal:
                return A5_WIDTH;
            default:
                return A4_HEIGHT;
        }
    }

    public void setPenUpdateCallback(BleCallbacks.PenUpdateCallback penUpdateCallback) {
        this.penUpdateCallback = penUpdateCallback;
    }

    /**
     * 把解析出的笔点交给 UI 线程的回调；坐标为 0,0 的点表示笔尖抬起
     */
    protected void dispatchPenRecords(List<PenRecord> records) {
        // The paper size is read once per batch, so every record in the batch carries the same
        // size.
        final int paperWidth = getPaperWidth();
        final int paperHeight = getPaperHeight();
        for (final PenRecord record : records) {
            // This overwrites any tip state the parser set; a point at exactly (0,0) always counts
            // as tip up.
            record.penDown = record.x != 0 || record.y != 0;
            record.paperWidth = paperWidth;
            record.paperHeight = paperHeight;
            // Each record is posted separately, so order is kept. The callback is read when the
            // post runs, so a callback cleared in between receives nothing.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (penUpdateCallback != null) {
                        penUpdateCallback.onPenUpdate(record);
                    }
                }
            });
        }
    }
}
