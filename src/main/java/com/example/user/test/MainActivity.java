/*
 * Shows the signed-in user's stored profile and a menu of buttons that open other screens.
 * onCreate reads names, ids and two codes from the "my_shared" preferences (the same file Splash
 * and activityMain read), turns the codes into display names, binds the views and makes this
 * activity the click listener for the menu buttons. onResume then writes the cached values into
 * the views each time the screen comes back. onClick sends each button id to a target activity or
 * a browser link, and the exit button wipes the stored preferences and closes the screen.
 */
package com.example.user.test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.saymantech.khedmat.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled once from preferences in onCreate and pushed into the views in onResume, so a value
     * changed in preferences while this activity lives is not shown until it is recreated.
     */
    String fname, lname, eshid2, eshid1, region, serviceCode, serviceName;
    SharedPreferences prefs;
    TextView fnameView, lnameView, eshid1View, eshid2View, oidView, maidView;
    boolean loggedIn;

    /**
     * Back leads to the start screen activityMain, not to whatever lies below this activity in the
     * task. The base call already finishes this screen, and the start screen is then launched
     * explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, activityMain.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The intent starts with no target and gets one only in a matched case. Unknown ids return
        // at default, so an intent with no target is never started.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn3:
                intent.setClass(this, btn3.class);
                break;
            case R.id.btn5:
                intent.setClass(this, btn5.class);
                break;
            case R.id.btn6:
                intent.setClass(this, btn6.class);
                break;
            case R.id.btn7:
                intent.setClass(this, btn7.class);
                break;
            case R.id.btn8:
                intent.setClass(this, btn8.class);
                break;

            case R.id.btn9:
                intent.setClass(this, btn9.class);
                break;
            case R.id.btn10:
                intent.setClass(this, btn10.class);
                break;
            case R.id.btn11:
                intent.setClass(this, btn11.class);
                break;
            case R.id.btn12:
                intent.setClass(this, btn12.class);
                break;
            case R.id.btn13:
                intent.setClass(this, btn13.class);
                break;
            case R.id.btn14:
                intent.setClass(this, btn14.class);
                break;
            case R.id.btn15:
                intent.setClass(this, btn15.class);
                break;
            case R.id.btn16:
                intent.setClass(this, btn16.class);
                break;
            case R.id.btn17:
                intent.setClass(this, btn17.class);
                break;
            case R.id.btn25:
                // ACTION_VIEW with the browsable category hands the fixed web address to an app
                // that can open links, usually a browser.
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://203.0.113.1:8082"));
                break;
            case R.id.exit:
                // commit writes synchronously, so the token is gone before the screen closes. On
                // the next launch Splash then finds no token and opens activityMain instead of
                // this screen.
                prefs.edit().clear().commit(); //to clear prefs
                loggedIn = false;
                prefs.edit().putBoolean("bool", loggedIn);
                // Returns instead of breaking, so the startActivity below is skipped, since the
                // intent has no target here.
                finish();
                return;

            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String token;

        // Same preferences file name as Splash and activityMain, so all three share one store.
        prefs = getSharedPreferences("my_shared", MODE_PRIVATE);


        // The token is only used to log whether one exists.
        token = prefs.getString("token_bala", null);

        fname = prefs.getString("fname_lgf", null);
        // region and serviceCode below must default to "" rather than null, because a switch on a
        // null String throws NullPointerException.
        lname = prefs.getString("lname_lgf", "");
        eshid1 = prefs.getString("eshid1_lgf", null);
        eshid2 = prefs.getString("eshid2_lgf", "");
        region = prefs.getString("oid_lg", "");
        serviceCode = prefs.getString("maid_lg", "");

        // only whether a token exists is logged, never the token itself
        Log.d("main_debug", eshid1 + " " + (token != null));


        // Codes are stored as decimal strings such as "101.0", and each known code is replaced
        // with its display name. An unknown code is left as it is, so "999.0" would be shown raw.
        switch (region) {
            case "101.0":
                region = "منطقه یک تبریز";
                break;
            case "102.0":
                region = "منطقه دو تبریز";
                break;
            case "103.0":
                region = "منطقه سه تبریز";
                break;
            case "104.0":
                region = "منطقه چهار تبریز";
                break;
            case "109.0":
                region = "منطقه پنج تبریز";
                break;
            case "110.0":
                region = "کجوار";
                break;
            case "108.0":
                region = "کرکج";
                break;
            case "107.0":
                region = "سردرود";
                break;
            case "106.0":
                region = "باسمنج";
                break;
            case "152.0":
                region = "خسرو شاه";
                break;
            case "290.0":
                region = "مراغه";
                break;
            case "292.0":
                region = "خداجو";
                break;
        }
        Button exit = (Button) findViewById(R.id.exit);
        fnameView = (TextView) findViewById(R.id.fname1);
        lnameView = (TextView) findViewById(R.id.lname1);
        eshid1View = (TextView) findViewById(R.id.eshid11);
        eshid2View = (TextView) findViewById(R.id.eshid21);
        oidView = (TextView) findViewById(R.id.oid1);
        maidView = (TextView) findViewById(R.id.maid1);

        // Only "1.0" and "2.0" set serviceName. Any other code leaves it null, and nothing is
        // derived from the raw code.
        switch (serviceCode) {
            case "1.0":
                serviceName = "تبریز";
                break;
            case "2.0":
                serviceName = "مراغه";
                break;
            default:
                break;

        }
        // All menu buttons share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.btn10).setOnClickListener(this);
        findViewById(R.id.btn11).setOnClickListener(this);
        findViewById(R.id.btn12).setOnClickListener(this);
        findViewById(R.id.btn13).setOnClickListener(this);
        findViewById(R.id.btn14).setOnClickListener(this);
        findViewById(R.id.btn15).setOnClickListener(this);
        findViewById(R.id.btn16).setOnClickListener(this);
        findViewById(R.id.btn17).setOnClickListener(this);
        findViewById(R.id.btn25).setOnClickListener(this);

        exit.setOnClickListener(this);

    }

    /**
     * Depends on onCreate having bound the views and loaded the fields first, and refreshes the
     * text every time the screen becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fnameView.setText(fname);
        lnameView.setText(lname);
        eshid1View.setText(eshid1);
        eshid2View.setText(eshid2);
        maidView.setText(serviceName);
        oidView.setText(region);
    }


}
