/*
 * Mutable two-level list. A top entry holds a type id and name, two counters and two lists of
 * second-level entries. Each second-level entry holds a number, accuracy, weike, uuid, error
 * answers, and its own list of answer options with counts. The top entry's lists start empty,
 * while each entry's two inner lists start null and must be set before use. Everything is plain
 * getters and setters with no checks.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.ArrayList;
import java.util.List;

public class LianxiDetailListModel {
    private int number;
    /**
     * Stored separately from number so the two counts can differ; nothing here keeps them in step.
     */
    private int shownNumber;
    private int type_id;
    private String type_name;
    /**
     * setmSecondList replaces the whole list, so anyone holding the old reference keeps seeing the
     * old list.
     */
    private List<SecondLevelEntity> mSecondList = new ArrayList<>();
    /**
     * Has a getter but no setter, so this list object never changes and is never null; callers
     * change only its contents.
     */
    private List<SecondLevelEntity> mSecondShownList = new ArrayList<>();

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getShownNumber() {
        return shownNumber;
    }

    public void setShownNumber(int shownNumber) {
        this.shownNumber = shownNumber;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public List<SecondLevelEntity> getmSecondList() {
        return mSecondList;
    }

    public void setmSecondList(List<SecondLevelEntity> mSecondList) {
        this.mSecondList = mSecondList;
    }

    public List<SecondLevelEntity> getmSecondShownList() {
        return mSecondShownList;
    }

    public static class SecondLevelEntity {
        private String number;
        private String accuracy;
        private String weike;
        private String uuid;
        /**
         * Both lists are null until their setters are called, so their getters can return null.
         */
        private List<String> errorAnswers;
        private List<SecondAnswerListEntity> mSecondListAnswerList;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public String getWeike() {
            return weike;
        }

        public void setWeike(String weike) {
            this.weike = weike;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public List<String> getErrorAnswers() {
            return errorAnswers;
        }

        public void setErrorAnswers(List<String> errorAnswers) {
            this.errorAnswers = errorAnswers;
        }

        public List<SecondAnswerListEntity> getmSecondListAnswerList() {
            return mSecondListAnswerList;
        }

        public void setmSecondListAnswerList(List<SecondAnswerListEntity> mSecondListAnswerList) {
            this.mSecondListAnswerList = mSecondListAnswerList;
        }

        /**
         * count is a String and is_answer an int; the code places no range on is_answer.
         */
        public static class SecondAnswerListEntity {
            private String count;
            private String text;
            private int is_answer;

            public String getCount() {
                return count;
            }

            public void setCount(String count) {
                this.count = count;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public int getIs_answer() {
                return is_answer;
            }

            public void setIs_answer(int is_answer) {
                this.is_answer = is_answer;
            }
        }
    }
}
