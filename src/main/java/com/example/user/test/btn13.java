/*
 * Screen that sends two text fields to a Jamavary endpoint and can query a PayamSherkat endpoint,
 * showing each JSON reply in a dialog. onCreate reads the last tracking code and the API token
 * from two preference files, binds the views and wires the buttons. onRestart and onResume bind
 * the same button listeners again. A click starts SubmitTask or CheckTask: the background step
 * calls a static send method over HTTP POST, and the UI step parses the status and message fields.
 * The static token must be loaded by onCreate before either send method runs, because both build
 * their URL from it.
 */
package com.example.user.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

public class btn13 extends android.support.v7.app.AppCompatActivity {

    /**
     * Posts a JSON body holding only the request's method to the PayamSherkat path under the
     * current token, and returns the raw response body. Any exception while building, sending or
     * reading is logged and leaves the result as the empty string, which the caller's JSON parse
     * then rejects.
     */
    public static String sendPayamRequest(MessageRequest request) {
        // token is the static value read in onCreate. If it was never set, the concatenation
        // inserts the text null into the path before ApiHelper.url is applied.
        final String url = ApiHelper.url("http://203.0.113.10:8088/app/public/api/" + token + "/json/PayamSherkat");
        String result = "";
        InputStream inputStream = null;
        // 1. create HttpClient
        try {
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // accumulate turns a key into an array if it is added twice, so each key is added only
            // once.
            jsonObject.accumulate("method", request.getMethod());

            // 4. convert JSONObject to JSON to String
            String json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json,"UTF-8");

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
            if(inputStream != null)
                result = readStream(inputStream);
            else
                result = "Did not work!";

        }
        catch (Exception e) {
            // String.valueOf keeps a null exception message from reaching Log.d as null.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        // 11. return result
        return result;
    }

    /**
     * Same request flow as sendPayamRequest, but the path ends in Jamavary and the body carries
     * shp and username. For example, shp 5 and username x produce a body with those two keys and
     * values.
     */
    public static String sendJamavaryRequest(JamavaryRequest request) {
        final String url = ApiHelper.url("http://203.0.113.10:8088/app/public/api/" + token + "/json/Jamavary");
        String result = "";
        InputStream inputStream = null;
        // 1. create HttpClient
        try {
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // Both values come from the edit fields through SubmitTask, and the click handler only
            // starts that task when neither field is empty.
            jsonObject.accumulate("shp", request.getShp());
            jsonObject.accumulate("username", request.getUsername());

            // 4. convert JSONObject to JSON to String
            String json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json, "UTF-8");

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
            if (inputStream != null)
                result = readStream(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        // 11. return result
        return result;
    }

    /**
     * Reads the body line by line and joins the lines without separators, so a body split into
     * lines a and b returns ab. The stream is closed only after a full read; an IOException from
     * readLine goes to the caller's catch before close runs.
     */
    private static String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String res = "";
        String line;
        while ((line = reader.readLine()) != null)
            res += line;

        stream.close();
        return res;
    }

