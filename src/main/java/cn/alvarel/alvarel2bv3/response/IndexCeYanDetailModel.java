/*
 * Describes a quiz entry: name, type, target text, paper_mode, and one ClassEntity per class. Each
 * ClassEntity carries a class average score and a total count plus DescribeEntity rows, each
 * giving a level name and a number.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of a quiz entry in the feed: average score or level counts by class.
 */
public class IndexCeYanDetailModel implements Serializable {
    private String name;
    private String type_name;
    private String object;
    private int paper_mode;
    @SerializedName("class")
    private List<ClassEntity> classX;

    public String getName() {
        return name;
    }

    public String getType_name() {
        return type_name;
    }

    public String getObject() {
        return object;
    }

    public int getPaper_mode() {
        return paper_mode;
    }

    public List<ClassEntity> getClassX() {
        return classX;
    }

    public static class ClassEntity implements Serializable {
        private String name;
        /**
         * class_avg_score is text, so numeric use needs parsing.
         */
        private String class_avg_score;
        private int total_number;
        private List<DescribeEntity> describe;

        public String getName() {
            return name;
        }

        public String getClass_avg_score() {
            return class_avg_score;
        }

        public int getTotal_number() {
            return total_number;
        }

        public List<DescribeEntity> getDescribe() {
            return describe;
        }
    }

    /**
     * DescribeEntity sits directly under the outer class, which lets
     * IndexKaoShiDetailModel.CoursePaperEntity reuse it; moving or renaming it breaks that
     * reference.
     */
    public static class DescribeEntity implements Serializable {
        private String name;
        private int num;

        public String getName() {
            return name;
        }

        public int getNum() {
            return num;
        }
    }
}
