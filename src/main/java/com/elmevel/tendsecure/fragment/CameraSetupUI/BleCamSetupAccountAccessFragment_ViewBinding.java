/*
 * Connects BleCamSetupAccountAccessFragment to its inflated view. The constructor finds both
 * account buttons and the back arrow in source, stores the buttons in the target's fields, and
 * routes each click to the matching target method through a DebouncingOnClickListener. The found
 * views are kept so that unbind can remove their listeners and clear the target's fields. unbind
 * works once per binding; a second call throws IllegalStateException.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.view.SquareButtonCell;

public class BleCamSetupAccountAccessFragment_ViewBinding<T extends BleCamSetupAccountAccessFragment> implements Unbinder {
  protected T target;

  private View view2131755258;

  private View view2131755259;

  private View view2131755255;

  @UiThread
  public BleCamSetupAccountAccessFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source. The description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.existing_user, "field '_existingUserButton' and method 'showExistingUser'");
    target._existingUserButton = Utils.castView(view, R.id.existing_user, "field '_existingUserButton'", SquareButtonCell.class);
    view2131755258 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showExistingUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_user, "field '_newUserButton' and method 'showCreateNewUser'");
    target._newUserButton = Utils.castView(view, R.id.new_user, "field '_newUserButton'", SquareButtonCell.class);
    view2131755259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCreateNewUser();
      }
    });
    // The back arrow is bound only to a method, so no field on the target is set for it.
    view = Utils.findRequiredView(source, R.id.camera_setup_back_arrow, "method 'onBackPressed'");
    view2131755255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks a binding that has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._existingUserButton = null;
    target._newUserButton = null;

    // Each listener is removed before its view reference is dropped, so a later click no longer
    // calls into the fragment.
    view2131755258.setOnClickListener(null);
    view2131755258 = null;
    view2131755259.setOnClickListener(null);
    view2131755259 = null;
    view2131755255.setOnClickListener(null);
    view2131755255 = null;

    this.target = null;
  }
}
