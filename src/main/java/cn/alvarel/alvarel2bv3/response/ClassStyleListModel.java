/*
 * Holds a list of photo entries, each an int id and a picture url string.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Class style photos of a class card.
 */
public class ClassStyleListModel {
    /**
     * Initialised empty, so getList returns an empty list rather than null before filling.
     */
    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String pic_url;

        public int getId() {
            return id;
        }

        public String getPic_url() {
            return pic_url;
        }
    }
}
