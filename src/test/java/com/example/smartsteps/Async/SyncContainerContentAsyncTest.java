/*
 * Robolectric tests of SyncContainerContentAsync against a MockWebServer. Each test builds a root
 * container with one child holding two files, a path the test chooses and then a real PDF, queues
 * canned responses, and runs the task to completion. The helpers take the recorded requests in
 * order, check each carries Basic credentials, and parse the JSON entry bodies. Together the tests
 * fix the request order (one entry per file, then the PDF bytes as a stream), what several fields
 * hold, and when the done callback is withheld.
 */
package com.example.smartsteps.Async;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.example.smartsteps.Room.AppDatabase;
import com.example.smartsteps.Room.Connection;
import com.example.smartsteps.Room.Contianer;
import com.example.smartsteps.Room.Images;
import com.example.smartsteps.utl.GlobalAreaSingleton;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class SyncContainerContentAsyncTest {
    @Rule public final MockWebServer server = new MockWebServer();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final File pdf = new File(activity.getFilesDir(), "doc.pdf");
    boolean synced;

    SyncContainerContentAsync sync(String firstPath, MockResponse... responses) throws Exception {
        ReflectionHelpers.setStaticField(Connection.class, "instance", null);
        GlobalAreaSingleton.getInstance().setLoginContext(activity);
        GlobalAreaSingleton.getInstance().setUser("anna");
        AppDatabase db = Connection.getInstance(activity).getDatabase();
        // The child's parentId is the root's generated id, so getTree yields root then child,
        // matching the "/root/child" value expected in p_7.
        Contianer child = new Contianer(db.getContainerDao().insert(new Contianer(null, "root", "2026-01-01")), "child", "2026-12-16");
        child.setId(db.getContainerDao().insert(child));
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        // Priorities 1 and 2 fix the send order: the test's path first, the PDF second.
        db.getImagesDao().insert(new Images(child.getId(), firstPath, 1));
        db.getImagesDao().insert(new Images(child.getId(), pdf.getPath(), 2));
        for (MockResponse response : responses) server.enqueue(response);
        SyncContainerContentAsync task = new SyncContainerContentAsync(child, activity, () -> synced = true);
        String host = "http://sync-server.example:" + server.getPort() + "/ords/apex_ws/tsa/";
        // Both endpoint fields are replaced after construction so requests reach the mock server
        // under the same path prefix that the stream path check expects.
        task.endpoint = host + "ocr";
        task.endpointBinary = host + "stream";
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    RecordedRequest next() throws InterruptedException {
        // The timed take returns null when nothing arrived within a second, so getHeader then
        // throws and the test fails.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals(Credentials.basic("YOUR_API_USER", "YOUR_API_PASSWORD"), request.getHeader("Authorization"));
        return request;
    }

    JSONObject entry() throws Exception {
        return new JSONObject(next().getBody().readUtf8());
    }

    /**
     * Decodes p_4 and returns its second byte, which shows what was sent: 'P' from the written
     * %PDF header when raw file bytes go out, 0xD8, the second byte of every JPEG stream, when an
     * image was re-encoded.
     */
    static byte imageMark(JSONObject entry) throws Exception {
        return Base64.getDecoder().decode(entry.getString("p_4"))[1];
    }

    @Test
    public void sendsEachFileThenThePdfBytes() throws Exception {
        File jpg = new File(activity.getFilesDir(), "page.jpg");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(jpg));
        SyncContainerContentAsync task = sync(jpg.getPath(), new MockResponse(), new MockResponse(), new MockResponse());
        assertTrue(synced);

        JSONObject page = entry();
        assertTrue(page.getString("p_1").endsWith("@2-0"));
        assertEquals("anna", page.getString("p_2"));
        assertEquals((byte) 0xD8, imageMark(page));
        assertEquals("2026-12-16", page.getString("p_5"));
        assertEquals("/root/child", page.getString("p_7"));
        assertEquals("L9999", page.getString("p_9"));
        JSONObject doc = entry();
        assertEquals('P', imageMark(doc));
        RecordedRequest stream = next();
        assertEquals("/ords/apex_ws/tsa/stream", stream.getPath());
        // The stream request carries the PDF entry's p_1 as a header, tying the bytes to that
        // entry.
        assertEquals(doc.getString("p_1"), stream.getHeader("p_1"));
        assertEquals("1", stream.getHeader("p_2"));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), stream.getBody().readByteArray());
        assertFalse(task.progressDialog.isShowing());
    }

    @Test
    public void aMissingFileGoesWithThePlaceholderAndAFailedEntrySendsNoStream() throws Exception {
        // The missing JPEG still produces an entry, carrying a file with 'P' as its second byte;
        // the 500 on the PDF entry stops its stream, so only two requests arrive and the callback
        // never runs.
        sync("/missing/page.jpg", new MockResponse(), new MockResponse().setResponseCode(500));
        assertEquals('P', imageMark(entry()));
        assertEquals(2, server.getRequestCount());
        assertFalse(synced);
    }

    @Test
    public void aLostPageIsNotReportedAsSynced() throws Exception {
        MockResponse lost = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        // Both entries meet a dropped connection, and the done callback must not run.
        sync("/missing/page.jpg", lost, lost);
        assertFalse(synced);
    }

    @Test
    public void anUnreadablePdfIsSkippedAndNotReportedAsSynced() throws Exception {
        // Three requests arrive, both entries and the real PDF's stream; the missing PDF gets no
        // stream, and with every response a success, that skip alone withholds the callback.
        sync("/missing/doc.pdf", new MockResponse(), new MockResponse(), new MockResponse());
        assertEquals(3, server.getRequestCount());
        assertFalse(synced);
    }
}
