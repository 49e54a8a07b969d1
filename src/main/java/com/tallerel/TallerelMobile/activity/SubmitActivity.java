/*
 * Collects a story from a form (title, teaser, body, a set of tags and an optional photo from the
 * camera or gallery) and sends it to the server through a chain of background tasks. Submitting is
 * a pipeline that can resume: a token is fetched when the session token is not valid, then a slug
 * is created for the story, the photo is uploaded under that slug if one was chosen, and the story
 * is published. The slug, imagePath and imageUploaded fields carry progress between steps, so a
 * retry from the error dialog through submitStory skips the steps already done. One shared
 * ProgressDialog is shown in each task's onPreExecute and dismissed in its onPostExecute. A
 * successful publish clears the pipeline state and the tags, and marks the activity published so
 * that back exits without a warning.
 */
package com.tallerel.TallerelMobile.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.k;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.adapter.SuggestionAdapter;
import com.tallerel.TallerelMobile.api.StoryApi;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.model.XTag;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SubmitActivity extends AppCompatActivity {

    private static final String TAG = SubmitActivity.class.getSimpleName();

    /**
     * The activity itself, used as the Context for dialogs, inflaters, permission checks and
     * requests.
     */
    private SubmitActivity context;
    private Resources resources;
    private AuthManager account;
    private AppPrefs session;

    private TextInputLayout titleLayout;
    private TextInputEditText titleField;
    private TextInputEditText teaserField;
    private TextInputLayout bodyLayout;
    private TextInputEditText bodyField;
    private AppCompatAutoCompleteTextView tagField;
    private TagFlowLayout tagLayout;

    private View previewBox;
    private SimpleDraweeView thumbnail;
    private Button thumbnailButton;

    /**
     * imageUri is used only to draw the preview, while imagePath is the file that gets uploaded;
     * an empty imagePath means no photo, and both updatePreview and the submit pipeline test its
     * length.
     */
    private Uri imageUri = null;
    String imagePath = "";

    /**
     * Created in onCreate; until then showProgress and dismissProgress do nothing.
     */
    ProgressDialog progressDialog = null;

    /**
     * title, teaser and body are filled by validateFields just before a submit and read later by
     * CreateSlugTask on its background thread.
     */
    private String title = "";
    private String teaser = "";
    private String body = "";
    /**
     * Empty until CreateSlugTask returns a non-empty value; a non-empty slug tells submitStory
     * that the story already exists on the server, so it goes on to upload or publish.
     * onPublishResult clears it.
     */
    private String slug = "";

    /**
     * imageUploaded lets a retry skip an upload that already succeeded; published lets
     * onBackPressed exit without asking for confirmation.
     */
    private boolean imageUploaded = false;
    private boolean published = false;

    /**
     * tags and tagNames are parallel lists in the same order; tagNames serves the duplicate check
     * by name, and removeTag removes the same index from both.
     */
    private ArrayList<XTag> tags = new ArrayList<>();
    private ArrayList<String> tagNames = new ArrayList<>();


    /**
     * Creates the story remotely and returns its slug; a non-empty slug moves on to the photo
     * upload when a path is set and to publishing otherwise, and an empty one shows the retry
     * dialog.
     */
    private class CreateSlugTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(resources.getString(R.string.submit_progress_create));
        }

        /**
         * Runs on the background thread and reads the title, teaser, body and tags fields that
         * validateFields set on the main thread before this task started.
         */
        protected String createSlugRemote(Void... params) {
            return StoryApi.createStory(session.getXToken(), title, teaser, body, tags);
        }

        @Override
        protected String doInBackground(Void... params) {
            return createSlugRemote(params);
        }

        /**
         * Runs on the main thread; the slug is stored before branching so that a retry after a
         * later failure resumes from it instead of creating another story.
         */
        protected void handleSlug(String resultSlug) {
            super.onPostExecute(resultSlug);

            dismissProgress();
            Log.e("TEST", "NEW SLUG is [" + resultSlug + "]");

            slug = resultSlug;

            // For example, slug "abc" with imagePath "/x.jpg" goes to uploadImage, while slug
            // "abc" with an empty path goes straight to publishStory.
            if (slug.length() > 0) {
                if (imagePath.length() > 0) {
                    uploadImage();
                }
                else {
                    publishStory();
                }
            }
            else {
                showSubmitFailure("no slug created");
            }
        }

        @Override
        protected void onPostExecute(String s) {
            handleSlug(s);
        }
    }

    /**
     * Lets each caller choose which step runs after FetchTokenTask finishes; it receives false
     * when there is no valid session or the request fails.
     */
    private interface TokenCallback { void onTokenResult(boolean result); }

    /**
     * Requests a token with the logged-in user's profile and returns only a success flag; the step
     * run afterwards reads the token through session.getXToken().
     */
    private class FetchTokenTask extends AsyncTask<Void, Integer, Boolean> {

        private TokenCallback callback = null;

        public FetchTokenTask(TokenCallback cb) {
            callback = cb;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(resources.getString(R.string.submit_progress_token));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            // Without a valid session no request is made and result stays false, so the callback
            // reports a failure.
            if (account.isSessionValid()) {
                UserProfile profile = account.getUser();
                result = StoryApi.requestToken(profile.getXSlug(), profile.getUid(), profile.getMeUsername(), profile.getXRole());
            }

            return result;
        }

        /**
         * The dialog is dismissed before the callback, so the next task's onPreExecute can show it
         * again with its own message.
         */
        protected void handleTokenResult(Boolean success) {
            super.onPostExecute(success);
            dismissProgress();
            if (callback != null) {
                callback.onTokenResult(success);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleTokenResult(success);
        }
    }

    /**
     * Uploads the file at imagePath under the current slug, so CreateSlugTask must have set slug
     * first. Success leads to publishing; failure offers a retry through showSubmitError.
     */
    private class UploadImageTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(resources.getString(R.string.submit_progress_upload));
        }

        protected Boolean upload(Void... params) {
            return StoryApi.uploadPhoto(session.getXToken(), imagePath, slug);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return upload(params);
        }

        protected void handleUploadResult(Boolean success) {
            super.onPostExecute(success);
            dismissProgress();

            // imageUploaded is set before publishing, so if publishing fails, a retry through
            // submitStory goes straight to publishStory instead of uploading again.
            if (success) {
                imageUploaded = true;
                publishStory();
            }
            else {
                showSubmitError(resources.getString(R.string.submit_msg_imguploadfailed), "error while uploading photo");
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleUploadResult(success);
        }
    }

    /**
     * Publishes the story named by slug and hands the result to onPublishResult.
     */
    private class PublishStoryTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(resources.getString(R.string.submit_progress_publish));
        }

        protected Boolean publish(Void... params) {
            return StoryApi.publishStory(session.getXToken(), slug);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return publish(params);
        }

        protected void handleResult(Boolean success) {
            super.onPostExecute(success);
            dismissProgress();
            onPublishResult(success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleResult(success);
        }
    }


    /**
     * Looks up the DATA column for the uri through the content resolver and returns it as a file
     * path, or "" for a null uri or a null cursor. The cursor is closed in finally even when the
     * column lookup throws, and that exception reaches the caller, where onActivityResult catches
     * it.
     */
    private String getRealPathFromUri(Uri uri) {

        if (uri == null) { return ""; }

        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Removes index pos from both lists and rebuilds the adapter so the TagFlowLayout redraws. An
     * index out of range throws at the first remove and is caught, which leaves both lists
     * unchanged.
     */
    private void removeTag(int pos) {
        try {
            tags.remove(pos);
            tagNames.remove(pos);
            tagLayout.setAdapter(createTagAdapter());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The duplicate check uses String.equals through tagNames, so it is case-sensitive: "News" and
     * "news" are both added, while a second "News" is ignored.
     */
    private void addTag(XTag item) {
        try {
            if (!tagNames.contains(item.getName())) {
                tags.add(item);
                tagNames.add(item.getName());
                tagLayout.setAdapter(createTagAdapter());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the single dialog and replaces its message. It is set non-cancelable so the user
     * cannot dismiss it while a task runs, and exceptions from showing it are caught and logged.
     */
    private void showProgress(String msg) {
        if (progressDialog != null) {
            try {
                progressDialog.setMessage(msg);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the technical error and shows the user message in a confirm dialog whose yes button
     * calls submitStory again, which resumes from the saved slug and imageUploaded state.
     */
    private void showSubmitError(String message, String error) {
        Log.e("TEST", TAG + " SEND ERROR " + error);

        AppUtils.showConfirmDialog(context, resources.getString(R.string.submit_failed_header),
                message,
                (dialog, which) -> submitStory(),
                resources.getString(android.R.string.yes), resources.getString(android.R.string.no));
    }

    /**
     * On success the pipeline state is cleared so the next submit starts with a new slug,
     * published is set, a tracker event is sent, and the alert's action calls onBackPressed, which
     * then exits at once because published is true.
     */
    private void onPublishResult(boolean success) {

        if (success) {

            Log.e("TEST", "STORY SUCCESSFULLY PUBLISHED");
            slug = "";
            imageUploaded = false;
            imagePath = "";
            published = true;

            resetForm();

            Tallerel.getTracker().sendEvent("Crowdsourcing", "Submit", "Submit", 0L);

            AppUtils.showAlertWithAction(context, resources.getString(R.string.submit_success_header),
                    resources.getString(R.string.submit_success_message),
                    (dialog, which) -> onBackPressed());
        }
        else {
            showSubmitFailure("STORY FAILED TO BE PUBLISHED");
        }
    }

    private void showCameraError(String err) {
        Log.e("TEST", TAG + " CAM ERROR " + err);

        AppUtils.showAlert(context, resources.getString(R.string.submit_error_header), resources.getString(R.string.submit_msg_camera_error));
    }

    /**
     * Shows the generic submit-failed message with a retry; err is only logged.
     */
    private void showSubmitFailure(String err) {
        showSubmitError(resources.getString(R.string.submit_msg_submitfailed), err);
    }

    /**
     * Decides by imagePath, not imageUri: with a path it shows the preview box and hides the pick
     * button, and otherwise clearImage resets both views.
     */
    private void updatePreview() {

        if (imagePath.length() > 0) {
            previewBox.setVisibility(View.VISIBLE);
            thumbnailButton.setVisibility(View.GONE);

            thumbnail.setImageURI(imageUri);
        }
        else {
            clearImage();
        }
    }
    /**
     * Dropping the path also makes the next submit skip the photo upload.
     */
    private void clearImage() {
        imageUri = null;
        imagePath = "";

        previewBox.setVisibility(View.GONE);
        thumbnailButton.setVisibility(View.VISIBLE);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Picks the action by comparing the chosen label text. The camera needs both CAMERA and
     * WRITE_EXTERNAL_STORAGE; if either is missing they are requested with code 20 and the camera
     * is launched later from onRequestPermissionsResult. The gallery needs no check here.
     */
    private void showImageChoiceDialog() {

        final String cameraOption = resources.getString(R.string.submit_img_camera_optn);
        final String galleryOption = resources.getString(R.string.submit_img_gallery_optn);
        final String[] choices = { cameraOption, galleryOption };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        dialogBuilder.setTitle(R.string.submit_img_choice_title);

        dialogBuilder.setItems(choices, (dialog, which) -> {
            String selected = choices[which];

            if (selected.equals(cameraOption)) {
                boolean hasCam = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean hasStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!hasCam || !hasStorage) {
                    // For example, with the camera granted and storage not, permits is just
                    // WRITE_EXTERNAL_STORAGE; with both missing it holds both.
                    String[] permissionID = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                    // request only the permissions that are still missing
                    String[] permits = hasStorage ? new String[]{permissionID[0]} : (hasCam ? new String[]{permissionID[1]} : permissionID);
                    android.support.v4.app.ActivityCompat.requestPermissions(context, permits, 20);
                }
                else {
                    launchCamera();
                }
            }
            else if (selected.equals(galleryOption)) {
                pickFromGallery();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Builds a timestamped JPEG name in the public Pictures directory, creates the empty file and
     * sets imagePath as a side effect. Locale.US keeps the yyyyMMdd_HHmmss digits in ASCII
     * whatever the device locale. On IOException the path is cleared and null is returned.
     */
    private File createImageFile() {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fileName = "rapplerx_" + timeStamp + ".jpg";
        Log.e("TEST", "FILE TO BE CREATED IS " + fileName);

        File file = null;
        try {
            File destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
            destination.createNewFile();
            imagePath = destination.getAbsolutePath();
            file = destination;
        }
        catch (IOException e) {
            e.printStackTrace();
            imagePath = "";
        }

        return file;
    }

    /**
     * imagePath (through createImageFile) and imageUri are set before the capture starts and the
     * camera writes into that file through EXTRA_OUTPUT, so result code 1888 in onActivityResult
     * only needs updatePreview. Any failure shows the camera error alert.
     */
    private void launchCamera() {

        File destination = createImageFile();

        String error = null;

        if (destination == null) {
            error = "destination is null";
        }
        else {
            Log.e("TEST", "CREATED CAPT FILE IS " + imagePath);
            imageUri = Uri.fromFile(destination);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles image capture; that case
            // shows the camera error.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, 1888);
            }
            else {
                error = "cameraIntent error on resolveActivity";
            }
        }

        if (error != null) { showCameraError(error); }
    }

    /**
     * The picked image comes back to onActivityResult under request code 2.
     */
    private void pickFromGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    // only title and body are required
    private boolean validateFields() {

        // Both checks run even when the title fails, so both field errors show at once. The
        // trimmed values are stored for the tasks, and the teaser is stored without any check.
        boolean validated = true;

        // Trimming makes a title of only whitespace count as empty.
        title = titleField.getText().toString().trim();
        if (title.length() > 0) {
            titleLayout.setError(null);
            titleLayout.setErrorEnabled(false);
        }
        else {
            titleLayout.setErrorEnabled(true);
            titleLayout.setError(resources.getString(R.string.err_required_field));
            validated = false;
        }

        body = bodyField.getText().toString().trim();
        if (body.length() > 0) {
            bodyLayout.setError(null);
            bodyLayout.setErrorEnabled(false);
        }
        else {
            bodyLayout.setErrorEnabled(true);
            bodyLayout.setError(resources.getString(R.string.err_required_field));
            validated = false;
        }

        teaser = teaserField.getText().toString().trim();

        return validated;
    }

    /**
     * Validation comes first, then a logged-in session is required; otherwise an alert opens
     * LoginActivity with request code 3, and onActivityResult resumes the submit after a
     * successful login.
     */
    private void attemptSubmit() {

        if (validateFields()) {

            if (account.isSessionValid()) {
                submitStory();
            }
            else {
                AppUtils.showAlertWithAction(context, "", resources.getString(R.string.submit_msg_notloggedin),
                        (dialog, which) -> {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            loginIntent.putExtra("fromSplash", false);
                            startActivityForResult(loginIntent, 3);
                        });
            }
        }
    }

    /**
     * Picks the next step from the saved state: an invalid token leads to a fetch and then a new
     * call, no slug leads to createSlug, a slug with an unuploaded path leads to uploadImage, and
     * anything else leads to publishStory. For example, after a failed upload a retry finds slug
     * set, imagePath set and imageUploaded false, so it uploads again.
     */
    private void submitStory() {

        if (session.isXTokenValid()) {
            if (slug.length() > 0) {
                if ((imagePath.length() > 0) && !imageUploaded) {
                    uploadImage();
                }
                else {
                    publishStory();
                }
            }
            else {
                createSlug();
            }
        }
        else {
            // With a fresh token the pipeline resumes from the saved state, as above.
            new FetchTokenTask((success) -> {
                if (success) { submitStory(); }
                else { showSubmitFailure("failed to get token"); }
            }).execute();
        }
    }

    /**
     * createSlug, uploadImage and publishStory each repeat the token check because they are also
     * called directly from task results; a failed token fetch shows the retry dialog.
     */
    private void createSlug() {

        if (session.isXTokenValid()) {
            new CreateSlugTask().execute();
        }
        else {
            new FetchTokenTask((success) -> {
                if (success) { new CreateSlugTask().execute(); }
                else { showSubmitFailure("failed to get token"); }
            }).execute();
        }
    }

    private void uploadImage() {

        if (session.isXTokenValid()) {
            new UploadImageTask().execute();
        }
        else {
            new FetchTokenTask((success) -> {
                if (success) { new UploadImageTask().execute(); }
                else { showSubmitFailure("failed to get token"); }
            }).execute();
        }
    }
    
    private void publishStory() {
        
        if (session.isXTokenValid()) {
            new PublishStoryTask().execute();
        }
        else {
            new FetchTokenTask((success) -> {
                if (success) { new PublishStoryTask().execute(); }
                else { showSubmitFailure("failed to get token"); }
            }).execute();
        }
    }

    /**
     * The adapter wraps the tags list it is given, so it is rebuilt whenever the list changes or
     * is replaced. Clicking a chip removes the tag at that chip's position.
     */
    private TagAdapter<XTag> createTagAdapter() {

        return new TagAdapter<XTag>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, XTag t) {

                View.OnClickListener listener = v -> removeTag(position);

                LayoutInflater inflater = LayoutInflater.from(context);
                View itemView = inflater.inflate(R.layout.xtag_item, parent, false);

                TextView label = (TextView) itemView.findViewById(R.id.tag_item);
                label.setText(t.getName());
                itemView.setOnClickListener(listener);

                return itemView;
            }
        };
    }

    /**
     * Fresh lists replace the old ones and a new adapter is built over the new tags list; the text
     * fields are not touched here.
     */
    private void resetForm() {
        tags = new ArrayList<>();
        tagNames = new ArrayList<>();
        tagLayout.setAdapter(createTagAdapter());
    }


    /**
     * Request codes 2, 1888 and 3 match the gallery, camera and login calls to
     * startActivityForResult. Any exception, such as a null data intent on a gallery result, is
     * caught and logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 2:
                    if (resultCode == AppCompatActivity.RESULT_OK) {
                        Log.e("TEST", "GALLERY REQUEST DATA " + data.getData());
                        // An empty path, from a null Uri or a null cursor, makes updatePreview
                        // clear the image. A path that can't be read keeps the earlier image whole.
                        imagePath = getRealPathFromUri(data.getData());
                        imageUri = data.getData();
                        updatePreview();
                    }
                    else {
                        clearImage();
                    }
                    break;
                case 1888:
                    if (resultCode == AppCompatActivity.RESULT_OK) {
                        // The path and Uri were already set in launchCamera, so only the preview
                        // needs refreshing; a cancelled capture clears them so no upload is
                        // attempted.
                        updatePreview();
                    }
                    else {
                        clearImage();
                    }
                    break;
                case 3:
                    if (resultCode == AppCompatActivity.RESULT_OK) {
                        // The fields were validated before the login started, so the submit
                        // resumes directly, but only if the session is now valid.
                        if (account.isSessionValid()) {
                            submitStory();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Before publishing, leaving needs confirmation; the confirm action calls
     * SubmitActivity.super.onBackPressed so this override's check is skipped.
     */
    @Override
    public void onBackPressed() {

        if (published) {
            super.onBackPressed();
        }
        else {
            AppUtils.showConfirmDialog(context, resources.getString(R.string.submit_warning_header), resources.getString(R.string.submit_exit_warning),
                    (dialog, which) -> SubmitActivity.super.onBackPressed(), context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context, resources, session and account must be set here before any dialog, watcher or
        // task uses them.
        super.onCreate(savedInstanceState);

        context = this;
        resources = context.getResources();
        session = Tallerel.getAppPrefs();
        account = Tallerel.getAuthManager();

        setContentView(R.layout.submit);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Any Throwable from setting the toolbar is caught and logged, and the null check below
        // covers a missing action bar.
        try { setSupportActionBar(toolbar); } catch (Throwable e) { e.printStackTrace(); }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getString(R.string.submit_title));
        }

        progressDialog = new ProgressDialog(context);

        titleLayout = (TextInputLayout) findViewById(R.id.submit_title_til);
        titleField = (TextInputEditText) findViewById(R.id.submit_title);
        teaserField = (TextInputEditText) findViewById(R.id.submit_teaser);
        bodyLayout = (TextInputLayout) findViewById(R.id.submit_body_til);
        bodyField = (TextInputEditText) findViewById(R.id.submit_body);

        tagField = (AppCompatAutoCompleteTextView) findViewById(R.id.xtag_field);
        tagLayout = (TagFlowLayout) findViewById(R.id.xtag_grid);

        // These watchers only clear an error once the text is non-empty; validateFields is what
        // sets errors.
        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable title) {
                if (title.toString().trim().length() > 0) {
                    titleLayout.setError(null);
                    titleLayout.setErrorEnabled(false);
                }
            }
        });

        bodyField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable body) {
                if (body.toString().trim().length() > 0) {
                    bodyLayout.setError(null);
                    bodyLayout.setErrorEnabled(false);
                }
            }
        });

        // Only tags is replaced here; tagNames keeps its field initializer, so the two lists start
        // empty together.
        tags = new ArrayList<>();
        tagLayout.setAdapter(createTagAdapter());

        SuggestionAdapter sugAdapter = new SuggestionAdapter(context);
        tagField.setAdapter(sugAdapter);
        // Choosing a suggestion adds that XTag and clears the field; addTag ignores a name that is
        // already present.
        tagField.setOnItemClickListener((AdapterView<?> parent, View v, int position, long id) -> {
            XTag item = (XTag) parent.getItemAtPosition(position);
            addTag(item);
            tagField.setText("");
        });
        // Enter pressed without Shift strips line breaks from the typed text, trims it and adds it
        // as a tag with an empty second argument, so " news\n" becomes "news". The event is
        // consumed, so no newline goes into the field; Shift+Enter is not handled and passes on to
        // the field.
        tagField.setOnKeyListener((v, keyCode, event) -> {

            boolean handled = false;

            if ((keyCode ==  EditorInfo.IME_ACTION_SEARCH) || (keyCode ==  EditorInfo.IME_ACTION_DONE)
                    || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                if (!event.isShiftPressed()) {
                    String tag = tagField.getText().toString();
                    tag = tag.replaceAll("[\n\r]", "").trim();
                    // An empty field adds no tag.
                    if (tag.length() > 0) {
                        addTag(new XTag(tag, ""));
                    }

                    tagField.setText("");

                    handled = true;
                }
            }

            return handled;
        });

        previewBox = findViewById(R.id.tnPreviewBox);
        thumbnail = (SimpleDraweeView) findViewById(R.id.thumbnailPrvw);

        ImageView deleteImage = (ImageView) findViewById(R.id.tnDeleteBtn);
        // The delete button is wired only if the layout provides it.
        if (deleteImage != null) {
            deleteImage.setOnClickListener(v -> clearImage());
        }

        thumbnailButton = (Button) findViewById(R.id.thumbnailBtn);
        thumbnailButton.setOnClickListener(v -> showImageChoiceDialog());
    }


    /**
     * The submitreport menu supplies the send action that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.submitreport, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Send runs attemptSubmit, and the up button goes through onBackPressed so the same exit
     * warning applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_submit_send:
                attemptSubmit();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // k.b() here and k.a() in onResume bracket the time the activity is in the foreground.
        k.b();
    }

    /**
     * Code 20 comes from showImageChoiceDialog; if permission is denied nothing happens and the
     * camera is not started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        switch (requestCode) {
            case 20:
                // only the missing permissions were requested, so there may be a single result
                if ((results.length > 0) && (results[0] == PackageManager.PERMISSION_GRANTED)
                        && (results.length < 2 || results[1] == PackageManager.PERMISSION_GRANTED)) {
                    launchCamera();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        k.a();
    }

    @Override
    protected void onStart() {
        Log.e(TAG, "onStart");
        super.onStart();

        // Sent on each start, so the screen view is counted again each time the activity becomes
        // visible, including after the camera, gallery or login screens.
        Tallerel.getTracker().sendScreenView("Submit");
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();
    }
}
