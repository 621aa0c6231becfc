/*
 * Holds one student's answer result: a SubjectEntity with details text and four lists, a status
 * int, and the id and name of the next student. None of these types is Serializable, and only
 * ErrorEntity implements Parcelable, so error entries can be put into an Android Parcel while the
 * other types cannot travel that way without conversion. ErrorsSubmitEntity has the same number
 * and color shape as ErrorEntity but is a separate class, so moving data between them means
 * copying both fields; CorrectEntity and AnswerEntity likewise share an original and postil shape.
 */
package cn.alvarel.alvarel2bv3.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LianxiStuAnsModel {
    @Expose
    private SubjectEntity subject;
    @Expose
    private int status;
    /**
     * Reads 0 when the key is absent, and next_student_name is then null.
     */
    @Expose
    private int next_student_id;
    @Expose
    private String next_student_name;

    public SubjectEntity getSubject() {
        return subject;
    }

    public void setSubject(SubjectEntity subject) {
        this.subject = subject;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNext_student_id() {
        return next_student_id;
    }

    public void setNext_student_id(int next_student_id) {
        this.next_student_id = next_student_id;
    }

    public String getNext_student_name() {
        return next_student_name;
    }

    public void setNext_student_name(String next_student_name) {
        this.next_student_name = next_student_name;
    }

    /**
     * Each list is null when its key is missing and empty for an empty JSON array, so callers
     * handle both.
     */
    public static class SubjectEntity {
        @Expose
        private String details;
        @Expose
        private List<ErrorEntity> error;
        @Expose
        private List<AnswerEntity> answer;
        @Expose
        private List<CorrectEntity> correct;
        @Expose
        private List<ErrorsSubmitEntity> errors_submit;

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public List<ErrorEntity> getError() {
            return error;
        }

        public void setError(List<ErrorEntity> error) {
            this.error = error;
        }

        public List<AnswerEntity> getAnswer() {
            return answer;
        }

        public void setAnswer(List<AnswerEntity> answer) {
            this.answer = answer;
        }

        public List<CorrectEntity> getCorrect() {
            return correct;
        }

        public void setCorrect(List<CorrectEntity> correct) {
            this.correct = correct;
        }

        public List<ErrorsSubmitEntity> getErrors_submit() {
            return errors_submit;
        }

        public void setErrors_submit(List<ErrorsSubmitEntity> errors_submit) {
            this.errors_submit = errors_submit;
        }

        /**
         * Same fields as ErrorEntity but no Parcelable support, so it cannot be written into a
         * Parcel directly.
         */
        public static class ErrorsSubmitEntity {
            @Expose
            private String number;
            @Expose
            private int color;

            /**
             * The two-argument form sets both fields; the no-argument one leaves number null and
             * color 0 for Gson or setters to fill.
             */
            public ErrorsSubmitEntity(String number, int color) {
                this.number = number;
                this.color = color;
            }

            public ErrorsSubmitEntity() {
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }
        }

        public static class CorrectEntity {
            @Expose
            private String original;
            @Expose
            private String postil;

            public String getOriginal() {
                return original;
            }

            public void setOriginal(String original) {
                this.original = original;
            }

            public String getPostil() {
                return postil;
            }

            public void setPostil(String postil) {
                this.postil = postil;
            }
        }

        public static class AnswerEntity {
            @Expose
            private String original;
            @Expose
            private String postil;

            public String getOriginal() {
                return original;
            }

            public void setOriginal(String original) {
                this.original = original;
            }

            public String getPostil() {
                return postil;
            }

            public void setPostil(String postil) {
                this.postil = postil;
            }
        }

        /**
         * Parcelable so lists of these can be written into a Parcel; the parcel layout is defined
         * by writeToParcel and createFromParcel together.
         */
        public static class ErrorEntity implements Parcelable {
            @Expose
            private String number;

            @Expose
            private int color;

            public ErrorEntity(String number, int color) {
                this.number = number;
                this.color = color;
            }

            public ErrorEntity() {
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }


            @Override
            public int describeContents() {
                // Returns 0 because neither field is a file descriptor.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(number);
                dest.writeInt(color);
            }

            /**
             * Android finds this through the public static final field named CREATOR, so the name
             * and modifiers must stay as they are.
             */
            public static final Creator<ErrorEntity> CREATOR = new Creator<ErrorEntity>() {
                @Override
                public ErrorEntity createFromParcel(Parcel source) {
                    // Uses the no-argument constructor and then setters, reading the string before
                    // the int to match the write order; a null number round-trips as null.
                    ErrorEntity errorEntity = new ErrorEntity();
                    errorEntity.setNumber(source.readString());
                    errorEntity.setColor(source.readInt());
                    return errorEntity;
                }

                @Override
                public ErrorEntity[] newArray(int size) {
                    // Returns an array of the given size with every slot null; the Parcel code
                    // fills it.
                    return new ErrorEntity[size];
                }
            };

        }
    }
}
