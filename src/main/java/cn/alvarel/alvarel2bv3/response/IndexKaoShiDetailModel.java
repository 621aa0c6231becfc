/*
 * Describes an exam entry: name, type, target text, a list of per-course grade averages, and one
 * CoursePaperEntity per course paper. Each paper carries an average score, a paper_mode, a total
 * and level rows typed as IndexCeYanDetailModel.DescribeEntity, so both detail models share that
 * row type.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of an exam entry in the feed: grade averages and the course papers.
 */
public class IndexKaoShiDetailModel implements Serializable {
    private String name;
    private String type_name;
    private String object;
    private List<AllCourseGradeAvgScoreEntity> all_course_grade_avg_score;
    private List<CoursePaperEntity> course_paper;

    public String getName() {
        return name;
    }

    public String getType_name() {
        return type_name;
    }

    public String getObject() {
        return object;
    }

    public List<AllCourseGradeAvgScoreEntity> getAll_course_grade_avg_score() {
        return all_course_grade_avg_score;
    }

    public List<CoursePaperEntity> getCourse_paper() {
        return course_paper;
    }

    public static class AllCourseGradeAvgScoreEntity implements Serializable {
        private int id;
        private String score;

        public int getId() {
            return id;
        }

        public String getScore() {
            return score;
        }
    }

    public static class CoursePaperEntity implements Serializable {
        private String name;
        private String avg_score;
        private int paper_mode;
        private int total_num;
        private List<IndexCeYanDetailModel.DescribeEntity> describe;

        public String getName() {
            return name;
        }

        public String getAvg_score() {
            return avg_score;
        }

        public int getPaper_mode() {
            return paper_mode;
        }

        public int getTotal_num() {
            return total_num;
        }

        public List<IndexCeYanDetailModel.DescribeEntity> getDescribe() {
            return describe;
        }

        /**
         * Folds paper_mode into two buckets: 1 for modes 1 and 2, and 0 for every other value. For
         * example, paper_mode 2 gives 1 and paper_mode 3 gives 0, so ordering on this key groups
         * modes 1 and 2 apart from the rest.
         */
        public int getSortPaperMode() {
            return paper_mode == 1 || paper_mode == 2 ? 1 : 0;
        }
    }
}
