package com.galnonia.secretsofsuccess.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.model.Quote;

import java.util.ArrayList;

/**
 * Rows of quotes: the text, the favourite mark and the favourite, copy and share controls. A tap
 * on a control or on the row goes to the click listener with the view tapped.
 */
public class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.QuoteHolder> {

    private final Context context;
    private final ArrayList<Object> items;
    private QuoteClickListener clickListener;

    public QuotesAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setClickListener(QuoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public QuoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuoteHolder(LayoutInflater.from(context).inflate(R.layout.row_quote, parent, false));
    }

    @Override
    public void onBindViewHolder(QuoteHolder holder, int position) {
        Quote quote = (Quote) items.get(position);
        holder.text.setText(quote.getDescription() != null ? Html.fromHtml(quote.getDescription()) : "");
        holder.bookmark.setImageResource("1".equals(quote.getFavourite()) ? R.drawable.favorite1 : R.drawable.favorite0);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class QuoteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;
        final ImageView bookmark;

        QuoteHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.quote_text);
            bookmark = itemView.findViewById(R.id.bookmark_image);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.bookmark_layout).setOnClickListener(this);
            itemView.findViewById(R.id.copy_layout).setOnClickListener(this);
            itemView.findViewById(R.id.share_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION)
                clickListener.onItemClick(view, position, items.get(position));
        }
    }
}
