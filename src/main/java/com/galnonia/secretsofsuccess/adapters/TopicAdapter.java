package com.galnonia.secretsofsuccess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.model.Quote;

import java.util.ArrayList;

/**
 * Rows of ShowDetailListActivity: a quote's title with its favourite, copy and read controls. The
 * favourite and read controls are selected while the quote's value is "1". A tap on the row or on a
 * control is passed to the listener with the clicked view and the row's position.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    private ArrayList<Quote> topics;
    public OnItemClickListener listener;
    /** The row kind a caller asked for: 2 is a title alone (AllTopicsListActivity). */
    public int viewType;

    public TopicAdapter(Context context, ArrayList<Quote> topics) {
        this.topics = topics;
    }

    public TopicAdapter(Context context, ArrayList<Quote> topics, int viewType) {
        this(context, topics);
        this.viewType = viewType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_detail_list_row, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        Quote topic = topics.get(position);
        holder.title.setText(topic.getTitle());
        holder.favourite.setSelected("1".equals(topic.getFavourite()));
        holder.read.setSelected("1".equals(topic.getRead()));
    }

    @Override
    public int getItemCount() {
        return topics != null ? topics.size() : 0;
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        View favourite;
        View read;

        TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.detill_row_title);
            favourite = itemView.findViewById(R.id.detill_row_favourite);
            read = itemView.findViewById(R.id.detill_row_read_status);
            favourite.setOnClickListener(this);
            read.setOnClickListener(this);
            itemView.findViewById(R.id.detill_row_copy_clipbaord).setOnClickListener(this);
            itemView.setOnClickListener(this);
            // Rows of view type 2 show the title alone: the whole row opens the topic
            if (viewType == 2) ((View) favourite.getParent()).setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }
}
