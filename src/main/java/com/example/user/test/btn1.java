/*
 * Screen that only shows the btn1 layout and has no behavior of its own.
 */
package com.example.user.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.saymantech.khedmat.R;

public class btn1 extends AppCompatActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn1);
    }
}
