/*
 * Three process-wide string lists that any code can read or change directly; nothing here clears
 * them.
 */
package cn.alvarel.alvarel2bv3.utils;

import java.util.ArrayList;

public class ListHolder {
    public static ArrayList<String> firstList = new ArrayList<>();
    public static ArrayList<String> secondList = new ArrayList<>();
    public static ArrayList<String> thirdList = new ArrayList<>();
}
