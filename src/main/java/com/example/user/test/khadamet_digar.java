package com.example.user.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.saymantech.khedmat.R;

public class khadamet_digar extends AppCompatActivity implements View.OnClickListener {

  public void onClick(View view) { Intent localIntent = new Intent();

    switch (view.getId()){


      case R.id.btn18:    localIntent.setClass(this, btn18.class);break;
      case R.id.btn19:    localIntent.setClass(this, btn19.class);break;
      case R.id.btn20:    localIntent.setClass(this, btn20.class);break;
      case R.id.backbuttonID:    localIntent.setClass(this, activityMain.class);break;
      default: return;
    }

    startActivity(localIntent);

  }
  public void onCreate(Bundle paramBundle){
    super.onCreate(paramBundle);
    setContentView(R.layout.khadamet_digar);
    Button Button01 = (Button)findViewById(R.id.btn18);
    Button Button02 = (Button)findViewById(R.id.btn19);
    Button btn = (Button) findViewById(R.id.backbuttonID);
    Button btn1 = (Button)findViewById(R.id.btn20);

    Button01.setOnClickListener(this);
    Button02.setOnClickListener(this);
    btn.setOnClickListener(this);
    btn1.setOnClickListener(this);
  }
}
