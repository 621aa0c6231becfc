/*
 * Wraps an OkHttp WebSocket for the IM connection and relays its events to a WebSocketListener on
 * the main thread. connect builds a client with the configured connect timeout, opens the socket
 * and keeps it for sendTextMessage and disconnect. The volatile connected flag is set on open and
 * cleared on close, failure or disconnect. A failure is reported as a close whose code depends on
 * whether the socket had opened first. Before connect, send and disconnect do nothing.
 */
package cn.alvarel.alvarel2bv3.websocket;

import android.jiang.com.library.OkHttpTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * The IM socket connection, on okhttp's WebSocket.
 */
public class WebSocketClient {

    /**
     * Bound to the main looper, so every listener callback posted through post() runs on the UI
     * thread, whichever OkHttp thread raised it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocket socket;
    /**
     * Written from OkHttp callback threads and read by callers of isConnected, hence volatile;
     * onFailure also reads it to tell a dropped connection from one that never opened.
     */
    private volatile boolean connected;

    public void connect(String url, final WebSocketListener listener, SocketConfig config) {
        // newBuilder keeps the shared client's settings; only this copy gets the connect timeout,
        // which config gives in seconds.
        OkHttpClient client = OkHttpTask.getInstance().getOkHttpClient().newBuilder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS).build();
        // The returned socket is kept for send and disconnect; a later connect replaces this
        // reference.
        socket = client.newWebSocket(new Request.Builder().url(url).build(), new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTextMessage(text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close frame with the same code so OkHttp can finish closing
                // and then call onClosed.
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, final String reason) {
                connected = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The server's close code is not passed on; the listener always gets
                        // CLOSE_NORMAL with the reason text.
                        listener.onClose(WebSocketListener.CLOSE_NORMAL, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, Response response) {
                // Read before it is cleared: a failure after onOpen reports CLOSE_CONNECTION_LOST
                // (3), a failure before it CLOSE_CANNOT_CONNECT (2).
                final int code = connected ? WebSocketListener.CLOSE_CONNECTION_LOST : WebSocketListener.CLOSE_CANNOT_CONNECT;
                connected = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null exception message into the text "null", so
                        // the reason is never null.
                        listener.onClose(code, String.valueOf(t.getMessage()));
                    }
                });
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendTextMessage(String message) {
        // With no socket yet, the message is dropped.
        if (socket != null) {
            socket.send(message);
        }
    }

    public void disconnect() {
        if (socket != null) {
            // 1000 is the WebSocket normal-closure status; onClosed follows once the server
            // answers.
            socket.close(1000, "closed by the app");
        }
        // Cleared at once so isConnected is false without waiting for the close handshake.
        connected = false;
    }
}
