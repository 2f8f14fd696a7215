/*
 * Inserts image rows and returns each row's generated id.
 */
package com.example.smartsteps.Room;

import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface ImagesDao {
    @Insert
    long insert(Images images);
}
