package cn.alvarel.alvarel2bv3.websocket;

/**
 * Options of the IM socket connection.
 */
public class SocketConfig {

    /** How long a connection may take to open, in seconds. */
    public int connectTimeout = 30;
}
