/*
 * Bundles four separate target lists: admin classes, admin grades, moving classes and moving
 * grades. Each list has only a getter, and the class has no setter or constructor, so the lists
 * stay null until something outside the class fills the fields, for example by reflection. Callers
 * should null-check each list before they iterate it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Classes and grades a home-school notice can be published to (admin and moving classes).
 */
public class JiaXiaoPublishTargetModel {
    private List<ClassInfoEntity> class_info;
    private List<GradeInfoEntity> grade_info;
    private List<TakeClassInfoEntity> take_class_info;
    private List<TakeGradeInfoEntity> take_grade_info;

    public List<ClassInfoEntity> getClass_info() {
        return class_info;
    }

    public List<GradeInfoEntity> getGrade_info() {
        return grade_info;
    }

    public List<TakeClassInfoEntity> getTake_class_info() {
        return take_class_info;
    }

    public List<TakeGradeInfoEntity> getTake_grade_info() {
        return take_grade_info;
    }

    /**
     * ClassInfoEntity and TakeClassInfoEntity have the same two fields but are distinct types. A
     * list of one cannot be passed where a list of the other is expected, so code that treats both
     * alike must convert between them.
     */
    public static class ClassInfoEntity {
        private int class_id;
        private String class_name;

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }
    }

    /**
     * GradeInfoEntity matches TakeGradeInfoEntity field for field. The grade id is an int, the
     * same as the class id in the class entities.
     */
    public static class GradeInfoEntity {
        private int grade_id;
        private String grade_name;

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }
    }

    public static class TakeClassInfoEntity {
        private int class_id;
        private String class_name;

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }
    }

    public static class TakeGradeInfoEntity {
        private int grade_id;
        private String grade_name;

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }
    }
}
