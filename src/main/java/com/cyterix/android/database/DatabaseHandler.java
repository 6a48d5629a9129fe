package com.cyterix.android.database;

import android.app.Activity;

/**
 * The adapters only construct it; nothing is stored in a local database.
 */
public class DatabaseHandler {

    public DatabaseHandler(Activity activity) {
    }
}
