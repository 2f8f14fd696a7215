/*
 * Drives MainActivity end to end under Robolectric: fills its fields, clicks Add for two real PDF
 * files and then Sync, and reads the status text after each click.
 */
package com.example.smartsteps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.example.smartsteps.Room.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    String click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // An empty task on AsyncTask's serial executor runs only after every task queued before
        // it, so waiting on it means the click's task has finished; idling the main looper then
        // delivers its callback to status.
        FutureTask<Void> afterTasks = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterTasks);
        afterTasks.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.status.getText().toString();
    }

    @Test
    public void addsTwoFilesToAContainerAndSyncsIt() throws Exception {
        ReflectionHelpers.setStaticField(Connection.class, "instance", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(R.id.user, "anna");
        type(R.id.container, "invoices");
        for (int i = 1; i <= 2; i++) {
            File file = new File(activity.getFilesDir(), i + ".pdf");
            Files.write(file.toPath(), "%PDF-1.4".getBytes());
            type(R.id.path, file.getPath());
            // Each Add stores a new row with the next id, 1 then 2, which the status text shows.
            assertEquals("Added file " + i, click(R.id.add));
        }
        assertEquals("Sync ended", click(R.id.sync));
    }
}
