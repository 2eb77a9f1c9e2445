/*
 * Connects an IntroductoryFragment to its inflated layout by looking up four required views by id.
 * The two views that back fields are stored into the fragment, and each view gets a click listener
 * that forwards to the matching fragment method. The binding keeps its own reference to every view
 * so that unbind can detach the listeners and clear the fields. unbind works once; because it
 * nulls target, a second call throws IllegalStateException.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;

public class IntroductoryFragment_ViewBinding<T extends IntroductoryFragment> implements Unbinder {
  protected T target;

  private View settingCamBtnView;
  private View shareCamBtnView;
  private View buyBtnView;
  private View loginBtnView;

  @UiThread
  public IntroductoryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.setting_cam_btn, "field '_settingCamBtn' and method 'startCamSetup'");
    target._settingCamBtn = view;
    settingCamBtnView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a double tap does not
    // start camera setup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startCamSetup();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_cam_btn, "field '_shareCamBtn' and method 'continueCamSharingProcess'");
    target._shareCamBtn = view;
    shareCamBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueCamSharingProcess();
      }
    });
    // The buy and login buttons have no fragment field and only get a listener.
    view = Utils.findRequiredView(source, R.id.buy_btn, "method 'redirectToBuyCam'");
    buyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redirectToBuyCam();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'goToLoginScreen'");
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLoginScreen();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._settingCamBtn = null;
    target._shareCamBtn = null;

    // Removing each listener drops the anonymous listener, and with it the reference that listener
    // holds to the fragment.
    settingCamBtnView.setOnClickListener(null);
    settingCamBtnView = null;
    shareCamBtnView.setOnClickListener(null);
    shareCamBtnView = null;
    buyBtnView.setOnClickListener(null);
    buyBtnView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;

    this.target = null;
  }
}
