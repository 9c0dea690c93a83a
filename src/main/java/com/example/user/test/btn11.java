/*
 * A form screen: the user enters a date, a karkard value and a username, and the app posts them as
 * JSON to a server endpoint. A second button requests a message from another endpoint. Both
 * requests run in AsyncTask subclasses: the network work runs in the background, and the JSON
 * reply is shown in an alert dialog whose confirm button closes the activity. The static send
 * methods read the static token, which onCreate loads from shared preferences, so onCreate must
 * run before any request. The last tracking code the server returned is saved in a second
 * preferences file and shown at startup.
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

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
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

public class btn11 extends android.support.v7.app.AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Static so the static send methods can embed it in their request paths; it stays "" until
     * onCreate reads the stored value.
     */
    private static String token;
    protected EditText usernameEdit;
    /**
     * Starts as the saved code from the "pref" file and is replaced only when a reply carries
     * "tracking_cod", so the last known code survives replies without one.
     */
    String trackingCode = "";
    protected EditText dateEdit;
    TextInputLayout dateLayout, karkardLayout, usernameLayout;
    TextView trackingTxt, trackingText;
    /**
     * Copies of the three inputs, taken in the click handler before KarkardTask starts and read
     * later on its background thread by buildAndSend.
     */
    String date, karkard, username;
    protected EditText karkardEdit;
    MessageRequest payamRequest;
    KarkardRequest karkardRequest;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
