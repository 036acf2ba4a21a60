/*
 * Links the four settings views (toggle, signed-in label, photo-change button, round profile
 * image) to SettingsActivity's fields, and nulls them on unbind. The single-argument constructor
 * looks them up in the activity's decor view. A missing id or a view of the wrong class throws at
 * bind time with the field's name. The stored target is cleared on the first unbind, so calling
 * unbind a second time throws IllegalStateException.
 */
package com.zentatec.schulplus.general;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentatec.schulplus.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target._toggle = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field '_toggle'", ToggleButton.class);
    target._angemeldetAls = Utils.findRequiredViewAsType(source, R.id.angemeldetAls, "field '_angemeldetAls'", TextView.class);
    target.profile_foto_change = Utils.findRequiredViewAsType(source, R.id.profile_foto_change, "field 'profile_foto_change'", Button.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'image'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toggle = null;
    target._angemeldetAls = null;
    target.profile_foto_change = null;
    target.image = null;
  }
}
