package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

/**
 * The server's reply envelope: msg, data and, for lists, count; the file server adds its status (200 stored).
 */
public class BaseModel<T> implements Serializable {

    private int status;
    private String msg;
    private T data;
    private int count;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "BaseModel{status=" + status + ", msg='" + msg + "', data=" + data + ", count=" + count + '}';
    }
}
