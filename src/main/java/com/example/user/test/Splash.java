/*
 * Shows an animated splash screen, then after a fixed delay opens MainActivity or activityMain,
 * depending on whether a token is stored in the "my_shared" preferences. onCreate binds three
 * views, starts their animations and posts a delayed task on a Handler. onDestroy removes that
 * task if the screen is closed first.
 */
package com.example.user.test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.saymantech.khedmat.R;

public class Splash extends AppCompatActivity {
    LinearLayout l1;
    ImageView imgLogo;
    TextView splashText;
    /**
     * Created during field setup on the main thread, so the posted task runs on the UI thread,
     * where startActivity and finish may be called.
     */
    Handler handler = new Handler();

    /**
     * Each animation is loaded from resources and attached to one view. reset rewinds it so that
     * it plays from its start.
     */
    private void Animations() {
        Animation alphalayout = AnimationUtils.loadAnimation(this,
                R.anim.alphalayout);
        l1.setAnimation(alphalayout);
        alphalayout.reset();
        Animation frombottom = AnimationUtils.loadAnimation(this,
                R.anim.translate);
        imgLogo.setAnimation(frombottom);
        frombottom.reset();
        Animation alphalogo = AnimationUtils.loadAnimation(this,
                R.anim.alphalogo);
        splashText.setAnimation(alphalogo);
        alphalogo.reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        l1 = (LinearLayout) findViewById(R.id.layout);
        imgLogo = (ImageView) findViewById(R.id.splashlogo);
        splashText = (TextView) findViewById(R.id.splashtext);
        Animations();
        // Converted to milliseconds below: 4 × 1000 = 4000 ms before the next screen opens.
        int secondsDelayed = 4;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                SharedPreferences prefs;
                prefs = getSharedPreferences("my_shared", MODE_PRIVATE);

                String token = prefs.getString("token_bala", null);
                // Any non-null token leads to MainActivity. A missing key returns the default null
                // and leads to activityMain.
                if(token!=null) {
                    startActivity(new Intent(Splash.this, MainActivity.class));
                }else
                {   startActivity(new Intent(Splash.this, activityMain.class));

                }
                // Removes the splash from the back stack, so pressing back on the next screen does
                // not return here.
                finish();
            }
        }, secondsDelayed * 1000);

    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early cancels the pending start of the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
