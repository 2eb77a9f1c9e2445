/*
 * Connects the sign-up fragment to its layout. It assigns each bound view to the fragment's fields
 * and attaches click listeners that call the fragment's handler methods. unbind reverses all of
 * this and may run only once per binding.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.view.TendNamedNobelEditText;

public class CamSetupAccountCreationFragment_ViewBinding<T extends CamSetupAccountCreationFragment> implements Unbinder {
  protected T target;

  /**
   * Each clicked view is held here so unbind can remove its listener later.
   */
  private View view2131755241;

  private View view2131755255;

  private View view2131755240;

  private View view2131755262;

  @UiThread
  public CamSetupAccountCreationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is missing from the layout
    // or has the wrong type.
    target._username = Utils.findRequiredViewAsType(source, R.id.username_field, "field '_username'", TendNamedNobelEditText.class);
    target._email = Utils.findRequiredViewAsType(source, R.id.email_field, "field '_email'", TendNamedNobelEditText.class);
    target._validationText = Utils.findRequiredViewAsType(source, R.id.account_validation_text, "field '_validationText'", TextView.class);
    target._subscribeCheckBox = Utils.findRequiredViewAsType(source, R.id.subscribe_checkbox, "field '_subscribeCheckBox'", CheckBox.class);
    // The sign-up button is both a field and a click target, so it is found once, cast for the
    // field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.account_signup_btn, "field '_singupButton' and method 'doSignUp'");
    target._singupButton = Utils.castView(view, R.id.account_signup_btn, "field '_singupButton'", Button.class);
    view2131755241 = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls doSignUp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSignUp();
      }
    });
    target._privacyText = Utils.findRequiredViewAsType(source, R.id.privacy_policy_text, "field '_privacyText'", TextView.class);
    target._passwordEditText = Utils.findRequiredViewAsType(source, R.id.account_password_edit, "field '_passwordEditText'", EditText.class);
    target._reEnterPasswordField = Utils.findRequiredViewAsType(source, R.id.account_confm_pwd_edit, "field '_reEnterPasswordField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.camera_setup_back_arrow, "method 'popFromBackStack'");
    view2131755255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.popFromBackStack();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_login_text, "method 'showNextFrag'");
    view2131755240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNextFrag();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button, "method 'toLoginPage'");
    view2131755262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toLoginPage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to views that are being destroyed.
    target._username = null;
    target._email = null;
    target._validationText = null;
    target._subscribeCheckBox = null;
    target._singupButton = null;
    target._privacyText = null;
    target._passwordEditText = null;
    target._reEnterPasswordField = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the fragment.
    view2131755241.setOnClickListener(null);
    view2131755241 = null;
    view2131755255.setOnClickListener(null);
    view2131755255 = null;
    view2131755240.setOnClickListener(null);
    view2131755240 = null;
    view2131755262.setOnClickListener(null);
    view2131755262 = null;

    // Clearing target marks the binding as released for the check at the top of unbind.
    this.target = null;
  }
}
