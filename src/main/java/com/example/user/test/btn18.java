/*
 * Runs a form screen that collects applicant details, uploads a picked image and then posts
 * everything as JSON. The user types into text inputs and picks entries from spinners, whose
 * listeners store short code strings in activity fields. When an image is chosen, it is previewed
 * and uploaded at once through a multipart upload request, and a successful reply stores the
 * returned url in the static imageUrl. On submit, the required inputs are checked, and SubmitTask
 * copies every field, including imageUrl, into a BranchRequest on a background thread. postBranch
 * then sends that request, and the server's reply text is shown in a toast. The upload has to
 * finish before submit for the image url to be included, because nothing waits for it.
 */
package com.example.user.test;

import android.content.Context;
import android.content.Intent;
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.saymantech.khedmat.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, so one onClick handles both the image-picker button and the
 * submit button, telling them apart by view id.
 */
public class btn18 extends AppCompatActivity implements View.OnClickListener{

    /**
     * Replaced with a fresh BranchRequest on every submission inside SubmitTask.sendBranch, so it
     * only ever holds the most recently sent form.
     */
    BranchRequest branchRequest;
    /**
     * Multipart endpoint given to MultipartUploadRequest in uploadImage; passed through
     * ApiHelper.url like the JSON endpoint in postBranch.
     */
    private String uploadUrl = ApiHelper.url("http://203.0.113.10:8088/app/public/api/uploadImage");
    // the upload service holds its delegate weakly: the screen keeps it until the reply
    private UploadStatusDelegate uploadDelegate;
    /**
     * Text values are copied from the EditTexts when submit is pressed, just before validation, so
     * they hold the last submitted snapshot rather than live input.
     */
    String firstName;
    String lastName;
    String fatherName;
    String postId;
    String melliCode;
    String phone;
    String mobile;
    String amal;
    /**
     * Copied from its input like the names, but validation never requires it, so it may be sent as
     * an empty string.
     */
    String  cid;
    String est;
    /**
     * Static, so it is shared by every instance of this screen and outlives it. It stays null
     * until an upload's onCompleted sees status "ok", and SubmitTask reads whatever it holds when
     * submit runs.
     */
    static String imageUrl;
    /**
     * Code fields set by the spinner listeners in onCreate; each stays null until its spinner has
     * a selection, and is sent that way if the user never picks one.
     */
    String coderah;
    String  address;
    String  shs;
    String parna;
    String payanno;
    String aianm;
    String arsehm;
    String arseht;

    /**
     * Bound in onCreate. The back button only finishes the activity, and the submit button routes
     * into onClick.
     */
    Button submitButton;
    Button backButton;

    /**
     * Dropdowns backed by the lists built in onCreate; amalSpinner's adapter is swapped whenever
     * shsSpinner changes.
     */
    BetterSpinner shsSpinner;
    BetterSpinner amalSpinner;
    BetterSpinner coderahSpinner;
    BetterSpinner parnaSpinner;
    BetterSpinner payannoSpinner;
    BetterSpinner aianmSpinner;
    BetterSpinner arsehmSpinner;
    BetterSpinner arsehtSpinner;

    /**
     * Inputs read on submit. Their paired TextInputLayouts below show the per-field validation
     * errors.
     */
    EditText firstNameInput;
    EditText lastNameInput;
    EditText fatherNameInput;
    EditText postIdInput;
    EditText melliCodeInput;
    EditText phoneInput;
    EditText mobileInput;
    EditText cidInput;
    EditText estInput;
    EditText addressInput;


    /**
     * Error holders for the required inputs only; cid and est have none because validation does
     * not check them.
     */
    TextInputLayout firstNameLayout;
    TextInputLayout lastNameLayout;
    TextInputLayout fatherNameLayout;
    TextInputLayout melliCodeLayout;
    TextInputLayout postIdLayout;
    TextInputLayout phoneLayout;
    TextInputLayout mobileLayout;
    TextInputLayout addressLayout;

    /**
     * Set by onActivityResult from the chooser result and read by uploadImage, which resolves it
     * to a file path.
     */
    private Uri selectedImageUri = null;
    /**
     * Shows a preview of the chosen image before the upload completes.
     */
    private ImageView mojavezImage;


    /**
     * Blocking HTTP call, so it must run off the main thread; SubmitTask.doInBackground is its
     * only shown caller. It builds a JSON object from the request's getters, posts it, and returns
     * the response body as text. Any exception is logged and turned into a fixed message string,
     * so the caller always gets a non-null string to show.
     */
    public static String postBranch(BranchRequest branchRequest) {

        String result = "";
        try {
            // A new client is made for each submission and nothing is kept between calls.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(ApiHelper.url("http://203.0.113.10:8088/app/public/api/CreateNewBranch"));
            // Each accumulate call adds one key. The key names are the wire format the server
            // reads, so renaming a key changes what the server receives even if the getter stays
            // the same.
            JSONObject json = new JSONObject();
                json.accumulate("fname", branchRequest.getFirstName());
                json.accumulate("mojavez", branchRequest.getMojavez());
                json.accumulate("lname", branchRequest.getLastName());
                json.accumulate("fathername", branchRequest.getFatherName());
                json.accumulate("postid", branchRequest.getPostId());
                json.accumulate("mellicode", branchRequest.getMelliCode());
                json.accumulate("cid", branchRequest.getCid());
                json.accumulate("stell", branchRequest.getPhone());
                json.accumulate("mtell", branchRequest.getMobile());
                json.accumulate("address", branchRequest.getAddress());
                json.accumulate("shs", branchRequest.getShs());
                json.accumulate("amal", branchRequest.getAmal());
                json.accumulate("est", branchRequest.getEst());
                json.accumulate("coderah", branchRequest.getCoderah());
                json.accumulate("parna", branchRequest.getParna());
                json.accumulate("payanno", branchRequest.getPayanno());
                json.accumulate("arsehm", branchRequest.getArsehm());
                json.accumulate("arseht", branchRequest.getArseht());
                json.accumulate("aianm", branchRequest.getAianm());

            String jsonString = json.toString();

            // Encoding the body as UTF-8 keeps non-ASCII form text intact, which matches the
            // application/json header set just below.
            StringEntity se = new StringEntity(jsonString, "UTF-8");


            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");


            // Blocks until the server answers or the connection fails; a failure jumps to the
            // catch below.
            HttpResponse httpResponse = httpclient.execute(httpPost);

            HttpEntity entity = httpResponse.getEntity();
            InputStream inputStream = entity.getContent();


            // The same fixed text is returned here for a missing body and in the catch for any
            // exception. The caller therefore cannot tell a failure from a server reply that
            // happens to equal it, and simply shows whichever string arrives.
            result = inputStream != null ? readStream(inputStream) : "\u0627\u062a\u0635\u0627\u0644 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0628\u0627\u0645\u0634\u06a9\u0644 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f";


        } catch (Exception e) {
            // String.valueOf keeps the logged message non-null when the exception carries no
            // message.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            result = "\u0627\u062a\u0635\u0627\u0644 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0628\u0627\u0645\u0634\u06a9\u0644 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f";
        }
        return result;
    }

