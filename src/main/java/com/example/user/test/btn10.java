/*
 * Form screen that shows the btn10 layout, keeps its two buttons and text fields in fields, and
 * closes when the bk10 button is tapped.
 */
package com.example.user.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.saymantech.khedmat.R;

public class btn10 extends AppCompatActivity {
    Button sabt1, sabt2;
    EditText et1, et2, et3, et4;
    TextView et5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn10);
        Button bbk10 = (Button) findViewById(R.id.bk10);
        // finish returns the user to the screen that launched this one, such as MainActivity's
        // btn10 menu entry.
        bbk10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These fields are assigned only here, so they stay null until onCreate runs. et5 is bound
        // as a TextView, not an EditText.
        sabt1 = (Button) findViewById(R.id.btnSabt1);
        sabt2 = (Button) findViewById(R.id.btnSabt2);
        et1 = (EditText) findViewById(R.id.edtText4);
        et2 = (EditText) findViewById(R.id.edtText8);
        et3 = (EditText) findViewById(R.id.edtText7);
        et4 = (EditText) findViewById(R.id.edtText9);
        et5 = (TextView) findViewById(R.id.editText8);
    }
}
