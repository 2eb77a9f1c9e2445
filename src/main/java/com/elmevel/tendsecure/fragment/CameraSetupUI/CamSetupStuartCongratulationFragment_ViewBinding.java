/*
 * Wires the login button in the congratulation layout to goToLoginPage and removes that wiring on
 * unbind.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;

public class CamSetupStuartCongratulationFragment_ViewBinding<T extends CamSetupStuartCongratulationFragment> implements Unbinder {
  protected T target;

  private View loginButtonView;

  @UiThread
  public CamSetupStuartCongratulationFragment_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'goToLoginPage'");
    loginButtonView = view;
    // The debouncing listener drops repeat taps that come too quickly, so a double tap cannot
    // launch the account screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLoginPage();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // The click listener is detached before the view reference is dropped, so a late tap cannot
    // call into a cleared target.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;

    this.target = null;
  }
}
