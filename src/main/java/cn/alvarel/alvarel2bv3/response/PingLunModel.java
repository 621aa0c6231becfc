package cn.alvarel.alvarel2bv3.response;

/* Reply of comment/add; the app only checks the envelope's state, so the data carries no fields it reads. */
public class PingLunModel {
}
