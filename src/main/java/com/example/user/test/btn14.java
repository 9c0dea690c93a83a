/*
 * Screen that, on a button click, loads data in the background through ApiHelper.request and shows
 * the message of the first array element when its status is ok. onCreate binds the views and the
 * back button. LoadTask does the fetch and writes to resultView on the UI thread.
 */
package com.example.user.test;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.saymantech.khedmat.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class btn14 extends android.support.v7.app.AppCompatActivity {
    private static String lastResponse;
    /**
     * Typed AsyncTask with no input; its String result is delivered to showResult on the UI
     * thread.
     */
    public class LoadTask extends AsyncTask<Void, Void, String> {
        Context context;

        public LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected String fetchData(Void... params) {
            String output = ApiHelper.request("????????????????????????????????????????????");
            return output;
        }

        /**
         * Expects a JSON array whose first element has status and message. For a reply like
         * [{"status":"ok","message":"m"}], resultView shows m. A null result, an empty array or a
         * status other than ok leaves the view unchanged, and parse errors are only printed.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            if (result != null)
                try {
                    JSONArray array = new JSONArray(result);
                    JSONObject objects = array.getJSONObject(0);
                    if ("ok".equals(objects.getString("status"))) {
                        String message = objects.getString("message");
                        resultView.setText(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    EditText valueInput;
    EditText textInput;
    Button firstButton, submitButton;
    TextView resultView;
    String valueText, textText;
    String trackingCode="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn14);
        Button bck = (Button)findViewById(R.id.bk14);
        bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn14.this.finish();
            }
        });
        valueInput = (EditText) findViewById(R.id.edtValue8);
        textInput = (EditText) findViewById(R.id.edtText4);
        firstButton = (Button) findViewById(R.id.btnSabt1);
        lastResponse = "";
        submitButton = (Button) findViewById(R.id.btnSabt2);
        resultView = (TextView) findViewById(R.id.editText8);
        valueText = valueInput.getText().toString();
        textText = textInput.getText().toString();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Creates a new task on each click, because an AsyncTask instance runs only once.
                new LoadTask(btn14.this).execute();

            }
        });
    }


}
