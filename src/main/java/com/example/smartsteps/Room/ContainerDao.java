/*
 * Container queries: insert, lookup by name, a priority-ordered content listing, and a walk up
 * parent links.
 */
package com.example.smartsteps.Room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ContainerDao {
    @Insert
    long insert(Contianer container);

    @Query("SELECT * FROM Contianer WHERE name = :name LIMIT 1")
    Contianer getByName(String name);

    /**
     * Rows read like "1-/data/page.jpg", ordered by priority; MainActivity counts them to pick the
     * next priority.
     */
    @Query("SELECT priority || '-' || path FROM Images WHERE containerId = :containerId ORDER BY priority")
    List<String> getAllContainerContentPathsAndPriority(long containerId);

    /**
     * Starts at the given id at depth 0 and follows parentId upward; sorting by depth descending
     * puts the root first, so for child under root the list is root, child.
     */
    @Query("WITH RECURSIVE up(id, depth) AS (SELECT :containerId, 0 "
            + "UNION ALL SELECT parentId, depth + 1 FROM Contianer JOIN up USING (id)) "
            + "SELECT Contianer.* FROM Contianer JOIN up USING (id) ORDER BY depth DESC")
    List<Contianer> getTree(long containerId);
}
