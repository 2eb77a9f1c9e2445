/*
 * Connects CamSetupExistingUserLoginFragment to its inflated layout. The constructor finds four
 * required views and assigns them to the fragment's fields, then puts click handlers on four more
 * views that call the fragment's handler methods. unbind undoes all of this, nulling the fields
 * and removing the listeners, and may run only once.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.view.TendNamedNobelEditText;

public class CamSetupExistingUserLoginFragment_ViewBinding<T extends CamSetupExistingUserLoginFragment> implements Unbinder {
  /**
   * Set to null by unbind, which then uses it as the marker that the bindings are already cleared.
   */
  protected T target;

  /**
   * Each clickable view is kept so that unbind can remove its listener; the same holds for the
   * next three fields.
   */
  private View viewBackArrow;

  private View viewSignUpText;

  private View viewContinueButton;

  private View viewSignUpButton;

  @UiThread
  public CamSetupExistingUserLoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, and the
    // quoted text names the field in that error.
    target._username = Utils.findRequiredViewAsType(source, R.id.username_field, "field '_username'", TendNamedNobelEditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordEditText'", EditText.class);
    target.mValidationText = Utils.findRequiredViewAsType(source, R.id.validation_text, "field 'mValidationText'", TextView.class);
    target.passwordVisibilityCheckBox = Utils.findRequiredViewAsType(source, R.id.password_visibility_checkbox, "field 'passwordVisibilityCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.camera_setup_back_arrow, "method 'popFromBackStack'");
    viewBackArrow = view;
    // A DebouncingOnClickListener ignores clicks that arrive before the previous one has finished
    // being dispatched, so a quick double tap on continue does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.popFromBackStack();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up_text_view, "method 'showSignUpFrag'");
    viewSignUpText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSignUpFrag();
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_button, "method 'doLogin'");
    viewContinueButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up_button, "method 'toSignUpPage'");
    viewSignUpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSignUpPage();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here instead of touching the cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once these fields are null, the fragment's null check in afterTextChanged skips the
    // validation text.
    target._username = null;
    target.mPasswordEditText = null;
    target.mValidationText = null;
    target.passwordVisibilityCheckBox = null;

    // With the listeners removed, clicks no longer reach a fragment whose views are gone.
    viewBackArrow.setOnClickListener(null);
    viewBackArrow = null;
    viewSignUpText.setOnClickListener(null);
    viewSignUpText = null;
    viewContinueButton.setOnClickListener(null);
    viewContinueButton = null;
    viewSignUpButton.setOnClickListener(null);
    viewSignUpButton = null;

    // Marks the bindings as cleared for the check above.
    this.target = null;
  }
}
