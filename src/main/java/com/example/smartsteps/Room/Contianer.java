/*
 * Room entity for a container row: a generated id, an optional parent container, a name, and a
 * creation time kept as text.
 */
package com.example.smartsteps.Room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Contianer {
    /**
     * Left at 0 by the constructor, which Room treats as unset, so insert generates the id and
     * callers copy it back with setId.
     */
    @PrimaryKey(autoGenerate = true)
    long id;
    /**
     * A null parent marks a root; the recursive query in getTree stops climbing there.
     */
    Long parentId;
    String name;
    String createdAt;

    public Contianer(Long parentId, String name, String createdAt){
        this.parentId = parentId;
        this.name = name;
        this.createdAt = createdAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
