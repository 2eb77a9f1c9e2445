/*
 * Supplies the pages of a ViewPager help overlay shown inside OverlayHelpDialogFragment. The int
 * mode picks the page set: modes 0 and 1 build one page per constant of OverlayMainFeaturesEnum or
 * OverlayFeaturesEnum, taking each page's image and text from the constant at that position, while
 * modes 2 and 3 each give one fixed page. instantiateItem inflates the page, hands its button to
 * the parent dialog as click listener and adds it to the container, and destroyItem removes the
 * same view again.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.CameraControlsUI.OverlayHelpDialogFragment;
import com.elmevel.tendsecure.model.OverlayFeaturesEnum;
import com.elmevel.tendsecure.model.OverlayMainFeaturesEnum;

public class OverlayHelpAdapter extends PagerAdapter {

    private Context mContext;
    private OverlayHelpDialogFragment mParentDialog;
    /**
     * 0 is the main screen tour, 1 the camera controls tour, 2 the single talkback page, 3 the
     * single face identity page, and any other value makes instantiateItem dismiss the dialog.
     */
    private int mode;

    /**
     * Only set by the four-argument constructor, so it stays null with the three-argument one; it
     * is read only in mode 3, for the "profileName" key.
     */
    private Bundle data;

    public OverlayHelpAdapter(Context context, OverlayHelpDialogFragment parentContext, int mode, Bundle data) {
        mContext = context;
        mParentDialog = parentContext;
        this.mode = mode;
        this.data = data;
    }

    public OverlayHelpAdapter(Context context, OverlayHelpDialogFragment parentContext, int mode) {
        mContext = context;
        mParentDialog = parentContext;
        this.mode = mode;
    }


    @Override
    public int getCount() {
        // For example mode 1 gives one page per OverlayFeaturesEnum constant, while modes 2, 3 and
        // any other value give exactly 1 page.
        return mode == 0
                ? OverlayMainFeaturesEnum.values().length
                :
                (mode == 1
                        ? OverlayFeaturesEnum.values().length
                        : 1
                );
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = null;

        if (mode == 0) {
            layout = initMainActivityTutorial(position);
        } else if (mode == 1) {
            layout = initCamControlsTutorial(position);
        } else if (mode == 2) {
            layout = View.inflate(mContext,
                    R.layout.view_help_overlay_page_talkback, null);

        } else if (mode == 3) {
            layout = View.inflate(mContext,
                    R.layout.view_help_overlay_page_face_identity, null);

            // Without data the layout keeps its own description text.
            if (null != data) {
                String profileName = data.getString("profileName");
                LogUtils.println("----- profile name: " + profileName);
                // The profile name is substituted into the alert string; if the bundle lacks the
                // key, getString returns null and the text shows "null".
                String message = String.format(mContext.getString(R.string.face_setup_notification_alert), profileName);
                TextView infoTextView = (TextView) layout.findViewById(R.id.description_text_view);
                infoTextView.setText(message);
            }
            //dismiss dialog on click anywhere on the page
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click dismisses the dialog from any part of the page, not just the
                    // button.
                    if (null != mParentDialog) {
                        mParentDialog.dismiss();
                    }
                }
            });
        } else {
            //unknown mode: dismiss dialog
            if (null != mParentDialog) {
                mParentDialog.dismiss();
            }
        }

        if (layout != null) {
            // Every layout inflated above must contain this button id, since its listener and text
            // are set without a null check.
            final Button button = (Button) layout.findViewById(R.id.onboard_overlay_help_button);
            // The parent dialog serves as the View.OnClickListener, so the fragment decides what a
            // button tap does.
            button.setOnClickListener(mParentDialog);
            container.addView(layout, 0);
            // Mode 2 keeps the layout's own button text; mode 3 has one page, so position 0 equals
            // getCount() - 1 and it gets the done text.
            if (mode != 2) {
                if (position == getCount() - 1) {
                    button.setText(mContext.getString(R.string.done_text));
                }
            }
        }
        return layout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Builds a camera controls page; position indexes OverlayFeaturesEnum.values() directly, so
     * enum order is page order and getCount keeps position in range.
     */
    private View initCamControlsTutorial(int position) {


        View view = null;
        // every page except 3 and 4 uses the camera controls layout
        if (position != 3 && position != 4) {
            view = View.inflate(mContext, R.layout.view_help_overlay_page_3, null);
            ImageView generalImage = (ImageView) view.findViewById(R.id.general_image_view);
            generalImage.setBackgroundResource(OverlayFeaturesEnum.values()[position]
                    .getPageImageId());
            if (position == 0) {
                // Pages 0 and 1 tilt their image by 10 degrees in opposite directions.
                generalImage.setRotation(10);
            } else if (position == 1) {
                generalImage.setRotation(-10);
            }

        } else {
            // 3 and 4 use the plain page layout
            view = View.inflate(mContext, R.layout.view_help_overlay_page_1, null);
            //general image view
            View imageLayout = view.findViewById(R.id.general_image_view);
            imageLayout.setBackgroundResource(OverlayFeaturesEnum.values()[position]
                    .getPageImageId());
        }

        TextView descriptionTextView = (TextView) view
                .findViewById(R.id.description_text_view);
        descriptionTextView.setText(OverlayFeaturesEnum.values()[position]
                .getPageTextId());

        return view;

    }

    /**
     * Builds a main screen page: positions 0 and 1 use the audio on/off layout, all others the
     * default layout, both filled from OverlayMainFeaturesEnum at the same position.
     */
    private View initMainActivityTutorial(int position) {
        View view = null;

        if (position == 0 || position == 1) {
            view = View.inflate(mContext, R.layout.view_overlay_audio_on_off, null);
            View imageLayout = view.findViewById(R.id.general_image_view);
            imageLayout.setBackgroundResource(OverlayMainFeaturesEnum.values()[position]
                    .getPageImageId());
        } else {
            view = View.inflate(mContext, R.layout.view_help_main_overlay_page_default, null);
            View imageLayout = view.findViewById(R.id.general_image_view);
            imageLayout.setBackgroundResource(OverlayMainFeaturesEnum.values()[position]
                    .getPageImageId());
        }

        TextView descriptionTextView = (TextView) view
                .findViewById(R.id.description_text_view);
        descriptionTextView.setText(OverlayMainFeaturesEnum.values()[position]
                .getPageTextId());

        return view;
    }


}
