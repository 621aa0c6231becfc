/*
 * Holds one student's answer detail, split into objective results grouped by type_id and a single
 * subject part with pictures. Each ObjectiveEntity lists DetailsEntity rows and ErrorEntity rows.
 * A DetailsEntity holds a numbered answer with if_right, a correct value and correct_if_right.
 * SubjectEntity reuses the same ErrorEntity type for its own error list. Only ErrorEntity has
 * setters, so it is the one type here a caller can build or edit field by field.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiStuAnsDetailModel {
    private int status;
    private int if_read;
    private List<ObjectiveEntity> objective;
    private SubjectEntity subject;

    public int getStatus() {
        return status;
    }

    public int getIf_read() {
        return if_read;
    }

    public List<ObjectiveEntity> getObjective() {
        return objective;
    }

    public SubjectEntity getSubject() {
        return subject;
    }

    public static class ObjectiveEntity {
        private int type_id;
        private List<DetailsEntity> details;
        /**
         * The ErrorEntity type here is also used by SubjectEntity.error. Any field added to or
         * removed from it affects both lists.
         */
        private List<ErrorEntity> error;

        public int getType_id() {
            return type_id;
        }

        public List<DetailsEntity> getDetails() {
            return details;
        }

        public List<ErrorEntity> getError() {
            return error;
        }

        public static class DetailsEntity {
            private String number;
            private String answer;
            private int if_right;
            private String uuid;
            private String correct;
            /**
             * correct_if_right is an int kept apart from if_right. Both are stored with no range
             * check.
             */
            private int correct_if_right;

            public String getNumber() {
                return number;
            }

            public String getAnswer() {
                return answer;
            }

            public int getIf_right() {
                return if_right;
            }

            public String getUuid() {
                return uuid;
            }

            public String getCorrect() {
                return correct;
            }

            public int getCorrect_if_right() {
                return correct_if_right;
            }
        }

        public static class ErrorEntity {
            private String number;
            private String answer;
            private int color;
            private String uuid;

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }
        }
    }

    public static class SubjectEntity {
        /**
         * details is a single String here, whereas ObjectiveEntity keeps details as a list of
         * DetailsEntity. The subject part's number and uuid pairs sit in details_uuid instead.
         */
        private String details;
        private List<ObjectiveEntity.ErrorEntity> error;
        /**
         * answer and correct are both PicEntity lists. Each PicEntity keeps an original and a
         * postil String next to an int type.
         */
        private List<PicEntity> answer;
        private List<PicEntity> correct;
        private List<DetailsUuidEntity> details_uuid;

        public String getDetails() {
            return details;
        }

        public List<ObjectiveEntity.ErrorEntity> getError() {
            return error;
        }

        public List<PicEntity> getAnswer() {
            return answer;
        }

        public List<PicEntity> getCorrect() {
            return correct;
        }

        public List<DetailsUuidEntity> getDetails_uuid() {
            return details_uuid;
        }

        public static class PicEntity {
            private int type;
            private String original;
            private String postil;

            public int getType() {
                return type;
            }

            public String getOriginal() {
                return original;
            }

            public String getPostil() {
                return postil;
            }
        }

        /**
         * DetailsUuidEntity has the same number and uuid fields as DetailsEntity, without the
         * answer and result fields.
         */
        public static class DetailsUuidEntity {
            private String number;
            private String uuid;

            public String getNumber() {
                return number;
            }

            public String getUuid() {
                return uuid;
            }
        }
    }
}
