/*
 * Runs a login screen where the user enters two subscription codes and picks a type and then a
 * region from two dropdown spinners. The type listener sets regionTypeCode and swaps the region
 * spinner's list, and the region listener sets regionCode. onClick copies both text fields into
 * subscriptionCode1 and subscriptionCode2 and starts LoginTask. sendLoginRequest reads those four
 * shared fields on a background thread, and postLogin sends them as a JSON POST and returns the
 * raw body. handleLoginResponse parses that body on the UI thread; when the status is "ok" it
 * stores the user fields in the "my_shared" preferences and opens MainActivity.
 */
package com.example.user.test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.PopupMenu;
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
import org.json.JSONException;
import org.json.JSONObject;

public class log_in extends android.support.v7.app.AppCompatActivity implements
        View.OnClickListener{

    Button helpButton1, helpButton2,helpButton3,helpButton4;
    EditText subscriptionInput1, subscriptionInput2;
    BetterSpinner typeSpinner, regionSpinner;
    TextInputLayout subscriptionLayout1, subscriptionLayout2;
    /**
     * Set by the spinner listeners and by onClick on the UI thread, then read by LoginTask off it;
     * a spinner the user never touches leaves its code null.
     */
    public String regionTypeCode, regionCode, subscriptionCode1, subscriptionCode2;
    /**
     * Replaced on every LoginTask run, so it holds only the most recent request.
     */
    LoginRequest loginRequest;

    /**
     * Blocking network call, so it must run off the UI thread, as LoginTask does. It returns the
     * whole response body as one string, or "Did not work!" when the entity has no content stream.
     * On any exception it returns "", because result keeps its initial value and the error is only
     * logged. Either fallback later fails JSON parsing in handleLoginResponse and ends in the
     * server error toast.
     */
    public static String postLogin(LoginRequest loginRequest){
        String result ="";

        try {
            //setting client
            HttpClient httpclient = new DefaultHttpClient();
            //create HttpPost method
            HttpPost httpPost = new HttpPost(ApiHelper.url("http://203.0.113.1:8088/22khedmat/public/api/login"));
            //making json objects
            JSONObject jsonObj = new JSONObject();

            //adding(inserting) objects to jsonobject
            jsonObj.accumulate("eshid1", loginRequest.getEshid1());
            jsonObj.accumulate("eshid2", loginRequest.getEshid2());
            // The names cross over here: oid carries regionCode and maid carries regionTypeCode,
            // as sendLoginRequest sets them.
            jsonObj.accumulate("oid", loginRequest.getOid());
            jsonObj.accumulate("maid",loginRequest.getMaid());

            //converting jsonobjects into string
            String json = jsonObj.toString();

            // The body is encoded as UTF-8 so any non-ASCII characters in the codes survive; the
            // Content-type header below declares it as JSON.
            httpPost.setEntity(new StringEntity(json, "UTF-8"));
            //setting headers
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            //making post request
            HttpResponse response = httpclient.execute(httpPost);

            //making inputstream from HttpEntity and convert to string for processing
            HttpEntity httpEntity = response.getEntity();
            InputStream inputStream = null;
            inputStream = httpEntity.getContent();

            if (inputStream != null)
                result = readStream(inputStream);
            else
                result= "Did not work!";

        } catch (Exception e) {
            // Every failure lands here, from connection errors to a null entity. String.valueOf
            // turns a null message into the text "null".
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Joins all lines with the line breaks dropped, so a body of "{\n}" becomes "{}", which does
     * not change how JSON parses. The stream is closed only when reading ends without an
     * IOException; such an exception propagates to postLogin's catch.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader =
                new BufferedReader(new InputStreamReader(is));
        String nextLine = "";
        StringBuilder stringBuilder = new StringBuilder();
        while ((nextLine = bufferedReader.readLine()) != null) {
            stringBuilder.append(nextLine);
        }
        is.close();
        String asString = stringBuilder.toString();
        return asString;
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread, and its result goes to onPostExecute
     * on the UI thread, where the Toasts, startActivity and preference writes happen. As an inner
     * class it reads and writes the activity's fields directly.
     */
    public class LoginTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast works because onClick passes a String[] to execute, so the varargs array
            // keeps String[] as its runtime type; its elements are never used.
            return sendLoginRequest((String[]) objects);
        }

        /**
         * Builds the request only from fields that onClick and the spinner listeners set before
         * execute; the views themselves are not read here.
         */
        protected String sendLoginRequest(String... params) {
            loginRequest = new LoginRequest();
            loginRequest.setEshid1(subscriptionCode1);
            loginRequest.setEshid2(subscriptionCode2);
            loginRequest.setMaid(regionTypeCode);
            loginRequest.setOid(regionCode);

            return postLogin(loginRequest);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleLoginResponse((String) o);
        }

        /**
         * Reads status and token from the top level and every other value from the nested user
         * object. getString throws JSONException for a missing key and returns non-string values
         * such as numbers in their text form.
         */
        protected void handleLoginResponse(String response) {
            String status=null,Token=null,MId=null,OId=null,EshID1=null,EshID2=null,
                    FName=null,LName=null,FatherName=null,Postid=null,MelliID=null,Address=null
                    ,tell=null,pelakno=null,vahedcr=null,zarfiyat=null,kid=null,gtid=null,
                    ddoSt=null,lupdate=null,serialno=null,did=null, shs=null,amal=null,
                    coderah=null,parna=null,payanno=null,arsehm=null,arseht=null,aianm=null,
                    aiant=null,mtell=null,stell=null,fgtid=null,nampicture1=null,nampicture2=null,
                    nampicture3=null,sahid=null,orid=null,shopcr=null,msh=null,image1=null,image2=null,
                    image3=null,resultMsg=null;
            // values read before a parse error are kept, the rest stay null
            try {
                // An empty or non-JSON body, such as postLogin's "" or "Did not work!", throws
                // here before status is set.
                JSONObject jsonObj = new JSONObject(response);
                status = jsonObj.getString("status");
                Token = jsonObj.getString("token");
                JSONObject UserObj = jsonObj.getJSONObject("user");
                MId = UserObj.getString("MId");
                OId = UserObj.getString("OId");
                EshID1 = UserObj.getString("EshID1");
                Log.d("debug3","sds"+EshID1);

                EshID2 = UserObj.getString("EshID2");
                FName = UserObj.getString("FName");
                LName = UserObj.getString("LName");
                FatherName = UserObj.getString("FatherName");
                Postid = UserObj.getString("postid");
                MelliID = UserObj.getString("MelliID");
                Address = UserObj.getString("address");
                tell = UserObj.getString("tell");
                pelakno = UserObj.getString("pelakno");
                vahedcr = UserObj.getString("vahedcr");
                zarfiyat = UserObj.getString("zarfiyat");
                kid = UserObj.getString("kid");
                gtid = UserObj.getString("gtid");
                ddoSt = UserObj.getString("do_st");
                lupdate = UserObj.getString("lupdate");
                serialno = UserObj.getString("serialno");
                did = UserObj.getString("did");
                shs = UserObj.getString("shs");
                amal = UserObj.getString("amal");
                coderah = UserObj.getString("coderah");
                parna = UserObj.getString("parna");
                payanno = UserObj.getString("payanno");
                arsehm = UserObj.getString("arsehm");
                arseht = UserObj.getString("arseht");
                aianm = UserObj.getString("aianm");
                aiant = UserObj.getString("aiant");
                mtell = UserObj.getString("mtell");
                stell = UserObj.getString("stell");
                fgtid = UserObj.getString("fgtid");
                nampicture1 = UserObj.getString("nampicture1");
                nampicture2 = UserObj.getString("nampicture2");
                nampicture3 = UserObj.getString("nampicture3");
                sahid = UserObj.getString("sahid");
                orid = UserObj.getString("orid");
                shopcr = UserObj.getString("shopcr");
                msh = UserObj.getString("msh");
                image1 = UserObj.getString("image1");
                image2 = UserObj.getString("image2");
                image3 = UserObj.getString("image3");
                // Reached only when every key was read, so resultMsg is null whenever parsing
                // stopped early.
                resultMsg = "عملیات با موفقیت انجام شد";


            } catch (JSONException e) {
                // Because status is read first, a body with a valid status but a missing user key
                // still reaches the checks below, with resultMsg and the unread fields null.
                e.printStackTrace();

                Log.d("debug4",e.toString());
                resultMsg = null;
            }

            // no status could be read, e.g. when the request failed
            if (status == null) {
                Toast.makeText(getApplication(), R.string.server_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // matches takes a regular expression that must cover the whole string, so only exactly
            // "ok" passes. Any status other than "ok" or "nok" falls through with no message and
            // nothing stored.
            if(status.matches("ok")) {
                startActivity(new Intent(log_in.this, MainActivity.class));
                    // Every value goes to the private "my_shared" file, and "bool" is set to true
                    // on each successful login.
                    SharedPreferences preferences = getSharedPreferences("my_shared",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("token_bala", Token);
                    editor.putBoolean("bool",true);
                    // Passing null removes the key, so id_lg, cid_lg and est_lg are cleared on
                    // every successful login.
                    editor.putString("id_lg", null);
                    editor.putString("maid_lg", MId);
                    editor.putString("oid_lg", OId);
                    Log.d("debug2", "sdfs  "+EshID1);
                    editor.putString("eshid1_lgf", EshID1);
                    editor.putString("eshid2_lgf", EshID2);
                    editor.putString("cid_lg", null);
                    editor.putString("est_lg", null);
                    editor.putString("fname_lgf", FName);
                    editor.putString("lname_lgf", LName);
                    editor.putString("fathername_lg", FatherName);
                    editor.putString("postid_lg", Postid);
                    editor.putString("mellicode_lg", MelliID);
                    editor.putString("address_lg", Address);
                    editor.putString("tell_lg", tell);
                    editor.putString("pelakno_lg", pelakno);
                    editor.putString("vahedcr_lg", vahedcr);
                    editor.putString("zarfiyat_lg", zarfiyat);
                    editor.putString("kid_lg", kid);
                    editor.putString("gtid_lg", gtid);
                    editor.putString("do_st_lg", ddoSt);
                    editor.putString("lupdate_lg", lupdate);
                    editor.putString("serialno_lg", serialno);
                    editor.putString("did_lg", did);
                    editor.putString("shs_lg", shs);
                    editor.putString("amal_lg", amal);
                    editor.putString("coderah_lg", coderah);
                    editor.putString("parna_lg", parna);
                    editor.putString("payanno_lg", payanno);
                    editor.putString("arsehm_lg", arsehm);
                    editor.putString("arseht_lg", arseht);
                    editor.putString("aianm_lg", aianm);
                    editor.putString("aiant_lg", aiant);
                    editor.putString("mtell_lg", mtell);
                    editor.putString("stell_lg", stell);
                    editor.putString("fgtid_lg", fgtid);
                    editor.putString("nampicture1_lg", nampicture1);
                    editor.putString("nampicture2_lg", nampicture2);
                    editor.putString("nampicture3_lg", nampicture3);
                    editor.putString("sahid_lg", sahid);
                    editor.putString("orid_lg", orid);
                    editor.putString("shopcr_lg", shopcr);
                    editor.putString("msh_lg", msh);
                    editor.putString("image1_lg", image1);
                    editor.putString("image2_lg", image2);
                    editor.putString("image3_lg", image3);

                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply();
                Toast.makeText(getApplication(), resultMsg, Toast.LENGTH_SHORT).show();
            }
            else if(status.matches("nok")) {
                // A "nok" status only shows this message; nothing is stored and no screen opens.
                Toast.makeText(getApplication(), "کاربر یافت نشد", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Binds the views and registers this activity as click listener for the start and help
     * buttons. It builds three lists: type for typeSpinner, and reg1 and reg2 as the region
     * choices for the first and second type. regionSpinner starts with reg3, which nothing fills,
     * so it offers no items until a type is chosen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_in);

        subscriptionInput1 = (EditText) findViewById(R.id.eshterakasli);
        subscriptionInput2 = (EditText) findViewById(R.id.eshterakfari);

        typeSpinner = (BetterSpinner) findViewById(R.id.shs);
        regionSpinner = (BetterSpinner) findViewById(R.id.amal);

        findViewById(R.id.btnStart).setOnClickListener(this);

        helpButton1 = (Button)findViewById(R.id.help1);
        helpButton1.setOnClickListener(this);

        helpButton2 = (Button)findViewById(R.id.help2);
        helpButton2.setOnClickListener(this);

        helpButton3 = (Button)findViewById(R.id.help3);
        helpButton3.setOnClickListener(this);

        helpButton4 = (Button)findViewById(R.id.help4);
        helpButton4.setOnClickListener(this);

        subscriptionLayout1 = (TextInputLayout) findViewById(R.id.Teshterakasli);
        subscriptionLayout2 = (TextInputLayout) findViewById(R.id.Teshterakfari);

        List<String> type = new ArrayList<String>();
        List<String> reg1 = new ArrayList<String>();
        List<String> reg2 = new ArrayList<String>();
        ArrayList<String> reg3 = new ArrayList<>();

        reg2.add("مراغه");
        reg2.add("خداجو");

        reg1.add("منطقه یک تبریز");
        reg1.add("منطقه دو تبریز");
        reg1.add("منطقه سه تبریز");
        reg1.add("منطقه چهار تبریز");
        reg1.add("منطقه پنج تبریز");
        reg1.add("خسرو شاه");
        reg1.add("کجوار");
        reg1.add("کرکج");
        reg1.add("سردرود");
        reg1.add("باسمنج");

        type.add("تبریز");
        type.add("مراغه");

        // Any focus change, gained or lost, clears the error text that onClick may have set on
        // this field.
        subscriptionInput1.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        subscriptionLayout1.setError("");

                    }
                });

        subscriptionInput2.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        subscriptionLayout2.setError("");

                    }
                });


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, type);
        dataAdapter.setDropDownViewResource
                (R.layout.support_simple_spinner_dropdown_item);
        typeSpinner.setAdapter(dataAdapter);


        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, reg3);
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        regionSpinner.setAdapter(dataAdapter3);


        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, reg1);
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, reg2);
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        // Choosing a type sets regionTypeCode ("1" for the first entry, "2" for the second) and
        // replaces the region list. regionCode keeps its earlier value until a region is picked
        // from the new list.
        typeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected = parent.getItemAtPosition(position).toString();
                // getItemAtPosition returns the same String object that was added to the list, and
                // equal string literals share one object, so this == comparison matches the
                // entries above.
                if (selected == "تبریز") {
                    regionTypeCode = "1";
                    regionSpinner.setAdapter(dataAdapter1);
                } else if (selected == "مراغه") {
                    regionTypeCode = "2";
                    regionSpinner.setAdapter(dataAdapter2);
                }
            }
        });

        // Maps each region name to the code later sent as oid. For example, the first reg1 entry
        // gives "101" and the first reg2 entry gives "290". A name not listed leaves regionCode
        // unchanged.
        regionSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected = parent.getItemAtPosition(position).toString();

                if (selected == "منطقه یک تبریز") {
                    regionCode = "101";
                } else if (selected == "منطقه دو تبریز") {
                    regionCode = "102";
                } else if (selected == "منطقه سه تبریز") {
                    regionCode = "103";
                } else if (selected == "منطقه چهار تبریز") {
                    regionCode = "104";
                } else if (selected == "منطقه پنج تبریز") {
                    regionCode = "109";
                } else if (selected == "خسرو شاه") {
                    regionCode = "152";
                } else if (selected == "کجوار") {
                    regionCode = "110";
                } else if (selected == "کرکج") {
                    regionCode = "108";
                } else if (selected == "سردرود") {
                    regionCode = "107";
                } else if (selected == "باسمنج") {
                    regionCode = "106";
                } else if (selected == "مراغه") {
                    regionCode = "290";
                } else if (selected == "خداجو") {
                    regionCode = "292";
                }

            }
        });


        // This button closes the screen the same way the system back key does.
        Button button = (Button) findViewById(R.id.backbutton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles the start button and the help buttons registered in onCreate. Start needs both
     * subscription fields non-empty. matches("") is true only for an empty string, so a field
     * holding only spaces passes. On success the task starts and a waiting toast shows at once;
     * otherwise each empty field gets its error and a filled field has its error cleared.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnStart) {
            // Captured here on the UI thread so that LoginTask's background thread reads plain
            // strings, not the views.
            subscriptionCode1 = subscriptionInput1.getText().toString();
            subscriptionCode2 = subscriptionInput2.getText().toString();
            if (!subscriptionCode1.matches("") && !subscriptionCode2.matches("")) {
                LoginTask loginTask = new LoginTask();
                loginTask.execute(new String[0]);
                Toast.makeText(getApplication(), "لطفا کمی صبر کنید", Toast.LENGTH_LONG).show();
            } else {
                subscriptionLayout1.setError(subscriptionCode1.matches("") ? "اشتراک اصلی فیلد ضروریست" : "");
                subscriptionLayout2.setError(subscriptionCode2.matches("") ? "اشتراک فرعی فیلد ضروریست" : "");
            }

        } else if (i == R.id.help1) {
            // Each help button anchors a popup menu to itself, inflated from that button's own
            // menu resource.
            PopupMenu popupMenu1 = new PopupMenu(this, helpButton1);
            popupMenu1.getMenuInflater().inflate(R.menu.popup_help1, popupMenu1.getMenu());
            popupMenu1.show();
        } else if (i == R.id.help2) {
            PopupMenu popupMenu2 = new PopupMenu(this, helpButton2);
            popupMenu2.getMenuInflater().inflate(R.menu.popup_help2, popupMenu2.getMenu());
            popupMenu2.show();
        } else if (i == R.id.help4) {
            PopupMenu popupMenu4 = new PopupMenu(this, helpButton4);
            popupMenu4.getMenuInflater().inflate(R.menu.popup_help4, popupMenu4.getMenu());
            popupMenu4.show();
        }

    }
}
