/*
 * Room database holding the Images and Contianer tables and handing out their DAOs.
 */
package com.example.smartsteps.Room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Images.class, Contianer.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ImagesDao getImagesDao();

    public abstract ContainerDao getContainerDao();
}
