/*
 * Runs a registration form: a region dropdown chooses which zone list fills a second dropdown, and
 * the two picks set the ids rid and oid. Five text fields are checked on submit. A valid form is
 * posted as JSON on a background thread, and the server's reply text is shown in a toast. The
 * mellicode is saved to shared preferences at submit so the second button can later post a record
 * holding only that value. Fields written on the UI thread at click or selection time are read
 * later by the tasks' doInBackground, so their values are whatever was set before execute was
 * called.
 */
package com.example.user.test;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.saymantech.khedmat.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class btn19 extends AppCompatActivity implements View.OnClickListener {

    /**
     * spinner1 holds the regions; spinner2 starts empty and has its adapter replaced whenever a
     * known region is picked.
     */
    BetterSpinner spinner1, spinner2;

    String fname;
    String lname;
    String mellicode;
    String username;
    String mtell;
    String oid;
    /**
     * rid is set only by the region listener and oid only by the zone listener; both stay null
     * until a matching item is picked, and are sent as they are.
     */
    String rid;

    /**
     * saveCode is the mellicode stored at submit; CodeServer is that value read back from
     * preferences for a resend.
     */
    String saveCode, CodeServer;
    /**
     * Each task run replaces its record with a new instance before sending it.
     */
    RegistrationRecord rRecord, resendRecord;
    Button btn21, btn22;
    EditText fnameTxt,lnameTxt,mellicodeTxt,usernameTxt,mtellTxt;
    TextInputLayout fnameTil,lnameTil,mellicodeTil,usernameTil,mtellTil;
    SharedPreferences sharedPreferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn19);

        // The "Mycode" preferences file links submit and resend through the "codeserver" key.
        sharedPreferences = getSharedPreferences("Mycode",MODE_PRIVATE);

        // spinner2 starts with this empty list, so no zones can be picked until a region is
        // chosen.
        final ArrayList<CharSequence> emptyList = new ArrayList<>();
        List<String> tabriz = new ArrayList<String>();
        List<String> meraghe = new ArrayList<String>();

        // These labels must be the same as the literals compared in the spinner1 listener, or no
        // branch matches.
        final List<String> regionList = new ArrayList<String>();
        regionList.add("تبریز");
        regionList.add("مراغه");

        meraghe.add("مراغه");
        meraghe.add("خداجو");

        spinner1 = (BetterSpinner) findViewById(R.id.spn1);
        spinner2=(BetterSpinner)findViewById(R.id.spn2);
        ArrayAdapter<CharSequence> zoneadapter = new ArrayAdapter<CharSequence>(this, R.layout.support_simple_spinner_dropdown_item,emptyList);
        zoneadapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner2.setAdapter(zoneadapter);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, regionList);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter);

        tabriz.add("منطقه یک تبریز");
        tabriz.add("منطقه دو تبریز");
        tabriz.add("منطقه سه تبریز");
        tabriz.add("منطقه چهار تبریز");
        tabriz.add("منطقه پنج تبریز");
        tabriz.add("خسرو شاه");
        tabriz.add("کجوار");
        tabriz.add("کرکج");
        tabriz.add("سردرود");
        tabriz.add("باسمنج");

        // Both zone adapters are built once so the region listener can swap them in without
        // rebuilding.
        final ArrayAdapter<String> zone1adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, tabriz);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        final ArrayAdapter<String> zone2adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, meraghe);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        // A matched region swaps spinner2's list and sets rid to "1" or "2"; any other label
        // leaves both unchanged. Changing region does not reset oid, so the previous zone's id
        // stays until a new zone is picked.
        spinner1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (parent.getItemAtPosition(position).toString() == "تبریز") {
                    spinner2.setAdapter(zone1adapter);
                    // Integer.toString(1) yields the string "1", which is what the record carries
                    // as mid.
                    int rid = 1;
                    String regionid = Integer.toString(rid);
                    btn19.this.rid = regionid;

                } else if (parent.getItemAtPosition(position).toString() == "مراغه") {
                    spinner2.setAdapter(zone2adapter);
                    int rid = 2;
                    String regionid = Integer.toString(rid);

                    btn19.this.rid = regionid;


                }

            }
        });

        btn21 = (Button) findViewById(R.id.btnSabt1);
        btn22 = (Button) findViewById(R.id.btnSabt2);

        btn21.setOnClickListener(this);
        btn22.setOnClickListener(this);


        Button btnreturn = (Button) findViewById(R.id.backbuttonnn);

        btnreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each zone label maps to a fixed office id stored as a string in oid; a label with no
        // branch leaves oid unchanged. The ids do not follow list order: the fifth entry of the
        // first zone list gives "109", not "105".
        spinner2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (parent.getItemAtPosition(position).toString() == "منطقه یک تبریز") {
                    int officeid = 101;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "منطقه دو تبریز") {
                    int officeid = 102;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "منطقه سه تبریز") {
                    int officeid = 103;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "منطقه چهار تبریز") {
                    int officeid = 104;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "منطقه پنج تبریز") {
                    int officeid = 109;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "خسرو شاه") {
                    int officeid = 152;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "کجوار") {
                    int officeid = 110;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "کرکج") {
                    int officeid = 108;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "سردرود") {
                    int officeid = 107;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "باسمنج") {
                    int officeid = 106;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "مراغه") {
                    int officeid = 290;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;
                } else if (parent.getItemAtPosition(position).toString() == "خداجو") {

                    int officeid = 292;
                    String zoneid = Integer.toString(officeid);
                    btn19.this.oid = zoneid;


                }


            }


        });

        fnameTxt= (EditText) findViewById(R.id.fname);
        lnameTxt= (EditText) findViewById(R.id.lname);
        mellicodeTxt= (EditText) findViewById(R.id.mellicode);
        usernameTxt= (EditText) findViewById(R.id.username);
        mtellTxt= (EditText) findViewById(R.id.mtell);

        fnameTil= (TextInputLayout) findViewById(R.id.Tilfname);
        lnameTil= (TextInputLayout) findViewById(R.id.Tillname);
        mellicodeTil= (TextInputLayout) findViewById(R.id.Tilmellicode);
        usernameTil= (TextInputLayout) findViewById(R.id.Tilusername);
        mtellTil= (TextInputLayout) findViewById(R.id.Tilmtell);

        // Any focus change, gained or lost, clears this field's error, so a message shown after a
        // failed submit disappears once the user moves in or out of the field.
        fnameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                fnameTil.setError("");
            }
        });
        lnameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lnameTil.setError("");
            }
        });
        mellicodeTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mellicodeTil.setError("");
            }
        });
        usernameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                usernameTil.setError("");
            }
        });
        mtellTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mtellTil.setError("");
            }
        });



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSabt1:


                    // Values are copied into fields before validation because the submit task
                    // reads these fields, not the views.
                    fname = fnameTxt.getText().toString();
                    lname = lnameTxt.getText().toString();
                   mellicode = mellicodeTxt.getText().toString();
                    mtell = mtellTxt.getText().toString();
                    username = usernameTxt.getText().toString();



                // The form is rejected if any field is empty, if mellicode is not exactly 10
                // characters, or if mtell is shorter than 10 or longer than 12. matches("") is
                // true only for an empty string. Length counts characters, not digits: an
                // 11-character mtell passes and a 9-character one fails.
                if(fnameTxt.getText().toString().matches("") || lnameTxt.getText().toString().matches("") || mellicodeTxt.getText().toString().matches("") || mtellTxt.getText().toString().matches("") || usernameTxt.getText().toString().matches("")
                        || mellicode.length()!=10 || mtell.length()>12 || mtell.length()<10){

                    // Every field is set to an error or cleared, so errors from an earlier attempt
                    // do not linger on fields that are now valid.
                    if (fnameTxt.getText().toString().matches("")){
                        fnameTil.setError("نام فیلد ضروری است");
                    }else fnameTil.setError("");
                    if (lnameTxt.getText().toString().matches("")){
                        lnameTil.setError("نام خانوادگی فیلد ضروری است");
                    }else lnameTil.setError("");
                    if (mellicodeTxt.getText().toString().matches("")){
                        mellicodeTil.setError("کد ملی فیلد ضروری است");
                    }else if (mellicode.length()!=10)
                        mellicodeTil.setError("کد ملی 10 رقمیست");
                    else mellicodeTil.setError("");
                    if (mtellTxt.getText().toString().matches("")){
                        mtellTil.setError("شماره موبایل فیلد ضروری است");
                    }else if (mtellTxt.getText().toString().length()>12 || mtellTxt.getText().toString().length()<10){
                        mtellTil.setError("شماره موبایل نباید بیشتر از 12 یا کمتر از 10 باشد");
                    }else mtellTil.setError("");
                    if (usernameTxt.getText().toString().matches("")){
                        usernameTil.setError("آدرس فیلد ضروری است");
                    }else usernameTil.setError("");
                }else {
                    // The task runs asynchronously, so the mellicode is saved right away, before
                    // any server reply and whatever that reply is. apply() writes to disk in the
                    // background.
                    new SubmitRegistrationTask().execute();
                    saveCode = mellicodeTxt.getText().toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("codeserver", saveCode);
                    editor.apply();

                }


                break;

            case R.id.btnSabt2:
                // The last saved mellicode is used, or an empty string if no submit has happened
                // yet.
                CodeServer = sharedPreferences.getString("codeserver","");
                new ResendCodeTask().execute();
                break;
        }


    }

    /**
     * Builds the record from the activity's fields off the main thread and hands
     * sendRegistration's text to the UI thread. rid is stored through setMid and goes out as
     * "mid".
     */
    private class SubmitRegistrationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {

            rRecord = new RegistrationRecord();
            rRecord.setFname(fname);
            rRecord.setLname(lname);
            rRecord.setUsername(username);
            rRecord.setMellicode(mellicode);
            rRecord.setMtell(mtell);
            rRecord.setOid(oid);
            rRecord.setMid(rid);

            String result = sendRegistration(rRecord);
            return result;

        }

        @Override
        protected void onPostExecute(String result){

            showResult(result);
        }

        /**
         * The toast shows the raw reply body or the fixed connection-error text.
         */
        private void showResult(String result){
            Toast.makeText(getBaseContext(), result,Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Posts to the same endpoint as a submit, but only the mellicode is set on the record.
     */
    private class ResendCodeTask extends  AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            resendRecord=new RegistrationRecord();
            resendRecord.setMellicode(CodeServer);
            String result =sendRegistration(resendRecord);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);

        }

        private void showResult(String result){
            Toast.makeText(getBaseContext(), result,Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Makes a blocking POST of the record as JSON, so it must run off the main thread, which both
     * tasks ensure. It never throws: any exception is logged and replaced by a fixed message, and
     * the body is returned whatever the HTTP status code is.
     */
    public static String sendRegistration(RegistrationRecord record){
        String result="";
        InputStream isr = null;
        String controler =ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/ForushTanker");
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(controler);

            JSONObject json=new JSONObject();
            json.accumulate("fname",record.getFname());
            json.accumulate("lname", record.getLname());
            json.accumulate("mellicode", record.getMellicode());
            json.accumulate("username", record.getUsername());
            json.accumulate("mtell", record.getMtell());
            json.accumulate("oid",record.getOid());
            json.accumulate("mid",record.getMid());

            String json_register=json.toString();
            // The body is encoded as UTF-8 so that non-ASCII field text reaches the server
            // unchanged.
            httppost.setEntity(new StringEntity(json_register, "UTF-8"));

            //Set some headers to inform server about the type of the content
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            // The response status is not read; only the entity content decides the result.
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity=response.getEntity();
            isr = entity.getContent();
            // A null content stream gets the same fixed message as an exception. A null entity
            // throws on getContent and ends up in the catch block with that same text.
            if(isr!=null){
                result= readStream(isr);
            }else {
                result="اتصال با سرور بامشکل مواجه شد";
            }

        }

        catch(Exception e){
            String datashodin = e.getLocalizedMessage();
            Log.d("InputStream", String.valueOf(datashodin));
            result = "اتصال با سرور بامشکل مواجه شد";
        }

        return result;
    }
    /**
     * Joins all lines with no separators, so line breaks in the reply are dropped. The stream is
     * closed only after a full read; if readLine throws, the exception goes to the caller's catch.
     */
    static String readStream(InputStream is) throws IOException {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String wholeResult = "";
        String result="";
        while ((line = bReader.readLine()) != null) {
            wholeResult = wholeResult + line;
        }
        is.close();
        result=  wholeResult;
        return result;
    }
}
