package com.norrolio.testamcatlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database manager class to provide a synchronized, reference counted {@link SQLiteDatabase}
 * instance shared across threads.
 */
public class DatabaseManager {

    /**
     * Counts how many callers currently hold the database; the connection opens at the first
     * holder and closes when the last one leaves.
     */
    private AtomicInteger openDbCount = new AtomicInteger();
    private static DatabaseManager instance;//class instance
    private static SQLiteOpenHelper helperInstance;
    private SQLiteDatabase databaseInstance;

    /**
     * Only the first call does anything; it keeps the application context so no activity context
     * is held by the static field.
     */
    public static synchronized void initializeDatabaseManager(Context context) {
        if (instance == null) {

            instance = new DatabaseManager();
            helperInstance = DataBase.getDatabaseInstance(context.getApplicationContext());
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager" +
                    " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    /** Opens a {@link SQLiteDatabase} for read or write operations and
     * increases the reference count for
     * <code>DatabaseManager</code>
     *
     * @return the shared writable {@link SQLiteDatabase}
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Only the first opener, when the count goes from 0 to 1, asks the helper for the
        // connection; later callers share the same instance.
        if (openDbCount.incrementAndGet() == 1) {
            databaseInstance = helperInstance.getWritableDatabase();
        }
        return databaseInstance;
    }

    /**
     * Closes a {@link SQLiteDatabase} opened for read or write operations. It decreases
     * the usage count for <code>DatabaseManager</code>.
     */
    public synchronized void closeDatabase() {
        // The connection closes only when the count reaches 0, so an unmatched closeDatabase call
        // makes later counts go wrong.
        if (openDbCount.decrementAndGet() == 0) {
            databaseInstance.close();
        }
    }

    /**
     * clean the database instance and reset the database
     */
    public static void cleanDatabase() {
        // The open count is not reset, and the next initializeDatabaseManager call builds a new
        // manager with a fresh count.
        instance.databaseInstance = null;
        instance = null;
        helperInstance = null;
    }
}
