/*
 * Copies views from a layout into the fields of a CameraControlsActivity and later clears them.
 * The constructor looks up each view by id and stores it in the matching field of the target.
 * unbind() sets every field back to null and drops the target, so each binding can be used for
 * only one unbind call.
 */
package com.elmevel.tendsecure.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.view.CameraToggle;

public class CameraControlsActivity_ViewBinding<T extends CameraControlsActivity> implements Unbinder {
  /**
   * Holds the activity whose fields were filled; unbind() clears it, and this null value is what
   * makes a second unbind() throw.
   */
  protected T target;

  @UiThread
  public CameraControlsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup must find its view, with the right type where a type is given, or it throws; the
    // quoted field name appears in that error message.
    target._cameraToggle = Utils.findRequiredViewAsType(source, R.id.camera_toggle, "field '_cameraToggle'", CameraToggle.class);
    target._microphoneText = Utils.findRequiredViewAsType(source, R.id.microphone_icon, "field '_microphoneText'", TextView.class);
    target._brightnessText = Utils.findRequiredViewAsType(source, R.id.brightness_icon, "field '_brightnessText'", TextView.class);
    target._speakerText = Utils.findRequiredViewAsType(source, R.id.speaker_icon, "field '_speakerText'", TextView.class);
    // The line views have no type argument and are stored as plain View objects.
    target._microphoneLine = Utils.findRequiredView(source, R.id.microphone_line, "field '_microphoneLine'");
    target._brightnessLine = Utils.findRequiredView(source, R.id.brightness_line, "field '_brightnessLine'");
    target._musicText = Utils.findRequiredViewAsType(source, R.id.music_icon, "field '_musicText'", TextView.class);
    target._shareText = Utils.findRequiredViewAsType(source, R.id.share_icon, "field '_shareText'", TextView.class);
    target._speakerLine = Utils.findRequiredView(source, R.id.speaker_line, "field '_speakerLine'");
    target._shareLine = Utils.findRequiredView(source, R.id.share_line, "field '_shareLine'");
    target._musicLine = Utils.findRequiredView(source, R.id.music_line, "field '_musicLine'");
    target._randomMinionLine = Utils.findRequiredView(source, R.id.random_minion_line, "field '_randomMinionLine'");
    target._randomMinionText = Utils.findRequiredViewAsType(source, R.id.random_minion_icon, "field '_randomMinionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind() twice is treated as a misuse rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field lets the activity's views be released; any code that reads these fields
    // after unbind sees null.
    target._cameraToggle = null;
    target._microphoneText = null;
    target._brightnessText = null;
    target._speakerText = null;
    target._microphoneLine = null;
    target._brightnessLine = null;
    target._musicText = null;
    target._shareText = null;
    target._speakerLine = null;
    target._shareLine = null;
    target._musicLine = null;
    target._randomMinionLine = null;
    target._randomMinionText = null;

    // Clearing the target last turns a later unbind() into the IllegalStateException above.
    this.target = null;
  }
}
