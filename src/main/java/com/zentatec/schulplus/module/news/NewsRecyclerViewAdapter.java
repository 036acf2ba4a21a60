/*
 * Binds news items to RecyclerView rows and forwards taps to a DetailNews callback. Each bind
 * fills the headline, text, "von" author line, bereich and profile image. It shows the post image
 * only when a URL is set, and shows the comment section with a count when commenting is allowed or
 * comments exist. The list is held by reference, so changes the owner makes appear on the next
 * bind.
 */
package com.zentatec.schulplus.module.news;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatec.schulplus.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.ViewHolder> {

    private final List<NewsItem> mValues;
    private final DetailNews mListener;

    public NewsRecyclerViewAdapter(List<NewsItem> items, DetailNews listener) {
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
        holder.content.setText(mValues.get(position).content);
        holder.headline.setText(mValues.get(position).headline);
        holder.subheading.setText("von " + mValues.get(position).author);

        holder.bereich.setText(mValues.get(position).bereich);
        // A null or empty URL hides the image so a recycled row does not keep an earlier picture;
        // otherwise the helper loads the URL into the view.
        if (mValues.get(position).url != null && !mValues.get(position).url.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            UrlImageViewHelper.setUrlDrawable(holder.image, mValues.get(position).url);
        } else {
            holder.image.setVisibility(View.GONE);
        }


        UrlImageViewHelper.setUrlDrawable(holder.profilImage, mValues.get(position).user_url);
        // The listener reads holder.mItem at click time rather than the position, so it reports
        // the item bound last to this holder; a null listener makes taps do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
        // Header rows hide the body text and the sub line; other rows show them again, as a
        // recycled holder may have been a header row.
        if (mValues.get(position).type.equals("postheader")) {
            holder.content.setVisibility(View.GONE);
            holder.subbreich.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.subbreich.setVisibility(View.VISIBLE);
        }

        // Shown when comments are allowed or at least one exists. Example: can_comment false with
        // 2 comments shows "(2) Kommentare", and can_comment true with none shows "(0)
        // Kommentare". Header items have null comments and can_comment false, so the null check
        // keeps their section hidden.
        if(mValues.get(position).can_comment||(mValues.get(position).comments!=null&&mValues.get(position).comments.length()!=0))
        {
            holder.commentBereich.setVisibility(View.VISIBLE);
            holder.commentLine.setText("("+mValues.get(position).comments.length()+") Kommentare");
        }else{
            holder.commentBereich.setVisibility(View.GONE);
        }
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
        public final TextView subheading;
        public final TextView bereich;
        public final LinearLayout subbreich;
        public final CircleImageView profilImage;
        public final LinearLayout commentBereich;
        public NewsItem mItem;
        public final TextView commentLine;

        /**
         * All child views are looked up once here, so binding only sets their content.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            headline = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
            image = view.findViewById(R.id.thumbnail);
            subheading = view.findViewById(R.id.subheading);
            bereich = view.findViewById(R.id.bereich);
            subbreich = view.findViewById(R.id.subbreich);
            profilImage = view.findViewById(R.id.profile_image);
            commentBereich = view.findViewById(R.id.commentBereich);
            commentLine = view.findViewById(R.id.textView9);

        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
