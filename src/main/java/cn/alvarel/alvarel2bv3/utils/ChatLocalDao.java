/*
 * Keeps a local SQLite cache for chat, scoped to the logged-in account. It holds contact lists
 * (teachers, students, moving students, student–parent links, teacher groups), a recent-contact
 * list with unread counts, and the chat messages themselves. Every method reaches the database
 * through openDatabase, either directly or through another method here, and the database name is
 * built from the current user id and school code. Writers run inside a transaction that commits
 * only when no exception escapes, and list tables are replaced by calling a clear method before
 * the matching save method. Readers close their cursor in finally, and most return an empty
 * string, empty list, zero or false when the context is null or the query throws. Message readers
 * join msg_table to a contact table and recent_communcation_table, so a conversation is returned
 * only when the other party appears in both.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.db.DatabaseHelper;
import cn.alvarel.alvarel2bv3.response.ClassModel;
import cn.alvarel.alvarel2bv3.response.ImParentModel.ParentModel;
import cn.alvarel.alvarel2bv3.response.ImRecentModel;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.response.StudentModel.StudentEntity;
import cn.alvarel.alvarel2bv3.response.StudentModel.StudentEntity.ParentListEntity;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.response.TeacherModel.TeacherEntity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All methods are static, and they share one piece of state: the dbHelper field, which is
 * overwritten on every open. Callers never hold a database handle; each call opens its own handle
 * and hands results back as plain model objects.
 */
public class ChatLocalDao {

    /**
     * Holds the helper from the most recent openDatabase call. It is reassigned on every open, so
     * it always reflects the database name derived from the user info current at that moment.
     */
    private static DatabaseHelper dbHelper;

    private static String getDbName(Context context) {
        // The name joins the user id and the school code with underscores, so each account and
        // school pair gets its own database. The user info is fetched twice per call, and this
        // happens on every open, so switching users changes which file later calls use.
        return "alvarel_2b_db__" + Utils.getUserInfo(context).getUser_id() + "_" + Utils.getUserInfo(context).getSchool_code();
    }

    private static SQLiteDatabase openDatabase(Context context, boolean isWrite) {
        SQLiteDatabase database = null;
        // The helper is looked up by the per-user name on every call rather than cached in this
        // class. Any change to the logged-in user between two calls therefore moves them to
        // different databases.
        dbHelper = DatabaseHelper.getInstance(context, getDbName(context));
        // Write paths ask for a writable handle and read paths ask for a readable one. On Android
        // the readable request normally returns the same writable connection unless the database
        // can only be opened read-only.
        if (isWrite) {
            database = dbHelper.getWritableDatabase();
        } else {
            database = dbHelper.getReadableDatabase();
        }
        return database;
    }