Button sabtButton,sabtButton2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn11);

        Button ok = (Button) findViewById(R.id.bk11);

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        dateEdit = (EditText) findViewById(R.id.edtValue7);
        dateLayout = (TextInputLayout) findViewById(R.id.input111);
        karkardLayout = (TextInputLayout) findViewById(R.id.input112);
        usernameLayout = (TextInputLayout) findViewById(R.id.input113);
        trackingText = (TextView) findViewById(R.id.editText8);

        karkardEdit = (EditText) findViewById(R.id.edtValue8);
        usernameEdit = (EditText) findViewById(R.id.edtText4);
        SharedPreferences my_shared = this.getSharedPreferences("my_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = my_shared.edit();

        {
            // The token comes from "my_shared", a different preferences file from the "pref" file
            // that holds the tracking code; a missing key gives "", which leaves an empty segment
            // in the request paths.
            token = my_shared.getString("token_bala", "");


        }
        sabtButton= (Button) findViewById(R.id.btnSabt1);
        sabtButton2= (Button) findViewById(R.id.btnSabt2);

        // The picker opens only when the field gains focus, not on every tap, so tapping a field
        // that already has focus does not open it again.
        dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    DatePickerDialog mydp;
                    PersianCalendar persianCalendar = new PersianCalendar();
                    // The picker opens on today's date in the Persian calendar and reports the
                    // choice back through onDateSet, because this activity is the listener.
                    mydp = DatePickerDialog.newInstance(btn11.this, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());

                    mydp.show(getFragmentManager(), "Datepickerdialog");
                }
            }
        });
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Read once at creation, so the label below shows the code from earlier runs, not one
        // received during this visit.
        trackingCode = prefs.getString("tracking_code_elamKarkard", "");
        trackingTxt = (TextView) findViewById(R.id.trackingTxt);
        trackingTxt.setText("آخرین کد پیگیری دریافت شده:" + trackingCode);

        sabtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These snapshots are taken before validation, so they also change on clicks that
                // fail validation; only a valid click goes on to read them in KarkardTask.
                username = usernameEdit.getText().toString();
                date = dateEdit.getText().toString();

                karkard = karkardEdit.getText().toString();

                // matches("") is a full regex match, so it is true only for an empty string; a
                // field holding just spaces passes the check.
                if (dateEdit.getText().toString().matches("") || karkardEdit.getText().toString().matches("") || usernameEdit.getText().toString().matches("")) {
                    // Each layout is reset to "" when its field is filled, so errors from an
                    // earlier failed click don't stay on fields the user has since completed.
                    dateLayout.setError(dateEdit.getText().toString().matches("") ? "تاریخ قرائت فیلد ضروری است" : "");
                    karkardLayout.setError(karkardEdit.getText().toString().matches("") ? "کارکرد کنتور فیلد ضروری است" : "");
                    usernameLayout.setError(usernameEdit.getText().toString().matches("") ? "ثبت کننده فیلد ضروری است" : "");
                } else {
                    // A String[0] is passed so that the (String[]) cast in doInBackground
                    // succeeds, since the raw execute receives this same array object.
                    new KarkardTask().execute(new String[0]);
                }
            }
        });
        sabtButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PayamTask().execute(new String[0]);
            }
        });


    }

    /**
     * Blocking POST that sends only the request's method value; it must run off the main thread,
     * as Android rejects network calls there, which is why only PayamTask calls it.
     */
    public static String sendPayam(MessageRequest payamRequest) {
        // The stored token forms one path segment, so each request is scoped to whatever token
        // onCreate loaded.
        String url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + token + "/json/PayamSherkat");
        InputStream inputStream = null;
        String result = "";
        String json;

        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // convert JSONObject to JSON to String
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();

            jsonObject.accumulate("method", payamRequest.getMethod());
            json = jsonObject.toString();

            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);

            // set httpPost Header
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // execute the POST request and read the response
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
            // A null body stream gives a non-JSON string; like the "" returned on an exception, it
            // makes JSON parsing fail in the caller and shows the server-error toast.
            if (inputStream != null)
                result = readStream(inputStream);
            else result = "Did not work!";

        } catch (Exception e) {
            // Any failure, such as no network, is only logged, and result stays "", so callers
            // learn of it only when parsing the empty string fails.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Same request flow as sendPayam, but the body carries the three form values under the keys
     * fdate, karkard and username.
     */
    public static String sendKarkard(KarkardRequest karkardRequest) {
        String url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/" + token + "/json/Karkard");
        InputStream inputStream = null;
        String result = "";
        String json;

        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // convert JSONObject to JSON to String
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("fdate", karkardRequest.getFdate());
            jsonObject.accumulate("karkard", karkardRequest.getKarkard());
            jsonObject.accumulate("username", karkardRequest.getUsername());

            json = jsonObject.toString();

            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);

            // set httpPost Header
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // execute the POST request and read the response
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null)
                result = readStream(inputStream);
            else result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Joins the body's lines with their terminators removed, so a reply split over lines such as
     * {"status": and "ok"} becomes one JSON string; the stream is closed only after a full read.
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
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker counts months from zero, so this adds one: year Y, monthOfYear 0 and day 5
        // are written as "Y/1/5", the form sent as fdate.
        dateEdit.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
    }

    /**
     * Raw AsyncTask: the parameters and result are Objects and are cast back to String in the
     * overrides.
     */
    public class PayamTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread; onPostExecute then passes the reply to handleResult on the
            // main thread.
            return buildAndSend((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        protected String buildAndSend(String... params) {
            payamRequest = new MessageRequest();
            // Ignores its parameters; the request always asks the message endpoint for method
            // "Karkard".
            payamRequest.setMethod("Karkard");
            String response = sendPayam(payamRequest);
            return response;
        }

        protected void handleResult(String result) {
            try {
                // An empty or non-JSON reply throws here and goes to the catch below, so network
                // failures show up as the server-error toast.
                JSONObject jsonObject = new JSONObject(result);

                // getString throws if either key is missing, so a reply without "message" fails
                // even when the "nok" branch below would not use it.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Only the exact statuses "ok" and "nok" open a dialog; any other status value
                // ends silently with nothing shown.
                if (status.matches("ok")) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(btn11.this);
                    builder.setTitle("پیام");
                    builder.setMessage(message);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            finish();
                        }
                    });
                    builder.show();

                } else if (status.matches("nok")) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(btn11.this);
                    builder.setTitle("پیام");
                    // On "nok" a fixed text is shown instead of the server's message.
                    builder.setMessage("پیامی دریافت نشده است");
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            finish();
                        }
                    });
                    builder.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn11.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }
    }


    public class KarkardTask extends AsyncTask {
        /**
         * Created when the task is constructed on the main thread from a click handler, so it is
         * ready before onPreExecute shows it.
         */
        ProgressDialog progressDialog = new ProgressDialog(btn11.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("لطفا کمی صبر کنید");
            progressDialog.setCancelable(false);
            // Not cancelable, so the dialog blocks the form until handleResult dismisses it.
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return buildAndSend((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Builds the request from the fields the click handler filled in just before execute,
         * rather than from its parameters.
         */
        protected String buildAndSend(String... params) {
            karkardRequest = new KarkardRequest();
            karkardRequest.setKarkard(karkard);
            karkardRequest.setFdate(date);
            karkardRequest.setUsername(username);

            String response = sendKarkard(karkardRequest);
            return response;
        }

        protected void handleResult(String result) {
            // Dismissed before parsing, so the progress dialog also closes when the reply is bad
            // and only the toast appears.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // The key read is "tracking_cod"; when it is absent the current code is kept, so
                // the save below writes the same value back.
                trackingCode = jsonObject.optString("tracking_cod", trackingCode);
                // Saved before the status is checked, so a "nok" reply carrying a code also
                // replaces the stored one, but a reply missing status or message never reaches
                // this line.
                prefsEditor.putString("tracking_code_elamKarkard", trackingCode);
                prefsEditor.commit();
                if (status.matches("ok")) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(btn11.this);
                    builder.setTitle("پیام");
                    // The code added here is the one just resolved above, so when the reply has
                    // none the earlier saved code is shown.
                    builder.setMessage(message + "       کد پیگیری:" + trackingCode);
                    builder.setIcon(R.drawable.check);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            finish();
                        }
                    });
                    builder.show();

                } else if (status.matches("nok")) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(btn11.this);
                    builder.setTitle("پیام");
                    builder.setMessage(message);
                    builder.setIcon(R.drawable.cross);
                    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            finish();
                        }
                    });
                    builder.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn11.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Installs the same two handlers as onCreate; onResume runs after this in the lifecycle and
     * installs them again, so all three places must stay identical.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        sabtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameEdit.getText().toString();
                date = dateEdit.getText().toString();

                karkard = karkardEdit.getText().toString();

                if (dateEdit.getText().toString().matches("") || karkardEdit.getText().toString().matches("") || usernameEdit.getText().toString().matches("")) {
                    dateLayout.setError(dateEdit.getText().toString().matches("") ? "تاریخ قرائت فیلد ضروری است" : "");
                    karkardLayout.setError(karkardEdit.getText().toString().matches("") ? "کارکرد کنتور فیلد ضروری است" : "");
                    usernameLayout.setError(usernameEdit.getText().toString().matches("") ? "ثبت کننده فیلد ضروری است" : "");
                } else {
                    new btn11.KarkardTask().execute(new String[0]);
                }
            }
        });
        sabtButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PayamTask().execute(new String[0]);
            }
        });
    }
    /**
     * Runs after both onCreate and onRestart, so the listeners set here are the ones in effect;
     * any change to the click behaviour must be made here as well as in the other two copies.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sabtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameEdit.getText().toString();
                date = dateEdit.getText().toString();

                karkard = karkardEdit.getText().toString();

                if (dateEdit.getText().toString().matches("") || karkardEdit.getText().toString().matches("") || usernameEdit.getText().toString().matches("")) {
                    dateLayout.setError(dateEdit.getText().toString().matches("") ? "تاریخ قرائت فیلد ضروری است" : "");
                    karkardLayout.setError(karkardEdit.getText().toString().matches("") ? "کارکرد کنتور فیلد ضروری است" : "");
                    usernameLayout.setError(usernameEdit.getText().toString().matches("") ? "ثبت کننده فیلد ضروری است" : "");
                } else {
                    new btn11.KarkardTask().execute(new String[0]);
                }
            }
        });
        sabtButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PayamTask().execute(new String[0]);
            }
        });
    }
}
