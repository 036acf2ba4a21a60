/*
 * Keeps the caller's list by reference and reads type, headline, content, url and user_url of each
 * NewsItem at bind time. Rows are recycled, so every bind sets the visibility of the content and
 * the thumbnail explicitly. That way a header never keeps a post's text or image, and a post never
 * keeps a header's hidden state.
 */
package com.zentatec.schulplus.module.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zentatec.schulplus.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Binds home NewsItems to fragment_news2 rows. The "postheader" row shows only its headline and
 * profile image. A tap hands the row's item to the OnDetailsHandler.
 */
public class MyNewsRecyclerViewAdapter extends RecyclerView.Adapter<MyNewsRecyclerViewAdapter.ViewHolder> {

    private final List<NewsItem> mValues;
    private final OnDetailsHandler mListener;

    public MyNewsRecyclerViewAdapter(List<NewsItem> items, OnDetailsHandler listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_news2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Only the exact value "postheader" counts as a header; every other type is laid out as a
        // post.
        boolean header = holder.mItem.type.equals("postheader");
        holder.headline.setText(holder.mItem.headline);
        holder.content.setText(holder.mItem.content);
        holder.content.setVisibility(header ? View.GONE : View.VISIBLE);
        // A thumbnail is loaded only for posts whose url is neither null nor empty; otherwise the
        // view is hidden, so a recycled row never shows an older image.
        if (!header && holder.mItem.url != null && !holder.mItem.url.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            UrlImageViewHelper.setUrlDrawable(holder.image, holder.mItem.url);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // The profile image is loaded on every row, headers included, with no check on user_url.
        UrlImageViewHelper.setUrlDrawable(holder.profilImage, holder.mItem.user_url);
        // Set again on every bind and reading holder.mItem when tapped, so the handler gets the
        // item the row shows now.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView headline;
        public final TextView content;
        public final ImageView image;
        public final CircleImageView profilImage;
        public NewsItem mItem;

        /**
         * Looks up the views once per holder; the author and comment areas are hidden here because
         * no bind ever shows them.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            headline = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
            image = view.findViewById(R.id.thumbnail);
            profilImage = view.findViewById(R.id.profile_image);
            // Home posts carry no author line and no comments.
            view.findViewById(R.id.subbreich).setVisibility(View.GONE);
            view.findViewById(R.id.commentBereich).setVisibility(View.GONE);
        }
    }
}
