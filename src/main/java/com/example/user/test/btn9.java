/*
 * Lets the user submit a meter-fault report and check for a company message, each by posting JSON
 * over HTTP on a background task and showing the server's reply in a dialog. onCreate loads the
 * session token into a static field, and the static post methods splice it into the request URL,
 * so onCreate must run before either task starts. A submit goes through validation, SubmitTask,
 * postTaviz, readStream and showResult, which saves the returned tracking code in preferences. A
 * check goes through CheckTask, postMessage, readStream and showResult. The confirm button of
 * every result dialog finishes the activity.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class btn9 extends android.support.v7.app.AppCompatActivity {
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Holds the last tracking code known to this screen. onCreate loads it from preferences, and
     * SubmitTask replaces it only when a reply carries a new code.
     */
    String trackingCode = "";
    EditText meterFaultInput, registrantInput;
    TextView infoText, trackingText;
    TextInputLayout meterFaultLayout, registrantLayout;
    Button submitButton;
    Button checkButton;
    /**
     * This field is static so that the static postMessage and postTaviz can read it. Every
     * instance of the activity shares it, and it holds whatever the most recent onCreate loaded.
     */
    private static String token;
    /**
     * Copied from the inputs on each submit click, before validation, and then read on
     * SubmitTask's background thread to build the request.
     */
    private String meterFault;
    private String registrant;
    /**
     * Each task run replaces this object with a fresh one.
     */
    TavizRequest tavizRequest;
    MessageRequest messageRequest;

    /**
     * Sends {"method": value} as a UTF-8 JSON body with JSON Accept and Content-type headers, and
     * returns the raw response body. Any exception, from the network or from JSON, is only logged
     * and leaves the result as "", so the caller's JSON parse fails and the server-error toast
     * appears. The call blocks, and here it runs only from doInBackground.
     */
    public static String postMessage(MessageRequest messageRequest) {
        InputStream inputStream = null;
        String result = "";
        // The token is concatenated into the path before ApiHelper.url receives it. If no token
        // was stored, onCreate supplies an empty string and the path gets an empty segment.
        String Url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + token + "/json/PayamSherkat");
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(Url);

            JSONObject jsonObjectMainData = new JSONObject();

            jsonObjectMainData.accumulate("method", messageRequest.getMethod());

            String json = jsonObjectMainData.toString();


            StringEntity se = new StringEntity(json, HTTP.UTF_8);

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpclient.execute(httpPost);

            inputStream = httpResponse.getEntity().getContent();

            // "Did not work!" is not JSON, so showResult's parse throws and the server-error toast
            // is shown.
            if (inputStream != null)
                result = readStream(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Follows the same request flow as postMessage, but posts "shp" and "username" from
     * tavizRequest to the Azmayesh path. Failures also return "".
     */
    public static String postTaviz(TavizRequest tavizRequest) {
        InputStream inputStream = null;
        String result = "";
        String Url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + token + "/json/Azmayesh");
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(Url);

            JSONObject jsonObjectMainData = new JSONObject();

            jsonObjectMainData.accumulate("shp", tavizRequest.getShp());
            jsonObjectMainData.accumulate("username", tavizRequest.getUsername());

            String json = jsonObjectMainData.toString();


            StringEntity se = new StringEntity(json, HTTP.UTF_8);

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpclient.execute(httpPost);

            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null)
                result = readStream(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Joins the lines with no separator, so line breaks in the body are dropped. For example,
     * {"a":1,⏎"b":2} becomes {"a":1,"b":2}, which is still valid JSON. The InputStreamReader is
     * given no charset, so the platform default is used. A read error propagates to the calling
     * post method's catch block.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls find
        // nothing.
        setContentView(R.layout.btn9);
        Button backButtonMenu = (Button) findViewById(R.id.bk9);
        backButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }

        });
        meterFaultLayout = (TextInputLayout) findViewById(R.id.input91);
        registrantLayout = (TextInputLayout) findViewById(R.id.input92);

        meterFaultInput = (EditText) findViewById(R.id.edtText9);
        // Reads the token from the "my_shared" file under "token_bala", with an empty string as
        // the default.
        SharedPreferences sharedPreferences = getSharedPreferences("my_shared", Context.MODE_PRIVATE);
        sharedPreferences.edit();
        token = sharedPreferences.getString("token_bala", "");
        registrantInput = (EditText) findViewById(R.id.edtText4);
        submitButton = (Button) findViewById(R.id.btnSabt1);
        checkButton = (Button) findViewById(R.id.btnSabt2);
        infoText = (TextView) findViewById(R.id.editText8);
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Restores the last saved tracking code so that it is shown again when the activity is
        // recreated.
        trackingCode = prefs.getString("tracking_code_azmayesh", "");
        trackingText = (TextView) findViewById(R.id.trackingTxt);
        trackingText.setText("آخرین کد پیگیری دریافت شده:" + trackingCode);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meterFault = meterFaultInput.getText().toString();
                registrant = registrantInput.getText().toString();
               // String.matches("") is true only for an empty string, so input made only of spaces
               // passes. Example: meter fault "x" and registrant "" clears the first layout's
               // error with "", shows the required message on the second, and sends no request.
               if (meterFaultInput.getText().toString().matches("") || registrantInput.getText().toString().matches("")) {
                   meterFaultLayout.setError(meterFaultInput.getText().toString().matches("") ? "علت خرابی کنتور فیلد ضروری است" : "");
                   registrantLayout.setError(registrantInput.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
               } else {
                   SubmitTask submitTask = new SubmitTask();
                   // An empty String array is passed so that doInBackground's cast to String[]
                   // succeeds; sendRequest ignores the arguments.
                   submitTask.execute(new String[0]);
               }
            }
        });
        // A check needs no input, so it starts its task without validation.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckTask checkTask = new CheckTask();
                checkTask.execute(new String[0]);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Installs the same listeners as onCreate. Each call replaces the button's previous
        // listener, so one click still starts only one task.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meterFault = meterFaultInput.getText().toString();
                registrant = registrantInput.getText().toString();
                if (meterFaultInput.getText().toString().matches("") || registrantInput.getText().toString().matches("")) {
                    meterFaultLayout.setError(meterFaultInput.getText().toString().matches("") ? "علت خرابی کنتور فیلد ضروری است" : "");
                    registrantLayout.setError(registrantInput.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
                } else {
                    SubmitTask submitTask = new SubmitTask();
                    submitTask.execute(new String[0]);
                }
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckTask checkTask = new CheckTask();
                checkTask.execute(new String[0]);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after both onCreate and onRestart, so these listeners are the ones active
        // whenever the screen is visible. Any change to click handling must be made in all three
        // places.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meterFault = meterFaultInput.getText().toString();
                registrant = registrantInput.getText().toString();
                if (meterFaultInput.getText().toString().matches("") || registrantInput.getText().toString().matches("")) {
                    meterFaultLayout.setError(meterFaultInput.getText().toString().matches("") ? "علت خرابی کنتور فیلد ضروری است" : "");
                    registrantLayout.setError(registrantInput.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
                } else {
                    SubmitTask submitTask = new SubmitTask();
                    submitTask.execute(new String[0]);
                }
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckTask checkTask = new CheckTask();
                checkTask.execute(new String[0]);
            }
        });

    }

    /**
     * Runs as a raw AsyncTask. onPreExecute shows the dialog on the UI thread. doInBackground
     * builds the request from meterFault and registrant and posts it. onPostExecute hands the body
     * to showResult. A new instance is created per click because an AsyncTask runs only once.
     */
    public class SubmitTask extends AsyncTask {
        /**
         * Created with the task, so each run owns its own dialog, which onPreExecute shows and
         * showResult dismisses.
         */
        ProgressDialog progressDialog = new ProgressDialog(btn9.this);

        protected String sendRequest(String... url) {
            tavizRequest = new TavizRequest();
            tavizRequest.setShp(meterFault);
            tavizRequest.setUsername(registrant);
            return postTaviz(tavizRequest);
        }
        protected void showResult(String result) {
            // The dialog is dismissed before parsing so that it closes even when the reply is
            // malformed.
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
               // optString keeps the current code when "tracking_cod" is absent; for example, a
               // saved "123" stays "123". The code is saved only after status and message have
               // both parsed, and commit writes synchronously, so a "nok" reply still stores it.
               trackingCode = jsonObject.optString("tracking_cod", trackingCode);
                prefsEditor.putString("tracking_code_azmayesh", trackingCode);
                prefsEditor.commit();
                // The status must equal "ok" or "nok" exactly. Any other status shows no dialog
                // and leaves the activity open.
                if (status.matches("ok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(btn9.this);
                    builder.setTitle("پیام");
                    builder.setMessage(message + "        " + "کد پیگیری:" + trackingCode);
                    builder.setIcon(R.drawable.check);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            finish();

                        }
                    });


                    builder.show();
                } else if (status.matches("nok")) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(btn9.this);
                    builder1.setTitle("پیام");
                    builder1.setMessage(message);
                    builder1.setIcon(R.drawable.cross);
                    builder1.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                finish();
                        }
                    });
                    builder1.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn9.this, R.string.server_error, Toast.LENGTH_LONG).show();

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because the click handlers pass String[]. The returned body becomes
            // onPostExecute's argument on the UI thread.
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("لطفا کمی صبر کنید");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Shows no progress dialog, so the screen stays interactive while the request runs.
     */
    public class CheckTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected String sendRequest(String... url) {
            messageRequest = new MessageRequest();
            messageRequest.setMethod("Azmayesh");
            return postMessage(messageRequest);
        }
        protected void showResult(final String result) {
            try {
                // getString throws when status or message is absent, even for "nok", where message
                // is never displayed; either case falls through to the toast.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.matches("ok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(btn9.this);
                    builder.setTitle("پیام");
                    builder.setMessage(message);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
                    builder.show();
                } else if (status.matches("nok")) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(btn9.this);
                    builder1.setTitle("پیام");
                    // Shows fixed text here instead of the server's message.
                    builder1.setMessage("پیامی دریافت نشده است");
                    builder1.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();


                        }
                    });
                    builder1.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn9.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }

        }
    }
}
