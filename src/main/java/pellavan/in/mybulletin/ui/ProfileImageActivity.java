/*
 * Shows a board's profile image and, for an owner, lets the user replace it with a photo taken by
 * the camera or picked from the gallery. The chosen image is written to a temporary file, handed
 * to the crop screen, then renamed to a timestamped file that UploadImageTask sends by FTP through
 * FileUploader. After a successful upload, updateProfileImage posts that file name to the server.
 * If the reply's success code is "1", it stores the returned picture URL in the local board
 * database and sets a profileUpdate flag in preferences. The fields tempFile, croppedFile and
 * croppedBitmap carry state between activity results, a worker thread and the upload task, so each
 * step relies on the one before it having set them.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.simplecropimage.CropImage;
import pellavan.in.mybulletin.upload.FileUploader;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.InternalStorageContentProvider;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class ProfileImageActivity extends AppCompatActivity {
    private Activity activity;
    private String boardId;
    private ImageView profileImage;
    /**
     * Timestamped file made from the cropped image on a worker thread in onActivityResult.
     * UploadImageTask uploads it and deletes it when the upload ends.
     */
    private File croppedFile;

    private Toolbar toolbar;
    private PrefStore session;
    private BoardDatabase localDb;

    /**
     * Reused across updates. Only the profilepic column is ever put into it, so each successful
     * update overwrites that single value.
     */
    private ContentValues profileValues;
    private Handler handler;
    /**
     * Last parsed server reply. It is written inside the Volley listener and read there through
     * the outer class name, because the listener's own response parameter shadows it.
     */
    private JSONObject response, result;
    private String success, message;
    private LoadingDialog progressDialog;

    /**
     * Tells the server which uploaded file is now the board's profile picture. The request carries
     * the stored email and password, the board id and the remote file name.
     */
    private void updateProfileImage(final String profileFileName) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiConstants.baseUrl + ApiConstants.updateProfilePicUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println(" response updateImage -->> " + response.toString());
                            ProfileImageActivity.this.response = new JSONObject(response.toString());
                            success = ProfileImageActivity.this.response.optString("success");
                            message = ProfileImageActivity.this.response.optString("message");
                            // Only the string "1" counts as success. Any other value, including a
                            // missing success key, falls through to showing the server's message.
                            if (success.equals("1")) {
                                result = ProfileImageActivity.this.response.optJSONObject("result");

                                // update profile pic url in local database
                                profileValues.put("profilepic", result.optString("profilePic"));
                                // Saves the returned picture URL against this board's id. A
                                // success reply without a result object throws here and is
                                // reported through the catch as an unexpected response.
                                localDb.updateBoardQuietly(profileValues, boardId);

                                session.putString("profileUpdate", "true");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Flags a parse failure with the message "exception". The UI step
                            // below maps that to the generic unexpected-response dialog instead of
                            // showing the text.
                            success = "0";
                            message = "exception";
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                if (success.equals("1")) {
                                    // Shows the bitmap decoded after cropping, so the new picture
                                    // appears without reloading the server URL.
                                    profileImage.setImageBitmap(croppedBitmap);
                                } else if (message.equals("exception")) {
                                    DialogUtils.showDialog(activity, getString(R.string.unexpected_response),
                                            getString(R.string.app_name));
                                } else {
                                    DialogUtils.showDialog(activity, message,
                                            getString(R.string.app_name));
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts end here. With the retry policy below, each update
                // makes only one attempt.
                DialogUtils.showDialog(activity, getString(R.string.unexpected_response),
                        getString(R.string.app_name));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.boardIdKey, boardId);
                params.put(ApiConstants.profilePicKey, profileFileName);
                // only the parameter names are logged, the values include the password
                System.out.println(" param updateImage --> " + params.keySet());
                return params;
            }
        };
        // Allows 60 seconds for the single attempt and no retries, so the POST is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is built for every call.
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Releases the cropped bitmap so it is not kept after leaving the screen.
        croppedBitmap = null;

        finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_image);

        activity = this;
        // Must be set here, before showImageSourceDialog inflates the source-selection layout with
        // it.
        layoutInflater = LayoutInflater.from(activity);
        session = new PrefStore(activity);
        handler = new Handler();
        localDb = new BoardDatabase(activity);

        profileValues = new ContentValues();

        // Board whose picture the update request and the database row refer to.
        boardId = getIntent().getStringExtra("boardId");
        toolbar = (Toolbar) this.findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(activity.getString(R.string.profile_image));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built once and reused for every upload that UploadImageTask runs from this screen.
        progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.ANNULAR_DETERMINATE)
                .setLabel("Updating image").setDimAmount(0.5f).setMaxProgress(100);

        // set image
        profileImage = (ImageView) findViewById(R.id.img_profile);
        // Shows the current picture from the imgUrl extra until a successful update replaces it
        // with the cropped bitmap.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgUrl"), profileImage, DialogUtils.defaultOptions);
    }

    // ACTION MENU //

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only an owner gets the edit action. Its item id 1 is the case that onOptionsItemSelected
        // handles.
        if (getIntent().getStringExtra("userType").equals("owner")) {
            menu.add(0, 1, 0, getResources().getString(R.string.action_update))
                    .setIcon(R.drawable.ic_mode_edit_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {

            case 1:
                // Connectivity is checked before any source is offered, so without a network the
                // camera and gallery are never opened.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    showImageSourceDialog();
                } else {
                    DialogUtils.showDialog(activity, getString(R.string.no_internet)
                            + "\nso, you can't update board profile image ", getString(R.string.app_name));
                }
                break;

            default:
                // Any other item goes to the default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    // UPLOAD IMAGE ASYNC TASK //

    class UploadImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * FTP result, set in doInBackground and read in onPostExecute. It stays null until the
         * upload call returns.
         */
        private Boolean isUploaded;

        @Override
        protected Void doInBackground(Void... params) {

            FileUploader uploader = new FileUploader();

            // Blocks this background thread for the whole FTP transfer of croppedFile into the
            // board_image folder on the server host. The file keeps its timestamped name, which
            // updateProfileImage later sends to the API.
            isUploaded = uploader.upload(activity,
                    croppedFile.getAbsolutePath(), croppedFile.getName(),
                    "/Mybulletin/board_image", ApiConstants.serverHost, "YOUR_FTP_USERNAME", "YOUR_FTP_PASSWORD");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isUploaded) {

                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("Result-->" + result);
            super.onPostExecute(result);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isUploaded) {
                        progressDialog.dismiss();

                        // The name is read before the local file is deleted, because the API call
                        // only needs the remote name.
                        String croppedFileName = croppedFile.getName();

                        // delete cropped file stored in external storage
                        if (croppedFile != null) {
                            croppedFile.delete();
                            croppedFile = null;
                        }

                        // Only after the FTP upload succeeds is the API asked to point the board
                        // at the new file.
                        updateProfileImage(croppedFileName);

                    } else {
                        progressDialog.dismiss();
                        // On failure the cropped file is discarded, so the user must pick and crop
                        // the image again.
                        croppedFile.delete();
                        Toast.makeText(activity,
                                "Connection lost or network problem during upload, " +
                                        "please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the dialog through the handler created in onCreate.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Lets the user dismiss the dialog while the upload keeps running.
                    progressDialog.setCancellable(true);
                    progressDialog.show();
                }
            });
        }
    }

    // IMAGE SELECTION //

    public Dialog imageSourceDialog;
    public LayoutInflater layoutInflater;
    public View dialogView;
    private TextView txtCamera, txtGallery, txtCancel;
    /**
     * Fixed-name temp_photo.jpg that the camera, the gallery copy and the crop all share. Each new
     * pick overwrites the same path.
     */
    private File tempFile;
    /**
     * Request codes that onActivityResult switches on. They must stay distinct.
     */
    private final int requestGallery = 1, requestCamera = 2, requestCrop = 3;
    /**
     * Decoded crop result. It is held until the server confirms the update and is then shown in
     * profileImage.
     */
    private Bitmap croppedBitmap = null;
    private boolean uploadPending = false;

    /**
     * Builds a new dialog on every call. The camera and gallery choices dismiss it before
     * launching their intents.
     */
    private void showImageSourceDialog() {
        imageSourceDialog = new Dialog(activity);
        imageSourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView = layoutInflater.inflate(R.layout.dialog_image_selection, null);
        txtCamera = (TextView) dialogView.findViewById(R.id.txt_camera);
        txtGallery = (TextView) dialogView.findViewById(R.id.txt_gallery);
        txtCancel = (TextView) dialogView.findViewById(R.id.txt_cancel);

        txtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSourceDialog.dismiss();
                openCamera();
            }
        });
        txtGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSourceDialog.dismiss();
                openGallery();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSourceDialog.dismiss();
            }
        });
        imageSourceDialog.setContentView(dialogView);
        imageSourceDialog.show();
    }

    private void openCamera() {
        try {
            String sdState = android.os.Environment.getExternalStorageState();
            // Uses external storage when it is mounted and otherwise the app's private files
            // directory. In the second case the camera gets InternalStorageContentProvider's URI
            // instead of a file URI, because another app cannot write into that directory by path.
            if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {

                tempFile = new File(android.os.Environment.getExternalStorageDirectory(),
                        "temp_photo.jpg");
            } else {

                tempFile = new File(this.getFilesDir(), "temp_photo.jpg");
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    sdState.equals(android.os.Environment.MEDIA_MOUNTED) ? Uri
                            .fromFile(tempFile)
                            : InternalStorageContentProvider.CONTENT_URI);
            takePictureIntent.putExtra("return-data", true);
            startActivityForResult(takePictureIntent, requestCamera);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Prepares tempFile the same way openCamera does. The picked image is copied into it in
     * onActivityResult, because the crop screen is given a file path.
     */
    private void openGallery() {

        String sdState = android.os.Environment.getExternalStorageState();
        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {

            tempFile = new File(android.os.Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");
        } else {

            tempFile = new File(this.getFilesDir(), "temp_photo.jpg");
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestGallery);
    }

    private void cropImage() {
        // Use existing crop activity.
        Intent intent = new Intent(this, CropImage.class);
        // onActivityResult later decodes the crop result from this same path.
        intent.putExtra("image-path", tempFile.getPath());
        intent.putExtra("scale", true);

        // Equal aspect values ask for a square crop.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);

        // Start activity for result
        startActivityForResult(intent, requestCrop);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, which leaves the current picture unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestGallery:
                    try {
                        InputStream inputStream = getContentResolver()
                                .openInputStream(data.getData());
                        // Overwrites tempFile with the picked image's bytes before cropping.
                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);

                        DialogUtils.copyStream(inputStream, fileOutputStream);

                        fileOutputStream.close();
                        inputStream.close();
                        cropImage();

                    } catch (Exception e) {
                        // Any read or write failure skips the crop, so nothing is uploaded.
                        e.printStackTrace();
                    }
                    break;

                case requestCamera:
                    // The camera wrote straight to tempFile through EXTRA_OUTPUT, so cropping can
                    // start at once.
                    cropImage();
                    break;

                case requestCrop:
                    // Continues only when the crop screen returns its image-path extra.
                    if (data.getStringExtra("image-path") != null) {

                        // Decoded before the rename below moves the file away from tempFile's
                        // path.
                        croppedBitmap = BitmapFactory.decodeFile(tempFile.getPath());

                        new Thread(new Runnable() {

                            public void run() {
                                // The name joins a fixed prefix with the current time in
                                // milliseconds. It sits in the same folder as tempFile, and later
                                // uploads get different names on the server.
                                croppedFile = new File(
                                        tempFile.getParentFile(),
                                        41 + "_" + System.currentTimeMillis() + ".jpg");
                                // After the rename nothing is left at tempFile's path, which is
                                // why croppedBitmap had to be decoded first.
                                tempFile.renameTo(croppedFile);
                                if (tempFile != null) {
                                    tempFile = null;
                                }
                                new UploadImageTask().execute();
                            }
                        }).start();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