    /**
     * 保存老师数据到本地数据
     *
     * @param list
     */
    public static void saveTeachers(Context context, List<TeacherModel.TeacherEntity> list) {
        // A null context makes this a silent no-op. The whole batch runs in one transaction, so
        // either all inserted rows become visible together or, when an exception escapes the loop,
        // none do.
        if (context != null) {
            SQLiteDatabase db = openDatabase(context, true);
            db.beginTransaction();
            try {
                // i counts loop iterations in step with the for-each, so list.get(i) is the same
                // element as t. It is incremented even for skipped entries so that it stays
                // aligned with t.
                int i = 0;
                for (TeacherModel.TeacherEntity t : list) {
                    // Entries whose user_id matches the logged-in user are not stored. As a
                    // result, the own account never appears among the teachers that getTeachers
                    // returns.
                    if (K12Application.getInstance().getUserInfo().getUser_id() != t.getUser_id()) {
                        ContentValues values = new ContentValues();
                        values.put("name", t.getName());
                        values.put("first_letter", t.getFirst_letter());
                        values.put("avatar", t.getAvatar());
                        values.put("sex", t.getSex());
                        values.put("user_id", t.getUser_id());
                        values.put("teacher_id", t.getTeacher_id());
                        // 保存老师分组
                        StringBuilder stbgName = new StringBuilder();
                        StringBuilder sbgId = new StringBuilder();
                        // Each group adds its name and id followed by a comma. For example, groups
                        // A (id 3) and B (id 7) build "A,B," and "3,7,".
                        for (TeacherModel.TeacherEntity.GroupEntity g : list.get(i).getGroup()) {
                            stbgName.append(g.getName() + ",");
                            sbgId.append(g.getId() + ",");
                        }
                        // The trailing comma is cut off, so the example becomes "A,B" and "3,7".
                        // An empty builder stores an empty string. getTeacherIdsInGroup later
                        // splits t_group_id on commas to find members.
                        values.put("t_group", TextUtils.isEmpty(stbgName.toString()) ? "" : stbgName.substring(0, stbgName.length() - 1).toString());
                        values.put("t_group_id", TextUtils.isEmpty(sbgId.toString()) ? "" : sbgId.substring(0, sbgId
                                .length() - 1).toString());
                        // Rows are appended; nothing here removes earlier ones, which is what
                        // clearTeachers is for. SQLiteDatabase.insert returns -1 on a constraint
                        // failure instead of throwing, so such a row is skipped while the rest
                        // still commit.
                        db.insert("tacher_table", null, values);
                    }
                    i++;
                }
                db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                // The exception is only printed. Because setTransactionSuccessful was skipped,
                // endTransaction in finally rolls the batch back, and the caller gets no signal
                // that this happened.
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * 根据老师id获取老师名字
     *
     * @param context
     * @param teacherId
     * @return
     */
    public static String getTeacherName(Context context, String teacherId) {
        String name = "";
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // The id is matched against the user_id column of tacher_table, not teacher_id. It
                // is bound as a query argument rather than concatenated into the SQL.
                cursor = database.rawQuery("select name from tacher_table where user_id = ?", new String[]
                        {teacherId});
                // Only the first matching row is read. When nothing matches, or the context is
                // null, the method returns the empty string it started with.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Logs the result on every call, including the empty-string case.
        AppLogger.logVerbose("getteachername = " + name);
        return name;
    }

    /**
     * 保存学生数据到本地数据库
     *
     * @param list
     */
    public static void saveStudents(Context context, List<StudentEntity> list) {
        if (context != null) {
            // Same transaction pattern as saveTeachers, but no entry is skipped, so the current
            // user can appear here if present in the list.
            SQLiteDatabase db = openDatabase(context, true);
            db.beginTransaction();
            try {
                ContentValues values = null;
                for (StudentEntity s : list) {
                    // A fresh ContentValues is created per row so that no column carries over from
                    // the previous student.
                    values = new ContentValues();
                    values.put("name", s.getName());
                    values.put("avatar", s.getAvatar());
                    values.put("sex", s.getSex());
                    values.put("user_id", s.getUser_id());
                    values.put("class_name", s.getClass_name());
                    values.put("class_id", s.getClass_id());
                    // Appends to student_table. getClasses, getStudentsByClassId with type "1",
                    // containsUser with type "2", and the student chat queries all read this
                    // table.
                    db.insert("student_table", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 保存转班学生数据到本地数据库
     *
     * @param list
     */
    public static void saveMovingStudents(Context context, List<StudentEntity> list) {
        if (context != null) {
            // Identical in shape to saveStudents but targets moving_student_table. That table is
            // read by getMovingClasses, getStudentsByClassId with type "2", containsUser with type
            // "3", and the moving-student chat queries.
            SQLiteDatabase db = openDatabase(context, true);
            db.beginTransaction();
            try {
                ContentValues values = null;
                for (StudentEntity s : list) {
                    values = new ContentValues();
                    values.put("name", s.getName());
                    values.put("avatar", s.getAvatar());
                    values.put("sex", s.getSex());
                    values.put("user_id", s.getUser_id());
                    values.put("class_name", s.getClass_name());
                    values.put("class_id", s.getClass_id());
                    // Rows are appended without any duplicate check. Calling clearMovingStudents
                    // first is what replaces the list.
                    db.insert("moving_student_table", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 获取本地数据库中某个学生名字
     */
    public static String getStudentName(Context context, String stuId) {
        String name = "";
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Looks up student_table by user_id with a bound argument and reads only the first
                // row. Moving students are not searched.
                cursor = database.rawQuery(
                        "select name from student_table where user_id = ?",
                        new String[]{stuId});
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Returns an empty string when there is no match, when the context is null, or when the
        // query fails.
        AppLogger.logVerbose("getstudentname = " + name);
        return name;

    }

    /**
     * 判断学生与家长之间是否有绑定
     *
     * @param context
     * @param parentId
     * @return
     */
    public static boolean hasParentRelation(Context context, String parentId) {
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Matches on parent_user_id only, so any link from this parent to any student
                // counts as a relation.
                cursor = database.rawQuery("select * from stu_parent_relation_table where parent_user_id = ?", new String[]{parentId});
                // Both return statements run inside try, and the finally block still closes the
                // cursor before the value leaves the method.
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached only for a null context or after a caught exception, and both cases report no
        // relation.
        return false;
    }


    /**
     * 保存学生与家长关系数据到本地数据库
     *
     * @param context
     * @param parents
     */
    public static void saveParents(Context context, List<ParentListEntity> parents) {
        if (context != null) {
            // Rows are written in one transaction. Their columns are the ones that
            // hasParentRelation, getParentPhones and getParentMobiles filter on.
            SQLiteDatabase db = openDatabase(context, true);
            db.beginTransaction();
            try {
                ContentValues values = null;
                for (ParentListEntity p : parents) {
                    values = new ContentValues();
                    // The student link comes from getStudent_id and the parent link from
                    // getUser_id of each parent entry, alongside the identity code and mobile used
                    // later for phone labels.
                    values.put("student_user_id", p.getStudent_id());
                    values.put("parent_user_id", p.getUser_id());
                    values.put("parent_identity", p.getIdentity());
                    values.put("mobile", p.getMobile());
                    db.insert("stu_parent_relation_table", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * 清空学生与家长关系表
     */
    public static void clearParentRelations(Context context) {
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                // Calling delete with a null where clause removes every row in the table. Running
                // it in a transaction means a failure leaves the table untouched.
                database.beginTransaction();
                database.delete("stu_parent_relation_table", null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    public static void clearTeachers(Context context) {
        if (context != null) {
            // Empties tacher_table. Calling this before saveTeachers gives a fresh list instead of
            // duplicated rows.
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                database.delete("tacher_table", null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    public static void clearStudents(Context context) {
        if (context != null) {
            // Empties student_table. The class list from getClasses is derived from these rows, so
            // it becomes empty too until saveStudents runs again.
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                database.delete("student_table", null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    public static void clearMovingStudents(Context context){
        if (context != null) {
            // Empties moving_student_table, which also empties what getMovingClasses and the
            // moving-student chat queries can return.
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                database.delete("moving_student_table", null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * 清空教师分组表
     */

    public static void clearTeaGroups(Context context) {
        if (context != null) {
            // Empties tea_group_table, after which getTeaGroups returns an empty list until
            // saveTeaGroups runs.
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                database.delete("tea_group_table", null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * 判断对应类型的数据表是否含有某用户数据(type 1:老师 2:学生 3:转班学生)
     *
     * @param context
     * @param personId
     * @return
     */

    public static boolean containsUser(Context context, String personId, String type) {
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // The type is compared as a string: "1" checks tacher_table, "2" checks
                // student_table and "3" checks moving_student_table. Each branch returns true when
                // at least one row has that user_id.
                if (String.valueOf(1).equals(type)) {
                    cursor = database.rawQuery("select * from tacher_table where user_id = ?", new String[]{personId});
                    AppLogger.logVerbose("isContainsTable teacher cursor size = " + cursor.getCount());
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                } else if (String.valueOf(2).equals(type)) {
                    cursor = database.rawQuery("select * from student_table where user_id = ?", new String[]{personId});
                    AppLogger.logVerbose("isContainsTable student cursor size = " + cursor.getCount());
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                }else if(String.valueOf(3).equals(type)){
                    // The moving-student branch reuses the student wording in its log line, so the
                    // log text alone does not distinguish type "2" from type "3".
                    cursor = database.rawQuery("select * from moving_student_table where user_id = ?", new String[]{personId});
                    AppLogger.logVerbose("isContainsTable student cursor size = " + cursor.getCount());
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Any type other than "1", "2" or "3", a null context, or a caught exception yields false.
        return false;
    }

    /**
     * 保存老师分组
     */
    public static void saveTeaGroups(Context context, List<TeacherEntity.GroupEntity> list) {
        if (context != null) {
            // group_type is stored only so that getTeaGroups can sort by it; it is not copied back
            // into the entities that getTeaGroups returns.
            SQLiteDatabase database = openDatabase(context, true);
            database.beginTransaction();
            ContentValues values = null;
            try {
                for (TeacherEntity.GroupEntity g : list) {
                    values = new ContentValues();
                    values.put("group_name", g.getName());
                    values.put("group_id", g.getId());
                    values.put("group_type", g.getType());
                    database.insert("tea_group_table", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    public static List<TeacherEntity> getTeachers(Context context) {
        List<TeacherEntity> list = new ArrayList<TeacherEntity>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Reads every teacher row with no ordering clause. Rows come back in whatever
                // order SQLite scans the table.
                cursor = database.rawQuery("select * from tacher_table", null);
                if (null != cursor && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TeacherEntity entity = new TeacherEntity();
                        entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                        entity.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        entity.setFirst_letter(cursor.getString(cursor.getColumnIndex("first_letter")));
                        // sex and user_id are read as strings and parsed. A null or non-numeric
                        // value throws NumberFormatException, which the catch absorbs, and the
                        // list then holds only the teachers read before that row.
                        entity.setSex(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sex"))));
                        entity.setUser_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
                        entity.setTeacher_id(cursor.getInt(cursor.getColumnIndex("teacher_id")));
                        // 获取GroupId、GroupName集合,使用,分割
                        entity.setGroupIdStr(cursor.getString(cursor.getColumnIndex("t_group_id")));
                        entity.setGroupNameStr(cursor.getString(cursor.getColumnIndex("t_group")));
                        // Every returned teacher starts unchecked, so callers that use it for
                        // selection begin from a cleared state.
                        entity.setIsChecked(false);
                        list.add(entity);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    public static List<ClassModel> getClasses(Context context) {
        List<ClassModel> list = new ArrayList<ClassModel>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Grouping by class_id yields one row per class, with class_name taken from one of
                // that class's student rows. Groups are ordered by id.
                cursor = database.rawQuery("select class_id,class_name from student_table group by class_id " +
                        "order by id  ", null);
                if (null != cursor && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ClassModel status = new ClassModel();
                        status.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
                        status.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
                        // Type "1" tags a regular class. getStudentsByClassId uses the same tag to
                        // choose student_table.
                        status.setClassType("1");
                        list.add(status);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
        return list;
    }

    public static List<ClassModel> getMovingClasses(Context context){
        List<ClassModel> list = new ArrayList<ClassModel>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                cursor = database.rawQuery("select class_id,class_name from moving_student_table group by " +
                        "class_id " +
                        "order by id  ", null);
                if (null != cursor && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ClassModel status = new ClassModel();
                        status.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
                        status.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
                        // Type "2" tags a moving class. Passing it back to getStudentsByClassId
                        // makes that method read moving_student_table.
                        status.setClassType("2");
                        list.add(status);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
        return list;
    }

    public static List<ParentModel> getStudentsByClassId(Context context, String classId, String classType) {
        List<ParentModel> list = new ArrayList<ParentModel>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                cursor = null;
                // classType picks the table: "1" reads student_table and "2" reads
                // moving_student_table. Any other value leaves the list empty.
                if (classType.equals("1")) {
                    cursor = database.rawQuery("select * from student_table where class_id = ?", new String[]{classId});
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ParentModel parentModel = new ParentModel();
                            // Students are returned as ParentModel entries, unchecked, with
                            // user_id as the id and the same name, sex and avatar columns
                            // whichever table was read.
                            parentModel.setIsChecked(false);
                            parentModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                            parentModel.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                            parentModel.setId(cursor.getString(cursor.getColumnIndex("user_id")));
                            parentModel.setAvartar(cursor.getString(cursor.getColumnIndex("avatar")));
                            list.add(parentModel);
                        }
                    }
                } else if (classType.equals("2")) {
                    cursor = database.rawQuery("select * from moving_student_table where class_id = ?", new String[]{classId});
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ParentModel parentModel = new ParentModel();
                            parentModel.setIsChecked(false);
                            parentModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                            parentModel.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                            parentModel.setId(cursor.getString(cursor.getColumnIndex("user_id")));
                            parentModel.setAvartar(cursor.getString(cursor.getColumnIndex("avatar")));
                            list.add(parentModel);
                        }
                    }
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Logs the list size for every call, including the empty results from a null context or an
        // unknown class type.
        AppLogger.logVerbose("getStuByClassId students size = " + list.size());
        return list;
    }

    /**
     * 获取老师分组
     */
    public static List<TeacherEntity.GroupEntity> getTeaGroups(Context context) {
        List<TeacherEntity.GroupEntity> list = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Sorted by group_type ascending and then by group_id. The checked flag is reset
                // to false on every returned group.
                cursor = database.rawQuery("select * from tea_group_table order by group_type asc , group_id", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TeacherEntity.GroupEntity group = new TeacherEntity.GroupEntity();
                        group.setIsChecked(false);
                        group.setName(cursor.getString(cursor.getColumnIndex("group_name")));
                        group.setId(cursor.getString(cursor.getColumnIndex("group_id")));
                        list.add(group);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }


    /**
     * 获取分组中包含的所有老师, 老师表中的分组id以','分割
     */
    public static List<String> getTeacherIdsInGroup(Context context, String groupId) {
        List<String> idList = new ArrayList<String>();
        // Works entirely in memory over the result of getTeachers, so a null context gives an
        // empty list.
        for (TeacherEntity teacher : getTeachers(context)) {
            AppLogger.logVerbose("teacher groupids = " + teacher.getGroupIdStr());
            // The stored id string is split on commas, and each piece is compared to groupId by
            // exact string equality. With "3,12", group "12" matches but group "1" does not.
            List<String> groupIdList = Arrays.asList(teacher.getGroupIdStr().split(","));
            if (!groupIdList.isEmpty()) {
                for (int j = 0; j < groupIdList.size(); j++) {
                    if (groupId.equals(groupIdList.get(j))) {
                        idList.add(String.valueOf(teacher.getUser_id()));
                        // Stopping at the first hit adds each teacher's user id at most once, even
                        // if the id string repeats a group.
                        break;
                    }
                }
            }
        }
        return idList;
    }

    /**
     * 存储联系人
     */
    public static void saveRecentContact(Context context, String otherId, int personType, int unreadCount, String
            created) {
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                // Inserts a new row without checking for an existing one. hasRecentContact reports
                // whether otherId is already present, and updateRecentUnread changes an existing
                // row.
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("other_id", otherId);
                values.put("created", created);
                values.put("unread_count", unreadCount);
                values.put("person_type", personType);

                database.insert("recent_communcation_table", null, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * 判断最近联系人列表中是否含有某个联系人
     *
     * @param context
     * @param otherId
     * @return
     */
    public static boolean hasRecentContact(Context context, String otherId) {
        // hasContact starts as true and becomes false only when the query runs and finds no row. A
        // null context or a caught exception therefore reports true.
        boolean hasContact = true;
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                cursor = database.rawQuery("select * from recent_communcation_table where other_id = ?",
                        new String[]{otherId});
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        hasContact = false;
                    }
                } else {
                    hasContact = false;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasContact;
    }

    /**
     * 更新最近联系人的未读消息数量
     *
     * @param context
     * @param otherId
     * @param created
     */

    public static void updateRecentUnread(Context context, String otherId, String unreadCount, String created) {
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("unread_count", unreadCount);
                values.put("created", created);
                // Updates unread_count and created on every row whose other_id matches. If no row
                // matches, nothing changes and no error is raised.
                database.update("recent_communcation_table", values, "other_id =? ", new String[]{otherId});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }


    /**
     * 删除最近联系人
     */
    public static void deleteRecentContact(Context context, String otherId) {
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                // Removes every recent row for otherId. The messages in msg_table are left in
                // place, but the chat queries need a recent row to return them.
                database.execSQL("delete from recent_communcation_table where other_id = ?", new String[]{otherId});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }


    /**
     * 获取最近联系人
     */
    public static List<ImRecentModel> getRecentContacts(Context context) {
        List<ImRecentModel> list = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Newest first by the created column. Each row becomes an ImRecentModel carrying
                // the role from person_type, the id, the date and the unread count.
                cursor = database.rawQuery("select * from recent_communcation_table order by created desc", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ImRecentModel recent = new ImRecentModel();
                        recent.setRole(cursor.getInt(cursor.getColumnIndex("person_type")));
                        recent.setDate(cursor.getString(cursor.getColumnIndex("created")));
                        recent.setId(cursor.getString(cursor.getColumnIndex("other_id")));
                        // unread_count is read as a string here, while getUnreadCount reads the
                        // same column as an int.
                        recent.setUnReadCount(cursor.getString(cursor.getColumnIndex("unread_count")));
                        list.add(recent);
                        AppLogger.logVerbose("recent id = " + recent.getId());
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 获取会话未读消息数量
     *
     * @param context
     * @param otherId
     * @return
     */
    public static int getUnreadCount(Context context, String otherId) {
        Cursor cursor = null;
        int count = 0;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Reads the first matching row only. With no row, a null context or an exception,
                // the count stays 0.
                cursor = database.rawQuery("select unread_count from recent_communcation_table where other_id = ? ", new String[]{otherId});
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(cursor.getColumnIndex("unread_count"));
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * 分割线 保存聊天记录
     */

    /**
     * 判断消息表中是否含有当前消息
     *
     * @param context
     * @param msgId
     * @return
     */

    public static boolean hasMessage(Context context, String msgId) {
        boolean hasMsg = false;
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Any row with this msg_id counts as present. A null context returns false.
                cursor = database.rawQuery("select * from msg_table where msg_id = ?", new String[]{msgId});
                if (cursor.getCount() > 0) {
                    hasMsg = true;
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasMsg;

    }

    /**
     * 保存最新的一条聊天消息
     *
     * @param context
     * @param socketMsgModel
     */
    public static void saveMessage(Context context, SocketMsgModel socketMsgModel) {
        //存入消息之前需要判断数据库中是否已经含有当前消息，有的话不存入
        if (hasMessage(context, socketMsgModel.getMsg_id())) {
            return;
        }
        // The duplicate check above runs in its own read before this write transaction starts, so
        // it guards against saving the same message twice in sequence.
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("msg_id", socketMsgModel.getMsg_id());
                values.put("content", socketMsgModel.getContent());
                values.put("msg_created", socketMsgModel.getMsg_created());
                values.put("is_group", socketMsgModel.getIs_group());
                values.put("is_resend", socketMsgModel.getIs_resend());
                values.put("parent_type", socketMsgModel.getParent_type());
                values.put("receive_id", socketMsgModel.getReceive_id());
                values.put("send_id", socketMsgModel.getSend_id());
                values.put("msg_send_success", socketMsgModel.getMsg_send_success());
                values.put("send_type", socketMsgModel.getSend_type());
                values.put("student_id", socketMsgModel.getStudent_id());
                values.put("msg_type", socketMsgModel.getMsg_type());
                values.put("other_id", socketMsgModel.getOther_id());
                values.put("voice_length", socketMsgModel.getVoice_length());
                // The boolean is stored as 1 or 0. The history readers map the text "1" back to
                // true and anything else to false.
                if (socketMsgModel.is_read()) {
                    values.put("is_read", 1);
                } else {
                    values.put("is_read", 0);
                }
                database.insert("msg_table", null, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }

    }

    /**
     * 获取和某个老师的最近一条聊天记录
     *
     * @param context
     * @return
     */
    public static SocketMsgModel getLatestTeacherChat(Context context, String selfId, String otherId) {
        // A blank model is returned when nothing matches, so callers receive an empty
        // SocketMsgModel rather than null.
        SocketMsgModel msg = new SocketMsgModel();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // The teacher is joined to its recent row, and msg_table is joined without an ON
                // clause, so the WHERE clause alone picks the messages. Those are messages between
                // selfId and otherId in either direction, created before the current time in
                // milliseconds, with only the newest one kept.
                cursor = database.rawQuery("select name , sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type , msg.send_id , msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success  , msg.voice_length from  tacher_table as teacher join recent_communcation_table as recent on recent.other_id = teacher.user_id join msg_table as msg where ((msg.receive_id = ? and msg.send_id = ? ) or (msg.receive_id = ? and msg.send_id = ?)) and (msg.msg_created < ?) and recent.other_id = ? order by msg.msg_created desc limit 1",
                        new String[]{selfId, otherId, otherId, selfId, String.valueOf(System.currentTimeMillis()),
                                otherId});
                if (cursor.moveToFirst()) {
                    msg = new SocketMsgModel();
                    msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                    msg.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                    msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    msg.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                    msg.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                    msg.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                    msg.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                    msg.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                    msg.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                    msg.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    msg.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                    msg.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                    msg.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                    // Person type 1 marks a teacher conversation, and the student variants set 2.
                    msg.setPersonType(1);
                    // The direction comes from send_id: a message sent by selfId is flagged as
                    // from me.
                    if (selfId.equals(cursor.getString(cursor.getColumnIndex("send_id")))) {
                        msg.setIs_frome_me(true);
                    } else {
                        msg.setIs_frome_me(false);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return msg;
    }

    /**
     * 获取和某个老师的历史聊天记录
     *
     * @param context
     * @param selfId
     * @param otherId
     * @param timestamp
     * @return
     */
    public static List<SocketMsgModel> getTeacherChatHistory(Context context, String selfId, String otherId, String
            timestamp) {
        List<SocketMsgModel> list = new ArrayList<SocketMsgModel>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Same join as getLatestTeacherChat, but bounded by the caller's timestamp and
                // limited to 10 rows. Passing the oldest msg_created of one page selects the 10
                // messages before it.
                cursor = database.rawQuery("select name , sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type , msg.send_id , msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success ,msg.voice_length , msg.is_read from  tacher_table as teacher join recent_communcation_table as recent on recent.other_id = teacher.user_id join msg_table as msg where ((msg.receive_id = ? and msg.send_id = ? ) or (msg.receive_id = ? and msg.send_id = ?)) and (msg.msg_created < ?) and recent.other_id = ? order by msg.msg_created desc limit 10",
                        new String[]{selfId, otherId, otherId, selfId, timestamp, otherId});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SocketMsgModel msg = new SocketMsgModel();
                        msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                        msg.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                        msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        msg.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                        msg.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                        msg.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                        msg.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                        msg.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                        msg.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                        msg.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                        msg.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                        msg.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                        msg.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                        if (selfId.equals(cursor.getString(cursor.getColumnIndex("send_id")))) {
                            msg.setIs_frome_me(true);
                        } else {
                            msg.setIs_frome_me(false);
                        }
                        msg.setVoice_length(cursor.getInt(cursor.getColumnIndex("voice_length")));
                        msg.setPersonType(1);
                        // Loaded history is marked as fully transferred.
                        msg.setProgress(100);
                        String isRead=cursor.getString(cursor.getColumnIndex("is_read"));
                        if ("1".equals(isRead)){
                            msg.setIs_read(true);
                        }else{
                            msg.setIs_read(false);
                        }
                        // Rows arrive newest first, and inserting each at index 0 reverses them.
                        // Rows created at 50, 40 and 30 end up as a list of 30, 40, 50, oldest
                        // first.
                        list.add(0,msg);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 获取与某个学生家长的最近一条聊天记录
     *
     * @param context
     * @param selfId
     * @param otherId
     * @return
     */
    public static SocketMsgModel getLatestStudentChat(Context context, String selfId, String otherId) {
        Cursor cursor = null;
        SocketMsgModel msg = new SocketMsgModel();
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Messages are tied to the student through msg.student_id. The bound pair covers
                // other_id and receive_id in both directions between selfId and otherId, created
                // before now, keeping the newest one.
                cursor = database.rawQuery("select name ,sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type ,  msg.send_id , msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success , msg.other_id ,  msg.voice_length from  student_table as student join recent_communcation_table as recent on recent.other_id = student.user_id join msg_table as msg on msg.student_id = student.user_id  where ((msg.other_id = ? and msg.receive_id = ? ) or (msg.other_id = ? and msg.receive_id = ? )) and (msg.msg_created < ?) and recent.other_id = ?  order by msg.msg_created desc limit 1",
                        new String[]{selfId, otherId, otherId, selfId,
                        String.valueOf(System.currentTimeMillis()), otherId});

                if (cursor.moveToFirst()) {
                    msg = new SocketMsgModel();
                    msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                    msg.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                    msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    msg.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                    msg.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                    msg.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                    msg.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                    msg.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                    msg.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                    msg.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    msg.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                    msg.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                    msg.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                    // other_id is read as an int for the model, while the direction check below
                    // reads the same column as a string.
                    msg.setOther_id(cursor.getInt(cursor.getColumnIndex("other_id")));
                    msg.setPersonType(2);
                    // Unlike the teacher variant, the direction is taken from other_id rather than
                    // send_id: other_id equal to selfId means from me.
                    if (selfId.equals(cursor.getString(cursor.getColumnIndex("other_id")))) {
                        msg.setIs_frome_me(true);
                    } else {
                        msg.setIs_frome_me(false);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return msg;
    }


    /**
     * 获取与某个转班学生家长的最近一条聊天记录
     *
     * @param context
     * @param selfId
     * @param otherId
     * @return
     */
    public static SocketMsgModel getLatestMovingStudentChat(Context context, String selfId, String otherId) {
        Cursor cursor = null;
        SocketMsgModel msg = new SocketMsgModel();
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Same query as getLatestStudentChat except that the contact is looked up in
                // moving_student_table.
                cursor = database.rawQuery("select name ,sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type ,  msg.send_id , msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success , msg.other_id ,  msg.voice_length from  moving_student_table as student join recent_communcation_table as recent on recent.other_id = student.user_id join msg_table as msg on msg.student_id = student.user_id  where ((msg.other_id = ? and msg.receive_id = ? ) or (msg.other_id = ? and msg.receive_id = ? )) and (msg.msg_created < ?) and recent.other_id = ?  order by msg.msg_created desc limit 1",
                        new String[]{selfId, otherId, otherId, selfId,
                        String.valueOf(System.currentTimeMillis()), otherId});

                if (cursor.moveToFirst()) {
                    msg = new SocketMsgModel();
                    msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                    msg.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                    msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    msg.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                    msg.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                    msg.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                    msg.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                    msg.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                    msg.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                    msg.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    msg.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                    msg.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                    msg.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                    msg.setOther_id(cursor.getInt(cursor.getColumnIndex("other_id")));
                    msg.setPersonType(2);
                    if (selfId.equals(cursor.getString(cursor.getColumnIndex("other_id")))) {
                        msg.setIs_frome_me(true);
                    } else {
                        msg.setIs_frome_me(false);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return msg;
    }



    /**
     * 获取与某个学生家长的历史聊天记录
     *
     * @param context
     * @param selfId
     * @param otherId
     * @param timestamp
     * @return
     */
    public static List<SocketMsgModel> getStudentChatHistory(Context context, String selfId, String otherId, String
            timestamp) {
        List<SocketMsgModel> list = new ArrayList<SocketMsgModel>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // The binding order differs from getLatestStudentChat, but the two OR branches
                // cover the same pair of directions, so the set of messages matched is the same.
                cursor = database.rawQuery("select name ,sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type ,  msg.send_id , msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success , msg.other_id , msg.voice_length ,msg.is_read from  student_table as student join recent_communcation_table as recent on recent.other_id = student.user_id join msg_table as msg on msg.student_id = student.user_id  where ((msg.other_id = ? and msg.receive_id = ? ) or (msg.other_id = ? and msg.receive_id = ? )) and (msg.msg_created < ?) and recent.other_id = ?  order by msg.msg_created desc limit 10",
                        new String[]{otherId, selfId, selfId, otherId, timestamp, otherId});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SocketMsgModel msg = new SocketMsgModel();
                        msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                        msg.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                        msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        msg.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                        msg.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                        msg.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                        msg.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                        msg.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                        msg.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                        msg.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                        msg.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                        msg.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                        msg.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                        msg.setOther_id(cursor.getInt(cursor.getColumnIndex("other_id")));
                        msg.setPersonType(2);
                        msg.setVoice_length(cursor.getInt(cursor.getColumnIndex("voice_length")));
                        if (selfId.equals(cursor.getString(cursor.getColumnIndex("other_id")))) {
                            msg.setIs_frome_me(true);
                        } else {
                            msg.setIs_frome_me(false);
                        }
                        String isRead=cursor.getString(cursor.getColumnIndex("is_read"));
                        if ("1".equals(isRead)){
                            msg.setIs_read(true);
                        }else{
                            msg.setIs_read(false);
                        }

                        msg.setProgress(100);
                        // Reverses the newest-first rows into oldest-first order, as the teacher
                        // history does. The oldest returned msg_created serves as the next
                        // timestamp.
                        list.add(0,msg);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    /**
     * 获取与转班学生家长的历史聊天记录
     *
     * @param context
     * @param selfId
     * @param otherId
     * @param timestamp
     * @return
     */
    public static List<SocketMsgModel> getMovingStudentChatHistory(Context context, String selfId, String otherId, String
            timestamp) {
        List<SocketMsgModel> list = new ArrayList<SocketMsgModel>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Mirrors getStudentChatHistory over moving_student_table, with the same binding,
                // 10-row limit, direction rule and reversal.
                cursor = database.rawQuery("select name ,sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type ,  msg.send_id , msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success , msg.other_id , msg.voice_length ,msg.is_read from  moving_student_table as student join recent_communcation_table as recent on recent.other_id = student.user_id join msg_table as msg on msg.student_id = student.user_id  where ((msg.other_id = ? and msg.receive_id = ? ) or (msg.other_id = ? and msg.receive_id = ? )) and (msg.msg_created < ?) and recent.other_id = ?  order by msg.msg_created desc limit 10",
                        new String[]{otherId, selfId, selfId, otherId, timestamp, otherId});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SocketMsgModel msg = new SocketMsgModel();
                        msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                        msg.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                        msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        msg.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                        msg.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                        msg.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                        msg.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                        msg.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                        msg.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                        msg.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                        msg.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                        msg.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                        msg.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                        msg.setOther_id(cursor.getInt(cursor.getColumnIndex("other_id")));
                        msg.setPersonType(2);
                        msg.setVoice_length(cursor.getInt(cursor.getColumnIndex("voice_length")));
                        if (selfId.equals(cursor.getString(cursor.getColumnIndex("other_id")))) {
                            msg.setIs_frome_me(true);
                        } else {
                            msg.setIs_frome_me(false);
                        }
                        String isRead=cursor.getString(cursor.getColumnIndex("is_read"));
                        if ("1".equals(isRead)){
                            msg.setIs_read(true);
                        }else{
                            msg.setIs_read(false);
                        }

                        msg.setProgress(100);
                        list.add(0,msg);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }


    /**
     * 获取某个学生家长的所有手机号码
     *
     * @param context
     * @param stuId
     * @param type    0:获取包含未填写的手机号   其他:获取家长填写的手机号
     * @return List<String>
     */
    public static List<String> getParentPhones(Context context, String stuId, int type) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Each parent link of the student becomes one labelled entry, in the order the
                // rows are read.
                cursor = database.rawQuery("select parent_identity , mobile from stu_parent_relation_table where student_user_id = ?", new String[]{stuId});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        StringBuilder phoneSb = new StringBuilder();
                        // The identity code picks the label: "1" gives 爸爸, "2" gives 妈妈, and any
                        // other value gives 亲属. Identity "2" with mobile 555 yields "妈妈：555".
                        if ("1".equals(cursor.getString(cursor.getColumnIndex("parent_identity")))) {// 爸爸
                            phoneSb.append("爸爸：");
                        } else if ("2".equals(cursor.getString(cursor.getColumnIndex("parent_identity")))) {// 妈妈
                            phoneSb.append("妈妈：");
                        } else {// 其他家长
                            phoneSb.append("亲属：");
                        }
                        phoneSb.append(cursor.getString(cursor.getColumnIndex("mobile")));
                        // Type 0 keeps every entry, including labels with an empty mobile. Any
                        // other type drops entries whose mobile is empty.
                        if (type == 0) {
                            list.add(phoneSb.toString());
                        } else {
                            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("mobile")))) {
                                list.add(phoneSb.toString());
                            }

                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;

    }

    /**
     * 获取某个学生家长的所有手机号
     *
     * @param context
     * @param stuId
     * @return List<String>
     */
    public static List<String> getParentMobiles(Context context, String stuId) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, false);
            try {
                // Returns bare numbers without labels. Rows with an empty mobile are skipped, as
                // with a nonzero type in getParentPhones.
                cursor = database.rawQuery(
                        "select mobile from stu_parent_relation_table where student_user_id = ?",
                        new String[]{stuId});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("mobile")))) {
                            list.add(cursor.getString(cursor.getColumnIndex("mobile")));
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 更新消息的发送状态
     *
     * @param context
     * @param msgId
     * @param is_success
     */
    public static void updateMsgSendSuccess(Context context, String msgId, int is_success) {
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("msg_send_success", is_success);
                // Sets msg_send_success on every row with this msg_id. resendUnsentMessages treats
                // 0 here as not sent.
                database.update("msg_table", values, "msg_id =? ", new String[]{msgId});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * 更新消息的重发状态
     */
    public static void updateMsgResend(Context context, String msgId, int is_resend) {
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("is_resend", is_resend);
                // Sets is_resend for the given msg_id. resendUnsentMessages calls this with 1 for
                // each unsent message.
                database.update("msg_table", values, "msg_id = ?", new String[]{msgId});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();

            }
        }
    }

    /**
     * 更新消息的内容
     *
     * @param msgId
     */
    public static void updateMsgContent(Context context, String url, String msgId) {
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                // The url argument replaces the content column, so it overwrites whatever
                // saveMessage stored for that message.
                values.put("content", url);
                database.update("msg_table", values, "msg_id =? ", new String[]{msgId});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * 标记某条消息为已读
     *
     * @param context
     * @param msgId
     */
    public static void markMsgRead(Context context, String msgId) {
        if (context != null) {
            SQLiteDatabase database = openDatabase(context, true);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                // Writes 1, the same encoding saveMessage uses for read messages and the history
                // readers test for.
                values.put("is_read", 1);
                database.update("msg_table", values, "msg_id =? ", new String[]{msgId});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                database.endTransaction();
            }
        }
    }


    /**
     * 判断最近联系人的消息是否全部已读
     *
     * @param context
     * @return
     */
    public static boolean isAllRecentRead(Context context) {
        // Loads all recent contacts, then queries each one's unread count separately, so the
        // number of queries grows with the number of contacts.
        List<ImRecentModel> list = ChatLocalDao.getRecentContacts(context);
        for (int i = 0; i < list.size(); i++) {
            // Returns false at the first contact with an unread count above zero, without checking
            // the rest.
            if (ChatLocalDao.getUnreadCount(context, list.get(i).getId()) > 0) {
                return false;
            }
        }
        // An empty recent list, including the one produced by a null context, counts as all read.
        return true;
    }




    /**
     * 将本地数据库中未发送成功且未重发的消息标记为重发
     */
    public static void resendUnsentMessages(Context context) {
        if (context != null) {
            // A readable handle is enough for the scan, because the writes happen later through
            // updateMsgResend, which opens its own writable handle.
            SQLiteDatabase database = openDatabase(context, false);
            Cursor cursor = null;
            List<String> msgIds = new ArrayList<String>();
            try {
                cursor = database.rawQuery("select * from msg_table", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Only messages with both is_resend and msg_send_success equal to 0 are
                        // selected. Messages already marked for resend or already sent are left
                        // alone.
                        if (cursor.getInt(cursor.getColumnIndex("is_resend")) == 0 && cursor.getInt
                                (cursor.getColumnIndex("msg_send_success")) == 0) {
                            msgIds.add(cursor.getString(cursor.getColumnIndex("msg_id")));
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The ids are collected and the cursor is closed before any update runs, so no write
            // happens while the scan cursor is still open.
            if (msgIds.size() > 0) {
                for (int i = 0; i < msgIds.size(); i++) {
                    // Each update runs in its own transaction, so a failure part-way leaves the
                    // earlier messages marked and the later ones unchanged.
                    updateMsgResend(context, msgIds.get(i), 1);
                }
            }
        }
    }
}
