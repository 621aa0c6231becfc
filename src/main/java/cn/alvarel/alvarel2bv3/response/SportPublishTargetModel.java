/*
 * Holds two lists, class_list and layered_class_list. Their entry types have identical String
 * fields (class_id, class_name, grade_name) but are separate classes, and both are exposed through
 * getters only.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class SportPublishTargetModel {
    private List<ClassListEntity> class_list;
    private List<LayeredClassListEntity> layered_class_list;

    public List<ClassListEntity> getClass_list() {
        return class_list;
    }

    public List<LayeredClassListEntity> getLayered_class_list() {
        return layered_class_list;
    }

    public static class ClassListEntity {
        /**
         * class_id is a String here but an int in PublishObejectModel, so ids from the two models
         * need converting before they are compared.
         */
        private String class_id;
        private String class_name;
        private String grade_name;

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getGrade_name() {
            return grade_name;
        }
    }

    /**
     * Has the same fields as ClassListEntity but is its own type, so entries from the two lists
     * cannot share one typed list without conversion.
     */
    public static class LayeredClassListEntity {
        private String class_id;
        private String class_name;
        private String grade_name;

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getGrade_name() {
            return grade_name;
        }
    }
}
