package cn.alvarel.alvarel2bv3.holder;

import cn.alvarel.alvarel2bv3.db.DatabaseHelper;

/**
 * Holds the signed-in user's open local chat database, so that leaving the account can close it.
 */
public class ResourceHolder {

    public static DatabaseHelper resource;
}
