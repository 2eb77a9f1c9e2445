/*
 * Collects the name for a new face-recognition profile on a device whose id arrives in the
 * "deviceId" argument. When the user enters a non-empty name and taps take picture,
 * ManagePhotosFragment replaces this fragment with the name and device id, and the transaction is
 * added to the back stack. The same tap also sets isSkipPage. When the user comes back, onStart
 * sees that flag and immediately goes back again, so this screen is skipped on the way out. While
 * the fragment is resumed, the shared action bar shows a delete icon that asks for confirmation
 * and then backs out.
 */
package com.elmevel.tendsecure.fragment.FaceRecognitionUI;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.Utils;

public class AddNewProfileNameFragment extends Fragment implements FragmentOnBackPressedListener {
    private EditText nameEditText;
    private TextView validationTxt;
    private String deviceId;
    /**
     * Set to true once the photo step has been opened. From then on, every onStart of this
     * instance triggers a back press instead of showing the form.
     */
    public boolean isSkipPage;

    private TextView mRightIconView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with arguments; if getArguments() returns null, this line
        // throws.
        deviceId = getArguments().getString("deviceId");
        return inflater.inflate(R.layout.fragment_add_new_profile_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEditText = view.findViewById(R.id.profile_name_edit_txt);
        Button takePictureButton = view.findViewById(R.id.take_picture_btn);
        takePictureButton.setOnClickListener(v -> {onClickTakePictureButton(v);});
        validationTxt = view.findViewById(R.id.validation_txt);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: the user opens the photo step, then presses back. The transaction is popped and
        // this fragment starts again with isSkipPage true, so it backs out at once to the previous
        // screen.
        if(isSkipPage) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public void onDestroy() {
        // The action bar belongs to the activity and outlives this fragment, so the right-hand
        // icon is hidden here. Otherwise it would stay visible over whatever screen comes next.
        super.onDestroy();
        if (mRightIconView != null) {
            mRightIconView.setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity act = (AppCompatActivity) getActivity();
            if (act.getSupportActionBar() != null) {
                // The activity's custom action bar view must contain both the title id and the
                // right-text id, or the casts and calls below fail.
                final View actionBarView = act.getSupportActionBar().getCustomView();
                TextView titleView = (TextView) actionBarView.findViewById(R.id.custom_action_bar_title);
                titleView.setText(R.string.face_new_protile_title);
                // Kept in a field so that onDestroy can hide the same view later.
                mRightIconView = (TextView) actionBarView.findViewById(R.id.actionbar_right_text);
                mRightIconView.setEnabled(true);
                mRightIconView.setVisibility(View.VISIBLE);
                mRightIconView.setText(R.string.icon_delete);
                mRightIconView.setOnClickListener(v -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.face_remove_manage_profile_dialog_message);
                    // Continue leaves through the activity's back handling, dropping the unsaved
                    // name, while cancel just dismisses the dialog.
                    builder.setPositiveButton(R.string.continue_text, (dialog, which) -> {getActivity().onBackPressed();});
                    builder.setNegativeButton(R.string.cancel_txt, null);
                    builder.show();
                });
            }
        }
    }

    final void onClickTakePictureButton(View view) {
        String name = nameEditText.getText().toString();

        if (isValidInput(name)) {
            hideValidation();
            Utils.hideKeyboard(getActivity(), nameEditText);
            // The flag is set before the transaction so that, when the photo fragment is popped,
            // onStart on return already sees it.
            isSkipPage = true;
            Fragment frag = new ManagePhotosFragment();
            Bundle bundle = new Bundle();
            bundle.putString("newProfileName", name);
            bundle.putString("deviceId", deviceId);
            frag.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, frag, "addImageFrag");
            // Adding to the back stack lets back from the photo step return to this fragment,
            // where the skip logic in onStart then runs.
            ft.addToBackStack("addImageFrag");
            ft.commit();
        } else {
            showValidation(getString(R.string.error_photo_name_cannot_be_empty));
        }
    }

    private boolean isValidInput(String name) {
        // The only rule is non-emptiness as judged by Utils.isEmpty; how whitespace-only names are
        // treated is up to that helper.
        return !Utils.isEmpty(name);
    }

    private void showValidation(String message) {
        validationTxt.setText(message);
        validationTxt.setVisibility(View.VISIBLE);
    }

    private void hideValidation() {
        validationTxt.setText("");
        // INVISIBLE rather than GONE keeps the message's space reserved, so the layout does not
        // shift when the error appears or disappears.
        validationTxt.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With exactly one entry left, the activity is finished instead of that last entry being
        // popped. Otherwise the top entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
