/*
 * Collects a user's text fields and three images, uploads each image as soon as it is picked, and
 * then posts the fields with the returned image URLs as one JSON request. The flow is onClick
 * setting selectedKind and opening a chooser, then onActivityResult storing and previewing the
 * picked image and calling uploadImage, whose delegate saves the server's url for that kind. The
 * submit button checks the fields and the three stored urls, then SubmitTask runs
 * postProfileChange off the main thread, shows the reply and saves any tracking code. MessageTask
 * runs postCompanyMessage the same way. The static token, read in onCreate, is part of both
 * request URLs, so onCreate must run before either post.
 */
package com.example.user.test;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.saymantech.khedmat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * A single onClick serves the three image buttons, the submit button and the message button, told
  * apart by view id; the back button has its own listener.
  */
 public class btn5 extends AppCompatActivity implements View.OnClickListener {

        /**
         * Static so the static post methods can build their URLs from it; onCreate sets it from
         * the "my_shared" preferences, defaulting to an empty string.
         */
        public static String token ;
        /**
         * Preference file "pref", which holds the last tracking code; the editor is kept so
         * showSubmitResult can write to it later.
         */
        SharedPreferences prefs ;
        SharedPreferences.Editor prefsEditor;
        /**
         * Last tracking code received; shown at start and replaced only when a submit reply
         * carries "tracking_cod".
         */
        String trackingCode = "";
        TextInputLayout tilFname, tilLname, tilMellicode, tilMtell, tilShp;
        Button btnSabt, btnMessage;
        TextView trackingText;
        /**
         * Filled on the UI thread in onClick just before SubmitTask starts, then read by
         * submitProfile on the background thread.
         */
        String fnameText, lnameText, mellicodeText, mtellText, shpText;
        EditText etFname, etLname, etMellicode, etMtell, etShp;
        /**
         * Built fresh inside the background tasks for each request.
         */
        UserInfo profileInfo,messageInfo;

        /**
         * Blocking network call, so it is only run from SubmitTask's background thread. It returns
         * the response body, "Did not work!" if the entity has no stream, or an empty string if
         * anything throws. An empty result later makes JSON parsing fail and shows the server
         * error toast.
         */
        public static String postProfileChange(UserInfo profileInfo) { // تغییر مشخصات
            String res="";
            // The token sits in the path between two segments, so an empty token leaves an empty
            // path segment.
            String url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/"+token+"/json/TaghirMoshaxasat");
            try {

                // 1. create HttpClient
                HttpClient httpclient = new DefaultHttpClient();
                // 2. make POST request to the given URL
                HttpPost httpPost = new HttpPost(url);

                // 8. Set some headers to inform server about the type of the content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                JSONObject jsonObject = new JSONObject();

                jsonObject.accumulate("fname",profileInfo.getFirstName());
                jsonObject.accumulate("lname",profileInfo.getLastName());
                // submitProfile fills these from urlNational, urlPayankar and urlGolname in that
                // order, so nampicture2 carries the payankar image and nampicture3 the golname
                // image.
                jsonObject.accumulate("nampicture1",profileInfo.getNampicture1());
                jsonObject.accumulate("nampicture2",profileInfo.getNampicture2());
                jsonObject.accumulate("nampicture3",profileInfo.getNampicture3());
                jsonObject.accumulate("mtell",profileInfo.getMobileNumber());
                jsonObject.accumulate("shp",profileInfo.getShp());
                jsonObject.accumulate("mellicode",profileInfo.getNationalId());

                String json = jsonObject.toString();

                // The body is encoded as UTF-8 bytes, so non-ASCII field text reaches the server
                // intact.
                httpPost.setEntity(new StringEntity(json,"UTF-8"));

                // 6. execute POST request to the given URL
                HttpResponse httpResponse = httpclient.execute(httpPost);

                // 7. receive response as inputStream
                InputStream inputStream = httpResponse.getEntity().getContent();


                // 10. convert inputstream to string
                if(inputStream != null)
                    res = readStream(inputStream);
                else
                    res = "Did not work!";
            } catch (Exception e) {
                // Any failure, including a network error, lands here and leaves res as the empty
                // string.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            return res;


        }

        /**
         * Joins all lines without their line breaks, so a body "a\nb" comes back as "ab", and
         * closes the stream once it reaches the end.
         */
        private static String readStream(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            // Each loop pass copies the whole result so far, which matters little for short JSON
            // replies.
            while((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
            return result;
        }
        private ImageView imageKart;
        private ImageView imagePayan;
        private ImageView imageGol;
        private Uri uriNational;
        private Uri uriGolname;
        private Uri uriPayankar;
    /**
     * Static, so a URL uploaded by an earlier instance of this screen in the same process still
     * counts toward the submit check. Only the upload delegate sets these.
     */
    static String urlGolname;
    static String urlNational;
    static String urlPayankar;

    /**
     * One of "national", "golname" or "payankar" once a button is tapped, and empty before that.
     * onActivityResult and uploadImage use it to choose which URI, view and URL field to use.
     */
    private String selectedKind="";
    private String uploadUrl = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/uploadImage");
    // the upload service holds its delegates weakly: the screen keeps each until its reply
    private final List<UploadStatusDelegate> uploadDelegates = new ArrayList<>();


    /**
     * The kind only changes the chooser title: a known kind is swapped for a display label, and an
     * unknown one is shown as given.
     */
    private void openFileChooser(String kind) {

            Log.d("filecoose", "showFileChooser: "+kind);


            switch (kind)
            {
                case "national":
                    kind="اپلود کدملی";
                    break;
                case "golname":
                    kind="اپلود قولنامه ملک";
                    break;
                case "payankar":
                    kind="اپلود پایان کار ساختمان";
                    break;
                default:
                    break;
            }
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 is the one onActivityResult checks; a different code would make
            // picked images be ignored.
            startActivityForResult(Intent.createChooser(intent, "انتخاب عکس برای"+kind), 1);

    }

    /**
     * Same blocking request pattern as postProfileChange, with a body that has a single "method"
     * key. It returns the body, "Did not work!" or an empty string on failure.
     */
    public static String postCompanyMessage(UserInfo messageInfo) { // دریافت پیام شرکت
        String res="";
        String url = ApiHelper.url("http://203.0.113.10:8088/22khedmat/public/api/"+token+"/json/PayamSherkat");
        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // 8. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            JSONObject jsonObject = new JSONObject();

            jsonObject.accumulate("method",messageInfo.getMethod());

            String json = jsonObject.toString();

            httpPost.setEntity(new StringEntity(json,"UTF-8"));

            // 6. execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 7. receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();


            // 10. convert inputstream to string
            if(inputStream != null)
                res = readStream(inputStream);
            else
                res = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return res;

    }
    /**
     * Links the permission request to its result callback.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;

    /**
     * Returns at once if read access is already granted; otherwise it asks for it. Neither branch
     * stops the chooser from being used.
     */
    private void requestStoragePermission(){
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                return;
            }
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
        }
        /**
         * Reacts only to this screen's request code; an empty result array, as when the prompt is
         * dismissed, is reported as denied.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == STORAGE_PERMISSION_CODE){
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
            }
        }
        /**
         * Resolves a picked image to a file path with two queries: it reads the first column of
         * the picked row and keeps the text after the last colon as a media id, then looks that id
         * up in the external images table to read the DATA column.
         */
        public String getRealPathFromUri(Uri uri) {
            Cursor cursor = getContentResolver().query(uri, null, null,
                    null, null);
            cursor.moveToFirst();
            String document_id = cursor.getString(0);
            // For "image:42" this gives "42"; a value with no colon has lastIndexOf -1, so the
            // whole string is kept.
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();
            // The id found above is bound to the selection placeholder, so the lookup matches one
            // row by _ID.
            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            return path;
    }
        /**
         * Builds and starts one multipart upload for the image of the current kind. Its completion
         * callback records the returned URL that the submit check needs. Any exception while
         * resolving the path or building the request is caught at the end and shown as a toast.
         */
        public void uploadImage() {
            Uri selectedUri2 = null;
            String selectedFilePath = "";
            // Captured at start so the reply is stored under the kind chosen when the upload
            // began, even if the user taps another image button before it finishes.
            final String kind = selectedKind;
            UploadStatusDelegate uploadDelegate;

                try {
                // The default branch is not reached from onActivityResult, which returns before
                // uploading when the kind is unknown.
                switch (selectedKind) {
                    case "national":
                        selectedUri2 = uriNational;
                        selectedFilePath = getRealPathFromUri(selectedUri2);
                        break;
                    case "golname":
                        selectedUri2 = uriGolname;
                        selectedFilePath = getRealPathFromUri(selectedUri2);
                        break;
                    case "payankar":
                        selectedUri2 = uriPayankar;
                        selectedFilePath = getRealPathFromUri(selectedUri2);
                        break;
                    default:
                        break;
                }

                    // A random id per call, so uploads never share an id even for the same image.
                    String uploadId = UUID.randomUUID().toString();

                    Log.d("upload", "uploadMultipart: insidee" + selectedFilePath);
                    //Creating a multi part request
                    MultipartUploadRequest uploader = new MultipartUploadRequest(this, uploadId, uploadUrl);

                    // The file goes in the "file" part, with a fixed "name" parameter and up to
                    // two retries.
                    uploader.addFileToUpload(selectedFilePath, "file")
                            .addParameter("name", "1230")
                            .setNotificationConfig(new UploadNotificationConfig())
                            .setMaxRetries(2)
                            .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                                @Override
                                public void onProgress(Context context, UploadInfo uploadInfo) {
                                    Log.d("upload", "onProgress: 1" + uploadInfo.toString());
                                }

                                // Parses the reply body as JSON and stores its "url" only when
                                // "status" is "ok". Other statuses do nothing visible, and a JSON
                                // error is only printed.
                                @Override
                                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {


                                    try {


                                        // The body bytes are decoded with the platform default
                                        // charset.
                                        JSONObject resObject = new JSONObject(new String(serverResponse.getBody()));

                                    // A reply with status "ok" but no "url" throws after the
                                    // toast, so no URL is stored.
                                    if (resObject.getString("status").equals("ok")) {

                                        Toast.makeText(btn5.this, "عکس با موفقیت آپلود شد", Toast.LENGTH_SHORT).show();
                                        Log.d("postdevuser", "onCompleted:  " + resObject.getString("url"));

                                        // Uses the captured kind, not selectedKind, to pick the
                                        // static field to fill.
                                        switch (kind) {
                                            case "national":
                                                urlNational = resObject.getString("url");
                                                break;
                                            case "golname":
                                                urlGolname = resObject.getString("url");
                                                break;
                                            case "payankar":
                                                urlPayankar=resObject.getString("url");
                                                break;
                                            default:
                                                break;
                                        }


                                    }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                            // Logs the server body if there was a response, or else the exception,
                            // then tells the user the upload failed.
                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception e) {
                                Log.d("upload", "onError: " + (serverResponse != null ? new String(serverResponse.getBody()) : e));
                                Toast.makeText(btn5.this, "مشکلی در اپلود عکس بوجود آمده است", Toast.LENGTH_SHORT).show();

                            }

                            // Only logs; a cancelled upload leaves the stored URL for that kind as
                            // it was.
                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {
                                Log.d("upload", "onCompleted: " + uploadInfo);
                            }
                        }).startUpload();
                    uploadDelegates.add(uploadDelegate);

                } catch (Exception exc) {
                    // Catches failures such as an unresolved path or a bad request setup, so a
                    // failed pick does not crash the screen.
                    Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d("upload", "uploadMultipart: error " + exc.getMessage());
                }
            }

    /**
     * Handles only request code 1 with RESULT_OK and a data URI. It stores the URI for the current
     * kind, shows a bitmap preview, then uploads. A cancelled chooser changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("devuser", "onActivityResult: "+selectedKind);

        // Starting value only; the switch below replaces it for every known kind.
        Uri uri = uriNational;

        if (requestCode == 1 ) {
            if (resultCode == RESULT_OK) {
                 if (data != null && data.getData() != null) {

                     // The new URI replaces any earlier pick for the same kind.
                     switch (selectedKind)
                     {
                         case "national":
                             uriNational = data.getData();
                             break;
                         case "golname":
                             uriGolname = data.getData();
                             break;
                         case "payankar":
                             uriPayankar = data.getData();
                             break;
                         default:
                             break;
                     }

                    //getting the image Uri
                    try {

                        // Reads back the URI just stored, so the preview and the upload use the
                        // same image.
                        switch (selectedKind) {
                            case "national":
                                uri = uriNational;
                                break;
                            case "golname":
                                uri = uriGolname;
                                break;
                            case "payankar":
                                uri = uriPayankar;
                                break;
                            default:
                                break;
                        }
                        //getting bitmap object from uri
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                        //Setting the Bitmap to ImageView
                        switch (selectedKind)
                        {
                            // Each kind has its own preview view: national uses imageKart, golname
                            // imageGol and payankar imagePayan.
                            case "national":
                                imageKart.setImageBitmap(bitmap);
                                break;
                            case "golname":
                                imageGol.setImageBitmap(bitmap);
                                break;
                            case "payankar":
                                imagePayan.setImageBitmap(bitmap);
                                break;
                            default:
                                // With an unknown kind nothing is shown or uploaded.
                                return;
                        }
                        // Runs only after the bitmap has loaded; an IOException from getBitmap
                        // skips the upload.
                        uploadImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The permission request and the UploadService namespace come before any button can start a
     * chooser or an upload. The token and the saved tracking code are also loaded here.
     */
    @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.btn5);
            requestStoragePermission();

            //choose image click listener

            Button btnNational = (Button)findViewById(R.id.national);
            Button btnPayankar = (Button)findViewById(R.id.payankar);
            Button btnGolname = (Button)findViewById(R.id.golname);

        imageKart=(ImageView)findViewById(R.id.imagekart);
        imagePayan=(ImageView)findViewById(R.id.imagepayan);
        imageGol=(ImageView)findViewById(R.id.imagegol);
        btnNational.setOnClickListener(this);
        btnPayankar.setOnClickListener(this);
        btnGolname.setOnClickListener(this);

            // Set here so it is in place before uploadImage creates the first request.
            UploadService.NAMESPACE="com.example.khedmat";


            Button back  = (Button)findViewById(R.id.bk5);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            SharedPreferences prefs2 = this.getSharedPreferences("my_shared", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor2 = prefs2.edit();
            // Fills the static token that both post methods put in their URLs.
            token = prefs2.getString("token_bala", "");



            etFname = (EditText) findViewById(R.id.fname);
           etLname = (EditText) findViewById(R.id.lname);
           etMellicode = (EditText) findViewById(R.id.mellicode);
            etMtell= (EditText) findViewById(R.id.mtell);
            etShp = (EditText) findViewById(R.id.shp);


            // The last tracking code is shown right away and is empty on first use.
            prefs = getSharedPreferences("pref", MODE_PRIVATE);
            prefsEditor = prefs.edit();
            trackingCode = prefs.getString("tracking_code_taghirMoshakhasat", "");
            trackingText=(TextView)findViewById(R.id.trackingTxt);
            trackingText.setText("آخرین کد پیگیری دریافت شده:"+trackingCode);

            tilFname = (TextInputLayout) findViewById(R.id.Tfname);
            tilLname = (TextInputLayout) findViewById(R.id.Tlname);
            tilMellicode = (TextInputLayout) findViewById(R.id.Tmellicode);
            tilMtell = (TextInputLayout) findViewById(R.id.Tmtell);
            tilShp = (TextInputLayout) findViewById(R.id.Tshp);

            btnSabt = (Button)findViewById(R.id.btnSabt1);
            btnMessage = (Button)findViewById(R.id.btnShs);
            btnMessage.setText("دریافت پیام شرکت");

            btnSabt.setOnClickListener(this);
            btnMessage.setOnClickListener(this);


            // Each listener clears its field's error on any focus change, gained or lost. The
            // image errors are shown on tilShp, so they clear when etShp's focus changes.
            etFname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tilFname.setError("");
                }
            });
            etLname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tilLname.setError("");
                }
            });
            etMtell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tilMtell.setError("");
                }
            });
            etMellicode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tilMellicode.setError("");
                }
            });
            etShp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tilShp.setError("");
                }
            });

        }
    @Override
    public void onClick(View v) {

        // Each image case sets selectedKind before opening the chooser so onActivityResult knows
        // which image came back.
        switch (v.getId()) {
            case R.id.national:
                selectedKind="national";
                openFileChooser("national");
                break;
            case R.id.payankar:
                selectedKind="payankar";
                openFileChooser("payankar");
                break;
            case R.id.golname:
                selectedKind="golname";
                openFileChooser("golname");
                break;


            case R.id.btnSabt1: {

                fnameText = etFname.getText().toString();
                lnameText = etLname.getText().toString();
                mellicodeText = etMellicode.getText().toString();
                mtellText = etMtell.getText().toString();
                shpText = etShp.getText().toString();

                // matches("") is true only for empty text, so text of spaces passes. If anything
                // is missing, only the first missing item in the order below gets an error
                // message, and no request is sent.
                if (fnameText.matches("") || lnameText.matches("") || mellicodeText.matches("") || mtellText.matches("") || shpText.matches("")
                        || urlGolname == null || urlNational == null || urlPayankar == null) {
                    // The three image messages are all shown on the tilShp field.
                    if (fnameText.matches(""))
                        tilFname.setError("نام فیلد ضروری است");
                    else if (lnameText.matches(""))
                        tilLname.setError("نام خانوادگی فیلد ضروری است");
                    else if (mellicodeText.matches(""))
                        tilMellicode.setError("کد ملی فیلد ضروری است");
                    else if (mtellText.matches(""))
                        tilMtell.setError("تلفن همراه فیلد ضروری است");
                    else if (shpText.matches(""))
                        tilShp.setError("علت درخواست فیلد ضروری است");
                    else if (urlGolname == null || urlGolname.matches(""))
                        tilShp.setError("اپلود عکس قول نامه ضروری است");
                    else if (urlNational == null || urlNational.matches(""))
                        tilShp.setError("اپلود عکس کارت ملی ضروری است");
                    else if (urlPayankar == null || urlPayankar.matches(""))
                        tilShp.setError("اپلود عکس پایان کار ضروری است");
                    // Stops here, so SubmitTask is not started while any item is missing.
                    return;
                }

                // submit the profile change
                new SubmitTask().execute();
                break;
            }
            case R.id.btnShs:{

                new MessageTask().execute();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Sends the message request on a background thread and shows the reply in a dialog on the UI
     * thread.
     */
    private class MessageTask extends AsyncTask<String, Integer, String> { // دریایت پیام

        @Override
        protected String doInBackground(String... params) {

            return loadMessage(params);

        }



        @Override
        protected void onPostExecute(String result) {
            showMessageResult(result);
        }

        protected String loadMessage(String... params) { // دریافت پیام شرکت از سرور

            // The request names "TaghirMoshaxasat" as its method.
            messageInfo=new UserInfo();
            messageInfo.setMethod("TaghirMoshaxasat");
            return postCompanyMessage(messageInfo);

        }

        /**
         * A reply that is not JSON or lacks "status" or "message", including the empty string from
         * a failed request, goes to the catch and shows the server error toast. Both dialogs close
         * the screen when confirmed.
         */
        protected void showMessageResult(String result) {

            JSONObject jObj = null;
            try {
                jObj = new JSONObject(result);

                String status = jObj.getString("status");
                String message = jObj.getString("message");

                AlertDialog.Builder alertDialogBuilder;
                // matches uses a whole-string pattern, so only exactly "ok" counts; anything else
                // shows the no-message dialog.
                if (status.matches("ok")) {
                     alertDialogBuilder = new AlertDialog.Builder(btn5.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            finish();
                        }
                    });

                }
                else {
                     alertDialogBuilder = new AlertDialog.Builder(btn5.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage("پیامی دریافت نشده است");
                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            finish();
                        }
                    });
                }

                AlertDialog alertDialog;
                alertDialog =  alertDialogBuilder.show();


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn5.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Shows a non-cancellable progress dialog, posts the profile on a background thread, then
     * shows the result on the UI thread.
     */
    private class SubmitTask extends AsyncTask<String, Integer, String> {
        /**
         * Created with the task, shown in onPreExecute and dismissed at the start of
         * showSubmitResult.
         */
        ProgressDialog progressDialog = new ProgressDialog(btn5.this);

        @Override
        protected String doInBackground(String... params) {

            return submitProfile(params);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("لطفا کمی صبر کنید");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            showSubmitResult(result);
        }

        /**
         * Reads the text captured in onClick and the three static image URLs at the moment the
         * task runs.
         */
        protected String submitProfile(String... params) { // ثبت تغییر مشخصات در سرور

            profileInfo = new UserInfo();
            profileInfo.setFirstName(fnameText);
            profileInfo.setNampicture1(urlNational);
            profileInfo.setNampicture3(urlGolname);
            profileInfo.setNampicture2(urlPayankar);
            profileInfo.setLastName(lnameText);
            profileInfo.setNationalId(mellicodeText);
            profileInfo.setMobileNumber(mtellText);
            profileInfo.setShp(shpText);
            return postProfileChange(profileInfo);

        }

        /**
         * Parses the reply, saves the tracking code and shows an ok or nok dialog whose confirm
         * closes the screen.
         */
        protected void showSubmitResult(String result) { // نمایش پیام مربوط به عمل

            // Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
            progressDialog.dismiss();
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(result);

                String status = jObj.getString("status");
                String message = jObj.getString("message");
                // A reply without "tracking_cod" keeps the previous code. For example, a saved
                // "A1" stays "A1" and is shown again in the success message.
                trackingCode=jObj.optString("tracking_cod", trackingCode);
                prefsEditor.putString("tracking_code_taghirMoshakhasat", trackingCode);
                // commit writes at once, before the status check, so the code is saved whether the
                // status is ok, nok or something else.
                prefsEditor.commit();
                AlertDialog.Builder alertDialogBuilder;
                if (status.matches("ok")) {

                   alertDialogBuilder = new AlertDialog.Builder(btn5.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage(message+"      کد پیگیری:"+trackingCode);
                    alertDialogBuilder.setIcon(R.drawable.check);
                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            finish();
                        }
                    });
                }
                else if (status.matches("nok")) {
                     alertDialogBuilder = new AlertDialog.Builder(btn5.this);
                    alertDialogBuilder.setTitle("پیام");
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setIcon(R.drawable.cross);
                    alertDialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            finish();
                        }
                    });


                }
                else{

                    // A status other than "ok" or "nok" shows no dialog, and the screen stays
                    // open.
                    return;
                }

                AlertDialog alertDialog;
                alertDialog =  alertDialogBuilder.show();


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(btn5.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }


        }
    }
}
