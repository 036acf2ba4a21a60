/*
 * Adapts a list of Notification objects for a RecyclerView by reusing the fragment_news2 post row,
 * with its image and comment parts hidden. The list is held by reference, not copied, so the
 * owner's changes appear once the adapter is notified. The holder keeps the bound item so that a
 * tap can report it.
 */
package com.zentatec.schulplus.general.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentatec.schulplus.R;
import com.zentatec.schulplus.general.notification.NotificationFragment.OnListFragmentInteractionListener;

import java.text.DateFormat;
import java.util.List;

/**
 * Shows each Notification in a fragment_news2 row: sender, message, created_at (when set) and
 * whether it is read. A tap hands the item to the listener.
 */
public class MyNotificationRecyclerViewAdapter extends RecyclerView.Adapter<MyNotificationRecyclerViewAdapter.ViewHolder> {

    private final List<Notification> mValues;
    private final OnListFragmentInteractionListener mListener;
    /**
     * Used for inflating rows instead of the parent's context.
     */
    private final Context context;

    public MyNotificationRecyclerViewAdapter(List<Notification> items, OnListFragmentInteractionListener listener, Context context) {
        mValues = items;
        mListener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still applies its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_news2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.sender.setText(holder.mItem.sender);
        holder.message.setText(holder.mItem.message);
        // readed true shows "gelesen", false shows "neu".
        holder.readState.setText(holder.mItem.readed ? "gelesen" : "neu");
        // A null created_at clears the view, so a recycled row does not keep an older date;
        // otherwise the date uses the device locale, medium date with short time.
        holder.date.setText(holder.mItem.created_at == null ? ""
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(holder.mItem.created_at));
        // The listener is set again on every bind and reads holder.mItem when tapped, so a
        // recycled row reports the item it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the rows do not react to taps.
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
        public final TextView sender;
        public final TextView message;
        public final TextView readState;
        public final TextView date;
        public Notification mItem;

        /**
         * Maps the post row's views to notification fields: title to sender, content to message,
         * subheading to read state and bereich to date. Picture and comment areas are hidden once
         * per holder, since no bind ever shows them.
         */
        public ViewHolder(View view) {
            super(view);
            sender = view.findViewById(R.id.title);
            message = view.findViewById(R.id.content);
            readState = view.findViewById(R.id.subheading);
            date = view.findViewById(R.id.bereich);
            view.findViewById(R.id.profile_image).setVisibility(View.GONE);
            view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
            view.findViewById(R.id.commentBereich).setVisibility(View.GONE);
        }
    }
}
