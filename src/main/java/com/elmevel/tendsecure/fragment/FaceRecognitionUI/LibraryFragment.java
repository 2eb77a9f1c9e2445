/*
 * Shows the list of face profiles for a device and opens the screens for adding a profile, camera
 * tips and managing photos. On every resume it fetches identities from FacesManager, skips the
 * unknown-faces entry, refills the shared row list and then requests each profile's primary
 * thumbnail. Deleting goes through a confirmation dialog and removes the row by its clicked
 * position once the delete succeeds. The deviceId read from the arguments is forwarded to every
 * fragment this one pushes. Both layouts start hidden until the first fetch reply picks one.
 */
package com.elmevel.tendsecure.fragment.FaceRecognitionUI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renriza.mobilesdk.FaceIdentity;
import com.renriza.mobilesdk.FacesManager;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.FaceIdentitiesAdapter;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CameraPositionTipsFragment;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.model.FaceIdentityModel;
import com.elmevel.tendsecure.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends Fragment implements FragmentOnBackPressedListener {

    /**
     * Identity id that marks the unknown-faces bucket; loadLibrary skips entries with this id, so
     * it never becomes a row.
     */
    private static final String UNKNOWN_FACES_ID = "-1";

    private static final String TAG = LibraryFragment.class.getName();

    private FloatingActionButton mFloatingActionButton;

    private RecyclerView mRecyclerView;

    /**
     * The list passed to the adapter at construction; each change to it in this class is followed
     * by a notify call on that adapter.
     */
    private List<FaceIdentityModel> mData;

    private FaceIdentitiesAdapter mFaceIdentitiesAdapter;

    @BindView(R.id.libray_frame_layout)
    FrameLayout mLibarayLayout;

    @BindView(R.id.empty_libray_layout)
    LinearLayout mEmptyLibarayLayout;

    @BindView(R.id.create_button)
    Button mCreateButton;

    /**
     * Read from the "deviceId" argument; it stays null when no arguments were set, and is
     * forwarded unchanged to each fragment this one opens.
     */
    private String deviceId;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
        }
        View view = inflater.inflate(R.layout.fragment_face_recognition_library, container, false);
        ButterKnife.bind(this, view);
        // Both layouts stay hidden until a loadLibrary reply chooses which one to show.
        mLibarayLayout.setVisibility(View.INVISIBLE);
        mEmptyLibarayLayout.setVisibility(View.INVISIBLE);


        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshActionBarTitle();
        // Fetching here rather than in onCreateView reloads the list each time the fragment
        // returns to the front, such as after a pushed screen is popped.
        loadLibrary();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When the activity has a support action bar, this relies on that bar's custom view containing
     * custom_action_bar_title.
     */
    private void refreshActionBarTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity act = (AppCompatActivity) getActivity();
            if (act.getSupportActionBar() != null) {
                ((TextView) act.getSupportActionBar().getCustomView().findViewById(R.id.custom_action_bar_title)).setText(R.string.face_recognition_lib_title);
            }
        }
    }

    private void initViews(View view) {


        // The tips prompt and the create button both open the camera position tips screen.
        view.
                findViewById(R.id.camera_position_tips_prompt).
                setOnClickListener(v -> showCameraPositionTipsFragment());

        mCreateButton.setOnClickListener(v -> showCameraPositionTipsFragment());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // The floating button goes to the profile name screen instead of the tips screen.
        mFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.add_new_profile_button);
        mFloatingActionButton.setOnClickListener((v) -> {
            nextNewProfileFarg();
        });

        mData = new ArrayList<>();

        mFaceIdentitiesAdapter = new FaceIdentitiesAdapter(getActivity(), mData);
        mFaceIdentitiesAdapter.setProfileItemListener(new FaceIdentitiesAdapter.ProfileItemListener() {

            @Override
            public void onItemClick(FaceIdentityModel model) {
                if (model != null) {
                    Fragment frag = new ManagePhotosFragment();
                    Bundle bundle = new Bundle();
                    // Only view type 0 receives the serialized profile and the device id; for any
                    // other type the ManagePhotosFragment gets an empty bundle.
                    switch (model.getViewType()) {
                        case 0:
                            frag = new ManagePhotosFragment();
                            bundle.putString("profileJson", GsonUtils.getGson().toJson(model));
                            bundle.putString("deviceId", deviceId);
                            frag.setArguments(bundle);
                            break;
                    }

                    frag.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, frag, "addImageFrag");
                    // Added to the back stack so that popping it returns to this list, which
                    // onResume then reloads.
                    transaction.addToBackStack("addImageFrag");
                    transaction.commit();
                }
            }

            @Override
            public void onDeleteClick(int position, FaceIdentityModel model) {

                if (model != null) {
                    // Captured before the dialog so the delete callback uses this profile's id;
                    // the row itself is removed later by the position passed in at click time.
                    final String identityId = model.getId();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final String title = String.format(getString(R.string.face_remove_profile_dialog_title), model.getLabel());
                    final String message = String.format(getString(R.string.face_remove_profile_dialog_message), model.getLabel());

                    builder.setTitle(title);
                    builder.setMessage(message);

                    builder.setPositiveButton(R.string.face_remove_button, (dialog, which) -> {
                        LogUtils.println("Delete profile!!");
                        FacesManager.getInstance().deleteFaceIdentity(identityId, new FacesManager.OnDeleteFaceIdentityListener() {
                            @Override
                            public void onDeleteFaceIdentitySucceeded() {
                                // On success the row at the clicked position is dropped, and once
                                // the list is empty the empty layout replaces the list.
                                mData.remove(position);
                                mFaceIdentitiesAdapter.notifyItemRemoved(position);
                                if (mData.isEmpty()) {
                                    mLibarayLayout.setVisibility(View.INVISIBLE);
                                    mEmptyLibarayLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onDeleteFaceIdentityFailed(int errorCode, String errorMessage) {
                                // On failure only a log line is written; the row stays and no
                                // message is shown.
                                LogUtils.println(android.util.Log.ERROR, TAG, errorMessage);
                            }
                        });
                    });

                    builder.setNegativeButton(R.string.face_cancel_button, null);
                    builder.show();
                }

            }
        });
        mRecyclerView.setAdapter(mFaceIdentitiesAdapter);
    }

    /**
     * Pushes CameraPositionTipsFragment carrying deviceId, on the back stack under its own tag.
     */
    private void showCameraPositionTipsFragment() {
        Fragment frag = new CameraPositionTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        frag.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, frag, "camPositionTipsFrag");
        transaction.addToBackStack("camPositionTipsFrag");
        transaction.commit();
    }

    /**
     * Pushes AddNewProfileNameFragment with deviceId; it reuses the "addImageFrag" tag and back
     * stack name that item clicks also use.
     */
    private void nextNewProfileFarg() {
        Fragment frag = new AddNewProfileNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        frag.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, frag, "addImageFrag");
        transaction.addToBackStack("addImageFrag");
        transaction.commit();
    }

    private void loadLibrary() {

        FacesManager.getInstance().retrieveFaceIdentities(new FacesManager.OnRetrieveFaceIdentitiesListener() {
            @Override
            public void onRetrieveFaceIdentitiesSucceeded(List<FaceIdentity> faceIdentities) {

                // A reply of two identities, one with id "-1", yields one row; a reply of exactly
                // one identity shows the empty layout whatever its id, and a null reply does the
                // same.
                if (faceIdentities != null && faceIdentities.size() > 1) {//-1 is for unknown faces

                    mLibarayLayout.setVisibility(View.VISIBLE);
                    mEmptyLibarayLayout.setVisibility(View.INVISIBLE);

                    // Clearing first keeps rows from an earlier resume from being duplicated when
                    // the fresh identities are added.
                    mData.clear();
                    for (FaceIdentity id : faceIdentities) {
                        if (!UNKNOWN_FACES_ID.equals(id.getId())) {
                            mData.add(FaceIdentityModel.cloneByFaceIndentity(id));
                        }
                    }
                    mFaceIdentitiesAdapter.notifyDataSetChanged();

                    // Thumbnails are requested only after the adapter has the new rows, since each
                    // reply redraws its profile's row by position.
                    loadImages();
                } else {
                    mLibarayLayout.setVisibility(View.INVISIBLE);
                    mEmptyLibarayLayout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onRetrieveFaceIdentitiesFailed(int errorCode, String errorMessage) {
                LogUtils.println(android.util.Log.ERROR, TAG, errorMessage);
                // The toast is skipped when the fragment is no longer attached, since
                // getActivity() is then null; the error is still logged.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * For each row with at least one image id, requests the primary image and, on success, stores
     * the decoded bitmap on that row's model and refreshes its position; rows with a null or empty
     * image list get no request.
     */
    private void loadImages() {
        if (mData != null && !mData.isEmpty()) {

            for (final FaceIdentityModel f : mData) {

                if (f.getImageIds() != null && !f.getImageIds().isEmpty()) {
                    // The position is taken when the request is made, and the reply redraws
                    // whatever row is at that position then.
                    final int index = mData.indexOf(f);

                    // Since f comes from mData, indexOf finds it; if two models are equal, it
                    // returns the position of the first.
                    if (index >= 0) {
                        FacesManager.getInstance().retrieveFaceIdentityImage(f.getId(), f.getPrimaryImageId(), new FacesManager.OnRetrieveFaceIdentityImageListener() {
                            @Override
                            public void onRetrieveFaceIdentityImageSucceeded(byte[] bytes) {


                                // The thumbnail stays with its profile, so a row that is not laid
                                // out or not visible yet shows it when it is bound.
                                if (bytes != null) {
                                    // decodeByteArray returns null for bytes it cannot decode, in
                                    // which case the row's bitmap is set to null and the row is
                                    // still refreshed.
                                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    f.setBitmap(bmp);
                                    mFaceIdentitiesAdapter.notifyItemChanged(index);
                                }
                            }

                            @Override
                            public void onRetrieveFaceIdentityImageFailed(int errorCode, String errorMessage) {
                                // A failed image fetch is only logged; the row keeps its current
                                // bitmap.
                                LogUtils.println(android.util.Log.ERROR, TAG, errorMessage);
                            }
                        });
                    }
                }


            }
        }


    }

    @Override
    public void onBackPressed() {
        // When this is the only back stack entry, the activity is finished rather than leaving an
        // empty container; otherwise the top entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
