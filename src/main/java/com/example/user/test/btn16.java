/*
 * Fetches a list of up to ten entries from a server endpoint when the screen opens. It fills ten
 * fixed groups of eight TextViews with labelled values. onCreate reads the token, builds the view
 * arrays and starts EntriesLoadTask. The task posts on a worker thread, then parses and displays
 * on the main thread. All arrays use indices 1 to 10 for rows and leave index 0 unused, so entry i
 * of the response lands in slot i+1.
 */
package com.example.user.test;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class btn16 extends android.support.v7.app.AppCompatActivity {

	/**
	 * Parallel arrays with one row per index. Slot n of every array belongs to the same on-screen
	 * entry.
	 */
	TextView[] lastGDateViews, curGDateViews, oldKarkardViews,
			curKarkardViews, masrafViews, lastBedehiViews, adIdViews,
			sumFroshViews;
	/**
	 * Value arrays indexed the same way as the view arrays. A null in lastGDates marks where the
	 * filled rows end.
	 */
	String[] lastGDates, curGDates, oldKarkards, curKarkards, masrafs,
			lastBedehis, adIds, jams;

	/**
	 * Private and static, so fetchGobozList can build its URL. It is set in onCreate before the
	 * task starts.
	 */
	private static String token;

	/**
	 * Concatenates every line of the stream without separators and closes the stream after the
	 * last line is read.
	 */
	private static String readStream(InputStream in) throws IOException {
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(in));
		String line = "";
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		in.close();
		return builder.toString();
	}

	/**
	 * Posts with headers only and no body. It returns the response body, "Did not work!" when
	 * there is no content stream, or "" when any exception is thrown.
	 */
	public static String fetchGobozList() {
		String urlPath = ApiHelper.url("http://203.0.113.10:8088/service/public/api/"
				+ token + "/json/gobozList");
		String status = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(urlPath);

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
		setContentView(R.layout.btn16);

		// back btn
		Button b = (Button) this.findViewById(R.id.bk16);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn16.this.finish();
			}
		});
		SharedPreferences preferences = getSharedPreferences("my_shared",
				MODE_PRIVATE);
		preferences.edit();
		token = preferences.getString("token_bala", "");

		// After these loops every array has 11 slots, so indices 1 to 10 are usable and index 0
		// stays null.
		for (int i = 0; i < 11; i++) {
			lastGDateViews = new TextView[11];
			curGDateViews = new TextView[11];
			oldKarkardViews = new TextView[11];
			curKarkardViews = new TextView[11];
			masrafViews = new TextView[11];
			lastBedehiViews = new TextView[11];
			adIdViews = new TextView[11];
			sumFroshViews = new TextView[11];
		}

		for (int i = 0; i < 11; i++) {
			lastGDates = new String[11];
			curGDates = new String[11];
			oldKarkards = new String[11];
			curKarkards = new String[11];
			masrafs = new String[11];
			lastBedehis = new String[11];
			adIds = new String[11];
			jams = new String[11];
		}

		// Slot 1 uses the ids without a suffix. Slot n, for n from 2 to 10, uses the ids ending in
		// n-1.
		lastGDateViews[1] = (TextView) findViewById(R.id.LastGDate);
		curGDateViews[1] = (TextView) findViewById(R.id.CurGDate);
		oldKarkardViews[1] = (TextView) findViewById(R.id.OldKarKard);
		curKarkardViews[1] = (TextView) findViewById(R.id.CurKarKard);
		masrafViews[1] = (TextView) findViewById(R.id.Masraf);
		lastBedehiViews[1] = (TextView) findViewById(R.id.LastBedehi);
		adIdViews[1] = (TextView) findViewById(R.id.AdId);
		sumFroshViews[1] = (TextView) findViewById(R.id.sumfrosh);

		lastGDateViews[2] = (TextView) findViewById(R.id.LastGDate1);
		curGDateViews[2] = (TextView) findViewById(R.id.CurGDate1);
		oldKarkardViews[2] = (TextView) findViewById(R.id.OldKarKard1);
		curKarkardViews[2] = (TextView) findViewById(R.id.CurKarKard1);
		masrafViews[2] = (TextView) findViewById(R.id.Masraf1);
		lastBedehiViews[2] = (TextView) findViewById(R.id.LastBedehi1);
		adIdViews[2] = (TextView) findViewById(R.id.AdId1);
		sumFroshViews[2] = (TextView) findViewById(R.id.sumfrosh1);

		lastGDateViews[3] = (TextView) findViewById(R.id.LastGDate2);
		curGDateViews[3] = (TextView) findViewById(R.id.CurGDate2);
		oldKarkardViews[3] = (TextView) findViewById(R.id.OldKarKard2);
		curKarkardViews[3] = (TextView) findViewById(R.id.CurKarKard2);
		masrafViews[3] = (TextView) findViewById(R.id.Masraf2);
		lastBedehiViews[3] = (TextView) findViewById(R.id.LastBedehi2);
		adIdViews[3] = (TextView) findViewById(R.id.AdId2);
		sumFroshViews[3] = (TextView) findViewById(R.id.sumfrosh2);

		lastGDateViews[4] = (TextView) findViewById(R.id.LastGDate3);
		curGDateViews[4] = (TextView) findViewById(R.id.CurGDate3);
		oldKarkardViews[4] = (TextView) findViewById(R.id.OldKarKard3);
		curKarkardViews[4] = (TextView) findViewById(R.id.CurKarKard3);
		masrafViews[4] = (TextView) findViewById(R.id.Masraf3);
		lastBedehiViews[4] = (TextView) findViewById(R.id.LastBedehi3);
		adIdViews[4] = (TextView) findViewById(R.id.AdId3);
		sumFroshViews[4] = (TextView) findViewById(R.id.sumfrosh3);

		lastGDateViews[5] = (TextView) findViewById(R.id.LastGDate4);
		curGDateViews[5] = (TextView) findViewById(R.id.CurGDate4);
		oldKarkardViews[5] = (TextView) findViewById(R.id.OldKarKard4);
		curKarkardViews[5] = (TextView) findViewById(R.id.CurKarKard4);
		masrafViews[5] = (TextView) findViewById(R.id.Masraf4);
		lastBedehiViews[5] = (TextView) findViewById(R.id.LastBedehi4);
		adIdViews[5] = (TextView) findViewById(R.id.AdId4);
		sumFroshViews[5] = (TextView) findViewById(R.id.sumfrosh4);

		lastGDateViews[6] = (TextView) findViewById(R.id.LastGDate5);
		curGDateViews[6] = (TextView) findViewById(R.id.CurGDate5);
		oldKarkardViews[6] = (TextView) findViewById(R.id.OldKarKard5);
		curKarkardViews[6] = (TextView) findViewById(R.id.CurKarKard5);
		masrafViews[6] = (TextView) findViewById(R.id.Masraf5);
		lastBedehiViews[6] = (TextView) findViewById(R.id.LastBedehi5);
		adIdViews[6] = (TextView) findViewById(R.id.AdId5);
		sumFroshViews[6] = (TextView) findViewById(R.id.sumfrosh5);

		lastGDateViews[7] = (TextView) findViewById(R.id.LastGDate6);
		curGDateViews[7] = (TextView) findViewById(R.id.CurGDate6);
		oldKarkardViews[7] = (TextView) findViewById(R.id.OldKarKard6);
		curKarkardViews[7] = (TextView) findViewById(R.id.CurKarKard6);
		masrafViews[7] = (TextView) findViewById(R.id.Masraf6);
		lastBedehiViews[7] = (TextView) findViewById(R.id.LastBedehi6);
		adIdViews[7] = (TextView) findViewById(R.id.AdId6);
		sumFroshViews[7] = (TextView) findViewById(R.id.sumfrosh6);

		lastGDateViews[8] = (TextView) findViewById(R.id.LastGDate7);
		curGDateViews[8] = (TextView) findViewById(R.id.CurGDate7);
		oldKarkardViews[8] = (TextView) findViewById(R.id.OldKarKard7);
		curKarkardViews[8] = (TextView) findViewById(R.id.CurKarKard7);
		masrafViews[8] = (TextView) findViewById(R.id.Masraf7);
		lastBedehiViews[8] = (TextView) findViewById(R.id.LastBedehi7);
		adIdViews[8] = (TextView) findViewById(R.id.AdId7);
		sumFroshViews[8] = (TextView) findViewById(R.id.sumfrosh7);

		lastGDateViews[9] = (TextView) findViewById(R.id.LastGDate8);
		curGDateViews[9] = (TextView) findViewById(R.id.CurGDate8);
		oldKarkardViews[9] = (TextView) findViewById(R.id.OldKarKard8);
		curKarkardViews[9] = (TextView) findViewById(R.id.CurKarKard8);
		masrafViews[9] = (TextView) findViewById(R.id.Masraf8);
		lastBedehiViews[9] = (TextView) findViewById(R.id.LastBedehi8);
		adIdViews[9] = (TextView) findViewById(R.id.AdId8);
		sumFroshViews[9] = (TextView) findViewById(R.id.sumfrosh8);

		lastGDateViews[10] = (TextView) findViewById(R.id.LastGDate9);
		curGDateViews[10] = (TextView) findViewById(R.id.CurGDate9);
		oldKarkardViews[10] = (TextView) findViewById(R.id.OldKarKard9);
		curKarkardViews[10] = (TextView) findViewById(R.id.CurKarKard9);
		masrafViews[10] = (TextView) findViewById(R.id.Masraf9);
		lastBedehiViews[10] = (TextView) findViewById(R.id.LastBedehi9);
		adIdViews[10] = (TextView) findViewById(R.id.AdId9);
		sumFroshViews[10] = (TextView) findViewById(R.id.sumfrosh9);

		// a String[] is passed so the cast in doInBackground succeeds
		new EntriesLoadTask().execute(new String[0]);
		// execute returns at once, so this toast appears while the request is still running.
		Toast.makeText(getApplication(), "لطفا کمی صبر کنید",
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Runs fetchGobozList off the main thread, then fills the arrays and views on the main thread.
	 */
	public class EntriesLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] arg0) {
			return fetchInBackground((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object arg0) {
			showEntries((String) arg0);
		}

		protected String fetchInBackground(String... urls) {

			return fetchGobozList();
		}

		/**
		 * For example, a reply with three entries fills slots 1 to 3. Slots 4 to 10 stay null, so
		 * only three rows are updated. Entries after the tenth are ignored by the loop bound.
		 */
		protected void showEntries(String result) {
			JSONObject jsonObject;
			String status = "", msg = "";
			try {
				jsonObject = new JSONObject(result);
				status = jsonObject.getString("status");
				msg = jsonObject.getString("message");

				JSONObject singleJson;
				JSONArray jsonArray = new JSONArray();
				jsonArray = jsonObject.getJSONArray("entries");
				// entries are stored from index 1 to line up with the views
				for (int i = 0; i < 10 && i < jsonArray.length(); i++) {
					singleJson = jsonArray.getJSONObject(i);
					// getString throws when an entry lacks a key. That stops the loop with later
					// slots unfilled, while status and msg keep the values already read.
					lastGDates[i + 1] = singleJson.getString("LastGDate");
					curGDates[i + 1] = singleJson.getString("CurGDate");
					oldKarkards[i + 1] = singleJson.getString("OldKarkard");
					curKarkards[i + 1] = singleJson.getString("CurKarkard");
					masrafs[i + 1] = singleJson.getString("Masraf");
					lastBedehis[i + 1] = singleJson.getString("LastBedehi");
					adIds[i + 1] = singleJson.getString("AdID");
					jams[i + 1] = singleJson.getString("jam");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only "ok" updates the views. The loop stops at the first slot with no date, so rows
			// the reply did not fill keep their layout text.
			if (status.matches("ok")) {
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
				for (int i = 1; i < 11 && lastGDates[i] != null; i++) {

					lastGDateViews[i].setText("تاریخ قرائت قبلی:    "
							+ lastGDates[i]);
					curGDateViews[i].setText("تاریخ قرائت فعلی:    "
							+ curGDates[i]);
					oldKarkardViews[i].setText("قرائت قبلی:    "
							+ oldKarkards[i]);
					curKarkardViews[i].setText("قرائت فعلی:    "
							+ curKarkards[i]);
					masrafViews[i].setText("مصرف:    " + masrafs[i]);
					lastBedehiViews[i].setText("بدهی قبلی:    " + lastBedehis[i]);
					adIdViews[i].setText("کد مانع:    " + adIds[i]);
					sumFroshViews[i].setText("جمع مبلغ:    " + jams[i] + "  ریال");
				}

			} else if (status.matches("nok")) {
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(btn16.this, R.string.server_error, Toast.LENGTH_LONG).show();
			}

		}

	}

}
