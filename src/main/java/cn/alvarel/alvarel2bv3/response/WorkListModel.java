/*
 * Read-only page of list items with pagination shared from MyQingJiaModel. Each item holds a
 * title, content, three int flags and two detail lists.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class WorkListModel {
    private MyQingJiaModel.PagenationEntityQingJia pagenation;
    private List<ListEntity> list;

    public MyQingJiaModel.PagenationEntityQingJia getPagenation() {
        return pagenation;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int id;
        private String title;
        private String content;
        private int mode;
        /**
         * mode, edit and show_del are plain ints that the class gives no meaning, so any checks
         * against their values live in callers.
         */
        private int edit;
        private int show_del;
        /**
         * score_details and line_details use the same DetailEntity shape, a line string and an int
         * num, so code written for one works for the other. The class keeps them apart and never
         * merges them.
         */
        private List<DetailEntity> score_details;
        private List<DetailEntity> line_details;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getMode() {
            return mode;
        }

        public int getEdit() {
            return edit;
        }

        public int getShow_del() {
            return show_del;
        }

        public List<DetailEntity> getScore_details() {
            return score_details;
        }

        public List<DetailEntity> getLine_details() {
            return line_details;
        }

        public static class DetailEntity {
            private String line;
            private int num;

            public String getLine() {
                return line;
            }

            public int getNum() {
                return num;
            }
        }
    }
}
