/*
 * Shows a full-width, title-less progress dialog whose layout holds nine text views. Inflating the
 * view also recolors those nine views to the app's black text color; the style is set in onCreate,
 * before the dialog window exists.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevel.tendsecure.R;

public class ProgressDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to container, because the DialogFragment puts the returned
        // view into its own dialog window.
        View view = inflater.inflate(R.layout.fragment_progress_dialog, container, false);
        
        initViews(view);
        return view;
    }
    
    /**
     * Runs during onCreateView, so getActivity() is already attached. All nine views (image_1 to
     * image_9) must exist in the layout as TextViews, or the cast or the call on null throws. Each
     * one gets the same resolved color.
     */
    public void initViews(View view) {
        
        ((TextView) view.findViewById(R.id.image_1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        ((TextView) view.findViewById(R.id.image_2)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        ((TextView) view.findViewById(R.id.image_3)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        ((TextView) view.findViewById(R.id.image_4)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        ((TextView) view.findViewById(R.id.image_5)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        ((TextView) view.findViewById(R.id.image_6)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        ((TextView) view.findViewById(R.id.image_7)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        ((TextView) view.findViewById(R.id.image_8)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        ((TextView) view.findViewById(R.id.image_9)).setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called in onCreate, before the dialog is built, for the no-title style and the
        // NoActionBar theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE,  R.style.NoActionBar);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

}
