/*
 * Binds CreatePost's five annotated view fields by looking up each id in a source view and
 * checking its type, and sets them back to null on unbind.
 */
package com.zentatec.schulplus.commonViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentatec.schulplus.R;

public class CreatePost_ViewBinding implements Unbinder {
  private CreatePost target;

  @UiThread
  public CreatePost_ViewBinding(CreatePost target) {
    // Uses the window's decor view as the source, so it works only after setContentView, which is
    // why onCreate binds after setting the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreatePost_ViewBinding(CreatePost target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field if the id is missing from the
    // layout or the view has a different type.
    target._sendButton = Utils.findRequiredViewAsType(source, R.id.send_contact, "field '_sendButton'", Button.class);
    target._anhang = Utils.findRequiredViewAsType(source, R.id.anhang, "field '_anhang'", Button.class);
    target._detailanhang = Utils.findRequiredViewAsType(source, R.id.countanhang, "field '_detailanhang'", TextView.class);
    target._headline = Utils.findRequiredViewAsType(source, R.id.mail, "field '_headline'", EditText.class);
    target._message = Utils.findRequiredViewAsType(source, R.id.message, "field '_message'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreatePost target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of silently clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._sendButton = null;
    target._anhang = null;
    target._detailanhang = null;
    target._headline = null;
    target._message = null;
  }
}
