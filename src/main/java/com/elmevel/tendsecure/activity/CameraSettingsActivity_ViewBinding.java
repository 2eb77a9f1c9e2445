package com.elmevel.tendsecure.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;

/**
 * Binds the settings list of the CameraSettingsActivity layout into the target's field, and
 * unbind() releases it again.
 */
public class CameraSettingsActivity_ViewBinding<T extends CameraSettingsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CameraSettingsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing from source.
    target._listView = Utils.findRequiredViewAsType(source, R.id.camera_settings_list, "field '_listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._listView = null;

    this.target = null;
  }
}
