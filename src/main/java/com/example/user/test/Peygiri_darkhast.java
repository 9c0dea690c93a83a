/*
 * Screen that only shows the activity_peygiri_darkhast layout and has no behavior of its own.
 */
package com.example.user.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.saymantech.khedmat.R;

public class Peygiri_darkhast extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peygiri_darkhast);
    }
}
