/*
 * Sets the progress view field of CamSetupPasswordDialogProgressFrag from the inflated layout and
 * clears it again when unbind is called.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.view.TendDottedProgress;

public class CamSetupPasswordDialogProgressFrag_ViewBinding<T extends CamSetupPasswordDialogProgressFrag> implements Unbinder {
  protected T target;

  @UiThread
  public CamSetupPasswordDialogProgressFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no view with that id or if the view is not a TendDottedProgress, so
    // a mismatched layout fails when the view is bound.
    target._progress = Utils.findRequiredViewAsType(source, R.id.progress, "field '_progress'", TendDottedProgress.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._progress = null;

    this.target = null;
  }
}