    TextView resultView,trackingView;
    Button submitButton,checkButton;
    JamavaryRequest jamavaryRequest;
    MessageRequest payamRequest;
    /**
     * Holds the pref file, which keeps the last tracking code under tracking_code_edgham;
     * prefsEditor writes to it from SubmitTask.
     */
    SharedPreferences prefs;
    TextInputLayout valueLayout,textLayout;
    SharedPreferences.Editor prefsEditor;
    EditText valueEdit,textEdit;
    private String fieldValue,fieldText;
    /**
     * Static so the static send methods can build their URLs; it holds whatever the latest
     * onCreate loaded.
     */
    private static String token;
    /**
     * Last tracking code, loaded in onCreate and replaced by SubmitTask when a reply carries one.
     */
    String trackingCode ="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn13);
        Button bck = (Button)findViewById(R.id.bk13);
        bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn13.this.finish();
            }
        });
        // The pref file keeps the tracking code across launches; with the empty default, the label
        // shows no code.
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        trackingCode =prefs.getString("tracking_code_edgham","");
        trackingView=(TextView)findViewById(R.id.trackingTxt);
        trackingView.setText("آخرین کد پیگیری دریافت شده:"+trackingCode);
        valueLayout=(TextInputLayout)findViewById(R.id.input131);
        textLayout=(TextInputLayout) findViewById(R.id.input132);
        // This local prefs shadows the field and reads a separate file, my_shared, which is where
        // the token comes from.
        SharedPreferences prefs = getSharedPreferences("my_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        // Must run before any button can start a task, since both send methods read token.
        token =prefs.getString("token_bala","");
        valueEdit = (EditText) findViewById(R.id.edtValue8);
        textEdit = (EditText) findViewById(R.id.edtText4);
        submitButton = (Button) findViewById(R.id.btnSabt1);
        checkButton = (Button)findViewById(R.id.btnSabt2);
        resultView = (TextView) findViewById(R.id.editText8);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldValue = valueEdit.getText().toString();
                fieldText = textEdit.getText().toString();
                // matches("") is true only for the empty string, so the request is sent when both
                // fields hold at least one character, even if that is only a space.
                if (!valueEdit.getText().toString().matches("") && !textEdit.getText().toString().matches(""))
                    new SubmitTask().execute(new String[0]);

                else {
                    // Passing an empty string hides an earlier error on a field that is now
                    // filled, so each layout shows an error only while its own field is empty.
                    valueLayout.setError(valueEdit.getText().toString().matches("") ? "علت جمع آوری فیلد ضروری است" : "");
                    textLayout.setError(textEdit.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
                }


            }
        });

        //لیست پیام
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new task because an AsyncTask instance can run only once.
                // No progress dialog is shown for this query.
                new CheckTask().execute(new String[0]);

            }
        });
    }

    /**
     * Raw AsyncTask that posts the two field values in the background and reports the reply on the
     * UI thread. The dialog is built in the constructor, shown in onPreExecute and dismissed first
     * in showResult, so it closes even when parsing fails.
     */
    public class SubmitTask extends AsyncTask {
        ProgressDialog progressDialog;
        public SubmitTask() {
            progressDialog = new ProgressDialog(btn13.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("لطفا کمی صبر کنید");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Object[] params) {
            // params is the empty String array passed to execute. sendRequest ignores it and reads
            // fieldValue and fieldText, which the click handler set just before execute.
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            // Runs on the UI thread with the raw body, which is the empty string after a failed
            // request.
            showResult((String) s);
        }

        protected String sendRequest(String... params) {
            jamavaryRequest = new JamavaryRequest();
            jamavaryRequest.setUsername(fieldText);
            jamavaryRequest.setShp(fieldValue);
            return sendJamavaryRequest(jamavaryRequest);
        }

        protected void showResult(String response) {
            progressDialog.dismiss();
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String message = json.getString("message");
                // optString keeps the previous code when the reply has no tracking_cod key. The
                // value is committed for every reply that has status and message, including nok.
                trackingCode=json.optString("tracking_cod", trackingCode);
                prefsEditor.putString("tracking_code_edgham",trackingCode);
                prefsEditor.commit();
                // matches takes a regular expression; for the literal ok it is true only when
                // status is exactly ok. Any status other than ok or nok shows no dialog.
                if (status.matches("ok") ) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(btn13.this);
                    builder.setTitle("پیام");
                    // For example, message Done and code 42 show Done, a run of spaces, the code
                    // label, and then 42.
                    builder.setMessage(message+"        کد پیگیری:"+trackingCode);
                    builder.setIcon(R.drawable.check);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming either dialog closes the screen.
                            btn13.this.finish();
                        }
                    });
                    builder.show();
                } else if (status.matches("nok") )
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(btn13.this);
                    builder.setTitle("پیام");
                    builder.setMessage(message);
                    builder.setIcon(R.drawable.cross);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            btn13.this.finish();
                        }
                    });
                    builder.show();

                }

            } catch (Exception e) {
                // A body that is not JSON, or that lacks status or message, lands here. That
                // includes the empty string returned after a network exception, so the user sees
                // the server_error toast.
                e.printStackTrace();
                Toast.makeText(btn13.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Queries the PayamSherkat endpoint with method Jamavary and shows the returned message.
     * Unlike SubmitTask, it shows no progress dialog and leaves the stored tracking code
     * untouched.
     */
    public class CheckTask extends AsyncTask {

        public CheckTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            showResult((String) s);
        }

        protected String sendRequest(String... params) {
            payamRequest=new MessageRequest();
            payamRequest.setMethod("Jamavary");
            return sendPayamRequest(payamRequest);
        }

        protected void showResult(String response) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String message = json.getString("message");

                // An ok reply shows the server's message, and a nok reply shows a fixed text
                // instead. Both dialogs close the screen when confirmed.
                if (status.matches("ok") ) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(btn13.this);
                    builder.setTitle("پیام");
                    builder.setMessage(message);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            btn13.this.finish();
                        }
                    });
                    builder.show();
                } else if (status.matches("nok") )
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(btn13.this);
                    builder.setTitle("پیام");
                    builder.setMessage("پیامی دریافت نشده است");
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            btn13.this.finish();
                        }
                    });
                    builder.show();

                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn13.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Registers new listeners with the same behaviour as onCreate. Each setOnClickListener
     * replaces the earlier one, so only one handler per button is active.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldValue = valueEdit.getText().toString();
                fieldText = textEdit.getText().toString();

                if (!valueEdit.getText().toString().matches("") && !textEdit.getText().toString().matches(""))
                    new SubmitTask().execute(new String[0]);

                else {
                    valueLayout.setError(valueEdit.getText().toString().matches("") ? "علت جمع آوری فیلد ضروری است" : "");
                    textLayout.setError(textEdit.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
                }


            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckTask().execute(new String[0]);

            }
        });
    }
    /**
     * onResume also runs after onCreate and onRestart, so the listeners set here are the ones in
     * effect whenever the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldValue = valueEdit.getText().toString();
                fieldText = textEdit.getText().toString();

                if (!valueEdit.getText().toString().matches("") && !textEdit.getText().toString().matches(""))
                    new SubmitTask().execute(new String[0]);

                else {
                    valueLayout.setError(valueEdit.getText().toString().matches("") ? "علت جمع آوری فیلد ضروری است" : "");
                    textLayout.setError(textEdit.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
                }


            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckTask().execute(new String[0]);

            }
        });
    }
}
