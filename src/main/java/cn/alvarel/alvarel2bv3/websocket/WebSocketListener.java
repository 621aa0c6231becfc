package cn.alvarel.alvarel2bv3.websocket;

/**
 * What happens on the IM socket, told on the main thread. The close codes: 1 closed normally,
 * 2 could not connect, 3 connection lost.
 */
public abstract class WebSocketListener {

    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;

    public void onOpen() {
    }

    public void onTextMessage(String message) {
    }

    public void onClose(int code, String reason) {
    }
}
