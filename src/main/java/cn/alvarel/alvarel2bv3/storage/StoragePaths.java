package cn.alvarel.alvarel2bv3.storage;

import android.os.Environment;

import java.io.File;

/**
 * Fixed storage places and labels used by the exercise and recording screens.
 */
public class StoragePaths {

    /** Folder of the pen recordings; each recording gets its own sub folder. */
    public static final String videoDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "K12Cloud2B" + File.separator + "video" + File.separator;

    /** Answer symbols of a true/false question: [0] right, [1] wrong. */
    public static final String[] judgeSymbols = {"√", "×"};

    /** Labels of the choices of a choice question. */
    public static final String[] optionLabels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /** Question types offered when setting questions, with their type ids in optionNumbers. */
    public static final String[] questionTypeNames = {"选择题", "判断题", "填空题", "解答题"};

    public static final int[] optionNumbers = {1, 2, 3, 4};
}
