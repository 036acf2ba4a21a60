/*
 * Shows one item passed in the intent extras: the headline as title, plain text, and an image
 * loaded from a URL. When non-empty HTML is supplied, only a WebView rendering that HTML is shown
 * and the other views are hidden. Everything is read once in onCreate after the layout and
 * bindings are set up.
 */
package com.zentatec.schulplus.commonViews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zentatec.schulplus.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class DetailActivity extends AppCompatActivity {
    @BindView(R.id.textView8) TextView title;
    @BindView(R.id.textView7) TextView texts;
    @BindView(R.id.webview) WebView webView;
    @BindView(R.id.imageView2) ImageView imageView;

    private String headline=null;
    private String text=null;
    private String html=null;
    private String imageURL=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        Bundle b=getIntent().getExtras();
        // Each extra is checked on its own, so a missing one just leaves that view with its layout
        // default.
        if(b!=null && b.getString("headline")!=null) {
            headline=b.getString("headline");
            title.setText(headline);
            setTitle(headline);
        }
        if(b!=null && b.getString("text")!=null) {
            text=b.getString("text");
            texts.setText(text);
        }
        if(b!=null && b.getString("html")!=null) {
            html=b.getString("html");
        }
        // An empty image string counts as no image, so the ImageView is hidden rather than loading
        // an empty URL.
        if(b!=null && b.getString("image")!=null && !b.getString("image").equals("")) {
            imageURL=b.getString("image");
            UrlImageViewHelper.setUrlDrawable(imageView, imageURL);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // HTML wins over everything above: title, image and text are hidden even if they were
        // filled, though the toolbar title set by setTitle stays.
        if(html!=null && !html.isEmpty()) {
            title.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            texts.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The HTML string is rendered as given, with UTF-8 as its encoding.
            webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
        } else {
            webView.setVisibility(View.GONE);
        }
    }
}
