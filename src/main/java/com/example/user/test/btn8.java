/*
 * Activity screen that posts two text fields to the Taviz endpoint and fetches a message from the
 * PayamSherkat endpoint, showing each JSON reply in a dialog. onCreate loads the static balaToken
 * and the last tracking code from preferences. It then attaches click listeners that copy the
 * fields into username and shp, validate them and start TavizSubmitTask, or that start
 * PayamFetchTask. Each task runs a static post method on a worker thread and handles the reply on
 * the UI thread, and a tracking code from a submit reply is committed to preferences. onResume and
 * onRestart attach listeners with the same behaviour again.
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

public class btn8 extends AppCompatActivity {
    /**
     * Assigned by the tasks on their worker threads; each run replaces the previous object.
     */
    TavizRequest tavizRequest;
    MessageRequest messageRequest;
    Button submitButton;
    Button messageButton;
    EditText shpEdit;
    EditText usernameEdit;
    TextView statusText;
    TextInputLayout shpLayout;
    TextInputLayout usernameLayout;
    TextView trackingText;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private String username;
    private String shp;
    /**
     * Static so the static post methods can read it when building the URL. onCreate sets it from
     * the my_shared preferences before any listener is attached, and an absent entry gives an
     * empty string.
     */
    public static String balaToken;
    /**
     * Last known tracking code. It is loaded in onCreate and used as the fallback when a submit
     * reply has no tracking_cod key.
     */
    String trackingCode = "";

    /**
     * Posts {method} as a UTF-8 JSON body and returns the reply text. Exceptions are only logged
     * and leave the empty string, which the JSON parse in showMessageResult rejects, so the user
     * sees the server error toast.
     */
    public static String postMessageRequest(MessageRequest api) {
        String result = "";
        String direction = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + btn8.balaToken + "/json/PayamSherkat");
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
            // Blocking network call, so it is only reached from doInBackground. The status code is
            // not inspected, and only the body is read.
            HttpResponse httpResponse = httpclient.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            // Null content gives a fixed non-JSON text, which the caller's parse also rejects.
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
     * Posts {shp, username} to the Taviz endpoint the same way as postMessageRequest, taking the
     * values from the TavizRequest getters. A failed request returns an empty string.
     */
    public static String postTavizRequest(TavizRequest api) {
        String result = "";
        String direction = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + btn8.balaToken + "/json/Taviz");
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(direction);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("shp", api.getShp());
            jsonObject.accumulate("username", api.getUsername());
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

    /**
     * Joins the lines without their terminators using the platform default charset, then closes
     * the stream. An IOException goes to the caller's catch, so the result stays empty.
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

    @Override
    public void onCreate(Bundle Bundle) {
        super.onCreate(Bundle);
        setContentView(R.layout.btn8);
        Button bk8 = (Button) findViewById(R.id.bk8);
        bk8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        usernameLayout = (TextInputLayout) findViewById(R.id.ellatinput);
        shpLayout = (TextInputLayout) findViewById(R.id.sabtkonandeinput);
        // The token comes from a different preferences file than the tracking code.
        SharedPreferences tokenPrefs = getSharedPreferences("my_shared", Context.MODE_PRIVATE);
        balaToken = tokenPrefs.getString("token_bala", "");
        shpEdit = (EditText) findViewById(R.id.edtText4);
        usernameEdit = (EditText) findViewById(R.id.edtText9);
        submitButton = (Button) findViewById(R.id.btnSabt1);
        messageButton = (Button) findViewById(R.id.btnSabt2);
        statusText = (TextView) findViewById(R.id.editText8);
        trackingText = (TextView) findViewById(R.id.trackingTxt);
        // The tracking code is stored in the myPref file under a key used only by this screen.
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        trackingCode = prefs.getString("tracking_code_taviz", "");
        trackingText.setText("آخرین کد پیگیری دریافت شده:" + trackingCode);

        // Copies the fields before validating, so TavizSubmitTask reads the values as they were at
        // the click.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameEdit.getText().toString();
                shp = shpEdit.getText().toString();
                // matches("") is true only for an empty string. Each field is checked on its own,
                // and its error is set or cleared. For example, when both are empty both errors
                // are set; when only the shp edit is filled, the username error is set and the shp
                // error is cleared. When both fields pass, the errors are left as they were.
                if (usernameEdit.getText().toString().matches("") || shpEdit.getText().toString().matches("")) {
                    if (usernameEdit.getText().toString().matches("")) {

                        usernameLayout.setError("علت خرابی کنتور فیلد ضروری است");

                    } else {
                        usernameLayout.setError("");
                    }
                    if (shpEdit.getText().toString().matches("")) {
                        shpLayout.setError("ثبت کننده فیلد ضوری است");
                    } else {
                        shpLayout.setError("");
                    }
                } else {
                    // The empty String[] becomes the params array that doInBackground casts back
                    // to String[].
                    new TavizSubmitTask().execute(new String[0]);

                }
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click starts a new task, and nothing stops several from running at once.
                new PayamFetchTask().execute(new String[0]);


            }
        });

    }

    /**
     * Each time the activity resumes, including right after onCreate, this replaces the listeners
     * with new ones of identical behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameEdit.getText().toString();
                shp = shpEdit.getText().toString();
                if (usernameEdit.getText().toString().matches("") || shpEdit.getText().toString().matches("")) {
                    if (usernameEdit.getText().toString().matches("")) {

                        usernameLayout.setError("علت خرابی کنتور فیلد ضروری است");

                    } else {
                        usernameLayout.setError("");
                    }
                    if (shpEdit.getText().toString().matches("")) {
                        shpLayout.setError("ثبت کننده فیلد ضوری است");
                    } else {
                        shpLayout.setError("");
                    }
                } else {
                    new TavizSubmitTask().execute(new String[0]);

                }
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new PayamFetchTask().execute(new String[0]);


            }
        });

    }

    /**
     * Runs before onStart and onResume when the activity comes back from stopped, so the listeners
     * are set once more with the same behaviour.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameEdit.getText().toString();
                shp = shpEdit.getText().toString();
                if (usernameEdit.getText().toString().matches("") || shpEdit.getText().toString().matches("")) {
                    if (usernameEdit.getText().toString().matches("")) {

                        usernameLayout.setError("علت خرابی کنتور فیلد ضروری است");

                    } else {
                        usernameLayout.setError("");
                    }
                    if (shpEdit.getText().toString().matches("")) {
                        shpLayout.setError("ثبت کننده فیلد ضوری است");
                    } else {
                        shpLayout.setError("");
                    }
                } else {
                    new TavizSubmitTask().execute(new String[0]);

                }
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new PayamFetchTask().execute(new String[0]);


            }
        });

    }

    /**
     * Fetches this screen's message with no progress dialog and shows it in a dialog whose button
     * closes the activity.
     */
    public class PayamFetchTask extends AsyncTask {

        protected String requestMessage(String... urls) {
            messageRequest = new MessageRequest();
            // Method name sent in the body; it picks which message the endpoint returns.
            messageRequest.setMethod("Taviz");
            String answer = postMessageRequest(messageRequest);
            return answer;
        }

        /**
         * Runs on the UI thread. Non-JSON text (such as the empty string from a failed request) or
         * a reply lacking status or message throws and ends in the server error toast. A status
         * other than exactly ok shows a fixed text instead of the server message.
         */
        protected void showMessageResult(String answer) {
            try {
                JSONObject jsonObject = new JSONObject(answer);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AlertDialog.Builder alertDialogBuilder;
                if (status.matches("ok")) {
                    alertDialogBuilder = new AlertDialog.Builder(btn8.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage(message);

                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(btn8.this);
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
                Toast.makeText(btn8.this, R.string.server_error, Toast.LENGTH_LONG).show();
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
     * Sends the two fields behind a progress dialog the user cannot cancel, then stores the
     * returned tracking code and reports the status.
     */
    public class TavizSubmitTask extends AsyncTask {
        /**
         * Created with the task on the UI thread, so onPreExecute can show it and showTavizResult
         * can dismiss it.
         */
        ProgressDialog progressDialog = new ProgressDialog(btn8.this);

        /**
         * Reads the username and shp fields that the click listener filled before execute.
         */
        protected String requestTaviz(String... urls) {
            tavizRequest = new TavizRequest();
            tavizRequest.setShp(username);
            tavizRequest.setUsername(shp);
            String answer = postTavizRequest(tavizRequest);
            return answer;
        }

        protected void showTavizResult(String answer) {
            // Dismissed first, so it closes whether or not the reply parses.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(answer);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // optString falls back to the current code: if B2 is stored and the reply has no
                // tracking_cod, B2 is written again. Saving happens before the status check, so
                // nok and unknown statuses also write the code.
                trackingCode = jsonObject.optString("tracking_cod", trackingCode);
                prefsEditor.putString("tracking_code_taviz", trackingCode);
                // Synchronous write on the UI thread, so the code is stored before any dialog
                // appears.
                prefsEditor.commit();
                AlertDialog.Builder alertDialogBuilder;
                // Whole-string match. ok shows the message with the tracking code and a check
                // icon; nok shows the message alone with a cross icon.
                if (status.matches("ok")) {
                    alertDialogBuilder = new AlertDialog.Builder(btn8.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage(message + "         کدپیگیری:" + trackingCode);
                    alertDialogBuilder.setIcon(R.drawable.check);
                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else if (status.matches("nok")) {
                    alertDialogBuilder = new AlertDialog.Builder(btn8.this);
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
                    // Any other status returns without a dialog or toast. By this point the
                    // progress dialog is already dismissed and the code already saved.
                    return;
                }
                alertDialogBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn8.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestTaviz((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("لطفا کمی صبر کنید");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object param) {
            showTavizResult((String) param);
        }
    }
}
