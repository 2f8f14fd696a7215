/*
 * Screen that files paths into named containers in the local database and starts a sync of one
 * container. Both buttons resolve the container from the name field, creating it when absent. Add
 * stores an image row through InsertImageAsync, Sync hands the typed user to GlobalAreaSingleton
 * and runs SyncContainerContentAsync, and both report back through the callbacks below, which
 * write to the status text.
 */
package com.example.smartsteps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.example.smartsteps.Async.AsyncTaskCallback;
import com.example.smartsteps.Async.InsertImageAsync;
import com.example.smartsteps.Async.SyncContainerContentAsync;
import com.example.smartsteps.Room.Connection;
import com.example.smartsteps.Room.ContainerDao;
import com.example.smartsteps.Room.Contianer;
import com.example.smartsteps.Room.Images;
import com.example.smartsteps.utl.GlobalAreaSingleton;

import java.util.Date;

public class MainActivity extends Activity implements AsyncTaskCallback<Images>, SyncContainerContentAsync.syncCallBack {

    ContainerDao containerDao;
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        status = findViewById(R.id.status);
        containerDao = Connection.getInstance(this).getDatabase().getContainerDao();
        GlobalAreaSingleton.getInstance().setLoginContext(getApplicationContext());
        findViewById(R.id.add).setOnClickListener(v -> {
            Contianer container = getContainer();
            // The priority is the count of rows already in the container plus one, so with two
            // files stored the next gets 3; the query runs on the main thread, which Connection
            // allows.
            int next = containerDao.getAllContainerContentPathsAndPriority(container.getId()).size() + 1;
            new InsertImageAsync(new Images(container.getId(), text(R.id.path), next), this, this).execute();
        });
        findViewById(R.id.sync).setOnClickListener(v -> {
            // The user goes into the singleton rather than to the task; the sync test expects it
            // back as the p_2 field of each entry.
            GlobalAreaSingleton.getInstance().setUser(text(R.id.user));
            new SyncContainerContentAsync(getContainer(), this, this).execute();
        });
    }

    private String text(int id){
        return ((EditText) findViewById(id)).getText().toString();
    }

    private Contianer getContainer(){
        Contianer container = containerDao.getByName(text(R.id.container));
        // An unknown name gets a new root container with a null parent and the current time, and
        // its generated id is copied back so the caller can use it as the containerId of images.
        if(container == null){
            container = new Contianer(null, text(R.id.container), new Date().toString());
            container.setId(containerDao.insert(container));
        }
        return container;
    }

    @Override
    public void handleResponse(Images response) {
        status.setText(getString(R.string.added, response.getId()));
    }

    @Override
    public void handleFault(Exception e) {
        status.setText(e.toString());
    }

    @Override
    public void afterContainerSynced() {
        status.setText(R.string.synced);
    }
}
