/*
 * Room entity tying one file path to a container, with priority ordering the files within that
 * container; the id is generated on insert.
 */
package com.example.smartsteps.Room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Images {
    @PrimaryKey(autoGenerate = true)
    long id;
    long containerId;
    String path;
    int priority;

    public Images(long containerId, String path, int priority){
        this.containerId = containerId;
        this.path = path;
        this.priority = priority;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
