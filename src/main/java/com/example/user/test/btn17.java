/*
 * An Android screen collects a four-question survey, an email and a free-text suggestion, then
 * posts them as JSON to a web API and shows the server's reply. `onCreate` wires the views, reads
 * a saved token into a static field and sets up listeners. These listeners let each question hold
 * one answer, and they clear field errors on focus. `onClick` turns the checked boxes into answer
 * codes and checks that every field is filled. It then starts `SuggestTask`, which calls the
 * static `postSuggest` off the UI thread and shows an alert based on the JSON status.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class btn17 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Wrappers whose error text is set by `onClick` validation and cleared by the focus listeners.
     */
    TextInputLayout emailLayout, suggestLayout;
    EditText emailInput, suggestInput;
    Button submitButton;
    /**
     * Answer codes filled by `onClick` from the checkboxes ("0", "1", "2" for the first question,
     * or "" when nothing is checked). `SuggestTask.submit` reads them later on a background
     * thread.
     */
    String que1, que2, que3, que4;


    /**
     * Rebuilt on every submit inside `SuggestTask.submit`, so it only holds the most recent
     * request.
     */
    Suggestion request;
    /**
     * Snapshot of the two text fields taken in `onClick` just before the task starts, so edits
     * made while the request runs are not sent.
     */
    String suggest, email;
    /**
     * Answer boxes: the first question has three options, the others two each. The number in each
     * name is the code `onClick` sends when that box is checked.
     */
    CheckBox que1Check2,que1Check0,que1Check1,que2Check0,que2Check1,que3Check0,que3Check1,que4Check0,que4Check1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn17);

        final Button button=(Button)findViewById(R.id.bk17);
        que1Check2=(CheckBox)findViewById(R.id.checkBox7);
        que1Check0=(CheckBox)findViewById(R.id.checkBox5);
        que1Check1=(CheckBox)findViewById(R.id.checkBox);
        que2Check0=(CheckBox)findViewById(R.id.checkBox8);
        que2Check1=(CheckBox)findViewById(R.id.checkBox2);
        que3Check0=(CheckBox)findViewById(R.id.checkBox9);
        que4Check0=(CheckBox)findViewById(R.id.checkBox10);
        que3Check1=(CheckBox)findViewById(R.id.checkBox3);
        que4Check1=(CheckBox)findViewById(R.id.checkBox4);

        // The back button only closes this screen, without sending anything.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The saved token is read once here into the static `token` field, which `postSuggest`
        // puts into the request URL. If nothing was saved it becomes the empty string.
        SharedPreferences getPrefs = getSharedPreferences("my_shared",
                MODE_PRIVATE);
        getPrefs.edit();
        token= getPrefs.getString("token_bala", "");

        // Checking one answer of a question locks the other answers of the same question.
        que1Check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                boolean of=false;
                boolean on=true;
                // Uses `setClickable(false)` rather than disabling, so the other boxes stay
                // visible but ignore taps. Unchecking this box makes them tappable again.
                if(que1Check2.isChecked()){
                    que1Check0.setClickable(of);
                    que1Check1.setClickable(of);
                }
                else {
                    que1Check0.setClickable(on);
                    que1Check1.setClickable(on);

                }

            }
        });
        // Same lock for the "0" answer of the first question. For example, checking it blocks taps
        // on the "2" and "1" boxes until it is unchecked.
        que1Check0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                boolean of=false;
                boolean on=true;
                if(que1Check0.isChecked()){
                    que1Check2.setClickable(of);
                    que1Check1.setClickable(of);
                }
                else {
                    que1Check2.setClickable(on);
                    que1Check1.setClickable(on);

                }

            }
        });
        // Same lock for the "1" answer of the first question.
        que1Check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                boolean of=false;
                boolean on=true;
                if(que1Check1.isChecked()){
                    que1Check0.setClickable(of);
                    que1Check2.setClickable(of);
                }
                else {
                    que1Check0.setClickable(on);
                    que1Check2.setClickable(on);

                }

            }
        });

        // Second question: these listeners run on taps only, not on checked-state changes made
        // from code. The lock still follows the box's state after each tap.
        que2Check0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean of=false;
                boolean on=true;
                if(que2Check0.isChecked()){
                    que2Check1.setClickable(of);
                }
                else {
                    que2Check1.setClickable(on);

                }
            }
        });
        que2Check1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean of=false;
                boolean on=true;
                if(que2Check1.isChecked()){
                    que2Check0.setClickable(of);
                }
                else {
                    que2Check0.setClickable(on);

                }
            }
        });

        // Two-option lock for the third question: checking one box makes the other ignore taps,
        // and unchecking frees it.
        que3Check0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                boolean of=false;
                boolean on=true;
                if(que3Check0.isChecked()){
                    que3Check1.setClickable(of);
                }
                else {
                    que3Check1.setClickable(on);

                }

            }
        });
        que3Check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                boolean of=false;
                boolean on=true;
                if(que3Check1.isChecked()){
                    que3Check0.setClickable(of);
                }
                else {
                    que3Check0.setClickable(on);

                }

            }
        });

        // Two-option lock for the fourth question, same pattern as the third.
        que4Check0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                boolean of=false;
                boolean on=true;
                if(que4Check0.isChecked()){
                    que4Check1.setClickable(of);
                }
                else {
                    que4Check1.setClickable(on);

                }

            }
        });
        que4Check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                boolean of=false;
                boolean on=true;
                if(que4Check1.isChecked()){
                    que4Check0.setClickable(of);
                }
                else {
                    que4Check0.setClickable(on);

                }

            }
        });

        emailLayout = (TextInputLayout) findViewById(R.id.temail);
        suggestLayout = (TextInputLayout) findViewById(R.id.tsuggest);
        emailInput = (EditText) findViewById(R.id.email);
        suggestInput = (EditText) findViewById(R.id.suggest);
        submitButton = (Button) findViewById(R.id.btnSabt1);
        // The activity itself handles submit clicks through its `onClick`.
        submitButton.setOnClickListener(this);

        // Any focus change, gained or lost, resets the error text so a stale validation message
        // disappears once the user interacts again.
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emailLayout.setError("");
            }
        });
        suggestInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                suggestLayout.setError("");
            }
        });

    }


    /**
     * Runs the network call in the background. The progress dialog keeps the user from acting
     * while it runs, and the result is handled back on the UI thread.
     */
    private class SuggestTask extends AsyncTask< Object, Object, Object> {

        /**
         * Created with the activity as context, so the task belongs to this screen instance.
         */
        ProgressDialog progressDialog = new ProgressDialog(btn17.this);

        /**
         * Reads the activity's fields as they were set by `onClick` before `execute`. The varargs
         * are not consulted.
         */
        protected String submit(String... arg0) {
            request=new Suggestion();
            request.setEmail(email);
            request.setSuggest(suggest);
            request.setQue1(que1);
            request.setQue2(que2);
            request.setQue3(que3);
            request.setQue4(que4);
            // Blocks until the HTTP exchange finishes. This is safe only because it runs inside
            // `doInBackground`.
            String response = postSuggest(request);
            return response;
        }


        /**
         * Always dismisses the progress dialog first, so even a bad reply unblocks the screen.
         */
        protected void showResult(String s) {
            progressDialog.dismiss();

            try {
                // An empty or non-JSON reply, including the empty string `postSuggest` returns
                // after an exception, throws here. Control then falls to the catch, which shows
                // the server-error toast.
                JSONObject jsonobject = new JSONObject(s);

                String status_code=jsonobject.getString("status");
                String response_text=jsonobject.getString("message");


                // `matches` with a literal pattern is true only for exactly "ok". Any status other
                // than "ok" or "nok" shows no dialog and leaves the screen open.
                if(status_code.matches("ok")){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            btn17.this);
                    dialogBuilder.setTitle("پیام");
                    dialogBuilder.setMessage(response_text);
                    dialogBuilder.setIcon(R.drawable.check);
                    // Confirming the success dialog closes the screen.
                    dialogBuilder.setPositiveButton("تایید",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    dialogBuilder.show();
                }
                else if (status_code.matches("nok"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            btn17.this);
                    // Same alert layout as the success case, but with the cross icon. Confirming
                    // it also closes the screen.
                    dialogBuilder.setTitle("پیام");
                    dialogBuilder.setMessage(response_text);
                    dialogBuilder.setIcon(R.drawable.cross);
                    dialogBuilder.setPositiveButton("تایید",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    dialogBuilder.show();

                }
            }catch(Exception e){ e.printStackTrace(); Toast.makeText(btn17.this, R.string.server_error, Toast.LENGTH_LONG).show(); }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("لطفا کمی صبر کنید");
            // Not cancelable, so the user cannot dismiss the wait dialog by pressing back while
            // the request runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because `onClick` passes a `String[]`, so the varargs array is a
            // `String[]` at runtime.
            Object result = submit((String[]) params);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background result is always the `String` returned by `submit`, so this cast
            // holds.
            showResult((String) result);

        }
    }


    /**
     * Static, so `postSuggest` can read it without an instance. It must be set by `onCreate`
     * before any submit, or the URL is built with null.
     */
    public static String token ;
    /**
     * Serialises the request to JSON, POSTs it and returns the whole response body as one string.
     * On any exception it logs the message and returns the empty string.
     */
    public static String postSuggest(Suggestion request) {

        InputStream inputStream =null;
        // Starts empty, so failures caught below leave the empty string as the result.
        String tmp="";
        // The token is placed in the path, so each stored token addresses its own endpoint. The
        // final URL comes from `ApiHelper.url`.
        String url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/"+token+"/json/Suggest");
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost=new HttpPost(url);

            // Keys match the six request fields. The server reads the answers as strings like "0"
            // or "1", not numbers.
            JSONObject json = new JSONObject();

            json.accumulate("email", request.getEmail());
            json.accumulate("que1", request.getQue1());

            json.accumulate("que2", request.getQue2());
            json.accumulate("que3", request.getQue3());
            json.accumulate("que4", request.getQue4());
            json.accumulate("suggest", request.getSuggest());

            String jsonString=json.toString();

            StringEntity se;
            // The body is encoded as UTF-8 so non-ASCII suggestion text keeps its characters. The
            // headers below declare JSON both ways.
            se = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");


            // Runs synchronously, so this method must never be called on the UI thread.
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();

            // A null content stream yields a fixed non-JSON text, which `showResult` then reports
            // as a server error.
            if(inputStream != null)
                tmp = readStream(inputStream);
            else
                tmp = "Did not work!";

        } catch (Exception e) {
            // `String.valueOf` keeps a null message from breaking the log call.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return tmp;

    }


    /**
     * Joins all lines with their line breaks dropped, which is harmless for JSON. Bytes are
     * decoded with the platform default charset.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String result = "";
        // For example, a body "{\"status\":\n\"ok\"}" becomes "{\"status\":\"ok\"}".
        while ((line = reader.readLine()) != null) {
            result += line;
        }
        // Closed only after a full read. If `readLine` throws, the exception goes to
        // `postSuggest`'s catch.
        is.close();
        return result;
    }



    /**
     * Validates input and either marks what is missing or starts one background submit per click.
     */
    @Override
    public void onClick(View v) {
        email = emailInput.getText().toString();
        suggest = suggestInput.getText().toString();
        // Checked in the order "2", "0", "1". Because of the tap locks, normally at most one box
        // is checked, so the order only matters if several are.
        if(que1Check2.isChecked())
            que1="2";
        else if (que1Check0.isChecked())
            que1="0";
        else if (que1Check1.isChecked())
            que1="1";
        else
            que1="";

        if(que2Check0.isChecked())
            que2="0";
        else if (que2Check1.isChecked())
            que2="1";
        else
            que2="";

        if(que3Check0.isChecked())
            que3="0";
        else if (que3Check1.isChecked())
            que3="1";
        else
            que3="";

        if(que4Check0.isChecked())
            que4="0";
        else if (que4Check1.isChecked())
            que4="1";
        else
            que4="";

        // `matches("")` is true only for an empty string. A suggestion made only of spaces
        // therefore passes.
        if (email.matches("") || suggest.matches("") || que1.matches("") || que2.matches("")||que3.matches("")||que4.matches(""))
        {
            if (email.matches(""))
                emailLayout.setError("ایمیل فیلد ضروری است");
            if (suggest.matches(""))
                suggestLayout.setError("پیشنهادات فیلد ضروریست");
            // Each unanswered question shows the same toast. For example, leaving questions 2 and
            // 4 blank shows it twice.
            if (que1.matches(""))
                Toast.makeText(getBaseContext(),"لطفا به سوالات پاسخ دهید",Toast.LENGTH_LONG).show();
            if (que2.matches(""))
                Toast.makeText(getBaseContext(),"لطفا به سوالات پاسخ دهید",Toast.LENGTH_LONG).show();
            if (que3.matches(""))
                Toast.makeText(getBaseContext(),"لطفا به سوالات پاسخ دهید",Toast.LENGTH_LONG).show();
            if (que4.matches(""))
                Toast.makeText(getBaseContext(),"لطفا به سوالات پاسخ دهید",Toast.LENGTH_LONG).show();
        } else
            new SuggestTask().execute(new String[0]);
    }
}
