/*
 * Opens one SQLite file holding seven tables for contacts, groups, recent conversations and
 * messages. At most one helper is kept process-wide. getInstance reuses it while the requested
 * file path matches; otherwise it closes it and builds a new one. Every call records the current
 * helper in ResourceHolder. The schema is created on first open, and a version change drops all
 * seven tables and recreates them, so local data is discarded rather than migrated.
 */
package cn.alvarel.alvarel2bv3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.alvarel.alvarel2bv3.holder.ResourceHolder;

/**
 * The local chat database of one user of one school (contacts, groups, recent chats and messages),
 * as ChatLocalDao reads and writes it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade run, which deletes all stored rows.
     */
    private static final int VERSION = 1;

    /**
     * The helper for the database file last asked for; guarded by the synchronized getInstance.
     */
    private static DatabaseHelper instance;

    /**
     * Absolute file path, compared in getInstance to decide whether the cached helper can be
     * reused.
     */
    private final String path;

    private DatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
        this.path = context.getDatabasePath(name).getPath();
    }

    /** The helper of the named database; switching to another database file closes the previous one. */
    public static synchronized DatabaseHelper getInstance(Context context, String name) {
        // Resolved paths are compared, not names, so the same name always maps to the same helper
        // and any other name replaces it.
        if (instance == null || !instance.path.equals(context.getDatabasePath(name).getPath())) {
            if (instance != null) {
                // The old helper is closed before it is replaced, so its connection to the
                // previous file does not stay open.
                instance.close();
            }
            instance = new DatabaseHelper(context.getApplicationContext(), name);
        }
        // Set on every call, not only on creation, so the holder always points to the helper last
        // returned.
        ResourceHolder.resource = instance;
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tacher_table (id integer primary key autoincrement, name text, first_letter text,"
                + " avatar text, sex integer, user_id integer, teacher_id integer, t_group text, t_group_id text)");
        db.execSQL("create table student_table (id integer primary key autoincrement, name text, avatar text,"
                + " sex text, user_id integer, class_name text, class_id integer)");
        db.execSQL("create table moving_student_table (id integer primary key autoincrement, name text, avatar text,"
                + " sex text, user_id integer, class_name text, class_id integer)");
        db.execSQL("create table stu_parent_relation_table (id integer primary key autoincrement,"
                + " student_user_id integer, parent_user_id integer, parent_identity text, mobile text)");
        db.execSQL("create table tea_group_table (id integer primary key autoincrement, group_name text,"
                + " group_id integer, group_type integer)");
        db.execSQL("create table recent_communcation_table (id integer primary key autoincrement, other_id integer,"
                + " created integer, unread_count integer, person_type integer)");
        db.execSQL("create table msg_table (id integer primary key autoincrement, msg_id text, content text,"
                + " msg_created integer, is_group integer, is_resend integer, parent_type integer, receive_id integer,"
                + " send_id integer, msg_send_success integer, send_type integer, student_id integer, msg_type integer,"
                + " other_id integer, voice_length integer, is_read integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] tables = {"tacher_table", "student_table", "moving_student_table", "stu_parent_relation_table",
                "tea_group_table", "recent_communcation_table", "msg_table"};
        for (String table : tables) {
            // "if exists" lets the loop run even when a table was never created.
            db.execSQL("drop table if exists " + table);
        }
        onCreate(db);
    }
}
