/*
 * Read-only three-level tree: groups (ListEntityX), each split into lettered buckets (ListEntity),
 * each bucket holding teacher details. The field name list is used at two levels, holding
 * ListEntityX at the top and ListEntity inside each group.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class XiaoNeiOwnGroupModel {
    private List<ListEntityX> list;

    public List<ListEntityX> getList() {
        return list;
    }

    public static class ListEntityX {
        private int group_id;
        private String group_name;
        /**
         * A stored count that nothing here computes from the nested details, so it can differ from
         * the number of teachers actually listed.
         */
        private int teacher_num;
        private List<ListEntity> list;

        public int getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public int getTeacher_num() {
            return teacher_num;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            /**
             * Bucket key as given; the class does not sort buckets or check that their details
             * share this letter.
             */
            private String first_letter;
            private List<DetailEntity> detail;

            public String getFirst_letter() {
                return first_letter;
            }

            public List<DetailEntity> getDetail() {
                return detail;
            }

            public static class DetailEntity {
                private int teacher_id;
                private String name;
                private String avatar;
                private int sex;

                public int getTeacher_id() {
                    return teacher_id;
                }

                public String getName() {
                    return name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getSex() {
                    return sex;
                }
            }
        }
    }
}
