/*
 * Binds EventsFragment's web view container, cancel text view and progress view from the source
 * view, and routes clicks on the cancel view to goBackPrevious through a debouncing listener.
 * unbind reverses all of this.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;

public class EventsFragment_ViewBinding<T extends EventsFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the cancel view so unbind can detach its click listener.
   */
  private View view2131755352;

  @UiThread
  public EventsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.webViewContainer = Utils.findRequiredViewAsType(source, R.id.web_view_container, "field 'webViewContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel_text_view, "field '_cancelTextView' and method 'goBackPrevious'");
    target._cancelTextView = Utils.castView(view, R.id.cancel_text_view, "field '_cancelTextView'", TextView.class);
    view2131755352 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBackPrevious();
      }
    });
    target._progress = Utils.findRequiredView(source, R.id.progress_layout, "field '_progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webViewContainer = null;
    target._cancelTextView = null;
    target._progress = null;

    // Removing the listener drops the view's reference to target through the anonymous click
    // handler.
    view2131755352.setOnClickListener(null);
    view2131755352 = null;

    this.target = null;
  }
}
