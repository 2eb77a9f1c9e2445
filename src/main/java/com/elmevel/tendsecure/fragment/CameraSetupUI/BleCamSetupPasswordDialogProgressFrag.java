/*
 * Shows a full-screen translucent dialog with an animated dotted progress bar and a picture of the
 * camera being set up, chosen from the deviceTypeId argument. onCreateView picks the image array
 * and shows its first entry. onResume starts the progress animation and, only when the array holds
 * more than one image, schedules the swap runnable on a main-thread Handler; the runnable then
 * re-posts itself every second. onPause stops both.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.view.TendDottedProgress;

public class BleCamSetupPasswordDialogProgressFrag extends DialogFragment {

    /**
     * Milliseconds between image swaps, and also the wait before the first swap after onResume.
     */
    private final static int IMAGE_SWAP_DELAY = 1000;

    @BindView(R.id.progress) TendDottedProgress _progress;

    private ImageView cameraImageView;
    private int[] cameraImageResources = {R.drawable.lynx_front};
    /**
     * Counts swaps and only grows; the modulo in the runnable keeps the array index in range.
     */
    private int currentFlexiImageIndex = 0;
    private Handler cameraImageHandler = new Handler();

    private Runnable cameraImageSwapRunnable = new Runnable() {
        @Override
        public void run() {

            // When the view or array is missing the runnable returns without re-posting, which
            // ends the repeat chain.
            if (cameraImageView == null || cameraImageResources == null) return;

            // Pre-increment skips the image already on screen: with three images, index 0 becomes
            // 1, then 2, then 3 % 3 = 0 wraps back to the first.
            final int imgId = cameraImageResources[
                    (++currentFlexiImageIndex) % cameraImageResources.length];
            cameraImageView.setImageResource(imgId);

            cameraImageHandler.postDelayed(cameraImageSwapRunnable, IMAGE_SWAP_DELAY);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ble_password_progress, container, false);
        ButterKnife.bind(this, v);

        // Stays 0 when there are no arguments, and Bundle.getInt also returns 0 for a missing key,
        // so both cases reach the default branch.
        int deviceId = 0;

        if (getArguments() != null) {

            deviceId = getArguments().getInt("deviceTypeId");
        }

        // Minion and flexi ids both show minion_front; any other id, 0 included, shows lynx_front.
        switch (deviceId) {
            case R.string.device_type_minion_cam:
                cameraImageResources = new int[] {
                        R.drawable.minion_front
                };
                break;
            case R.string.device_type_flexi_cam:
                cameraImageResources = new int[] {
                        R.drawable.minion_front
                };
                break;
            default:
                cameraImageResources = new int[] {
                        R.drawable.lynx_front
                };
                break;
        }


        cameraImageView = (ImageView) v.findViewById(R.id.imageView);
        cameraImageView.setImageResource(cameraImageResources[0]);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        _progress.startProgress();

        if (cameraImageResources != null && cameraImageResources.length > 1) {
            cameraImageHandler.postDelayed(cameraImageSwapRunnable, IMAGE_SWAP_DELAY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        _progress.stopProgress();

        // Removes any pending swap so the runnable stops re-posting while paused; onResume
        // schedules it again.
        if (cameraImageResources != null && cameraImageResources.length > 1) {
            cameraImageHandler.removeCallbacks(cameraImageSwapRunnable);
        }
    }
}
