/*
 * Holds answer-session data in one process-wide instance that is created lazily on the first
 * getInstance call, with the null check repeated inside the class lock so that concurrent first
 * calls build only one. The question type lists are copied when set, while string items and
 * student answer items are kept by reference. The two clear methods let callers drop the session
 * data separately from the current question types.
 */
package cn.alvarel.alvarel2bv3.utils;

import cn.alvarel.alvarel2bv3.response.QuestionTypeModel;
import cn.alvarel.alvarel2bv3.response.StuAnswerItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存答题相关数据的单例
 */
public class AnswerDataManager {

    private static AnswerDataManager instance = null;

    public static AnswerDataManager getInstance() {
        if (instance == null) {
            synchronized (AnswerDataManager.class) {
                if (instance == null) {
                    instance = new AnswerDataManager();
                }
            }
        }
        return instance;
    }


    private List<String> stringItems;
    private List<StuAnswerItemModel> stuAnswerItems;
    private List<QuestionTypeModel> questionTypes;
    private List<QuestionTypeModel> questionTypesBackup;

    public List<String> getStringItems() {
        return stringItems;
    }

    public void setStringItems(List<String> stringItems) {
        this.stringItems = stringItems;
    }

    public List<StuAnswerItemModel> getStuAnswerItems() {
        return stuAnswerItems;
    }

    public void setStuAnswerItems(List<StuAnswerItemModel> stuAnswerItems) {
        this.stuAnswerItems = stuAnswerItems;
    }

    public List<QuestionTypeModel> getQuestionTypes() {
        return questionTypes;
    }

    /**
     * Stores a fresh ArrayList copy, so later changes to the caller's list do not show here; a
     * null argument throws NullPointerException from addAll.
     */
    public void setQuestionTypes(List<QuestionTypeModel> questionTypes) {
        this.questionTypes = new ArrayList<>();
        this.questionTypes.addAll(questionTypes);
    }

    public List<QuestionTypeModel> getQuestionTypesBackup() {
        return questionTypesBackup;
    }

    public void setQuestionTypesBackup(List<QuestionTypeModel> questionTypesBackup) {
        this.questionTypesBackup = new ArrayList<>();
        this.questionTypesBackup.addAll(questionTypesBackup);
    }

    /**
     * Empties each list in place before dropping it. String and answer items are stored by
     * reference, so the lists the caller passed in are emptied too, and so is any list a getter
     * returned earlier.
     */
    public void clearAllButQuestionTypes() {
        if (questionTypesBackup != null) {
            questionTypesBackup.clear();
            questionTypesBackup = null;
        }
        if (stuAnswerItems != null) {
            stuAnswerItems.clear();
            stuAnswerItems = null;
        }
        if (stringItems != null) {
            stringItems.clear();
            stringItems = null;
        }
    }

    /**
     * Only the current question types are cleared, so the backup survives until
     * clearAllButQuestionTypes runs.
     */
    public void clearQuestionTypes() {
        if (questionTypes != null) {
            questionTypes.clear();
            questionTypes = null;
        }
    }

}
