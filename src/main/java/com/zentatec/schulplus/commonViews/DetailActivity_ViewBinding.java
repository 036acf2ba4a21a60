/*
 * Binds the four views of DetailActivity's layout to its fields, and clears them again on unbind.
 * The one-argument constructor searches the window's decor view. Each lookup throws, naming the
 * field, when the id is missing or the view has another type. unbind may run only once.
 */
package com.zentatec.schulplus.commonViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentatec.schulplus.R;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.textView8, "field 'title'", TextView.class);
    target.texts = Utils.findRequiredViewAsType(source, R.id.textView7, "field 'texts'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailActivity target = this.target;
    // target doubles as the bound marker: it is null after the first unbind, so a second call
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.texts = null;
    target.webView = null;
    target.imageView = null;
  }
}
