/*
 * Read-only index of courses, each with its ClassEntity entries, plus course and class counts held
 * as strings. ClassEntity is both Parcelable and Serializable, so one entry, or the whole classX
 * list, can travel through Android Parcels or Java serialization.
 */
package cn.alvarel.alvarel2bv3.response;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XingquClassIndexModel {
    private String course_num;
    private String class_num;
    private List<ListEntity> list;

    public String getCourse_num() {
        return course_num;
    }

    public String getClass_num() {
        return class_num;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String course_name;
        private String date;
        private String object;
        /**
         * The JSON key "class" is a Java keyword, so Gson maps it onto classX through this
         * annotation. The field can be renamed freely, but changing the annotation value breaks
         * the mapping.
         */
        @SerializedName("class")
        private ArrayList<ClassEntity> classX;

        public String getCourse_name() {
            return course_name;
        }

        public String getDate() {
            return date;
        }

        public String getObject() {
            return object;
        }

        public ArrayList<ClassEntity> getClassX() {
            return classX;
        }

        public static class ClassEntity implements Parcelable, Serializable {
            private static final long serialVersionUID = 1L;
            private String class_id;
            private String class_name;
            private String teacher_name;
            private int register_num;
            private int max_num;

            public String getClass_id() {
                return class_id;
            }

            public String getClass_name() {
                return class_name;
            }

            public String getTeacher_name() {
                return teacher_name;
            }

            public int getRegister_num() {
                return register_num;
            }

            public int getMax_num() {
                return max_num;
            }

            /**
             * Android looks the factory up by this exact public static final name CREATOR, and
             * createFromParcel rebuilds an entry through the Parcel constructor.
             */
            public static final Creator<ClassEntity> CREATOR = new Creator<ClassEntity>() {
                @Override
                public ClassEntity createFromParcel(Parcel in) {
                    return new ClassEntity(in);
                }

                @Override
                public ClassEntity[] newArray(int size) {
                    return new ClassEntity[size];
                }
            };

            /**
             * Declaring the Parcel constructor removes Java's implicit default constructor, so
             * this one keeps a no-argument constructor available for plain construction.
             */
            public ClassEntity() {
            }

            /**
             * Reads in exactly the order writeToParcel writes: three strings, then two ints.
             * Example: writing "c1", "A", "T", 12, 30 restores those same five values, while
             * swapping any two reads would shift values into the wrong fields.
             */
            protected ClassEntity(Parcel in) {
                class_id = in.readString();
                class_name = in.readString();
                teacher_name = in.readString();
                register_num = in.readInt();
                max_num = in.readInt();
            }

            @Override
            public int describeContents() {
                // Returning 0 declares no special contents, such as file descriptors, in the
                // parcel.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order is the parcel format: any field added must be written here and read
                // in the Parcel constructor at the same position.
                dest.writeString(class_id);
                dest.writeString(class_name);
                dest.writeString(teacher_name);
                dest.writeInt(register_num);
                dest.writeInt(max_num);
            }
        }
    }
}
