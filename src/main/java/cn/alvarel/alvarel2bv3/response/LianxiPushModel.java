/*
 * Holds one selectable text entry with an id, its content and a checked flag. The id can be set
 * but no getter returns it.
 */
package cn.alvarel.alvarel2bv3.response;

public class LianxiPushModel {
    private int id;
    private String content;
    private boolean checked;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
