/*
 * Lets the user edit one face-recognition profile (its name, its primary photo and a grid of
 * further photos), all stored remotely through FacesManager. onCreateView reads a device id and
 * either a profile JSON or a new profile name from the arguments, builds the views and the confirm
 * dialog, and fills the grid. Photos come from the camera or a picker through onActivityResult,
 * are rotated and scaled, and wait in mUnsavePhotoModel until saveProfileAndPhoto or savePhoto
 * writes them to a temporary JPEG and uploads it. Every remote call shows a progress overlay that
 * disables input, and its callback either reloads the identity, which rebuilds the grid through
 * refreshPhotoGrid and loadRemotePhotos, or shows an error in the validation text. Back presses
 * and profile deletion leave through back, which finishes the activity when only one back-stack
 * entry remains.
 */
package com.elmevel.tendsecure.fragment.FaceRecognitionUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.FaceIdentity;
import com.renriza.mobilesdk.FacesManager;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.CameraSettingsOptionActivity;
import com.elmevel.tendsecure.adapter.FacePhotosAdapter;
import com.elmevel.tendsecure.fragment.Tutorials.TutorialFragment;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.model.FaceIdentityModel;
import com.elmevel.tendsecure.model.FacePhotoModel;
import com.elmevel.tendsecure.model.TendFontType;
import com.elmevel.tendsecure.util.CameraOrientationHelper;
import com.elmevel.tendsecure.util.Constants;
import com.elmevel.tendsecure.util.GsonUtils;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ManagePhotosFragment extends Fragment implements FragmentOnBackPressedListener{

    private static final String TAG = ManagePhotosFragment.class.getName();

    private static final String EXTENSION_JPG = ".jpg";

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a camera
     * capture from the two picker flows, because the document picker result needs a different path
     * lookup.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0x1001;
    private static final int REQUEST_IMAGE_CHOOSE_FROM_GALLERY = 0x1002;
    private static final int REQUEST_IMAGE_CHOOSE_FROM_GALLERY_KIKAT = 0x1003;

    /**
     * Upper bound on grid columns; refreshPhotoGrid sets the span to the item count up to this
     * value, so tiles share one row until there are more than six.
     */
    private static final int MAX_SPAN_COUNT = 6;

    /**
     * Id of the trailing grid tile that opens the photo chooser instead of a saved photo; the
     * click listener in initViews compares against it before treating an id as a server image id.
     */
    private static final String CAMERA_ICON_ID = "-99";

    /**
     * Argument keys read in onCreateView: a JSON FaceIdentityModel opens an existing profile,
     * otherwise a name starts a new one and opens the photo chooser at once.
     */
    public static final String PROFILE_JSON = "profileJson";
    public static final String NEW_PROFILE_NAME = "newProfileName";

    private ImageView mFaceImage;
    private TextView mAddProfiePicText;

    /**
     * Cache of photo models keyed by server image id, kept across grid rebuilds so bitmaps already
     * downloaded are not fetched again; entries leave only when a photo is deleted.
     */
    private Map<String, FacePhotoModel> mSavedPhotoMap;
    /**
     * Backing list shared with mFacePhotosAdapter: secondary photos in identity order followed by
     * the camera tile; refreshPhotoGrid clears and refills it in place so the adapter keeps the
     * same list object.
     */
    private List<FacePhotoModel> mGridList;

    private GridLayoutManager mGridLayoutManager;
    private FacePhotosAdapter mFacePhotosAdapter;

    private TextView titleView;
    private TextView mRightIconView;

    private EditText mProfileNameEditTxt;
    /**
     * Progress overlay inside this layout; besides showing work in progress, its visibility
     * decides whether onBackPressed does anything.
     */
    private View mProgressDialog;
    private TextView mValidationTxt;

    private View mSetupNotificationsBtn;

    /**
     * Profile being edited; null until the server has created it, and most save and click paths
     * branch on this null to choose between creating and updating.
     */
    private FaceIdentityModel mIdentModel;

    /**
     * Photo captured or picked but not yet uploaded; it is cleared before an upload starts so a
     * second save does not post it again, and whether it is set decides if leaving a new profile
     * does anything.
     */
    private FacePhotoModel mUnsavePhotoModel;

    /**
     * Device id from the arguments, forwarded only to the notification settings screen.
     */
    private String deviceId;

    /**
     * Last state passed to showWaitProgressBar, so repeated calls with the same value do nothing.
     */
    private boolean isShowing;

    /**
     * The confirm dialog is built once in onCreateView; the manage dialog is rebuilt on each photo
     * tap and kept here so its list click can dismiss it.
     */
    private AlertDialog mConfirmPhotoDlg;
    private AlertDialog mChangeListDlg;

    /**
     * Target file handed to the camera app; onActivityResult decodes it after capture, so it must
     * still hold the same file between the two calls.
     */
    private File mNewImageFile;

    /**
     * Image view inside the confirm dialog, filled with the unsaved photo before each show.
     */
    private ImageView mConfirmImageView;

    /**
     * Set when a profile is created here so refreshIdentity shows the tutorial or the created
     * toast; savePhoto clears it after a later photo upload succeeds.
     */
    private boolean isNewProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read twice: the device id first, then the profile data after the views
        // exist, because setting the name and grid needs the inflated views.
        Bundle bundle = getArguments();
        if(bundle != null){
            deviceId = bundle.getString("deviceId",null);
        }

        View view = inflater.inflate(R.layout.fragment_face_recognition_manage_photos, container, false);

        initViews(view);

        // The confirm dialog is built before any photo result arrives because the grid click
        // listener may show it.
        initConfirmPhotoDialog(inflater, container);

        // This first refresh runs with no profile, leaving only the camera tile; it runs again
        // below once a profile has been parsed.
        refreshPhotoGrid();

        if(bundle != null){
            String profileJson = bundle.getString(PROFILE_JSON, null);
            String newProfileName = bundle.getString(NEW_PROFILE_NAME, null);
            if (profileJson != null) {
                mIdentModel = GsonUtils.getGson().fromJson(profileJson, FaceIdentityModel.class);
                mProfileNameEditTxt.setText(mIdentModel.getLabel());
                refreshPhotoGrid();
            } else if (newProfileName != null) {
                mProfileNameEditTxt.setText(newProfileName);
                // A new profile with only a name goes straight to the photo chooser, since
                // creating it in saveProfileAndPhoto needs a photo.
                selectImage();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and delete icon live on the host activity's action bar, so they are set up on
        // every resume, and onStop restores the regular title font.
        initActionBar();
        setTitleFont(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        setTitleFont(false);
    }

    /**
     * Switches the action bar title between two fonts: the exception font while this screen is
     * resumed, the regular H1 font once it stops.
     */
    private void setTitleFont(boolean isResume) {
        if (titleView != null) {
            TendFontType type = isResume ? Constants.FONT_H1_EXCEPTION : Constants.FONT_H1;
            Typeface typeFace = Utils.getTendTypeface(getActivity(), type);
            titleView.setTypeface(typeFace);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the delete icon on the host's action bar so it does not stay visible after this
        // screen is destroyed.
        if(mRightIconView != null) {
            mRightIconView.setVisibility(View.GONE);
        }

        // Remove the tutorial overlay if it is still attached
        if(mRightIconView != null) {
            // Any exception from looking up or committing the overlay removal is only printed, so
            // teardown carries on.
            try{
                Fragment tutorialFragment = getFragmentManager().findFragmentByTag("TutorialFragment");
                if (tutorialFragment != null) {
                    getFragmentManager().beginTransaction()
                            .remove(tutorialFragment)
                            .commit();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
         }
    }

    /**
     * Only RESULT_OK results are handled, and any exception, including from decoding or path
     * lookup, is logged rather than rethrown. Both image branches end the same way: the bitmap is
     * rotated by the orientation read from its file, passed to CameraOrientationHelper.resize with
     * 0.6, stored as the unsaved photo and handed to onProfileImageCreated, which saves it
     * straight away.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Results can arrive after the activity has gone, and every branch below needs it for
            // broadcasts, content lookups or views.
            if (!Utils.isActivityAlive(getActivity())) {
                return;
            }

            if(resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_IMAGE_CAPTURE: {
                        // inform media view to scan file
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(mNewImageFile);
                        mediaScanIntent.setData(contentUri);
                        getActivity().sendBroadcast(mediaScanIntent);

                        Bitmap bmp = BitmapFactory.decodeFile(mNewImageFile.getAbsolutePath());
                        int orientation = CameraOrientationHelper.resolveBitmapOrientation(mNewImageFile);
                        bmp = CameraOrientationHelper.applyOrientation(bmp, orientation);
                        bmp = CameraOrientationHelper.resize(bmp,0.6f);

                        // The camera image id reuses the file name, which already holds the
                        // timestamp and .jpg extension from takePhoto.
                        String imageId = mNewImageFile.getName();
                        // The third argument is 0 for real photos, while the camera tile in
                        // refreshPhotoGrid uses 1.
                        mUnsavePhotoModel = new FacePhotoModel(imageId, bmp, 0);
                        onProfileImageCreated(bmp);
                    }
                    break;

                    case REQUEST_IMAGE_CHOOSE_FROM_GALLERY:
                    case REQUEST_IMAGE_CHOOSE_FROM_GALLERY_KIKAT: {
                        if (data != null) {
                            try {
                                Uri uri = data.getData();
                                // The bitmap is read through the content resolver, but the
                                // orientation lookup needs a file path, hence the two path helpers
                                // below.
                                Bitmap bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                                String realPath;
                                // The older GET_CONTENT result is a media content URI queried
                                // directly; the document picker returns a document URI whose id
                                // must be mapped back to a MediaStore row.
                                if (requestCode == REQUEST_IMAGE_CHOOSE_FROM_GALLERY) {
                                    realPath = getRealPath(uri);
                                } else {
                                    realPath = getDocmentRealPath(uri);
                                }
                                int orientation = CameraOrientationHelper.resolveBitmapOrientation(realPath);
                                bmp = CameraOrientationHelper.applyOrientation(bmp, orientation);
                                bmp = CameraOrientationHelper.resize(bmp,0.6f);
                                // Picked images have no capture file name, so a timestamp in
                                // yyyyMMdd_HHmmss form serves as the image id; obtainUploadJpgFile
                                // later appends .jpg to it.
                                String imageId = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                mUnsavePhotoModel = new FacePhotoModel(imageId, bmp, 0);
                                onProfileImageCreated(bmp);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    break;

                    default:
                        break;

                }
            }

        } catch (Exception e) {

            // Exceptions from any branch end here, so a failed result leaves the screen as it was
            // apart from the log entry.
            LogUtils.println(Log.ERROR, TAG, e.getMessage());
        }
    }

    /**
     * Opens the tutorial overlay for the current profile, passing its label; with no profile or no
     * label nothing is shown. The overlay replaces the activity's content root under the tag that
     * onDestroy later looks up and removes.
     */
    private void showFaceIdentityTutorialOverlay() {

        Bundle data = new Bundle();
        if (mIdentModel != null && mIdentModel.getLabel() != null) {
            data.putString("profileName", mIdentModel.getLabel());
        } else {
            return;
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment nextfragment = TutorialFragment.newInstance(4, data);
        if (nextfragment != null) {
            ft.replace(android.R.id.content, nextfragment, "TutorialFragment");
            ft.commit();
        }
    }

    /**
     * Shows a long, centred toast built by formatting the profile's label into the string
     * resource; refreshIdentity calls it instead of the tutorial once that tutorial page has been
     * seen.
     */
    private void showNewProfileCreatedMsg() {
        String message = String.format(getString(R.string.new_profile_toast_msg),
                mIdentModel.getLabel());
        int toastDuration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getContext(), message, toastDuration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Resolves a content URI from the older picker to a file path by reading the MediaStore DATA
     * column of the first row; the cursor is closed even when the lookup throws.
     */
    public String getRealPath(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContext().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @SuppressLint("NewApi")
    private String getDocmentRealPath(Uri uri) {
        String[] column = { MediaStore.Images.Media.DATA };
        String sel = MediaStore.Images.Media._ID + "=?";
        String filePath = null;
        String wholeID = DocumentsContract.getDocumentId(uri);
        String id = wholeID.split(":")[1];
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                sel, new String[] { id }, null);
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();

        return filePath;
    }

    /**
     * Called for each new camera or gallery photo: clears any error, previews the photo as the
     * profile picture when the profile has no saved images yet, then saves at once without leaving
     * the screen.
     */
    private void onProfileImageCreated(Bitmap bitmap) {
        hideValidation();

        // No saved photos yet: show the new photo as the profile photo
        if (mIdentModel == null || mIdentModel.getImageIds() == null || mIdentModel.getImageIds().size() == 0) {
            mFaceImage.setImageBitmap(bitmap);
            mAddProfiePicText.setVisibility(View.INVISIBLE);
        }

        // With no profile yet this creates it with the photo; otherwise the photo is added and any
        // name change is saved.
        saveProfileAndPhoto(false);
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while a request is running; otherwise pending name or photo changes are
        // saved first, and the save path calls back when done.
        if (mProgressDialog.getVisibility() != View.VISIBLE) {
            saveProfileAndPhoto(true);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void initActionBar() {

        // Wires the host's custom action bar view: the title shows the profile label or the
        // new-profile title, and the right text view becomes a delete button for the whole
        // profile.
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity act = (AppCompatActivity) getActivity();
            if (act.getSupportActionBar() != null) {
                View v = act.getSupportActionBar().getCustomView();
                titleView = v.findViewById(R.id.custom_action_bar_title);
                refreshActionBarTitle(titleView);

                mRightIconView = v.findViewById(R.id.actionbar_right_text);
                mRightIconView.setEnabled(true);
                mRightIconView.setVisibility(View.VISIBLE);
                mRightIconView.setText(R.string.icon_delete);
                mRightIconView.setOnClickListener(v1 -> {
                    // Remove the FaceIdentityModel from server.

                    AlertDialog.Builder deleteDlgBuilder =
                            new AlertDialog.Builder(getActivity());
                    deleteDlgBuilder.setMessage(R.string.face_remove_manage_profile_dialog_message);
                    deleteDlgBuilder.setPositiveButton(R.string.continue_text,
                            (dialog, which) -> {
                                if (mIdentModel == null) {
                                    // This is a new profile. We are free to leave.
                                    back();
                                } else {
                                    // The overlay stays up on success because the screen is left;
                                    // only a failure hides it again.
                                    showWaitProgressBar(true);
                                    FacesManager.getInstance().deleteFaceIdentity(mIdentModel.getId(), new FacesManager.OnDeleteFaceIdentityListener() {

                                        @Override
                                        public void onDeleteFaceIdentitySucceeded() {
                                            // Successfully deleted.
                                            back();
                                        }

                                        @Override
                                        public void onDeleteFaceIdentityFailed(int responseCode, String response) {
                                            // Failure occurred, show error message.
                                            showValidation(response);
                                            showWaitProgressBar(false);
                                        }
                                    });
                                }
                            });

                    deleteDlgBuilder.setNegativeButton(R.string.cancel_txt, null);
                    deleteDlgBuilder.show();
                });
            }
        }
    }

    private void refreshActionBarTitle(TextView titleView) {
        if (mIdentModel != null && mIdentModel.getLabel() != null) {
            titleView.setText(mIdentModel.getLabel());
        } else {
            titleView.setText(R.string.face_new_protile_title);
        }
    }

    /**
     * Leaves this screen: when it is the only back-stack entry the whole activity finishes,
     * otherwise the top entry is popped.
     */
    private void back() {
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Creates the shared grid list and photo cache before any refresh, attaches the grid adapter
     * to that list, and binds the name, progress, validation and button views that the rest of the
     * class uses without null checks.
     */
    public void initViews(View view) {

        mGridList = new ArrayList<>();
        mSavedPhotoMap = new HashMap<>();

        mFaceImage = view.findViewById(R.id.face_image);

        RecyclerView photoRecyclerView = view.findViewById(R.id.photoRecyclerView);
        mGridLayoutManager = new GridLayoutManager(getActivity(), MAX_SPAN_COUNT);
        photoRecyclerView.setLayoutManager(mGridLayoutManager);

        mFacePhotosAdapter = new FacePhotosAdapter(getActivity(), mGridList);
        // Handle clicks on grid items (camera icon or saved photo)
        mFacePhotosAdapter.setPhotoItemListener((v, id) -> {
            if (CAMERA_ICON_ID.equals(id)) {
                // For a new profile that already holds an unsaved photo, the camera tile reopens
                // the confirm dialog with that photo instead of choosing another one.
                if (mIdentModel == null && mUnsavePhotoModel != null) {
                    mConfirmImageView.setImageBitmap(mUnsavePhotoModel.getBitmap());
                    mConfirmPhotoDlg.show();
                } else {
                    selectImage();
                }
            } else {
                // Any other tile is a saved photo and opens the make-primary or delete menu.
                managePhoto(id);
            }
        });

        photoRecyclerView.setAdapter(mFacePhotosAdapter);

        mProfileNameEditTxt = view.findViewById(R.id.profile_name_edit_txt);
        mProgressDialog = view.findViewById(R.id.progress_layout_find_a_face);
        mValidationTxt = view.findViewById(R.id.validation_txt);
        mAddProfiePicText = view.findViewById(R.id.add_profie_pic_text);
        mAddProfiePicText.setOnClickListener(v -> selectImage());

        mSetupNotificationsBtn = view.findViewById(R.id.setup_notifications_button);
        mSetupNotificationsBtn.setOnClickListener(v -> {
            setupNotifications();
        });
    }

    /**
     * Opens the camera options activity for this device, passing mode 5 and the device id inside a
     * bundle stored under CAMERA_OPTION.
     */
    private void setupNotifications() {
        Bundle bundleData = new Bundle();
        bundleData.putInt("mode", 5);
        bundleData.putString("deviceId", deviceId);
        Intent notifyPrefIntent = new Intent(getActivity(), CameraSettingsOptionActivity.class);
        notifyPrefIntent.putExtra("CAMERA_OPTION", bundleData);
        startActivity(notifyPrefIntent);
    }

    /**
     * Builds the dialog that previews an unsaved photo. Save creates the profile when none exists,
     * otherwise it uploads only the photo; Cancel on a new profile opens the chooser again, and on
     * an existing profile drops the photo.
     */
    private void initConfirmPhotoDialog(LayoutInflater inflater, ViewGroup container) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View confirmDialog = inflater.inflate(R.layout.face_confirm_photo_dialog, container, false);
        mConfirmImageView = confirmDialog.findViewById(R.id.confirm_face_image);

        builder.setView(confirmDialog);
        builder.setPositiveButton(R.string.face_save_button, (dialog, which) -> {
            if (mIdentModel == null) {
                saveProfileAndPhoto(false);
            } else {
                savePhoto(false);
            }
        });
        builder.setNegativeButton(R.string.cancel_txt, (dialog, which) -> {
            if (mIdentModel == null) {
                selectImage();
            } else {
                mUnsavePhotoModel = null;
            }
        });

        mConfirmPhotoDlg = builder.create();
    }

    /**
     * An empty name shows the empty-name error and blocks every save path that calls this check.
     */
    private boolean isValidInput(final String profileName) {
        boolean isValid = true;
        if (Utils.isEmpty(profileName)) {
            isValid = false;
            showValidation(getString(R.string.error_photo_name_cannot_be_empty));
        }

        return isValid;
    }

    private void showValidation(final String message) {
        mValidationTxt.setText(message);
        mValidationTxt.setVisibility(View.VISIBLE);
    }

    /**
     * The text is cleared and hidden but keeps its space in the layout, since INVISIBLE rather
     * than GONE is used.
     */
    private void hideValidation() {
        mValidationTxt.setText("");
        mValidationTxt.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the camera only when an app can handle the capture intent and the output file could
     * be prepared; otherwise nothing happens. The camera writes to mNewImageFile, which
     * onActivityResult reads back.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            mNewImageFile = createNewJpgFile(timeStamp);
            if(mNewImageFile != null){
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mNewImageFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Before KitKat GET_CONTENT is used; from KitKat on the document picker is used, with its own
     * request code because its URIs need getDocmentRealPath.
     */
    private void choosePhotoFromGallery() {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_IMAGE_CHOOSE_FROM_GALLERY);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_IMAGE_CHOOSE_FROM_GALLERY_KIKAT);
        }
    }

    /**
     * Asks whether to take or pick a photo; positions 0 and 1 follow the order of the items array,
     * and any other position only dismisses the dialog.
     */
    private void selectImage() {
        String oPhoto = getString(R.string.face_take_photo);
        String oGallery = getString(R.string.face_choose_from_gallery);
        final CharSequence[] items = { oPhoto, oGallery };

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.face_add_profile_photo_dialog_title);
        builder.setItems(items, (dialog, item) -> {
            if (item == 0) {
                takePhoto();
            } else if (item == 1) {
                choosePhotoFromGallery();
            } else {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 into the app folder for upload. Returns null only
     * when the folder cannot be made; a failed write is printed, but the file is still returned.
     */
    private File obtainUploadJpgFile(String fileName, Bitmap bitmap) {
        File out = createNewJpgFile(fileName);
        if (out == null) {
            return null;
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return out;
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "SameParameterValue"})
    private File createNewJpgFile(final String fileName) {
        // Files go in a TendSecure folder at the root of external storage, which is created if it
        // is absent.
        String pathName =
                Environment.getExternalStorageDirectory().getAbsolutePath() +
                        File.separator +
                        "TendSecure" +
                        File.separator;
        File f = new File(pathName);
        boolean isCreated = f.exists() || f.mkdir();
        if (isCreated) {
            String ffileName = fileName;
            // The extension is added only if the name does not already contain .jpg, so "abc"
            // becomes "abc.jpg" while a camera file name such as "abc.jpg" stays unchanged.
            if (ffileName.lastIndexOf(EXTENSION_JPG) < 0) {
                ffileName += EXTENSION_JPG;
            }
            return (new File(pathName, ffileName));
        }

        return null;
    }

    /**
     * Removes a temporary upload file and, only if the delete worked, tells the media scanner so
     * the removed file drops out of galleries; errors are printed.
     */
    private void deleteFile(File file) {
        try {
            // inform media view to scan file (remove)
            if (file.delete()) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                getActivity().sendBroadcast(mediaScanIntent);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Shows or hides the progress overlay and disables the delete icon, the name field and the
     * grid while it is shown; the isShowing check skips repeated calls with the same value.
     */
    public void showWaitProgressBar(boolean show) {
        if (isShowing != show) {
            isShowing = show;
            if (show) {
                mProgressDialog.setVisibility(View.VISIBLE);
            } else if (mProgressDialog!=null){
                mProgressDialog.setVisibility(View.INVISIBLE);
            }

            mRightIconView.setEnabled(!show);
            mProfileNameEditTxt.setEnabled(!show);
            mFacePhotosAdapter.setEnabled(!show);
        }
    }

    /**
     * Rebuilds the grid from the profile's image ids: the primary image goes to the large face
     * view, every other id goes to the grid, and the camera tile is always appended last. Ids not
     * yet cached get an empty entry, which loadRemotePhotos then fills.
     */
    private void refreshPhotoGrid() {
        mGridList.clear();
        if (mIdentModel != null && mIdentModel.getImageIds() != null) {
            for (String id : mIdentModel.getImageIds()) {
                if (!mSavedPhotoMap.containsKey(id)) {
                    mSavedPhotoMap.put(id, new FacePhotoModel(id, 0));
                }

                if (id.equals(mIdentModel.getPrimaryImageId())) {
                    mFaceImage.setImageBitmap(mSavedPhotoMap.get(id).getBitmap());
                    mAddProfiePicText.setVisibility(View.INVISIBLE);
                } else {
                    mGridList.add(mSavedPhotoMap.get(id));
                }
            }
        }

        mGridList.add(new FacePhotoModel(CAMERA_ICON_ID, 1));
        // The span follows the item count up to six: with 3 items the span is 3, so each tile gets
        // its own column; with 8 items the span stays at 6 and the tiles wrap onto a second row.
        if (mGridList.size() > MAX_SPAN_COUNT) {
            mGridLayoutManager.setSpanCount(MAX_SPAN_COUNT);
        } else if (mGridList.size() ==0) {
            mGridLayoutManager.setSpanCount(1);
        } else {
            mGridLayoutManager.setSpanCount(mGridList.size());
        }
        mFacePhotosAdapter.notifyDataSetChanged();

        // Downloads start after the grid is shown, so tiles appear first and get their bitmaps as
        // each request returns.
        loadRemotePhotos();

        hideValidation();
    }

    /**
     * Requests every cached image that still has no bitmap, one call per id. Each success decodes
     * the bytes into the cache entry shared with the grid list, updates the face view when the
     * image is the primary one, and redraws; ids removed from the cache meanwhile are skipped, and
     * failures are only logged.
     */
    private void loadRemotePhotos() {
        if (mIdentModel != null && !mSavedPhotoMap.keySet().isEmpty()) {
            for (final String imageId : mSavedPhotoMap.keySet()) {
                if (mSavedPhotoMap.get(imageId).getBitmap() == null) {
                    FacesManager.getInstance().retrieveFaceIdentityImage(mIdentModel.getId(), imageId, new FacesManager.OnRetrieveFaceIdentityImageListener() {
                        @Override
                        public void onRetrieveFaceIdentityImageSucceeded(byte[] data) {
                            if (data != null && mSavedPhotoMap.get(imageId) != null) {
                                // Update photo in model and adapter
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                mSavedPhotoMap.get(imageId).setBitmap(bitmap);
                                if (imageId.equals(mIdentModel.getPrimaryImageId())) {
                                    mFaceImage.setImageBitmap(bitmap);
                                }
                                mFacePhotosAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onRetrieveFaceIdentityImageFailed(int responseCode, String response) {
                            LogUtils.println(Log.ERROR, TAG, response);
                        }
                    });
                }
            }
        }
    }

    /**
     * Central save used by photo results, the confirm dialog and back. The cases are: nothing to
     * save, where isExit just leaves; a new profile, posted with the name and the unsaved photo;
     * an unchanged name, where only the photo is saved; or a rename, sent first and followed by
     * savePhoto. An invalid name stops every case except the first and shows the error.
     */
    private void saveProfileAndPhoto(final boolean isExit) {
        // Save Profile.
        String profileName = mProfileNameEditTxt.getText().toString();
        if (mIdentModel == null && mUnsavePhotoModel == null) {
            // exit without doing anything.
            if (isExit) {
                back();
            }
        } else if (isValidInput(profileName)) {
            if (mIdentModel == null) {
                // Create a new profile with a photo.
                showWaitProgressBar(true);
                // Marks the creation so that refreshIdentity shows the tutorial or the toast
                // afterwards.
                isNewProfile = true;

                final File temp = obtainUploadJpgFile(mUnsavePhotoModel.getImageId(), mUnsavePhotoModel.getBitmap());
                if (temp == null) {
                    if (isExit) {
                        back();
                    } else {
                        showWaitProgressBar(false);
                    }
                } else {
                    // Cleared before the upload starts so the same photo is not sent twice.
                    mUnsavePhotoModel = null;
                    FacesManager.getInstance().postFaceIdentity(profileName, true, temp, new FacesManager.OnPostFaceIdentityListener() {
                        @Override
                        public void onPostFaceIdentitySucceeded(final FaceIdentity faceIdentity) {
                            deleteFile(temp);

                            if (isExit) {
                                back();
                            } else {
                                // On success the new identity is fetched, so mIdentModel and the
                                // grid take the server's id, image ids and primary image.
                                refreshIdentity(faceIdentity.getId());
                            }
                        }

                        @Override
                        public void onPostFaceIdentityFailed(int responseCode, String response) {
                            deleteFile(temp);

                            showValidation(getProfileUpdateErrorMessage(response));
                            showWaitProgressBar(false);
                        }
                    });
                }
            } else if (profileName.equals(mIdentModel.getLabel())) {
                // Name has not changed, save photo only.
                savePhoto(isExit);
            } else {
                showWaitProgressBar(true);
                // Only the id and the new label are set; the local label changes after the server
                // accepts it, so a failure keeps the old name for the next comparison.
                final FaceIdentity updateIdent = new FaceIdentity(mIdentModel.getId());
                updateIdent.setLabel(profileName);
                FacesManager.getInstance().updateFaceIdentity(updateIdent, new FacesManager.OnUpdateFaceIdentityListener() {
                    @Override
                    public void onUpdateFaceIdentitySucceeded() {
                        mIdentModel.setLabel(updateIdent.getLabel());
                        savePhoto(isExit);
                    }

                    @Override
                    public void onUpdateFaceIdentityFailed(int responseCode, String response) {
                        showValidation(getProfileUpdateErrorMessage(response));
                        showWaitProgressBar(false);
                    }
                });
            }
        }
    }

    /**
     * Maps a server response to a user message: the exact no-face text gets its own string, and
     * null or any other text gets the generic update error.
     */
    private String getProfileUpdateErrorMessage(String response) {
        if (response == null) {
            return getString(R.string.error_update_face_identity);
        }

        if (response.equals("Unable to detect face in image.")) {
            return getString(R.string.error_no_face_detected);
        }

        return getString(R.string.error_update_face_identity);
    }

    /**
     * Reloads the profile from the server by id, replaces mIdentModel with a copy built from it
     * and rebuilds the grid. If the fetch fails, the screen is left.
     */
    private void refreshIdentity(String id) {
        showWaitProgressBar(true);
        FacesManager.getInstance().retrieveFaceIdentity(id, new FacesManager.OnRetrieveFaceIdentityListener() {
            @Override
            public void onRetrieveFaceIdentitySucceeded(FaceIdentity identity) {
                mIdentModel = FaceIdentityModel.cloneByFaceIndentity(identity);
                refreshPhotoGrid();

                showWaitProgressBar(false);

                if (isNewProfile) {
                    // Tutorial page 4 is shown while it has not yet been seen; after that a new
                    // profile gets the toast instead.
                    if (!SharedPrefsHelper.isTutorialPageShown(getContext(), 4)) {
                        showFaceIdentityTutorialOverlay();
                    } else {
                        // Show New Profile Created message
                        showNewProfileCreatedMsg();
                    }
                }
            }

            @Override
            public void onRetrieveFaceIdentityFailed(int responseCode, String response) {
                back();
            }
        });
    }

    /**
     * Uploads the pending photo to the existing profile, or just leaves when isExit is set and
     * there is nothing pending. mIdentModel must already be set here. A success leaves or reloads
     * the profile; a failure shows the mapped error.
     */
    private void savePhoto(final boolean isExit) {
        if (mUnsavePhotoModel == null) {
            if (isExit) {
                back();
            }
        } else {
            showWaitProgressBar(true);
            final File temp = obtainUploadJpgFile(mUnsavePhotoModel.getImageId(), mUnsavePhotoModel.getBitmap());
            if (temp == null) {
                if (isExit) {
                    back();
                } else {
                    showWaitProgressBar(false);
                }
            } else {
                mUnsavePhotoModel = null;
                FacesManager.getInstance().postFaceIdentityImage(mIdentModel.getId(), temp, new FacesManager.OnPostFaceIdentityImageListener() {
                    @Override
                    public void onPostFaceIdentityImageSucceeded(String id) {
                        deleteFile(temp);

                        if (isExit) {
                            back();
                        } else {
                            refreshIdentity(mIdentModel.getId());
                            isNewProfile = false;
                        }
                    }

                    @Override
                    public void onPostFaceIdentityImageFailed(int responseCode, String response) {
                        deleteFile(temp);

                        showValidation(getProfileUpdateErrorMessage(response));
                        showWaitProgressBar(false);
                    }
                });
            }
        }
    }

    /**
     * Deletes one secondary photo on the server, then drops it from the cache and from the
     * profile's id list before rebuilding, so it is neither shown nor fetched again.
     */
    private void deletePhoto(final String imageId) {
        showWaitProgressBar(true);
        FacesManager.getInstance().deleteFaceIdentityImage(mIdentModel.getId(), imageId, new FacesManager.OnDeleteFaceIdentityImageListener() {
            @Override
            public void onDeleteFaceIdentityImageSucceeded() {
                mSavedPhotoMap.remove(imageId);
                mIdentModel.getImageIds().remove(imageId);
                refreshPhotoGrid();
                showWaitProgressBar(false);
            }

            @Override
            public void onDeleteFaceIdentityImageFailed(int responseCode, String response) {
                showValidation(response);
                showWaitProgressBar(false);
            }
        });
    }

    /**
     * Makes the tapped photo primary: the server update carries only the id and the primary image
     * id. On success the local model follows, and the grid rebuild moves the old primary into the
     * grid and the new one into the face view.
     */
    private void switchProfilePhoto(final String imageId) {
        showWaitProgressBar(true);
        FaceIdentity updateIdent = new FaceIdentity(mIdentModel.getId());
        updateIdent.setPrimaryImageId(imageId);
        FacesManager.getInstance().updateFaceIdentity(updateIdent, new FacesManager.OnUpdateFaceIdentityListener() {
            @Override
            public void onUpdateFaceIdentitySucceeded() {
                mIdentModel.setPrimaryImageId(imageId);
                refreshPhotoGrid();
                showWaitProgressBar(false);
            }

            @Override
            public void onUpdateFaceIdentityFailed(int responseCode, String response) {
                showValidation(getProfileUpdateErrorMessage(response));
                showWaitProgressBar(false);
            }
        });
    }

    /**
     * Shows a list of photo actions read from a string array; positions 0 and 1 run
     * switchProfilePhoto and deletePhoto, other positions do nothing, and any tap closes the
     * dialog.
     */
    private void managePhoto(final String imageId) {

        ListView lv = new ListView(getActivity());
        lv.setBackgroundResource(android.R.color.white);
        lv.setAdapter(new ChangePhotoListAdapter(getActivity().getResources().getStringArray(R.array.manage_photo_items)));
        lv.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    switchProfilePhoto(imageId);
                    break;

                case 1:
                    deletePhoto(imageId);
                    break;

                default:
                    break;
            }

            mChangeListDlg.dismiss();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(lv);
        mChangeListDlg = builder.create();

        // The dialog is shown only when it has a window, which is first moved to the bottom of the
        // screen.
        Window window = mChangeListDlg.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            mChangeListDlg.show();
        }
    }

    /**
     * Adapter for the manage-photo menu: each row is a centred 16sp text view inside a new linear
     * layout, with the last row drawn in red and the others in dark blue.
     */
    private class ChangePhotoListAdapter extends BaseAdapter {

        private String[] mItems;

        ChangePhotoListAdapter(String[] items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public String getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built fresh on every call, and convertView is not reused.
            LinearLayout ll = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setTag(position);
            params.setMargins(20, 30, 20, 30);
            TextView txv = new TextView(getActivity());
            txv.setGravity(Gravity.CENTER_HORIZONTAL);
            txv.setLayoutParams(params);
            txv.setTextSize(16);
            // With three items, for example, only position 2 satisfies count equals position plus
            // one and is drawn in red.
            if (getCount() == position + 1) {
                txv.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_red));
            } else {
                txv.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_dark_blue));
            }

            txv.setText(mItems[position]);
            txv.setTag(mItems[position]);
            ll.addView(txv);

            return ll;
        }
    }
}
