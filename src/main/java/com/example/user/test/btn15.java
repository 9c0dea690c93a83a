/*
 * Shows a form with five required text fields, checks that none is empty, and posts them as JSON
 * to a server endpoint on a background task. It then shows the server's message in a dialog and
 * stores any tracking code the server returns. A second button posts a fixed "method" value to
 * another endpoint and shows the returned message. Both URLs include the static token, which
 * onCreate reads from shared preferences, so the post helpers rely on onCreate having run first.
 * onClick copies the field text into instance fields before the submit task reads them on its
 * worker thread.
 */
package com.example.user.test;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.saymantech.khedmat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class btn15 extends android.support.v7.app.AppCompatActivity implements

		View.OnClickListener {

	Button submitButton, viewButton;
	/**
	 * Each task creates a new request object and stores it in its own field, so these always hold
	 * the most recently sent request.
	 */
	ZarfiyatRequest submitRequest, queryRequest;
	EditText usernameInput,kidInput,zgInput,nzgInput,shpInput;
	/**
	 * onClick fills these from the inputs so the background task never touches the views.
	 * trackingCode starts as the saved value and is replaced by each submit response that carries
	 * one.
	 */
	String username,kid,zg,nzg,shp,trackingCode;
	TextInputLayout usernameLayout,kidLayout,zgLayout,nzgLayout,shpLayout;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	TextView trackingText;
	/**
	 * Static, so it is shared with the static post helpers. It holds an empty string when no token
	 * has been stored.
	 */
	public static String token;

	/**
	 * Blocks until the server answers, so callers run it on an AsyncTask worker. It returns the
	 * response body, "Did not work!" when there is no content stream, or an empty string when any
	 * exception is thrown.
	 */
	public static String postZarfiyat(ZarfiyatRequest zarfiyat) {

		String urlPath = ApiHelper.url("http://203.0.113.10:8088/service/public/api/"+token+"/json/Zarfiyat");
		String status = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(urlPath);
			JSONObject paramsObject = new JSONObject();
			// These key spellings are exactly what goes into the request body. They differ in case
			// from the getter names, so a rename here changes the wire format.
			paramsObject.accumulate("username", zarfiyat.getUsername());
			paramsObject.accumulate("KId", zarfiyat.getKid());
			paramsObject.accumulate("NZg", zarfiyat.getNzg());
			paramsObject.accumulate("shp", zarfiyat.getShp());
			paramsObject.accumulate("Zg", zarfiyat.getZg());
			String json = paramsObject.toString();
			// UTF-8 is given explicitly so that non-ASCII input text is encoded consistently in
			// the body.
			StringEntity se = new StringEntity(json, "UTF-8");
			request.setEntity(se);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse response = httpClient.execute(request);
			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null)
				status = readStream(inputStream);
			else
				status = "Did not work!";

		} catch (Exception e) {
			// Failures are only logged. The caller gets "", which fails JSON parsing in the task
			// and ends in the server_error toast.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return status;
	}

	/**
	 * Joins all lines with no separators. Dropping the line breaks does not change how the JSON
	 * body parses.
	 */
	private static String readStream(InputStream inputStream) throws IOException {

		StringBuilder builder = new StringBuilder();

		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));

		String strLine = null;

		while ((strLine = bufferedReader.readLine()) != null) {
			builder.append(strLine);
		}

		inputStream.close();

		return builder.toString();
	}

	/**
	 * Same request flow as postZarfiyat, but the body carries only the "method" field.
	 */
	public static String postPayamSherkat(ZarfiyatRequest zar) {

		String urlPath = ApiHelper.url("http://203.0.113.10:8088/service/public/api/"+token+"/json/PayamSherkat");
		String status = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(urlPath);
			JSONObject paramsObject = new JSONObject();
			paramsObject.accumulate("method", zar.getMethod());
			String json = paramsObject.toString();
			StringEntity se = new StringEntity(json, "UTF-8");
			request.setEntity(se);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse response = httpClient.execute(request);
			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null)
				status = readStream(inputStream);
			else
				status = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return status;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.btn15);
		//back btn
		Button btn = (Button) this.findViewById(R.id.bk15);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn15.this.finish();
			}
		});

		// The token lives under "token_bala" in the "my_shared" file. Reading it here, before any
		// task can start, is what gives the static helpers a token to use.
		SharedPreferences preferences = getSharedPreferences("my_shared",
				MODE_PRIVATE);
		preferences.edit();
		token = preferences.getString("token_bala", "");

		// Shared preferences for tracking code
		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		// The editor is kept in a field so showSubmitResult can save a new tracking code later.
		prefsEditor = prefs.edit();
		trackingCode = prefs.getString("tracking_code_taghirZarfiat", "");

		trackingText=(TextView)findViewById(R.id.trackingTxt);
		// Shows the last saved code. On first run the label has nothing after it.
		trackingText.setText("آخرین کد پیگیری دریافت شده:" + trackingCode);
		usernameInput = (EditText) findViewById(R.id.username);
		kidInput = (EditText) findViewById(R.id.kid);
		nzgInput = (EditText) findViewById(R.id.Nzg);
		zgInput = (EditText) findViewById(R.id.Zg);
		shpInput = (EditText) findViewById(R.id.shp);

		usernameLayout = (TextInputLayout) findViewById(R.id.Tusername);
		kidLayout = (TextInputLayout) findViewById(R.id.Tkid);
		nzgLayout = (TextInputLayout) findViewById(R.id.TNzg);
		zgLayout = (TextInputLayout) findViewById(R.id.TZg);
		shpLayout = (TextInputLayout) findViewById(R.id.Tshp);


		submitButton = (Button) findViewById(R.id.btnSabt1);
		viewButton = (Button) findViewById(R.id.btnshs);

		submitButton.setOnClickListener(this);
		viewButton.setOnClickListener(this);

		// These listeners fire on both gaining and losing focus. Either way they clear the
		// matching layout's error, so validation messages disappear as the user moves between
		// fields.
		usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {

				usernameLayout.setError("");
			}
		});

		kidInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {

				kidLayout.setError("");
			}
		});
		nzgInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {

				nzgLayout.setError("");
			}
		});
		zgInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {

				zgLayout.setError("");
			}
		});shpInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {

				shpLayout.setError("");
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSabt1:
			username = usernameInput.getText().toString();
			kid = kidInput.getText().toString();
			nzg = nzgInput.getText().toString();
			zg = zgInput.getText().toString();
			shp = shpInput.getText().toString();
			// matches("") is true only for an empty string, so a whitespace-only field counts as
			// filled. For example, with only kid blank, kidLayout gets its message and the other
			// four layouts are reset to "".
			if (username.matches("") ||  kid.matches("") || nzg.matches("") || zg.matches("") || shp.matches("")) {
				usernameLayout.setError(username.matches("")? "ثبت کننده فیلد ضروری است":"");
				kidLayout.setError(kid.matches("")? "کاربری فیلد ضروری است":"");
				nzgLayout.setError(nzg.matches("")? "ظرفیت فعلی فیلد ضروری است":"");
				zgLayout.setError(zg.matches("")? "ظرفیت قبلی فیلد ضروری است":"");
				shpLayout.setError(shp.matches("")? "شرح درخواست فیلد ضروری است":"");
			} else {
				// a String[] is passed so the cast in doInBackground succeeds
				new ChangeZarfiyatTask().execute(new String[0]);
			}

			break;
		case R.id.btnshs:
			// The query needs no form input, so it runs whatever the fields contain.
			new ZarfiyatQueryTask().execute(new String[0]);
			break;
		}

	}

	/**
	 * Sends method "Zarfiyat" to the PayamSherkat endpoint and shows the reply in a dialog. Unlike
	 * the submit task, it shows no progress dialog.
	 */
	private class ZarfiyatQueryTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] arg0) {
			return requestInBackground((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object arg0) {
			showResponse((String) arg0);
		}

		protected String requestInBackground(String... urls) {
			queryRequest = new ZarfiyatRequest();
			queryRequest.setMethod("Zarfiyat");
			return postPayamSherkat(queryRequest);
		}

		/**
		 * Confirming the dialog in either branch closes the activity. A non-"ok" status shows
		 * fixed text instead of the server message. A result of "" or a reply missing "status" or
		 * "message" throws into the catch, which shows a toast and leaves the activity open.
		 */
		protected void showResponse(String result) {
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String msg = jsonObject.getString("message");
				if (status.matches("ok")) {
					android.support.v7.app.AlertDialog.Builder build =new android.support.v7.app.AlertDialog.Builder(btn15.this);
					build.setTitle("پیام");
					build.setMessage(msg);
					build.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btn15.this.finish();
						}
					});
					build.show();
				} else {
					android.support.v7.app.AlertDialog.Builder build =new android.support.v7.app.AlertDialog.Builder(btn15.this);
					build.setTitle("پیام");
					build.setMessage("پیامی دریافت نشده است");
					build.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btn15.this.finish();
						}
					});
					build.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(btn15.this, R.string.server_error, Toast.LENGTH_LONG).show();
			}

		}

	}

	private class ChangeZarfiyatTask extends AsyncTask {
		/**
		 * Each submit creates a new task and so a new dialog. It is shown on the main thread in
		 * onPreExecute, and showSubmitResult dismisses it before parsing, so it closes even when
		 * parsing fails.
		 */
		ProgressDialog progressDialog = new ProgressDialog(btn15.this);
		@Override
		protected Object doInBackground(Object[] arg0) {
			return submitInBackground((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object arg0) {
			showSubmitResult((String) arg0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("لطفا کمی صبر کنید");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Reads the snapshot that onClick took, not the EditTexts, because this runs on the worker
		 * thread.
		 */
		protected String submitInBackground(String... urls) {
			submitRequest = new ZarfiyatRequest();
			submitRequest.setKid(kid);
			submitRequest.setNzg(nzg);
			submitRequest.setZg(zg);
			submitRequest.setShp(shp);
			submitRequest.setUsername(username);
			return postZarfiyat(submitRequest);
		}

		protected void showSubmitResult(String result) {
			progressDialog.dismiss();
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject(result);

				String status = jsonObject.getString("status");
				String msg = jsonObject.getString("message");
				// optString keeps the previous code when the key is absent, so the stored value
				// changes only when the reply supplies one. The save happens before the status
				// check, so it also runs for "nok".
				trackingCode = jsonObject.optString("tracking_cod", trackingCode);
				prefsEditor.putString("tracking_code_taghirZarfiat", trackingCode);// save shared preference
				prefsEditor.commit();
				// A status other than "ok" or "nok" shows nothing. The progress dialog is already
				// gone and the activity stays open.
				if (status.matches("ok")) {
					android.support.v7.app.AlertDialog.Builder build =new android.support.v7.app.AlertDialog.Builder(btn15.this);
					build.setTitle("پیام");
					// The tracking code is appended after the server's message, separated by
					// spaces.
					build.setMessage(msg+ "         کد پیگیری" + trackingCode);
					build.setIcon(R.drawable.check);
					build.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btn15.this.finish();
						}
					});
					build.show();
				} else if (status.matches("nok")) {
					android.support.v7.app.AlertDialog.Builder build =new android.support.v7.app.AlertDialog.Builder(btn15.this);
					build.setTitle("پیام");
					build.setMessage(msg);
					build.setIcon(R.drawable.cross);
					build.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btn15.this.finish();
						}
					});
					build.show();
				} else
					return;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(btn15.this, R.string.server_error, Toast.LENGTH_LONG).show();
			}
		}

	}

}
