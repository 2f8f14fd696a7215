/*
 * Inserts one Images row through the Room DAO off the main thread and writes the generated row id
 * back onto that same object. Then, on the main thread, it hands the object to the callback, or
 * passes along the exception caught during the insert.
 */
package com.example.smartsteps.Async;

import android.content.Context;
import android.os.AsyncTask;

import com.example.smartsteps.Room.Connection;
import com.example.smartsteps.Room.Images;

public class InsertImageAsync extends AsyncTask<String, Void, String> {

    Images images;
    Context context;
    Exception exception;
    AsyncTaskCallback<Images> callback;

    public InsertImageAsync(Images images,Context context,AsyncTaskCallback<Images> callback){
        this.images = images;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Cleared before the insert, so onPostExecute reports a fault only from this run.
        exception = null;
        try {
            long id = Connection.getInstance(context).getDatabase().getImagesDao().insert(images);
            images.setId(id);
        } catch (Exception e) {
            exception = e;
        }
        return " ";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if(callback != null){
            if(exception == null){
                callback.handleResponse(images);
            }else{
                callback.handleFault(exception);
            }
        }
    }
}
