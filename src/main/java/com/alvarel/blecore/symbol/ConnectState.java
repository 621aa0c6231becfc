/*
 * Connection stages: connect returns CONNECTING or CONNECT_FAIL, and the callback reports the
 * rest.
 */
package com.alvarel.blecore.symbol;

/**
 * 蓝牙笔连接状态
 */
public enum ConnectState {
    CONNECTING,
    CONNECTED,
    CONNECT_FAIL,
    SERVICES_FAIL,
    PEN_INIT_COMPLETE,
    DISCONNECTED
}
