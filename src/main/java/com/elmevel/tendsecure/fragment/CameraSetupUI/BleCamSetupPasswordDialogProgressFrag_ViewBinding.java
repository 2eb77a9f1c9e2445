/*
 * Connects the fragment's _progress field to the R.id.progress view of an inflated layout and
 * clears it again on unbind.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.view.TendDottedProgress;

public class BleCamSetupPasswordDialogProgressFrag_ViewBinding<T extends BleCamSetupPasswordDialogProgressFrag> implements Unbinder {
  protected T target;

  @UiThread
  public BleCamSetupPasswordDialogProgressFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no R.id.progress view or that view is not a TendDottedProgress.
    target._progress = Utils.findRequiredViewAsType(source, R.id.progress, "field '_progress'", TendDottedProgress.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled below, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._progress = null;

    this.target = null;
  }
}
