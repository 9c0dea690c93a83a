/*
 * A menu screen that sends four buttons to other activities through one shared click handler.
 * onCreate registers that handler on each button.
 */
package com.example.user.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.saymantech.khedmat.R;

public class khadamet_digar extends AppCompatActivity implements View.OnClickListener {

  /**
   * Picks the target class from the clicked view's id and starts it. An unknown id returns before
   * startActivity, so an intent with no target class is never launched.
   */
  public void onClick(View view) { Intent intent = new Intent();

    switch (view.getId()){


      case R.id.btn18:    intent.setClass(this, btn18.class);break;
      case R.id.btn19:    intent.setClass(this, btn19.class);break;
      case R.id.btn20:    intent.setClass(this, btn20.class);break;
      // The back button starts activityMain with a new intent rather than calling finish().
      case R.id.backbuttonID:    intent.setClass(this, activityMain.class);break;
      default: return;
    }

    startActivity(intent);

  }
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.khadamet_digar);
    Button branchButton = (Button)findViewById(R.id.btn18);
    Button tankerButton = (Button)findViewById(R.id.btn19);
    Button backButton = (Button) findViewById(R.id.backbuttonID);
    Button trackingButton = (Button)findViewById(R.id.btn20);

    // All four buttons use the activity itself as their listener, so every registered id needs a
    // case in onClick, or its click does nothing.
    branchButton.setOnClickListener(this);
    tankerButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    trackingButton.setOnClickListener(this);
  }
}
