/*
 * Serializable, so it can be put into a Bundle or Intent. TabPageIndicator shows count as a badge
 * only when it is above zero.
 */
package cn.alvarel.alvarel2bv3.indicator;

import java.io.Serializable;

/**
 * 一个标签页：模块 id、标题和标题上显示的未读数
 */
public class PageModel implements Serializable {

    private int modele_id;
    private String name;
    private int count;

    public PageModel() {
    }

    public PageModel(int modele_id, String name) {
        this.modele_id = modele_id;
        this.name = name;
    }

    /**
     * Same as the other constructor with the arguments swapped, letting callers pass the name
     * first.
     */
    public PageModel(String name, int modele_id) {
        this(modele_id, name);
    }

    public int getModele_id() {
        return modele_id;
    }

    public void setModele_id(int modele_id) {
        this.modele_id = modele_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