    /**
     * Joins all lines with their line breaks removed. For example, a body of
     * "{\"a\":1}\n{\"b\":2}" comes back as "{\"a\":1}{\"b\":2}". It reads with the platform
     * default charset and closes the stream when done; an IOException mid-read propagates to
     * postBranch's catch.
     */
    static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String  result= "";
        while((line = reader.readLine()) != null){
            result+=line;
        }
        is.close();
        return result;
    }

    /**
     * The parameter is only logged. Request code 1 here must match the check in onActivityResult,
     * or the picked image is ignored.
     */
    private void showFileChooser(String s) {

        Log.d("filecoose", "showFileChooser: "+s);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "\u0627\u0646\u062a\u062e\u0627\u0628 \u0639\u06a9\u0633 \u0628\u0631\u0627\u06cc"+"\u0645\u062c\u0648\u0632"),1);
    }


    /**
     * Asks for storage read access once when the screen is created; the answer comes back in
     * onRequestPermissionsResult under request code 123.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(btn18.this,android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.shouldShowRequestPermissionRationale(btn18.this,android.Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(btn18.this,new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},123);
        }
    }

    /**
     * Resolves a picked content uri to a file path in two queries. The first reads column 0 of the
     * picked row and keeps the text after the last colon; for example, "image:42" gives "42", and
     * text with no colon is kept whole because lastIndexOf returns -1. The second query looks that
     * id up in the external images table and returns its DATA column. Any cursor failure throws
     * out of here and is caught by uploadImage.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = this.getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = this.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * Starts an asynchronous upload of selectedImageUri and returns at once; the outcome arrives
     * later through the delegate's callbacks. Exceptions raised while resolving the path or
     * building the request are shown as a toast, and no upload starts.
     */
    public void uploadImage(){
        try {
            String path = getRealPathFromUri(selectedImageUri);

            // A random id for each call, so picking a new image starts a separate upload rather
            // than reusing an earlier one.
            String uploadId =
                    UUID.randomUUID().toString();

            Log.d("upload", "uploadMultipart: insidee"+path);


            //Creating a multi part request
            new MultipartUploadRequest(this, uploadId, uploadUrl)
                    .addFileToUpload(path, "file")
                    .addParameter("name", "1230")
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                            Log.d("upload", "onProgress: 1"+uploadInfo.toString());

                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            // Logs the server body when there is one, otherwise the exception;
                            // neither the user nor imageUrl is affected.
                            Log.d("upload", "onError: "+(serverResponse != null ? new String(serverResponse.getBody()) : exception));
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            try {
                                // Runs on a reply from the server. If the body is not JSON or has
                                // no "status" key, the JSONException is printed and imageUrl keeps
                                // its old value. A status other than "ok" is also silently
                                // ignored.
                                JSONObject object = new JSONObject(new String(serverResponse.getBody()));
                                if (object.getString("status").equals("ok")) {
                                    Toast.makeText(btn18.this, "\u0639\u06a9\u0633 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0622\u067e\u0644\u0648\u062f \u0634\u062f", Toast.LENGTH_SHORT).show();
                                    // This is the only place imageUrl is set; SubmitTask sends it
                                    // as the mojavez value.
                                    imageUrl = object.getString("url");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            // Only logs; a cancelled upload leaves imageUrl as it was.
                            Log.d("upload", "onCompleted: " + uploadInfo);
                        }
                    })
                    .startUpload();


        } catch (Exception exc) {
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d("upload", "uploadMultipart: error "+ exc.getMessage());

        }
    }

    /**
     * Handles the chooser result, and only for request code 1 with a returned data uri. The bitmap
     * is decoded for the preview first, and then the upload starts. An IOException while decoding
     * skips the upload, but selectedImageUri has already been replaced by then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        Uri copyUri = selectedImageUri;

        if (requestCode == 1 && resultCode == RESULT_OK
                && data != null && data.getData() != null) {

            selectedImageUri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                mojavezImage.setImageBitmap(bitmap);
                uploadImage();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Dispatches by view id: the picker button opens the chooser, and the submit button validates
     * and, if that passes, starts SubmitTask.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mojavez:
                showFileChooser("mojavez");
                break;

            case R.id.btnSabt2:
                Log.d("formsubmit", "onClick: click on btn");

                // Copying the inputs into fields here is what SubmitTask later reads on its
                // background thread, so this must come before the task starts.
                firstName = firstNameInput.getText().toString();
                lastName = lastNameInput.getText().toString();
                fatherName = fatherNameInput.getText().toString();
                postId = postIdInput.getText().toString();
                melliCode = melliCodeInput.getText().toString();
                phone = phoneInput.getText().toString();
                mobile = mobileInput.getText().toString();
                cid = cidInput.getText().toString();
                est = estInput.getText().toString();
                address = addressInput.getText().toString();

                // matches("") is true only for an empty string, so a value of only spaces counts
                // as filled. The national code must be exactly 10 characters; for example,
                // "123456789" passes the emptiness test but fails length()==10.
                if(    !firstNameInput.getText().toString().matches("")
                        && !lastNameInput.getText().toString().matches("")
                        && !fatherNameInput.getText().toString().matches("")
                        && !melliCodeInput.getText().toString().matches("")
                        && !postIdInput.getText().toString().matches("")
                        && !phoneInput.getText().toString().matches("")
                        && !mobileInput.getText().toString().matches("")
                        && !addressInput.getText().toString().matches("")
                        && melliCode.length()==10

                )
                {
                    // Passing a String[] makes that array the task's params, which keeps the
                    // (String[]) cast in doInBackground valid. Calling execute() with no arguments
                    // would create an Object[], and the cast would throw.
                    new SubmitTask().execute(new String[0]);
                }

                else {
                    // Each layout gets its error text when its input is empty, and an empty string
                    // otherwise, so fields that now pass lose any error from an earlier attempt.
                    firstNameLayout.setError(firstNameInput.getText().toString().matches("")? "\u0646\u0627\u0645 \u0641\u06cc\u0644\u062f \u0636\u0631\u0648\u0631\u06cc \u0627\u0633\u062a" : "");
                    lastNameLayout.setError(lastNameInput.getText().toString().matches("")? "\u0646\u0627\u0645 \u062e\u0627\u0646\u0648\u0627\u062f\u06af\u06cc \u0641\u06cc\u0644\u062f \u0636\u0631\u0648\u0631\u06cc \u0627\u0633\u062a" : "");
                    fatherNameLayout.setError(fatherNameInput.getText().toString().matches("")? "\u0646\u0627\u0645 \u067e\u062f\u0631 \u0641\u06cc\u0644\u062f \u0636\u0631\u0648\u0631\u06cc \u0627\u0633\u062a" : "");
                    // Checks emptiness first, then length, so a blank code shows the
                    // required-field error rather than the length error.
                    melliCodeLayout.setError(melliCodeInput.getText().toString().matches("")? "\u06a9\u062f \u0645\u0644\u06cc \u0641\u06cc\u0644\u062f \u0636\u0631\u0648\u0631\u06cc \u0627\u0633\u062a" :melliCode.length()!=10 ? "\u06a9\u062f \u0645\u0644\u06cc 10 \u0631\u0642\u0645\u06cc\u0633\u062a" : "");
                    postIdLayout.setError(postIdInput.getText().toString().matches("")? "\u06a9\u062f\u067e\u0633\u062a\u06cc \u0641\u06cc\u0644\u062f \u0636\u0631\u0648\u0631\u06cc \u0627\u0633\u062a" : "");
                    phoneLayout.setError(phoneInput.getText().toString().matches("")? "\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u0641\u06cc\u0644\u062f \u0636\u0631\u0648\u0631\u06cc \u0627\u0633\u062a" : "");
                    mobileLayout.setError(mobileInput.getText().toString().matches("")? "\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0641\u06cc\u0644\u062f \u0636\u0631\u0648\u0631\u06cc \u0627\u0633\u062a" : "");
                    addressLayout.setError(addressInput.getText().toString().matches("")? "\u0622\u062f\u0631\u0633 \u0641\u06cc\u0644\u062f \u0636\u0631\u0648\u0631\u06cc \u0627\u0633\u062a" : "");


                }

                break;

        }
    }

    /**
     * Raw AsyncTask. The background step builds and sends the request, and onPostExecute shows the
     * returned text on the main thread.
     */
    private class SubmitTask extends AsyncTask{

        /**
         * The varargs are ignored; every value comes from the activity's fields as they stand when
         * the background thread reads them.
         */
        protected String sendBranch(String ...branchRequests) {

        branchRequest = new BranchRequest();

        branchRequest.setFirstName(firstName);
        branchRequest.setLastName(lastName);
        branchRequest.setFatherName(fatherName);
        branchRequest.setMelliCode(melliCode);
        // May be null if no upload has completed with status "ok" yet, since the upload runs
        // independently of submit.
        branchRequest.setMojavez(imageUrl);
        branchRequest.setPhone(phone);
        branchRequest.setMobile(mobile);
        branchRequest.setAmal(amal);
        branchRequest.setCid(cid);
        branchRequest.setEst(est);
        branchRequest.setCoderah(coderah);
        branchRequest.setPostId(postId);
        branchRequest.setAddress(address);
        branchRequest.setShs(shs);
        branchRequest.setParna(parna);
        branchRequest.setPayanno(payanno);
        branchRequest.setAianm(aianm);
        branchRequest.setArsehm(arsehm);
        branchRequest.setArseht(arseht);

        return postBranch(branchRequest);
        }

        /**
         * Displays either the server's raw response body or postBranch's fixed failure text.
         */
        protected void showResult(String result){
            Toast.makeText(getBaseContext(),result,Toast.LENGTH_LONG).show();
        }




        @Override
        protected Object doInBackground(Object[] objects) {

            return sendBranch((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String)o);
        }
    }


    /**
     * Builds the screen: it requests storage permission, binds views, fills every dropdown's list,
     * and attaches the listeners that turn selections into code fields. Registering listeners
     * before the EditTexts are bound is fine, because none of them runs until after onCreate
     * returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn18);

        checkStoragePermission();
        Button mojavez = (Button) findViewById(R.id.mojavez);

        mojavezImage = (ImageView) findViewById(R.id.mojavezView);

        mojavez.setOnClickListener(this);

        // The upload library needs its namespace before any upload starts. Setting it here
        // guarantees that, because uploads only start from user picks after onCreate.
        UploadService.NAMESPACE = "com.saymantech.khedmat";


        List sms = new ArrayList();
        List tabriz1 = new ArrayList();
        List maragheh = new ArrayList();
        // Starts empty, so the second-level spinner shows nothing until a first-level choice swaps
        // in tabriz2 or maragheh2.
        ArrayList amal1 = new ArrayList();
        List coderah1 = new ArrayList();
        List parna1 = new ArrayList();
        List payanno1 = new ArrayList();
        List arsehm1 = new ArrayList();
        List arseht1 = new ArrayList();
        List aianm1 = new ArrayList();

        // These labels must equal the amal switch cases exactly, because codes are chosen by text,
        // not position.
        maragheh.add("\u0645\u0631\u0627\u063a\u0647");
        maragheh.add("\u062e\u062f\u0627\u062c\u0648");

        // Each label here maps to a fixed code in the amalSpinner listener by exact text, so
        // editing a label without editing its case leaves amal unset for it. The codes do not
        // follow list order; for example, the fifth entry maps to "109".
        tabriz1.add("\u0645\u0646\u0637\u0642\u0647 \u06cc\u06a9 \u062a\u0628\u0631\u06cc\u0632");
        tabriz1.add("\u0645\u0646\u0637\u0642\u0647 \u062f\u0648 \u062a\u0628\u0631\u06cc\u0632");
        tabriz1.add("\u0645\u0646\u0637\u0642\u0647 \u0633\u0647 \u062a\u0628\u0631\u06cc\u0632");
        tabriz1.add("\u0645\u0646\u0637\u0642\u0647 \u0686\u0647\u0627\u0631 \u062a\u0628\u0631\u06cc\u0632");
        tabriz1.add("\u0645\u0646\u0637\u0642\u0647 \u067e\u0646\u062c \u062a\u0628\u0631\u06cc\u0632");
        tabriz1.add("\u062e\u0633\u0631\u0648 \u0634\u0627\u0647");
        tabriz1.add("\u06a9\u062c\u0648\u0627\u0631");
        tabriz1.add("\u06a9\u0631\u06a9\u062c");
        tabriz1.add("\u0633\u0631\u062f\u0631\u0648\u062f");
        tabriz1.add("\u0628\u0627\u0633\u0645\u0646\u062c");
        // The two entries must equal the two case strings in the shsSpinner listener; an entry
        // with no matching case would leave the amal list unchanged.
        sms.add("\u062a\u0628\u0631\u06cc\u0632");
        sms.add("\u0645\u0631\u0627\u063a\u0647");

        // Position determines the code: the listener sends index+1. For example, the first entry
        // sends "1" and the third sends "3", so inserting or reordering entries changes the codes
        // already in use.
        coderah1.add("\u062e\u0627\u0646\u06af\u06cc");
        coderah1.add("\u0645\u0633\u06a9\u0648\u0646\u06cc \u0631\u0648\u0633\u062a\u0627\u06cc\u06cc");
        coderah1.add("\u062e\u0627\u0646\u06af\u06cc \u062a\u062c\u0627\u0631\u06cc \u0631\u0648\u0633\u062a\u0627\u06cc\u06cc");
        coderah1.add("\u062e\u0627\u0646\u06af\u06cc \u0648 \u062a\u062c\u0627\u0631\u06cc");
        coderah1.add("\u062f\u0627\u0646\u0634\u06af\u0627\u0647 \u062f\u0648\u0644\u062a\u06cc");
        coderah1.add("\u062f\u0627\u0646\u0634\u06af\u0627\u0647 \u063a\u06cc\u0631 \u062f\u0648\u0644\u062a\u06cc");
        coderah1.add("\u0634\u06cc\u0631 \u0628\u0631\u062f\u0627\u0634\u062a");
        coderah1.add("\u0639\u0645\u0648\u0645\u06cc");
        coderah1.add("\u0627\u062f\u0627\u0631\u06cc \u0648 \u062f\u0648\u0644\u062a\u06cc");
        coderah1.add("\u0641\u0636\u0627\u06cc \u0633\u0628\u0632");
        coderah1.add("\u067e\u0627\u0631\u06a9\u06cc\u0646\u06af \u0648 \u0645\u0635\u0627\u0631\u0641 \u0639\u0645\u0648\u0645\u06cc");
        coderah1.add("\u0622\u0645\u0648\u0632\u0634\u06cc \u063a\u06cc\u0631 \u062f\u0648\u0644\u062a\u06cc");
        coderah1.add("\u0622\u0645\u0648\u0632\u0634\u06cc \u062f\u0648\u0644\u062a\u06cc");
        coderah1.add("\u0641\u0631\u0647\u0646\u06af\u06cc \u0648\u0631\u0632\u0634\u06cc \u062f\u0648\u0644\u062a\u06cc");
        coderah1.add("\u0645\u0631\u0627\u06a9\u0632 \u0646\u0638\u0627\u0645\u06cc");
        coderah1.add("\u0641\u0631\u0647\u0646\u06af\u06cc \u0648\u0631\u0632\u0634\u06cc \u063a\u06cc\u0631 \u062f\u0648\u0644\u062a\u06cc");

        coderah1.add("\u0645\u0631\u0627\u06a9\u0632 \u0645\u0630\u0647\u0628\u06cc");
        coderah1.add("\u0622\u0645\u0648\u0632\u0634 \u0641\u0646\u06cc \u0648 \u062d\u0631\u0641\u0647 \u0627\u06cc");
        coderah1.add("\u0627\u0645\u0627\u06a9\u0646 \u0627\u0642\u0627\u0645\u062a \u0645\u0648\u0642\u062a");
        coderah1.add("\u062a\u062c\u0627\u0631\u06cc \u0631\u0648\u0633\u062a\u0627\u06cc\u06cc");
        coderah1.add("\u062a\u062c\u0627\u0631\u06cc");
        coderah1.add("\u0635\u0646\u0639\u062a\u06cc");
        coderah1.add("\u0646\u0627\u0646\u0648\u0627\u0626\u06cc \u0633\u0646\u062a\u06cc");
        coderah1.add("\u0646\u0627\u0646\u0648\u0627\u06cc\u06cc \u0645\u062f\u0631\u0646");
        coderah1.add("\u06af\u0631\u0645\u0627\u0628\u0647");
        coderah1.add("\u06a9\u0644\u0632\u0627\u0631 \u0634\u0647\u062f\u0627");
        coderah1.add("\u0645\u0631\u0627\u06a9\u0632 \u0634\u0628\u0627\u0646\u0647 \u0631\u0648\u0632\u06cc \u0645\u0639\u0644\u0648\u0644\u06cc\u0646");

        coderah1.add("\u0628\u0647\u0632\u06cc\u0633\u062a\u06cc \u06a9\u0645\u06cc\u062a\u0647 \u0627\u0645\u062f\u0627\u062f");
        coderah1.add("\u0645\u0631\u0627\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u0627\u06cc\u062a\u0627\u0645");
        coderah1.add("\u0622\u0628 \u0645\u0648\u0642\u062a");
        coderah1.add("\u0622\u0628 \u0622\u0632\u0627\u062f \u062e\u0627\u0646\u06af\u06cc");
        coderah1.add("\u0622\u0628 \u0622\u0632\u0627\u062f \u0639\u0645\u0648\u0645\u06cc");
        coderah1.add("\u0622\u0628 \u0622\u0632\u0627\u062f \u062a\u062c\u0627\u0631\u06cc");


        // Sent as index+1 like coderah; the last of the 15 entries sends "15".
        parna1.add("\u0622\u0632\u0627\u062f\u06af\u0627\u0646");
        parna1.add("\u062a\u0641\u06a9\u06cc\u06a9 \u0648\u0627\u062d\u062f \u0637\u0628\u0642\u0627\u062a\u06cc");
        parna1.add("\u062c\u0627\u0646\u0628\u0627\u0632\u0627\u0646 \u0628\u0627\u0644\u0627\u06cc \u0628\u06cc\u0633\u062a \u0648 \u067e\u0646\u062c \u062f\u0631\u0635\u062f");
        parna1.add("\u062d\u0633\u06cc\u0646\u06cc\u0647 \u0647\u0627 \u0648 \u0645\u0631\u0627\u06a9\u0632 \u0627\u0642\u0644\u06cc\u062a \u0647\u0627\u06cc \u062f\u06cc\u0646\u06cc");
        parna1.add("\u062d\u0648\u0632\u0647 \u0639\u0644\u0645\u06cc\u0647");
        parna1.add("\u062e\u0627\u0646\u0648\u0627\u062f\u0647 \u0634\u0647\u062f\u0627-\u0647\u0645\u0633\u0631");
        parna1.add("\u062e\u0627\u0646\u0648\u0627\u062f\u0647 \u0634\u0647\u062f\u0627-\u0648\u0627\u0644\u062f\u06cc\u0646");
        parna1.add("\u0641\u0631\u0632\u0646\u062f\u0627\u0646 \u0634\u0647\u062f\u0627");
        parna1.add("\u06af\u0644\u0632\u0627\u0631 \u0634\u0647\u062f\u0627");

        parna1.add("\u0645\u062f\u0627\u0631\u0633 \u062f\u0648\u0644\u062a\u06cc");
        parna1.add("\u0645\u062f\u062f\u062c\u0648\u06cc\u0627\u0646 \u0633\u0627\u0632\u0645\u0627\u0646 \u0628\u0647\u0632\u06cc\u0633\u062a\u06cc");
        parna1.add("\u0645\u062f\u062f\u062c\u0648\u06cc\u0627\u0646 \u06a9\u0645\u06cc\u062a\u0647 \u0627\u0645\u062f\u0627\u062f");
        parna1.add("\u0645\u0631\u0627\u06a9\u0632 \u067e\u0631\u0648\u0631\u0634\u06cc");
        parna1.add("\u0645\u0633\u0627\u062c\u062f");

        parna1.add("\u0645\u0639\u0627\u0641 \u0627\u0632 \u067e\u0631\u062f\u0627\u062e\u062a \u0645\u0634\u0627\u0631\u06a9\u062a");

        // Sent as index+1; order here defines the codes, so new entries belong at the end if
        // existing codes must stay stable.
        payanno1.add("\u0634\u0631\u06a9\u062a \u0622\u0628 \u0648 \u0641\u0627\u0636\u0644\u0627\u0628 \u0634\u0647\u0631\u06cc ");
        payanno1.add("\u0646\u06cc\u0631\u0648\u06cc \u0632\u0645\u06cc\u0646\u06cc");
        payanno1.add("\u0646\u06cc\u0631\u0648\u06cc \u0627\u0646\u062a\u0638\u0627\u0645\u06cc");
        payanno1.add("\u0646\u06cc\u0631\u0648\u06cc \u0632\u0645\u06cc\u0646\u06cc \u0633\u067e\u0627\u0647");
        payanno1.add("\u0646\u06cc\u0631\u0648\u06cc \u0647\u0648\u0627\u06cc\u06cc");
        payanno1.add("\u0631\u0627\u062f\u0627\u0631");
        payanno1.add("\u0646\u06cc\u0631\u0648\u06cc \u0645\u0642\u0627\u0648\u0645\u062a \u0633\u067e\u0627\u0647");
        payanno1.add("\u0645\u0633\u06a9\u0648\u0646\u06cc \u0633\u067e\u0627\u0647");
        payanno1.add("\u062a\u062c\u0627\u0631\u06cc \u0633\u067e\u0627\u0647");
        payanno1.add("\u062e\u0648\u062f\u06a9\u0641\u0627\u06cc\u06cc \u0633\u067e\u0627\u0647");
        payanno1.add("\u0646\u06cc\u0631\u0648\u06cc \u062f\u0631\u06cc\u0627\u06cc\u06cc \u0633\u067e\u0627\u0647");
        payanno1.add("\u0646\u06cc\u0631\u0648\u06cc \u0647\u0648\u0627\u06cc\u06cc \u0633\u067e\u0627\u0647");
        payanno1.add("\u0646\u06cc\u0631\u0648\u06cc \u0642\u062f\u0633");
        payanno1.add("\u0645\u0631\u0627\u06a9\u0632 \u0633\u062a\u0627\u062f \u0645\u0634\u062a\u0631\u06a9");
        payanno1.add("\u0645\u062a\u0641\u0631\u0642\u0647 \u0633\u067e\u0627\u0647");

        payanno1.add("\u0633\u067e\u0627\u0647 \u063a\u062f\u06cc\u0631");
        payanno1.add("\u0627\u0633\u062a\u062e\u0631");
        payanno1.add("\u0634\u0647\u0631\u062f\u0627\u0631\u06cc");
        payanno1.add("\u062c\u0627\u0646\u0628\u0627\u0632\u0627\u0646");
        payanno1.add("\u0631\u062f\u0647 \u0647\u0627\u06cc \u0645\u0642\u0627\u0648\u0645\u062a \u0628\u0633\u06cc\u062c");
        payanno1.add("\u0645\u062f\u062f\u062c\u0648\u06cc\u0627\u0646 \u06a9\u0645\u06cc\u062a\u0647 \u0627\u0645\u062f\u0627\u062f");
        payanno1.add("\u0645\u062f\u062f\u062c\u0648\u06cc\u0627\u0646 \u0628\u0647\u0632\u06cc\u0633\u062a\u06cc");
        payanno1.add("\u062e\u0627\u0646\u0648\u0627\u062f\u0647 \u0634\u0647\u062f\u0627");
        payanno1.add("\u0645\u0633\u0627\u062c\u062f");
        payanno1.add("\u0627\u0645\u0627\u06a9\u0646 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u0645\u0639\u0644\u0648\u0644\u06cc\u0646");

        payanno1.add("\u0627\u0645\u0627\u06a9\u0646 \u0645\u062a\u0628\u0631\u06a9\u0647");
        payanno1.add("\u0645\u062f\u0627\u0631\u0633");
        payanno1.add("\u062f\u0631\u0645\u0627\u0646\u06af\u0627\u0647");
        payanno1.add("\u062c\u0627\u0646\u0628\u0627\u0632\u0627\u0646 \u0642\u0637\u0639 \u0646\u062e\u0627\u06cc\u06cc");
        payanno1.add("\u0628\u0647\u0632\u06cc\u0633\u062a\u06cc \u0627\u0633\u062a\u0627\u0646");
        payanno1.add("\u0641\u0636\u0627\u06cc \u0633\u0628\u0632 \u0634\u0647\u0631\u062f\u0627\u0631\u06cc");
        payanno1.add("\u0627\u062f\u0627\u0631\u0627\u062a \u0622\u0645\u0648\u0632\u0634 \u0648 \u067e\u0631\u0648\u0631\u0634");
        payanno1.add("\u0627\u0648\u0631\u0698\u0627\u0646\u0633");
        payanno1.add("\u0627\u062f\u0627\u0631\u0627\u062a \u0634\u0631\u06a9\u062a \u0628\u0631\u0642");
        payanno1.add("\u0627\u062f\u0627\u0631\u0627\u062a \u0634\u0631\u06a9\u062a \u0645\u062e\u0627\u0628\u0631\u0627\u062a");

        payanno1.add("\u0627\u062f\u0627\u0631\u0627\u062a \u0634\u0631\u06a9\u062a \u06af\u0627\u0632");
        payanno1.add("\u0645\u0631\u0627\u06a9\u0632 \u0628\u0647\u062f\u0627\u0634\u062a\u06cc \u062f\u0631\u0645\u0627\u0646\u06cc");
        payanno1.add("\u062f\u0627\u062f\u06a9\u0627\u0647 \u0647\u0627");
        payanno1.add("\u0628\u0627\u0646\u06a9 \u0647\u0627");
        payanno1.add("\u0628\u0627\u0646\u06a9 \u0635\u0627\u062f\u0631\u0627\u062a");
        payanno1.add("\u0627\u062f\u0627\u0631\u0647 \u067e\u0633\u062a");
        payanno1.add("\u062a\u062c\u0627\u0631\u06cc-\u06a9\u0627\u0631\u0648\u0627\u0634");
        payanno1.add("\u062f\u0627\u062f\u06af\u0633\u062a\u0631\u06cc");
        payanno1.add("\u0627\u0633\u062a\u0627\u0646\u062f\u0627\u0631\u06cc");
        payanno1.add("\u0641\u0631\u0645\u0627\u0646\u062f\u0627\u0631\u06cc \u0647\u0627");

        payanno1.add("\u0628\u062e\u0634\u062f\u0627\u0631\u06cc");
        payanno1.add("\u0645\u0648\u0633\u0633\u0627\u062a \u0642\u0631\u0622\u0646\u06cc");
        payanno1.add("\u062f\u0627\u0631\u0627\u0644\u0642\u0631\u0622\u0646");
        payanno1.add("\u0627\u0645\u0627\u0645 \u0632\u0627\u062f\u0647");
        payanno1.add("\u062d\u0633\u06cc\u0646\u06cc\u0647");
        payanno1.add("\u0627\u0645\u0627\u06a9\u0646 \u0645\u0630\u0647\u0628\u06cc \u0627\u0642\u0644\u06cc\u062a \u0647\u0627");
        payanno1.add("\u062d\u0648\u0632\u0647 \u0647\u0627\u06cc \u0639\u0644\u0645\u06cc\u0647");
        payanno1.add("\u0645\u0631\u0632\u0628\u0627\u0646\u06cc");
        payanno1.add("\u0641\u0646\u06cc \u0648 \u062d\u0631\u0641\u0647 \u0627\u06cc");

        // Three entries, sent as "1", "2" or "3" by position.
        arsehm1.add("\u0622\u0628");
        arsehm1.add("\u0641\u0627\u0636\u0644\u0627\u0628");
        arsehm1.add("\u0622\u0628 \u0648 \u0641\u0627\u0636\u0644\u0627\u0628");

        // Sent as index+1; for example, the third entry sends "3".
        arseht1.add("1/2 \u0627\u06cc\u0646\u0686");
        arseht1.add("3/4 \u0627\u06cc\u0646\u0686");
        arseht1.add("1 \u0627\u06cc\u0646\u0686");
        arseht1.add("1/4 \u0648 1 \u0627\u06cc\u0646\u0686");
        arseht1.add("1/2\u06481 \u0627\u06cc\u0646\u0686");
        arseht1.add("2 \u0627\u06cc\u0646\u0686");
        arseht1.add("\u0633\u0647 \u0627\u06cc\u0646\u0686");
        arseht1.add("\u0686\u0647\u0627\u0631 \u0627\u06cc\u0646\u0686");
        arseht1.add("\u0634\u0634 \u0627\u06cc\u0646\u0686");
        arseht1.add("\u0647\u0634\u062a \u0627\u06cc\u0646\u0686");
        arseht1.add("\u062f\u0647 \u0627\u06cc\u0646\u0686");
        arseht1.add("\u062f\u0648\u0627\u0632\u062f\u0647 \u0627\u06cc\u0646\u0686");
        arseht1.add("\u0634\u0627\u0646\u0632\u062f\u0647 \u0627\u06cc\u0646\u0686");

        // Six entries, sent as "1" to "6" by position rather than by the number in the label.
        aianm1.add("100 \u0645\u06cc\u0644\u06cc\u0645\u062a\u0631");
        aianm1.add("125 \u0645\u06cc\u0644\u06cc\u0645\u062a\u0631");
        aianm1.add("160 \u0645\u06cc\u0644\u06cc\u0645\u062a\u0631");
        aianm1.add("200 \u0645\u06cc\u0644\u06cc\u0645\u062a\u0631");
        aianm1.add("250 \u0645\u06cc\u0644\u06cc\u0645\u062a\u0631");
        aianm1.add("300 \u0645\u06cc\u0644\u06cc\u0645\u062a\u0631");

        submitButton = (Button) findViewById(R.id.btnSabt2);
        submitButton.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.backbutton);

        shsSpinner = (BetterSpinner) findViewById(R.id.shs1);
        amalSpinner = (BetterSpinner) findViewById(R.id.amal1);
        coderahSpinner = (BetterSpinner) findViewById(R.id.coderah1);
        parnaSpinner = (BetterSpinner) findViewById(R.id.parna1);
        payannoSpinner = (BetterSpinner) findViewById(R.id.payanno1);
        arsehmSpinner = (BetterSpinner) findViewById(R.id.arsehm1);
        arsehtSpinner = (BetterSpinner) findViewById(R.id.arseht1);
        aianmSpinner = (BetterSpinner) findViewById(R.id.aianm1);

        // Each spinner gets its own adapter over the list built above, using the same layout for
        // the closed view and the dropdown.
        ArrayAdapter<CharSequence> sms1 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,sms);
        sms1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        shsSpinner.setAdapter(sms1);

        ArrayAdapter<CharSequence> coderah2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,coderah1);
        coderah2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        coderahSpinner.setAdapter(coderah2);

        ArrayAdapter<CharSequence> parna2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,parna1);
        parna2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        parnaSpinner.setAdapter(parna2);

        ArrayAdapter<CharSequence> payanno2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,payanno1);
        payanno2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        payannoSpinner.setAdapter(payanno2);

        ArrayAdapter<CharSequence> arsehm2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,arsehm1);
        arsehm2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        arsehmSpinner.setAdapter(arsehm2);

        ArrayAdapter<CharSequence> arseht2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,arseht1);
        arseht2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        arsehtSpinner.setAdapter(arseht2);

        ArrayAdapter<CharSequence> aianm2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,aianm1);
        aianm2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        aianmSpinner.setAdapter(aianm2);

        // amal2 wraps the empty amal1 list. tabriz2 and maragheh2 below are built once and only
        // attached when the first-level spinner changes.
        ArrayAdapter<CharSequence> amal2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,amal1);
        sms1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        amalSpinner.setAdapter(amal2);

        ArrayAdapter<CharSequence> tabriz2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,tabriz1);
        sms1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        ArrayAdapter<CharSequence> maragheh2 = new ArrayAdapter<CharSequence>(btn18.this,R.layout.support_simple_spinner_dropdown_item,maragheh);
        sms1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);



        // Swaps the second-level list based on the chosen label's text. amal is not cleared, so it
        // keeps the code from an earlier pick until an item in the new list is chosen.
        shsSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String selection = adapterView.getItemAtPosition(i).toString();
                switch(selection){
                    case "\u062a\u0628\u0631\u06cc\u0632":
                        amalSpinner.setAdapter(tabriz2);
                        break;
                    case "\u0645\u0631\u0627\u063a\u0647":
                        amalSpinner.setAdapter(maragheh2);
                    break;

                }
            }
        });

        // Maps the chosen label's exact text to a fixed code string. A label with no matching case
        // leaves amal at its previous value, or null.
        amalSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String selection = adapterView.getItemAtPosition(i).toString();
                switch(selection){
                    case "\u0645\u0646\u0637\u0642\u0647 \u06cc\u06a9 \u062a\u0628\u0631\u06cc\u0632":
                        amal = "101";
                        break;
                    case "\u0645\u0646\u0637\u0642\u0647 \u062f\u0648 \u062a\u0628\u0631\u06cc\u0632":
                        amal = "102";
                        break;
                    case "\u0645\u0646\u0637\u0642\u0647 \u0633\u0647 \u062a\u0628\u0631\u06cc\u0632":
                        amal = "103";
                        break;
                    case "\u0645\u0646\u0637\u0642\u0647 \u0686\u0647\u0627\u0631 \u062a\u0628\u0631\u06cc\u0632":
                        amal = "104";
                        break;
                    case "\u0645\u0646\u0637\u0642\u0647 \u067e\u0646\u062c \u062a\u0628\u0631\u06cc\u0632":
                        amal = "109";
                        break;
                    case "\u062e\u0633\u0631\u0648 \u0634\u0627\u0647":
                        amal = "152";
                        break;
                    case "\u06a9\u062c\u0648\u0627\u0631":
                        amal = "110";
                        break;
                    case "\u06a9\u0631\u06a9\u062c":
                        amal = "108";
                        break;
                    case "\u0633\u0631\u062f\u0631\u0648\u062f":
                        amal = "107";
                        break;
                    case "\u0628\u0627\u0633\u0645\u0646\u062c":
                        amal = "106";
                        break;
                    // This case text matches the first entry of the maragheh list, not the
                    // first-level spinner, whose own listener is separate.
                    case "\u0645\u0631\u0627\u063a\u0647":
                        amal = "290";
                        break;
                    case "\u062e\u062f\u0627\u062c\u0648":
                        amal = "292";
                        break;

                }

            }
        });

        // Stores the 1-based position: tapping the item at index 0 sets coderah to "1".
        coderahSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                coderah = String.valueOf(i+1);
            }
        });

        // Same 1-based scheme as coderah; index 4 gives "5".
        parnaSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                parna = String.valueOf(i+1);

            }
        });

        // Same 1-based scheme; the value depends only on position in payanno1.
        payannoSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                payanno = String.valueOf(i+1);
            }
        });

        // Same 1-based scheme over the three entries of arsehm1.
        arsehmSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                arsehm = String.valueOf(i+1);
            }
        });

        // Same 1-based scheme over arseht1.
        arsehtSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                arseht = String.valueOf(i+1);
            }
        });

        // Same 1-based scheme; for example, the 200 entry at index 3 gives "4", not "200".
        aianmSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                aianm = String.valueOf(i+1);
            }
        });




        // Bound after the listeners above, which is fine because they are only read when submit is
        // pressed.
        firstNameInput = (EditText) findViewById(R.id.fname1);
        lastNameInput = (EditText) findViewById(R.id.lname1);
        fatherNameInput = (EditText) findViewById(R.id.fathername1);
        postIdInput = (EditText) findViewById(R.id.postid1);
        melliCodeInput = (EditText) findViewById(R.id.mellicode1);
        phoneInput = (EditText) findViewById(R.id.tell1);
        mobileInput = (EditText) findViewById(R.id.mtell1);
        cidInput = (EditText) findViewById(R.id.cid1);
        estInput = (EditText) findViewById(R.id.est1);
        addressInput = (EditText) findViewById(R.id.address1);

        // Pairs each required input with the layout that shows its error; onClick and the focus
        // listeners below rely on this pairing.
        firstNameLayout = (TextInputLayout) findViewById(R.id.til1);
        lastNameLayout = (TextInputLayout) findViewById(R.id.til2);
        fatherNameLayout = (TextInputLayout) findViewById(R.id.til3);
        melliCodeLayout = (TextInputLayout) findViewById(R.id.til4);
        postIdLayout = (TextInputLayout) findViewById(R.id.til5);
        phoneLayout = (TextInputLayout) findViewById(R.id.til6);
        mobileLayout = (TextInputLayout) findViewById(R.id.til7);
        addressLayout = (TextInputLayout) findViewById(R.id.til8);


        // Closes the screen without sending anything; uploads already started keep running in the
        // upload service.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fires on both gaining and losing focus, so any error on this field disappears as soon as
        // the user moves into or out of it, before its value is checked again.
        firstNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                firstNameLayout.setError("");
            }
        });

        lastNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                lastNameLayout.setError("");
            }
        });

        fatherNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                fatherNameLayout.setError("");
            }
        });

        melliCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                melliCodeLayout.setError("");
            }
        });

        postIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                postIdLayout.setError("");
            }
        });

        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mobileLayout.setError("");
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                phoneLayout.setError("");
            }
        });

        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                addressLayout.setError("");
            }
        });

    }

    /**
     * Only request code 123 from checkStoragePermission is handled. An empty grantResults, which
     * the platform delivers when the request is interrupted, is treated as a denial. The result is
     * only shown to the user and does not block picking or uploading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123){
            String message = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)? "Permission granted now you can read the storage":
                    "Oops you just denied the permission";
            Toast.makeText(btn18.this,message,Toast.LENGTH_LONG).show();
        }
    }
}
