/*
 * Robolectric test of InsertImageAsync on a fresh Room database: each insert runs to completion,
 * and its callback result, an id or an exception, is appended to results in call order before the
 * stored rows are read back.
 */
package com.example.smartsteps.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.smartsteps.Room.Connection;
import com.example.smartsteps.Room.ContainerDao;
import com.example.smartsteps.Room.Contianer;
import com.example.smartsteps.Room.Images;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertImageAsyncTest {
    final List<Object> results = new ArrayList<>();

    void insert(Images images) throws Exception {
        new InsertImageAsync(images, RuntimeEnvironment.getApplication(), new AsyncTaskCallback<Images>() {
            @Override public void handleResponse(Images response) { results.add(response.getId()); }
            @Override public void handleFault(Exception e) { results.add(e); }
        }).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storesEachFileAndHandsOnItsNewId() throws Exception {
        // Clearing the static field makes getInstance build a new database for this test's
        // application.
        ReflectionHelpers.setStaticField(Connection.class, "instance", null);
        ContainerDao dao = Connection.getInstance(RuntimeEnvironment.getApplication()).getDatabase().getContainerDao();
        long box = dao.insert(new Contianer(null, "box", "2026-12-16"));
        Images doc = new Images(box, "/data/doc-2.pdf", 2);
        insert(doc);
        insert(new Images(box, "/data/page.jpg", 1));
        // Inserting doc a second time is expected to reach handleFault, and the last check shows
        // it left no third row.
        insert(doc);
        assertEquals(Arrays.asList(1L, 2L), results.subList(0, 2));
        assertTrue(results.get(2) instanceof Exception);
        // Rows come back by priority, not insertion order: page.jpg (priority 1) comes before
        // doc-2.pdf (2) although it was inserted second.
        assertEquals(Arrays.asList("1-/data/page.jpg", "2-/data/doc-2.pdf"), dao.getAllContainerContentPathsAndPriority(box));
    }
}
