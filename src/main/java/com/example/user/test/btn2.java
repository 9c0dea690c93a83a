/*
 * Shows the btn2 layout and holds no state or event handling of its own.
 */
package com.example.user.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.saymantech.khedmat.R;

public class btn2 extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.btn2);
    }
}
