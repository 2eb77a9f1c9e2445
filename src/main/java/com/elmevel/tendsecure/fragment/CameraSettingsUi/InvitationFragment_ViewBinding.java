/*
 * Connects the fragment to its layout. The constructor looks up both text fields and the share
 * button, failing if any is missing, and routes button clicks to submit. unbind reverses this and
 * may run only once.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;

public class InvitationFragment_ViewBinding<T extends InvitationFragment> implements Unbinder {
  protected T target;

  private View shareButtonView;

  @UiThread
  public InvitationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target._emailEditText = Utils.findRequiredViewAsType(source, R.id.invitaion_email_address_edit_text, "field '_emailEditText'", EditText.class);
    target._invitationMsgEditText = Utils.findRequiredViewAsType(source, R.id.invitation_body_edit_text, "field '_invitationMsgEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.share_btn, "method 'submit'");
    shareButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap sends one invitation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._emailEditText = null;
    target._invitationMsgEditText = null;

    shareButtonView.setOnClickListener(null);
    shareButtonView = null;

    this.target = null;
  }
}
