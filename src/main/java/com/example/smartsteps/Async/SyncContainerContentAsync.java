/*
 * Uploads every stored file of one container to a remote service, one HTTP call at a time, and
 * then reports the outcome. onPreExecute loads the file paths from the Room DAO and shows a
 * horizontal progress dialog sized to their count. For each path, doInBackground fills the shared
 * jsonParams object with the container's slash-joined server path and posts it as JSON, then sends
 * a raw binary upload when the file name contains pdf. Any non-200 answer or IO error sets failed,
 * and onPostExecute dismisses the dialog and either calls afterContainerSynced or shows a toast.
 */
package com.example.smartsteps.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.example.smartsteps.Helper.Encode64;
import com.example.smartsteps.R;
import com.example.smartsteps.Room.Connection;
import com.example.smartsteps.Room.Contianer;
import com.example.smartsteps.utl.GlobalAreaSingleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncContainerContentAsync extends AsyncTask<String, Void, String> {
    private static final String TAG = SyncContainerContentAsync.class.getName();
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final MediaType BINARY = MediaType.get("application/octet-stream");
    /**
     * Highest page index (path count minus one), set in doInBackground and sent as header p_2 with
     * each binary upload.
     */
    int numPags = 0;
    /**
     * Set by any rejected request or unreadable file and never cleared, so a single failure marks
     * the whole sync as failed.
     */
    boolean failed = false;
    // Hosts
    String endpoint         = "https://sync-server.example:8080/ords/apex_ws/tsa/ocr";
    String endpointBinary   = "https://sync-server.example:8080/ords/apex_ws/tsa/stream";
    // Auth
    private String user = "YOUR_API_USER";
    private String password = "YOUR_API_PASSWORD";
    private String encoded = Encode64.encode(user) + ":" + Encode64.encode(password);

    /**
     * Entries from getAllContainerContentPathsAndPriority; the file path is the part after the
     * first '-', and the full entry is sent as p_3.
     */
    List<String> pathList;
    /**
     * Device identifier read from the login context when the task is constructed, used in p_1 and
     * p_8.
     */
    String mId = Settings.Secure.getString(GlobalAreaSingleton.getInstance().getLoginContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    String userId = GlobalAreaSingleton.getInstance().getUser();
    /**
     * One JSON body reused for every file: each loop pass overwrites the same nine keys before
     * sending, so each file's requests must finish before the next pass starts.
     */
    private JSONObject jsonParams = new JSONObject();

    Contianer container;
    Context context;

    OkHttpClient client;
    ProgressDialog progressDialog;
    syncCallBack callBack;

    /**
     * Only stores its arguments; the DAO queries and the dialog wait for onPreExecute, and
     * callBack must be non-null whenever the sync succeeds because onPostExecute calls it without
     * a check.
     */
    public SyncContainerContentAsync(final Contianer container, Context context, syncCallBack callBack){
        this.container = container;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(pathList == null){
            pathList = new ArrayList<>();
        }
        // Runs on the calling thread before doInBackground; the list size becomes the dialog
        // maximum, so progress reaches that maximum after the last file.
        pathList = Connection.getInstance(context).getDatabase().getContainerDao().getAllContainerContentPathsAndPriority(container.getId());
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setMax(pathList.size());
        progressDialog.show();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected String doInBackground(String... strings) {

        // Names of the containers returned by getTree are joined in the order returned after a
        // leading slash, e.g. A, B, C gives /A/B/C, and the last one's createdAt becomes p_5; an
        // empty result leaves "/" and an empty date.
        List<Contianer> pathSvr = Connection.getInstance(context).getDatabase().getContainerDao().getTree(container.getId());
        String serverPath = "/";
        String date = "";
        Iterator<Contianer> it = pathSvr.iterator();
        while(it.hasNext()){
            // This local shadows the container field only inside the loop; later code again reads
            // the field's id.
            Contianer container = it.next();
            Log.i(TAG,container.getName());
            serverPath += container.getName();
            date = container.getCreatedAt();
            if(it.hasNext()){
                serverPath += "/";
            }
        }

        // Sync
        client = new OkHttpClient().newBuilder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .callTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
        // With three paths this is 2, matching the last page index used in p_1.
        numPags = pathList.size()-1;
        // Page counter that suffixes p_1 and drives the progress bar; it is incremented only after
        // a file's requests return.
        int i=0;
        for(final String path : pathList){
            Log.d("TAG"," --> Preparing file JPG-PDF(json) "+path+"...");
            // Drops everything up to and including the first '-', e.g. "3-/data/x.jpg" gives
            // "/data/x.jpg"; with no '-', indexOf returns -1 and the whole string is kept.
            File file = new File(path.substring(path.indexOf('-')+1));
            // p_1 combines device id, container id and page index, e.g. device d, container 7 and
            // the third file give d@7-2.
            try {
                // Params
                //p_1 -> Device id + container id + page
                //p_2 -> User
                //p_3 -> Stored path
                //p_4 -> Base64 image (reduced JPG, or a fixed placeholder image)
                //p_5 -> Date
                //p_6 -> Entry type
                //p_7 -> Container server path
                //p_8 -> Device id
                //p_9 -> Client id

                jsonParams.put("p_1", mId +"@"+container.getId()+"-"+i);
                jsonParams.put("p_2", userId);
                jsonParams.put("p_3", path);
                // Only an existing file whose name contains jpg is encoded; everything else,
                // including PDFs and missing files, gets the fixed Base64 image below.
                if(file.exists() && file.getName().contains("jpg")) {
                    Log.d("TAG", " --> EncodingBase64(jpg)  " + file.getName() + "...");
                    jsonParams.put("p_4", Encode64.getEnc64BitMapReducedSize(file.getAbsolutePath()));
                    // Integer division, so files under one megabyte log as 0Mb.
                    Log.d("TAG", " --> EncodingBase64(jpg) size: " + jsonParams.get("p_4").toString().length()+" bytes Size of image:"+file.length()/1024/1024+"Mb");
                }else{
                    Log.d("TAG", " --> EncodingBase64(pdf) " + file.getName() + "...");
                    jsonParams.put("p_4", "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH1ggYFSQFNgEVkQAAAB10RVh0Q29tbWVudABDcmVhdGVkIHdpdGggVGhlIEdJTVDvZCVuAAAA00lEQVR42u2RwWrDQAxEn3ZlsIlp/v/70mviZE2KMVqpBztpE1xa6K10LgLtzKw0ktfDgWoGgKri7rg7EUFEoKrs+p6X/Z6cM8/QyzDwHcZSmKaJtm3JOSMi96opJTxiW/mpPxyPAKRV2DQNIoIMpxNjKczzvGoCESGltBBEyKqICABeK+6OmS0rppwZS/n4dSWyMVXayEDMjMv5zNv1Sq317hwRS7gi9H1P23XU9e3B4Eb2WvFVFBEEYGYI0HYdmvNynecJ4qsAf4jEL/Fv8CcM3gEhH3nW4cVbFwAAAABJRU5ErkJggg==");
                    Log.d("TAG", " --> EncodingBase64(pdf) size: " + jsonParams.get("p_4").toString().length());
                }
                jsonParams.put("p_5", date);
                jsonParams.put("p_6", "file");
                jsonParams.put("p_7", serverPath);
                jsonParams.put("p_8", mId);
                // Falls back to L9999 when no client id is set.
                jsonParams.put("p_9", (GlobalAreaSingleton.getInstance().getClientInfo().getIdCliente()!=null)?GlobalAreaSingleton.getInstance().getClientInfo().getIdCliente():"L9999");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("TAG", " --> Sending file JPG-PDF "+file.getName()+"...");
            // Blocks until the JSON post, and for PDFs the binary upload, have finished, so the
            // next file's params replace these only after both calls have read them.
            syncFileToHost2(file);
            // Pre-increment, so the bar counts finished files: after the first file it reads 1.
            progressDialog.setProgress(++i);
        }
        return " ";
    }

    /**
     * Asynchronous form: it enqueues the JSON post and, on a 200 answer for a pdf name, starts the
     * binary upload from OkHttp's callback thread; it never sets failed.
     */
    private void syncFileToHost(final File fileToHost) {
        // Call
        RequestBody body = RequestBody.create(JSON, jsonParams.toString());
        Request.Builder builder = new Request.Builder().url(endpoint).post(body);
        Request request = addHeaders(builder.build());

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                call.cancel();
                Log.d("TAG", "Failure .."+e.getMessage());
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                Log.d("TAG", " --> jpg-pdf "+response.message()+" code:"+response.code());
                if(response.code()==200 && fileToHost.getName().contains("pdf")) {
                    Log.d("TAG", " --> SendingPDF(stream) " + fileToHost.getName() + "...");
                    syncFileToHostPDF(fileToHost);
                }
                response.close();
            }
        });
    }

    /**
     * Synchronous form called by doInBackground: posts the current jsonParams with basic auth and,
     * on 200, sends pdf files as a stream; any other code or an IOException sets failed. A non-pdf
     * file ends after the JSON post.
     */
    private void syncFileToHost2(final File fileToHost) {
        // Call
        RequestBody body = RequestBody.create(JSON, jsonParams.toString());
        Request.Builder builder = new Request.Builder().url(endpoint).post(body);
        Request request = addHeaders(builder.build());
        try {
            Log.d(TAG, " --> Sending jpg-pdf...");
            Response response = client.newCall(request).execute();
            Log.d(TAG, " --> Sending jpg-pdf response message:"+response.message()+" code:"+response.code());
            if(response.code()==200){
                Log.d("TAG", " --> Sending jpg-pdf OK " + fileToHost.getName()+" code:"+response.code() );
                if(fileToHost.getName().contains("pdf")) {
                    Log.d("TAG", " --> SendingPDF(stream)..." + fileToHost.getName());
                    syncFileToHostPDF2(fileToHost);
                }
            }else{
                failed = true;
                Log.d("TAG", " --> Sending jpg-pdf Failure: " + fileToHost.getName()+" code:"+response.code() );
                Log.d("TAG", " --> Sending jpg-pdf Failure: " + fileToHost.getName()+" response message:"+response.message() );
            }
            // Closed on both branches to release the connection; when execute throws there is no
            // response to close.
            response.close();
        } catch (IOException e) {
            failed = true;
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory and posts it as octet-stream to the binary endpoint,
     * carrying the same p_1 as the JSON post just sent, plus numPags as p_2.
     */
    private void syncFileToHostPDF2(final File fileToHost) {
        // Call
        RequestBody body=null;
        try {
            body = RequestBody.create(BINARY, FileUtils.readFileToByteArray(fileToHost));
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file counts as a failure and nothing is sent.
            failed = true;
            return;
        }
        Request.Builder builder = new Request.Builder().url(endpointBinary).post(body);
        Request request = addHeaders(builder.build());
        try {
            // p_1 is read from the shared params, so this must run before the next loop pass
            // overwrites them; if the read fails the request goes out without these headers.
            request = addHeadersPDF(request, jsonParams.getString("p_1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            Response response = client.newCall(request).execute();

            try {
                Log.d("TAG", " --> pdf :["+jsonParams.getString("p_1")+"]"+response.message()+" code:"+response.code() );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(response.code()==200){
                Log.d("TAG", " --> pdf sending ok: " + fileToHost.getName()+" code:"+response.code() );
            }else{
                failed = true;
                Log.d("TAG", " --> pdf sending failure: " + fileToHost.getName()+" code:"+response.code() );
                Log.d("TAG", " --> pdf sending failure: " + fileToHost.getName()+" response messages:"+response.message() );
            }
            response.close();
        } catch (IOException e) {
            failed = true;
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous binary upload: a read error returns without sending, and the server's answer is
     * only logged, never reflected in failed.
     */
    private void syncFileToHostPDF(final File fileToHost) {
        // Call
        RequestBody body=null;
        try {
            body = RequestBody.create(BINARY, FileUtils.readFileToByteArray(fileToHost));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Request.Builder builder = new Request.Builder().url(endpointBinary).post(body);
        Request request = addHeaders(builder.build());
        try {
            request = addHeadersPDF(request, jsonParams.getString("p_1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.d("TAG", "Failure pdf ..."+e.getMessage());
                call.cancel();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                Log.d("TAG", " --> pdf :"+response.message()+" code:"+response.code() );
                response.close();
            }
        });
    }

    /**
     * Builds a Basic header from the raw user and password with OkHttp's Credentials.basic;
     * header() replaces any existing Authorization value.
     */
    private Request addHeaders(Request request){
        String credential = Credentials.basic(user, password);
        return request
                .newBuilder()
                .header("Authorization", credential)
                .build();
    }

    /**
     * Adds p_1 (the entry id) and p_2 (numPags) as headers, replacing earlier values of the same
     * names.
     */
    private Request addHeadersPDF(Request request, String metaData){
        return request
                .newBuilder()
                .header("p_1", metaData)
                .header("p_2",String.valueOf(numPags))
                .build();
    }

    /**
     * Runs on the main thread after all files; with an empty path list nothing was sent and failed
     * stays false, so the callback still fires.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        progressDialog.dismiss();
        if(!failed){
            callBack.afterContainerSynced();
        }else{
            Toast.makeText(context, R.string.sync_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Implemented by the caller to continue once every file was accepted.
     */
    public interface syncCallBack{
        void afterContainerSynced();
    }
}
