/*
 * Orders teacher entries by their first-letter string: "@" sorts before every other letter and "#"
 * after, while other values use natural string order; the raw Comparator casts both arguments to
 * TeacherEntity.
 */
package cn.alvarel.alvarel2bv3.utils;

import cn.alvarel.alvarel2bv3.response.TeacherModel;

import java.util.Comparator;

public class TeacherComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByFirstLetter((TeacherModel.TeacherEntity) lhs, (TeacherModel.TeacherEntity) rhs);
    }

    public int compareByFirstLetter(TeacherModel.TeacherEntity t1, TeacherModel.TeacherEntity t2) {
        // Equality is checked first, so two "@" or two "#" entries give 0; otherwise "@" vs "A"
        // gives -1 and "A" vs "#" also gives -1.
        if (t1.getFirst_letter().equals(t2.getFirst_letter())) {
            return 0;
        } else if (t1.getFirst_letter().equals("@") || t2.getFirst_letter().equals("#")) {
            return -1;
        } else if (t1.getFirst_letter().equals("#") || t2.getFirst_letter().equals("@")) {
            return 1;
        } else {
            return t1.getFirst_letter().compareTo(t2.getFirst_letter());
        }
    }
}
