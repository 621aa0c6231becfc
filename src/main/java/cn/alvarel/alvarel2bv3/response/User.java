/*
 * Carries account fields from a response: kid, nick_name, mobile, email, avatar, an int user_type,
 * a token and two file strings, each marked @Expose for Gson. The setters and getters are plain,
 * except that setKey and setToken both write the same token field. toString omits file_up and file
 * and prints the token under the label key.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 用户信息Model
 */
public class User implements Serializable {
    @Expose
    private String kid;
    @Expose
    private String nick_name;
    @Expose
    private String mobile;
    @Expose
    private String email;
    @Expose
    private String avatar;
    /**
     * An int, so a missing user_type reads as 0.
     */
    @Expose
    private int user_type;
    /**
     * Written by both setToken and setKey, so the later of the two calls wins; getToken reads it.
     */
    @Expose
    private String token;
    @Expose
    private String file_up;
    @Expose
    private String file;

    public String getFile_up() {
        return file_up;
    }

    public void setFile_up(String file_up) {
        this.file_up = file_up;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setKey(String token) {
        this.token = token;
    }

    public String getKid() {
        return kid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    /**
     * kid is printed without quotes, unlike the other strings, and the output contains the token
     * value itself.
     */
    @Override
    public String toString() {
        return "User{" +
                "kid=" + kid +
                ", nick_name='" + nick_name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", avatar='" + avatar + '\'' +
                ", user_type=" + user_type +
                ", key='" + token + '\'' +
                '}';
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getToken() {
        return token;
    }
}
