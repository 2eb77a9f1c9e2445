/*
 * Connects a RouterConnectionSuccessFragment to its layout. It finds the existing-user, new-user
 * and back-arrow views, casts the first two into the fragment's SquareButtonCell fields, and
 * forwards clicks on all three views to the fragment's handlers. It also keeps the views itself,
 * so unbind can clear their listeners and the fields. unbind can run only once; after that, target
 * is null and a further call throws.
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

public class RouterConnectionSuccessFragment_ViewBinding<T extends RouterConnectionSuccessFragment> implements Unbinder {
  protected T target;

  private View existingUserView;
  private View newUserView;
  private View backArrowView;

  @UiThread
  public RouterConnectionSuccessFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.existing_user, "field '_existingUserButton' and method 'showExistingUser'");
    // castView throws when the view is not a SquareButtonCell, so a layout change of that
    // element's type fails here at binding time.
    target._existingUserButton = Utils.castView(view, R.id.existing_user, "field '_existingUserButton'", SquareButtonCell.class);
    existingUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showExistingUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_user, "field '_newUserButton' and method 'showCreateNewUser'");
    target._newUserButton = Utils.castView(view, R.id.new_user, "field '_newUserButton'", SquareButtonCell.class);
    newUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCreateNewUser();
      }
    });
    // The back arrow is bound only to the onBackPressed handler; it has no field.
    view = Utils.findRequiredView(source, R.id.camera_setup_back_arrow, "method 'onBackPressed'");
    backArrowView = view;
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
    // Guards against a second unbind call after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._existingUserButton = null;
    target._newUserButton = null;

    existingUserView.setOnClickListener(null);
    existingUserView = null;
    newUserView.setOnClickListener(null);
    newUserView = null;
    backArrowView.setOnClickListener(null);
    backArrowView = null;

    // Nulling target is what makes any later unbind call fail the guard above.
    this.target = null;
  }
}
