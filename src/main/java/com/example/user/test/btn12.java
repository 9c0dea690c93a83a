/*
 * Lets a user send two form values to a server and fetch a server message, and shows the JSON
 * reply in dialogs. A click starts an AsyncTask whose background step builds a request object from
 * the activity's fields and calls one of the static post methods. Those methods send a small JSON
 * body, read the whole reply with readStream, and hand the text back to the task's UI-thread step.
 * The activity shares state with its inner tasks through fields: shp and username are captured on
 * click, token is read from preferences in onCreate, and trackingCode is loaded from and saved to
 * a second preferences file.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class btn12 extends AppCompatActivity {
    Button submitButton, trackButton;
    EditText shpInput, usernameInput;
    TextView resultText,trackingLabel;
    /**
     * trackingCode starts empty. It is replaced by the stored value in onCreate and by the
     * server's value after each parsed submission reply.
     */
    String shp, username, trackingCode = "";
    TextInputLayout shpLayout, usernameLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Static so both static post methods can build their URLs from it; it stays null until
     * onCreate first runs.
     */
    private static String token;
    MethodRequest methodRequest;
    TaghirQotrRequest taghirRequest;

    /**
     * Posts a JSON object holding only the request's method, for example {"method":"TaghirQotr"},
     * and returns the reply body as one string. Any failure, from building the JSON to the network
     * call, is only logged and leaves the result as "". The caller's JSON parse then fails and
     * shows the error toast.
     */
    public static String postPayam(MethodRequest data) {
        String result = "";
        String url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + token + "/json/PayamSherkat");

        try {
            //connect to the server
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            //Post Data
            JSONObject json = new JSONObject();
            json.accumulate("method", data.getMethod());
            String payam = json.toString();
            StringEntity se = new StringEntity(payam, HTTP.UTF_8);
            //Set Api headers
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            //Handle Response
            HttpResponse httpResponse = httpClient.execute(post);
            HttpEntity entity = httpResponse.getEntity();
            InputStream inputStream = entity.getContent();
            // A null stream gives a fixed text rather than "". That text is not JSON either, so
            // parsing it in showResult also lands in the error branch.
            result = inputStream != null ? readStream(inputStream) : "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }//post

    /**
     * Same flow as postPayam, but the body carries the two form values. For example, shp "abc" and
     * username "u1" become {"shp":"abc","username":"u1"}, and the URL differs only in its last
     * path segment.
     */
    public static String postTaghirQotr(TaghirQotrRequest data) {
        String result = "";
        String url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + token + "/json/TaghirQotr");

        try {
            //connect to the server
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            //Post Data
            JSONObject json = new JSONObject();
            json.accumulate("shp", data.getShp());
            json.accumulate("username", data.getUsername());
            String payam = json.toString();
            StringEntity se = new StringEntity(payam, HTTP.UTF_8);
            //Set Api headers
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            //Handle Response
            HttpResponse httpResponse = httpClient.execute(post);
            HttpEntity entity = httpResponse.getEntity();
            InputStream inputStream = entity.getContent();
            result = inputStream != null ? readStream(inputStream) : "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }//post

    /**
     * Reads to the end of the stream and joins the lines with no separator, so a reply of lines
     * "a" and "b" comes back as "ab". An IOException propagates to the caller's catch, which logs
     * it and returns "".
     */
    private static String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line, result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn12);
        final Button butt = (Button) findViewById(R.id.bk12);
        SharedPreferences ss = getSharedPreferences("my_shared", MODE_PRIVATE);
        ss.edit();
        // The token comes from the "my_shared" file, while the tracking code uses the separate
        // "pref" file opened below.
        token = ss.getString("token_bala","");


        shpLayout = (TextInputLayout) findViewById(R.id.input121);
        usernameLayout = (TextInputLayout) findViewById(R.id.input122);
        butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    // Ends this activity.
                    finish();
                }
            }
        });

        submitButton = (Button) findViewById(R.id.btnSabt1);
        trackButton = (Button) findViewById(R.id.btnSabt2);
        shpInput = (EditText) findViewById(R.id.edtValue8);
        usernameInput = (EditText) findViewById(R.id.edtText4);
        resultText = (TextView) findViewById(R.id.editText8);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shp = shpInput.getText().toString();
                username = usernameInput.getText().toString();
                // matches("") is true only for an exactly empty string, so input of just spaces
                // passes validation. When either field is empty, each layout gets its error text
                // if its own field is empty and an empty string otherwise, and no request is sent.
                if (shpInput.getText().toString().matches("") || usernameInput.getText().toString().matches("")) {
                    shpLayout.setError(shpInput.getText().toString().matches("") ? "شرح درخواست کنتور فیلد ضروری است" : "");
                    usernameLayout.setError(usernameInput.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
                } else {
                    SubmitTaghirTask submitTaghir = new SubmitTaghirTask();
                    // A String[] is passed rather than nothing because this raw AsyncTask would
                    // otherwise pass an Object[0], and the (String[]) cast in doInBackground would
                    // throw.
                    submitTaghir.execute(new String[0]);
                }
            }
        });
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Shows the code saved after the last parsed submission reply; before any submission it is
        // empty.
        trackingCode = prefs.getString("tracking_code_taghirGotr", "");
        trackingLabel = (TextView) findViewById(R.id.trackingTxt);
        trackingLabel.setText("آخرین کد پیگیری دریافت شده:"+trackingCode);
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingStatusTask trackingStatusTask = new TrackingStatusTask();
                trackingStatusTask.execute(new String[0]);
            }
        });


    }// onCreate
    @Override
    protected void onResume() {
        // onResume runs after onCreate and again whenever the activity returns to the foreground.
        // These calls replace the listeners set in onCreate with ones that do the same validation
        // and task start, since setOnClickListener keeps only the latest listener.
        super.onResume();
        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                shp = shpInput.getText().toString();
                                                username = usernameInput.getText().toString();
                                                if (shpInput.getText().toString().matches("") || usernameInput.getText().toString().matches("")) {
                                                    shpLayout.setError(shpInput.getText().toString().matches("") ? "شرح درخواست کنتور فیلد ضروری است" : "");
                                                    usernameLayout.setError(usernameInput.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
                                                } else {
                                                    SubmitTaghirTask submitTaghir = new SubmitTaghirTask();
                                                    submitTaghir.execute(new String[0]);
                                                }
                                            }
                                        });
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingStatusTask trackingStatusTask = new TrackingStatusTask();
                trackingStatusTask.execute(new String[0]);
            }
        });

    }
    @Override
    protected void onRestart() {
        // onRestart precedes onStart and onResume, so the listeners set here are replaced again by
        // onResume right after; what the user sees is the same either way.
        super.onRestart();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shp = shpInput.getText().toString();
                username = usernameInput.getText().toString();
                if (shpInput.getText().toString().matches("") || usernameInput.getText().toString().matches("")) {
                    shpLayout.setError(shpInput.getText().toString().matches("") ? "شرح درخواست کنتور فیلد ضروری است" : "");
                    usernameLayout.setError(usernameInput.getText().toString().matches("") ? "ثبت کننده فیلد ضوری است" : "");
                } else {
                    SubmitTaghirTask submitTaghir = new SubmitTaghirTask();
                    submitTaghir.execute(new String[0]);
                }
            }
        });
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingStatusTask trackingStatusTask = new TrackingStatusTask();
                trackingStatusTask.execute(new String[0]);
            }
        });
    }//onRestart

    /**
     * Fetches a message from the PayamSherkat path with the method name TaghirQotr and shows it.
     * It has no progress dialog, so the screen stays usable while the request runs.
     */
    public class TrackingStatusTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread and does only the network call; the result string goes to
            // onPostExecute on the UI thread.
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }
        protected String sendRequest(String... params) {
            // A new request object is made on each run and kept in the activity's methodRequest
            // field.
            methodRequest = new MethodRequest();
            methodRequest.setMethod("TaghirQotr");
            return postPayam(methodRequest);
        }
        protected void showResult(String result) {
            try {
                // An empty or non-JSON reply, or one missing status or message, throws here and
                // goes to the catch, which shows the server error toast.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // matches applies a regex to the whole string, so only the exact text "ok" or
                // "nok" picks a branch; any other status shows nothing. A nok reply shows fixed
                // text, but its message key must still be present or the parse above throws.
                if (status.matches("ok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(btn12.this);
                    builder.setTitle("پیام");
                    builder.setMessage(message);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming the dialog closes the whole activity, not just the
                            // dialog.
                            finish();
                        }
                    });
                    builder.show();
                } else if (status.matches("nok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(btn12.this);
                    builder.setTitle("پیام");
                    builder.setMessage("پیامی دریافت نشده است");
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn12.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }

        }
    }//TrackingStatusTask

    public class SubmitTaghirTask extends AsyncTask {
        /**
         * Built with the task, which happens on the UI thread inside the click handler, so the
         * dialog can use the activity as its context.
         */
        ProgressDialog progressDialog = new ProgressDialog(btn12.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("لطفا کمی صبر کنید");
            // Not cancelable, so the user waits until showResult dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * Reads shp and username as set by the click handler just before execute, so the request
         * carries the values from that click.
         */
        protected String sendRequest(String... params) {
            taghirRequest = new TaghirQotrRequest();
            taghirRequest.setShp(shp);
            taghirRequest.setUsername(username);
            return postTaghirQotr(taghirRequest);
        }

        protected void showResult(String result) {
            // Dismissed before parsing so the dialog closes even when the reply is unusable and
            // the catch runs.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // optString keeps the previous code when the reply lacks tracking_cod. For
                // example, a stored "123" plus a reply without that key stores "123" again. The
                // code is saved before status is checked, so a nok reply that carries a code also
                // replaces it.
                trackingCode = jsonObject.optString("tracking_cod", trackingCode);
                prefsEditor.putString("tracking_code_taghirGotr", trackingCode);
                // commit writes synchronously on the UI thread; its boolean result is ignored
                // here.
                prefsEditor.commit();
                if (status.matches("ok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(btn12.this);
                    builder.setTitle("پیام");
                    // The success message is followed by padding spaces and the tracking code,
                    // which is the older stored one if the reply had none.
                    builder.setMessage(message +
                                    "         کد پیگیری:" + trackingCode
                    );
                    builder.setIcon(R.drawable.check);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    builder.show();

                } else if (status.matches("nok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(btn12.this);
                    builder.setTitle("پیام");
                    // Unlike TrackingStatusTask, a nok reply here shows the server's own message,
                    // with the cross icon.
                    builder.setMessage(message);
                    builder.setIcon(R.drawable.cross);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn12.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }
    }//SubmitTaghirTask
}//Main
