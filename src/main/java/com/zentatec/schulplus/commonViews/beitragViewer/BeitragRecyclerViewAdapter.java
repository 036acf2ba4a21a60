/*
 * Renders every BeitragItem with one shared layout that has a post area and a comment-input area,
 * switching them by type. "beitrag" shows author, bereich, an optional image and a profile
 * picture. "comment" uses the same area with a smaller headline and no bereich row or image.
 * "newComment" shows only the input area and sends its EditText to the listener when send is
 * tapped. The list is the fragment's own, so the fragment's edits show up once it sets a new
 * adapter.
 */
package com.zentatec.schulplus.commonViews.beitragViewer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentatec.schulplus.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link BeitragItem} and makes a call to the
 * specified {@link BeitragFragmentInteractionListener}.
 */
public class BeitragRecyclerViewAdapter extends RecyclerView.Adapter<BeitragRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy.
     */
    private final List<BeitragItem> mValues;
    private final BeitragFragmentInteractionListener mListener;

    public BeitragRecyclerViewAdapter(List<BeitragItem> items, BeitragFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_beitrag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.content.setText(mValues.get(position).content);
        holder.headline.setText(mValues.get(position).headline);
        // Reset on every bind because holders are recycled; comment rows lower it to 16 below.
        holder.headline.setTextSize(22);
        if(mValues.get(position).type.equals("beitrag")) {
            holder.commentArea.setVisibility(View.GONE);
            holder.beitragArea.setVisibility(View.VISIBLE);
            holder.subheading.setText("von " + mValues.get(position).author);
            holder.bereich.setText(mValues.get(position).bereich);
            holder.subbreich.setVisibility(View.VISIBLE);
            // The image shows only for a non-null, non-empty url; BeitragViewer passes null when
            // the image extra is missing or empty.
            if (mValues.get(position).url != null && !mValues.get(position).url.isEmpty()) {
                holder.image.setVisibility(View.VISIBLE);
                UrlImageViewHelper.setUrlDrawable(holder.image, mValues.get(position).url);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            // Loads the author's picture from user_url into the round view.
            UrlImageViewHelper.setUrlDrawable(holder.profilImage, mValues.get(position).user_url);
        }
        if(mValues.get(position).type.equals("comment")) {
           // Comment rows hide the input area and the post extras, so a recycled holder that
           // showed the post or the input row looks right.
           holder.commentArea.setVisibility(View.GONE);
            holder.beitragArea.setVisibility(View.VISIBLE);
            holder.subbreich.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.headline.setTextSize(16);
            UrlImageViewHelper.setUrlDrawable(holder.profilImage, mValues.get(position).user_url);
        }

        if(mValues.get(position).type.equals("newComment")) {
            holder.commentArea.setVisibility(View.VISIBLE);
            holder.beitragArea.setVisibility(View.GONE);
            // Set on every bind of the input row. It passes this holder's field, so the fragment
            // reads and clears the text that was typed here.
            holder.send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onListFragmentInteraction(holder.kommentarText);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Includes the input row when present.
        return mValues.size();
    }

    /**
     * Looks up every child view once per inflated row; both areas exist in each row, and binding
     * only toggles their visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView headline;
        public final TextView content;
        public final ImageView image;
        public final TextView subheading;
        public final TextView bereich;
        public final LinearLayout subbreich;
        public final CircleImageView profilImage;
        public final RelativeLayout beitragArea;
        public BeitragItem mItem;
        public final LinearLayout commentArea;
        public final Button send;
        public final EditText kommentarText;

        public ViewHolder(View view) {
            super(view);
            headline = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
            image = view.findViewById(R.id.thumbnail);
            subheading = view.findViewById(R.id.subheading);
            bereich = view.findViewById(R.id.bereich);
            subbreich = view.findViewById(R.id.subbreich);
            profilImage = view.findViewById(R.id.profile_image);
            beitragArea = view.findViewById(R.id.beitragArea);
            commentArea = view.findViewById(R.id.commentArea);
            send = view.findViewById(R.id.sendButton);
            kommentarText = view.findViewById(R.id.kommentarText);
        }

        @Override
        public String toString() {
            // Appends the bound content text for debugging output.
            return super.toString() + " '" + content.getText() + "'";
        }
    }
}
