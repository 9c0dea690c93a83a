/*
 * Activity screen that collects two text fields, posts them as JSON to the TaghirMakan endpoint,
 * and separately fetches a message from the PayamSherkat endpoint, showing each server reply in a
 * dialog. onCreate loads the static balaToken and the last saved tracking code from shared
 * preferences and wires both buttons to onClick. onClick copies the fields into username and shp,
 * validates them and starts TrackingSubmitTask, or it starts MessageFetchTask. Each task runs a
 * static post method off the UI thread and parses the JSON reply back on the UI thread. A tracking
 * code from a submit reply is committed to preferences, so it is shown again the next time the
 * screen opens.
 */
package com.example.user.test;

import android.app.ProgressDialog;
import android.content.Context;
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

public class btn7 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so the static post methods can put it in the request path. onCreate fills it from the
     * my_shared preferences before any button can start a task, and an absent entry gives an empty
     * path segment.
     */
    public static String balaToken;
    EditText usernameEdit;
    EditText shpEdit;
    TextInputLayout usernameLayout;
    TextInputLayout shpLayout;
    /**
     * Copied from the edit texts on the UI thread in onClick and read later by TrackingSubmitTask
     * on its worker thread, so they hold the values from the moment of the click.
     */
    String username;
    String shp;
    TextView trackingText;
    Button submitButton;
    Button inquiryButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ApiRequest trackingRequest;
    ApiRequest messageRequest;
    /**
     * Last known tracking code, loaded from preferences in onCreate and replaced by a submit
     * reply; it is also the fallback when a reply has no tracking_cod key.
     */
    String trackingCode = "";

    /**
     * Posts {username, shp} as a UTF-8 JSON body and returns the raw response text. Any exception,
     * including a network failure, is only logged, so the caller gets an empty string;
     * showTrackingResult then fails to parse it and shows the server error toast. This is blocking
     * I/O, so it is only called from doInBackground.
     */
    public static String postTrackingRequest(ApiRequest api) {
        String result = "";
        // The token becomes a path segment, and the URL is passed through ApiHelper.url before
        // use.
        String direction = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + btn7.balaToken + "/json/TaghirMakan");
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(direction);
            JSONObject jsonObject = new JSONObject();
            // On a fresh object accumulate puts each key once, so the body is a flat object
            // holding the two field values.
            jsonObject.accumulate("username", api.getUsername());
            jsonObject.accumulate("shp", api.getShp());
            String json = jsonObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // Blocking call. The response status code is not inspected, and only the body is read.
            HttpResponse httpResponse = httpclient.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            // A null content stream gives a fixed non-JSON text, which the caller's JSON parse
            // rejects, leading to the server error toast.
            if (inputStream != null) {
                result = readStream(inputStream);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Reads line by line with the platform default charset and joins the lines without separators,
     * so a reply of {\n"status":"ok"\n} comes back as {"status":"ok"}. Closes the stream when
     * done. An IOException goes to the post method's catch, which leaves its result empty.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder response = new StringBuilder();
        while ((line = br.readLine()) != null) {
            response.append(line);
        }
        is.close();
        return response.toString();
    }

    /**
     * Follows the same request pattern as postTrackingRequest, but the body carries only the
     * method name, which selects the message the PayamSherkat endpoint returns. Failures likewise
     * yield an empty string.
     */
    public static String postMessageRequest(ApiRequest api) {
        String result = "";
        String direction = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + btn7.balaToken + "/json/PayamSherkat");
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(direction);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("method", api.getMethod());
            String json = jsonObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                result = readStream(inputStream);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;

    }


    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id picks the action.
        switch (v.getId()) {
            case R.id.btnSabt1:
                username = usernameEdit.getText().toString();
                shp = shpEdit.getText().toString();
                // matches("") is true only for an empty string, so a field holding only spaces
                // counts as filled. When both fields are empty only the username error is set,
                // because the else-if reaches shp only when username has text. For example,
                // username a with an empty shp sets just the shp error.
                if (username.matches("") || shp.matches("")) {
                    if (username.matches("")) {

                        usernameLayout.setError("ثبت کننده فیلد ضروری است");
                    } else if (shp.matches("")) {

                        shpLayout.setError("علت درخواست فیلد ضروری است");
                    }
                } else {
                    // The String[0] becomes the params array that doInBackground receives, which
                    // is why its cast to String[] succeeds.
                    new TrackingSubmitTask().execute(new String[0]);
                }
                break;
            case R.id.btnShs:
                new MessageFetchTask().execute(new String[0]);
                break;
        }


    }

    @Override
    public void onCreate(Bundle Bundle) {
        super.onCreate(Bundle);
        setContentView(R.layout.btn7);
        Button boton = (Button) findViewById(R.id.bk7);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The token is read from a different preferences file than the tracking code.
        SharedPreferences tokenPrefs = getSharedPreferences("my_shared", Context.MODE_PRIVATE);
        tokenPrefs.edit();
        balaToken = tokenPrefs.getString("token_bala", "");
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // This key belongs to this screen, so its tracking code is stored apart from other codes.
        trackingCode = prefs.getString("tracking_code_taghirMakan", "");
        trackingText = (TextView) findViewById(R.id.trackingTxt);
        trackingText.setText("آخرین کد پیگیری دریافت شده:" + trackingCode);
        usernameEdit = (EditText) findViewById(R.id.username);
        shpEdit = (EditText) findViewById(R.id.shp);
        usernameLayout = (TextInputLayout) findViewById(R.id.Tusername);
        shpLayout = (TextInputLayout) findViewById(R.id.Tshp);
        submitButton = (Button) findViewById(R.id.btnSabt1);
        inquiryButton = (Button) findViewById(R.id.btnShs);
        inquiryButton.setText("دریافت پیام شرکت");
        submitButton.setOnClickListener(this);
        inquiryButton.setOnClickListener(this);

        // Any focus change, whether gained or lost, clears the error that onClick set on this
        // field.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                usernameLayout.setError("");
            }
        });
        shpEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                shpLayout.setError("");
            }
        });


    }

    /**
     * Fetches a message without a progress dialog. The reply is shown in a dialog whose button
     * closes the activity.
     */
    private class MessageFetchTask extends AsyncTask {
        protected String requestMessage(String... urls) {
            messageRequest = new ApiRequest();
            // Fixed method name sent in the body for this screen.
            messageRequest.setMethod("TaghirMakan");
            String answer = postMessageRequest(messageRequest);
            return answer;
        }

        /**
         * Runs on the UI thread. A reply missing status or message, or text that is not JSON (such
         * as the empty string from a failed request), throws and shows the server error toast
         * instead of a dialog. Any status other than exactly ok shows the fixed no-message text.
         * Both dialog buttons call finish.
         */
        protected void showMessageResult(String answer) {
            try {
                JSONObject jsonObject = new JSONObject(answer);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AlertDialog.Builder alertDialogBuilder;
                if (status.matches("ok")) {
                    alertDialogBuilder = new AlertDialog.Builder(btn7.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage(message);

                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(btn7.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage("پیامی دریافت نشده است");

                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                alertDialogBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn7.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestMessage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object param) {
            showMessageResult((String) param);
        }
    }

    /**
     * Submits the two fields behind a progress dialog that cannot be cancelled, then saves any
     * returned tracking code and shows the result.
     */
    private class TrackingSubmitTask extends AsyncTask {
        /**
         * Built when onClick constructs the task on the UI thread, so it can be shown in
         * onPreExecute and dismissed in showTrackingResult.
         */
        ProgressDialog progressDialog = new ProgressDialog(btn7.this);

        protected String requestTracking(String... urls) {
            trackingRequest = new ApiRequest();
            trackingRequest.setUsername(username);
            trackingRequest.setShp(shp);
            String answer = postTrackingRequest(trackingRequest);
            return answer;
        }

        protected void showTrackingResult(String answer) {
            // Dismissed before parsing, so it closes even when the reply cannot be parsed.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(answer);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Keeps the previous code when the reply has no tracking_cod key: if A1 is stored
                // and the reply lacks the key, A1 is written back. The write happens before the
                // status check, so it also runs for nok and for unknown statuses.
                trackingCode = jsonObject.optString("tracking_cod", trackingCode);
                prefsEditor.putString("tracking_code_taghirMakan", trackingCode);
                // commit writes synchronously on the UI thread, so the code is stored before any
                // dialog appears.
                prefsEditor.commit();
                AlertDialog.Builder alertDialogBuilder;
                // matches compares the whole string, so only the exact values ok and nok lead to a
                // dialog.
                if (status.matches("ok")) {
                    alertDialogBuilder = new AlertDialog.Builder(btn7.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage(message+"       کدپیگیری:"+trackingCode);
                    alertDialogBuilder.setIcon(R.drawable.check);
                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else if (status.matches("nok")) {
                    alertDialogBuilder = new AlertDialog.Builder(btn7.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setIcon(R.drawable.cross);
                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    // Any other status ends here with no dialog and no toast. By this point the
                    // progress dialog is already gone and the tracking code already saved.
                    return;
                }
                alertDialogBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn7.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestTracking((String[]) params);
        }

        @Override
        protected void onPostExecute(Object param) {
            showTrackingResult((String) param);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("لطفا کمی صبر کنید");
            progressDialog.setCancelable(false);
            // Shown on the UI thread before doInBackground starts. Because it cannot be cancelled,
            // the back key cannot close it while the request runs.
            progressDialog.show();
        }
    }
}
