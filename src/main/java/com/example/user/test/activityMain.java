/*
 * Start screen with a toolbar and two buttons. One opens khadamet_digar. The other opens
 * MainActivity when the "bool" flag in the "my_shared" preferences is true, and log_in otherwise.
 * onCreate wires both buttons to onClick, which picks a target by view id.
 */
package com.example.user.test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.saymantech.khedmat.R;

public class activityMain extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Left without a target for unknown ids, which return at default before startActivity is
        // reached.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.btnKhadamat:
                i.setClass(this,khadamet_digar.class);
                break;

            case R.id.btnStart1:
                SharedPreferences prefs;
                prefs = getSharedPreferences("my_shared", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                boolean loggedln;
                // The flag defaults to false when the key is missing, so a first run or cleared
                // preferences goes to log_in.
                loggedln = prefs.getBoolean("bool", false);
                if (loggedln) {
                    // Started directly, and the return skips the shared startActivity at the end
                    // of the method.
                    startActivity(new Intent(activityMain.this, MainActivity.class));
                    return;
                } else if (!loggedln) {
                    i.setClass(this,log_in.class);
                } else {
                    return;
                }
                break;

            default:
                return;
        }

        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlayout);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The toolbar takes the place of the action bar, and its title text is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView txtValue0 = (TextView) findViewById(R.id.txtvalue0);
        TextView txtView = (TextView) findViewById(R.id.txtView);
        Button start1 = (Button) findViewById(R.id.btnStart1);
        start1.setOnClickListener(this);
        Button start2 = (Button) findViewById(R.id.btnKhadamat);
        start2.setOnClickListener(this);

    }
}
