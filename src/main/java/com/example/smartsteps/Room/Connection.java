/*
 * Opens one Room database file and hands it out through a lazily built, synchronized singleton;
 * main-thread queries are allowed, so DAO calls may run directly from UI code.
 */
package com.example.smartsteps.Room;

import android.content.Context;

import androidx.room.Room;

public class Connection {
    private static Connection instance;
    private final AppDatabase database;

    private Connection(Context context){
        database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "smartsteps.db")
                .allowMainThreadQueries()
                .build();
    }

    public static synchronized Connection getInstance(Context context){
        if(instance == null){
            instance = new Connection(context);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
