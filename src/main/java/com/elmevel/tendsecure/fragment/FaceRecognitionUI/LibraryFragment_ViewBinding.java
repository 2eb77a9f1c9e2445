/*
 * Connects LibraryFragment's three bound view fields to views found by id in the inflated layout,
 * and later clears them. The constructor, run by ButterKnife.bind, fails if a required view is
 * missing or of the wrong type; unbind may be called only once per binding.
 */
package com.elmevel.tendsecure.fragment.FaceRecognitionUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;

public class LibraryFragment_ViewBinding<T extends LibraryFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LibraryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mLibarayLayout = Utils.findRequiredViewAsType(source, R.id.libray_frame_layout, "field 'mLibarayLayout'", FrameLayout.class);
    target.mEmptyLibarayLayout = Utils.findRequiredViewAsType(source, R.id.empty_libray_layout, "field 'mEmptyLibarayLayout'", LinearLayout.class);
    target.mCreateButton = Utils.findRequiredViewAsType(source, R.id.create_button, "field 'mCreateButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLibarayLayout = null;
    target.mEmptyLibarayLayout = null;
    target.mCreateButton = null;

    this.target = null;
  }
}
