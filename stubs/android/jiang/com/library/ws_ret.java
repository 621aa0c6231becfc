/*
 * Stand-in for the app's HTTP helper library android.jiang.com.library (not served by any registry):
 * the reply state and message a request ends with.
 */
package android.jiang.com.library;

public class ws_ret {

    private int state;
    private String msg;
    private String data;

    public ws_ret(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public ws_ret(int state, String msg, String data) {
        this(state, msg);
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ws_ret{state=" + state + ", msg='" + msg + "'}";
    }
}
