/*
 * Offers two server lookups on one screen: one by a peygiri code, and one by a melli code together
 * with a post code. Both post JSON to the same endpoint and differ only in the fields they set and
 * in a "flag" value. Each button copies its inputs into fields on the UI thread and then starts an
 * AsyncTask. The task builds a TrackingRecord, calls sendTrackingRequest off the main thread, and
 * shows the reply in a toast.
 */
package com.example.user.test;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.saymantech.khedmat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class btn20 extends AppCompatActivity implements View.OnClickListener{

    Button btn20, btn21;
    EditText etpey, etmeli, etpost;
    TrackingRecord trecord, idcrecord;
    /**
     * These are filled at click time and read later by the background tasks.
     */
    String peygiri_code, melli_code, post_code;

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btn20);

        etpey=(EditText) findViewById(R.id.codepey_ed);
        etmeli=(EditText) findViewById(R.id.meliID);
        etpost=(EditText)findViewById(R.id.postID);
        btn21= (Button) findViewById(R.id.secbarrasi);
        btn20=(Button) findViewById(R.id.barrasi);

        final Button btnreturn = (Button) findViewById(R.id.back20);
        btnreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        //listener and onclick callers for buttons
        btn20.setOnClickListener(this);
        btn21.setOnClickListener(this);

        prefs = getSharedPreferences("data", MODE_PRIVATE);
        //some shared preferences
        String meli_code= etmeli.getText().toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("meli_key", meli_code);
        String sample_token="";
        editor.putString("token", sample_token);

    }

    //web service goes here
    public static String sendTrackingRequest(TrackingRecord record) {
        String result = "";
        InputStream isr = null;
        String controller = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/test");
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(controller);

            JSONObject json = new JSONObject();
            json.accumulate("codemelli", record.getCodeMelli());
            json.accumulate("codeposti", record.getCodePosti());
            json.accumulate("codepeygiri", record.getCodePeygiri());
            // The tasks set flag to "peygiri" or "mellicode", which tells the server which lookup
            // is meant; the fields a task does not set are still included in the JSON.
            json.accumulate("flag", record.getFlag());

            String json_send = json.toString();
            httppost.setEntity(new StringEntity(json_send, "UTF-8"));

            //Set some headers to inform server about the type of the content
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            isr = entity.getContent();
            if (isr != null) {
                result = readStream(isr);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            String datashodin = e.getLocalizedMessage();
            Log.d("InputStream", String.valueOf(datashodin));
            result = "اتصال با سرور بامشکل مواجه شد";

        }

        return result;
    }


    /**
     * Concatenates every line with no separators and closes the stream after a full read; an
     * IOException goes to sendTrackingRequest's catch block.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String wholeResult = "";
        String result="";
        while ((line = bReader.readLine()) != null) {
            wholeResult = wholeResult + line;
        }
        is.close();
        result= wholeResult;
        return result;
    }

    @Override
    public void onClick(View v) {
        // Each button reads only the fields its lookup needs before starting its task.
        switch (v.getId()) {
            case R.id.barrasi:
                peygiri_code = etpey.getText().toString();
               new TrackingTask().execute();
                break;

            case R.id.secbarrasi:

                melli_code = etmeli.getText().toString();
                post_code = etpost.getText().toString();
                new NationalIdCheckTask().execute();
                break;
        }

    }
    //show result comes here

    private void showResult(String result){
        Toast.makeText(getBaseContext(), result,Toast.LENGTH_LONG).show();
    }

    //async tasks come here
    public class TrackingTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the peygiri code and flag are set on this record.
            trecord=new TrackingRecord();
            trecord.setCodePeygiri(peygiri_code);
            trecord.setFlag("peygiri");

            String result =sendTrackingRequest(trecord);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }

    public class NationalIdCheckTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            // Only the melli and post codes and the flag are set on this record.
            idcrecord= new TrackingRecord();
            idcrecord.setCodeMelli(melli_code);
            idcrecord.setCodePosti(post_code);
            idcrecord.setFlag("mellicode");
            String result=sendTrackingRequest(idcrecord);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);

        }
    }
}
