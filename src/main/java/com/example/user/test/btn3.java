/*
 * Activity screen that collects two required text fields, posts them as JSON to the Sifon endpoint
 * with a stored token in the path, and shows the server's reply in a dialog. A second button
 * fetches a company message for the same method name. onCreate must run first: it puts the token
 * into the static field that both static post methods build their URLs from, and it loads the last
 * saved tracking code. Each button starts an AsyncTask that calls a blocking post method in
 * doInBackground and parses the JSON answer in onPostExecute on the main thread. Both post methods
 * share readStream, and on any failure they return an empty string that the result handlers turn
 * into a server_error toast.
 */
package com.example.user.test;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.saymantech.khedmat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the submit button and the message button share one
 * onClick that branches on the view id.
 */
public class btn3 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it holds the value read by whichever instance last ran onCreate. It is empty when
     * no token was stored. The static post methods read it when they build their URLs.
     */
    public static String token;
    Button btnSabt,btnPayam;
    ApiRequest request;
    EditText edtUsername;
    EditText edtShp;

    /**
     * These hold the field text captured in onClick before the task starts. The background thread
     * reads these strings, never the EditTexts.
     */
    String username;
    String shp;
    TextInputLayout lblUsername;
    TextInputLayout lblShp;
    ApiRequest payamRequest;
    /**
     * Starts from the saved preference and is replaced only when a reply carries tracking_cod.
     */
    public  String trackingCode="";
    /**
     * Editor on the myPref file, created once in onCreate and reused for every commit.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    TextView txtTracking;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSabt1:
                // The fields are read on the main thread here because the background task must not
                // touch views.
                username=edtUsername.getText().toString();
                shp=edtShp.getText().toString();
                // matches("") is a regex match against an empty pattern, so it is true only for an
                // empty string. A field holding only spaces passes as filled.
                if(!username.matches("") && !shp.matches("")){
                    // The empty String[] makes the task's Object[] argument a real String[] at
                    // runtime, so the cast in doInBackground succeeds. No argument value is
                    // actually used.
                    new SifonTask().execute(new String[0]);
                }else{
                    // At most one error is set per click. If both fields are empty, only the
                    // username layout is flagged, and the shp error appears on a later click once
                    // username is filled.
                    if(username.matches("")){
                        lblUsername.setError("ثبت کننده فیلد ضروری است");
                    }else if(shp.matches("")){
                        lblShp.setError("علت درخواست فیلد ضروری است");
                    }
                }
                break;
            case R.id.btnShs:
                // The message fetch reads no input fields, so it runs regardless of what the form
                // holds.
                new PayamTask().execute(new String[0]);
                break;
        }
    }


    /**
     * Raw AsyncTask. onPreExecute shows a progress dialog, doInBackground posts the captured
     * fields, and onPostExecute dismisses the dialog and reports the result.
     */
    private class SifonTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(btn3.this);
            progressDialog.setMessage("لطفا کمی صبر کنید");
            // Not cancelable, so the user cannot dismiss it mid-request; showSubmitResult is the
            // only place it is closed.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because onClick always passes a String[].
            return  sendInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSubmitResult((String)o);
        }

        //request send in backg
        protected String sendInBackground(String... param) {

            // A fresh request is built on every run and stored in the activity field, filled from
            // the values captured in onClick.
            request=new ApiRequest();
            //set value of request for send
            request.setUsername(username);
            request.setShp(shp);

            // This runs on the background thread, so the blocking HTTP call stays off the UI
            // thread.
            return postSifon(request);
        }

        protected void showSubmitResult(String res){
            // Dismissed before parsing so the dialog closes on every path, including the catch
            // branch.
            progressDialog.dismiss();
            try {
                // An empty answer, or the "Did not work!" fallback text, is not JSON and throws
                // here. Control then reaches the catch, which shows the server_error toast.
                JSONObject obj=new JSONObject(res);
                // getString throws if status or message is absent, which also lands in the catch.
                String status= obj.getString("status");
                String message=obj.getString("message");
                // optString falls back to the current value. For example, with "A12" stored and a
                // reply holding only status and message, "A12" is kept and written back unchanged.
                // Because this happens before the status check, a nok reply that carries a code
                // also replaces the saved one.
                trackingCode=obj.optString("tracking_cod", trackingCode);
                prefsEditor.putString("tracking_code_sifon",trackingCode);
                // commit writes synchronously on the main thread, so the code is saved before the
                // dialog appears.
                prefsEditor.commit();


                AlertDialog.Builder aler;
                // The pattern has no regex metacharacters, so matches("ok") is an exact string
                // comparison.
                if(status.matches("ok")){
                    aler=new AlertDialog.Builder(btn3.this);
                    aler.setTitle("پیام");
                    aler.setMessage(message+"         "+"کدپیگیری:"+trackingCode);
                    aler.setIcon(R.drawable.check);
                    aler.setPositiveButton("تایید",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Confirming the dialog also finishes the activity, for both ok and
                            // nok.
                            finish();
                        }
                    });
                }else if(status.matches("nok")){
                    aler=new AlertDialog.Builder(btn3.this);
                    aler.setTitle("پیام");
                    aler.setMessage(message);
                    aler.setIcon(R.drawable.cross);
                    aler.setPositiveButton("تایید",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    });
                }else{
                    // Any other status shows no dialog and leaves the screen open, though the
                    // tracking code above has already been saved.
                    return;
                }
                aler.show();

            } catch (Exception e) {
                e.printStackTrace();
                // Reached for any parse failure, including the empty answer the post methods
                // return after a network error.
                Toast.makeText(btn3.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Blocking network call that must run off the main thread. It depends on onCreate having set
     * the static token.
     */
    public static String postSifon(ApiRequest request) {
        // The token is concatenated into the path as-is before the string is passed to
        // ApiHelper.url.
        String url=ApiHelper.url("http://203.0.113.10:8088/app/public/api/"+token+"/json/Sifon");
        // Stays empty if anything below throws, and the caller then treats it as a parse failure.
        String answer="";
        String json="";

        // 3. build jsonObject
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("username", request.getUsername());
            // The body holds exactly two keys, username and shp, taken from the request.
            jsonObject.accumulate("shp", request.getShp());

            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json,"UTF-8");

            // 7. Set some headers to inform server about the type of the content
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // The HTTP status code is never checked. Whatever body comes back is handed to the
            // caller.
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();


            // 10. convert inputstream to string
            if(inputStream != null)
                answer = readStream(inputStream);
            else
                answer = "Did not work!";

        } catch (Exception e) {
            // Every exception ends here. Only a debug log is written, and the empty answer is
            // returned.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        // 11. return result
        return  answer;
    }


    /**
     * Joins the lines with their line breaks removed and decodes them using the default charset.
     * The stream is closed only when reading finishes without an exception.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        String line = "";
        String result = "";
        while((line = reader.readLine()) != null)
            result += line;

        in.close();
        return result;
    }

    /**
     * Fetches the message for the Sifon method name. It shows no progress dialog, so the screen
     * stays usable while the request runs.
     */
    private class PayamTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return  requestInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String)o);
        }

        protected String requestInBackground(String... param) {
            // Only the method field is set, because postPayamSherkat sends nothing else.
            payamRequest=new ApiRequest();
            //set value of request for send
            payamRequest.setMethod("Sifon");
            return postPayamSherkat(payamRequest);
        }

        protected void showResult(String res){
            try {
                JSONObject obj=new JSONObject(res);
                String status= obj.getString("status");
                String message=obj.getString("message");
                AlertDialog.Builder aler;
                // Any status other than ok, nok included, shows a fixed no-message text instead of
                // the server message.
                if(status.matches("ok")){
                    aler=new AlertDialog.Builder(btn3.this);
                    aler.setTitle("پیام");
                    aler.setMessage(message);
                    aler.setPositiveButton("تایید",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Confirming any result dialog closes the activity.
                            finish();
                        }
                    });
                }else{
                    aler=new AlertDialog.Builder(btn3.this);
                    aler.setTitle("پیام");
                    aler.setMessage("پیامی دریافت نشده است");
                    aler.setPositiveButton("تایید",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    });
                }
                aler.show();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn3.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same pipeline as postSifon, but the body is only {"method": ...} and it goes to the
     * PayamSherkat path.
     */
    public static String postPayamSherkat(ApiRequest request) {
        String url=ApiHelper.url("http://203.0.113.10:8088/app/public/api/"+token+"/json/PayamSherkat");
        String answer="";
        String json="";

        // 3. build jsonObject
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("method", request.getMethod());

            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json,"UTF-8");

            // 7. Set some headers to inform server about the type of the content
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();


            // 10. convert inputstream to string
            if(inputStream != null)
                answer = readStream(inputStream);
            else
                answer = "Did not work!";

        } catch (Exception e) {
            // A failure yields an empty answer, which showResult turns into the server_error
            // toast.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        // 11. return result
        return  answer;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.btn3);
        Button bk=(Button) findViewById(R.id.bk3);
        bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tracking codes are kept in myPref, a different file from the token's.
        prefs=getSharedPreferences("myPref",MODE_PRIVATE);
        prefsEditor=prefs.edit();
        edtUsername=(EditText) findViewById(R.id.username);
        edtShp=(EditText) findViewById(R.id.shp);
        txtTracking=(TextView) findViewById(R.id.trackingTxt);
        trackingCode=prefs.getString("tracking_code_sifon","");
        // On first launch the empty default leaves only the label text.
        txtTracking.setText("آخرین کد پیگیری دریافت شده:"+trackingCode);
        SharedPreferences pref = getSharedPreferences("my_shared", MODE_PRIVATE);
        pref.edit();
        // An empty default means the post URLs are built with an empty token segment.
        token=pref.getString("token_bala", "");

        lblUsername=(TextInputLayout) findViewById(R.id.Tusername);
        lblShp=(TextInputLayout) findViewById(R.id.Tshp);

        btnSabt=(Button) findViewById(R.id.btnSabt1);
        btnPayam=(Button) findViewById(R.id.btnShs);
        btnPayam.setText("دریافت پیام شرکت");

        // Listeners are attached only after every view and preference field is bound, so onClick
        // can assume they are non-null.
        btnSabt.setOnClickListener(this);
        btnPayam.setOnClickListener(this);

        // Any focus change, gained or lost, sets the field's error text to empty.
        edtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                lblUsername.setError("");
            }
        });

        edtShp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                lblShp.setError("");
            }
        });

    }
}
