/*
 * Wraps each given Quote in an ArticleItem once, when constructed, and binds the wrapped quote's
 * title and its HTML description. Each row's holder sends taps to the OnItemClickListener set
 * later, together with the holder's current adapter position.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.models.ArticleItem;

import java.util.ArrayList;

/** Shows the success articles as cards: title and the start of the text; a tap is reported with its position. */
public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ArticleHolder> {
    /** The screen releases these and drops the list when it is destroyed. */
    public ArrayList<ArticleItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private OnItemClickListener listener;

    /**
     * The quotes are copied into items here, so later changes to the caller's list are not seen by
     * this adapter.
     */
    public ArticleListAdapter(Context context, ArrayList<Quote> articles) {
        inflater = LayoutInflater.from(context);
        for (Quote article : articles) {
            items.add(new ArticleItem(article));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ArticleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArticleHolder(inflater.inflate(R.layout.success_article_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleHolder holder, int position) {
        // Row position indexes items, so items must still hold the entry for every row being
        // bound.
        Quote article = items.get(position).article;
        holder.title.setText(article.getTitle());
        // The description is parsed as HTML, so tags in it become styled text rather than being
        // shown literally.
        holder.description.setText(Html.fromHtml(article.getDescription()));
    }

    @Override
    public int getItemCount() {
        // A null items list counts as zero rows, so dropping the list does not crash the adapter.
        return items == null ? 0 : items.size();
    }

    class ArticleHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        ArticleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.article_title);
            description = itemView.findViewById(R.id.article_description);
            itemView.setOnClickListener(v -> {
                // Taps made before a listener is set are ignored.
                if (listener != null)
                    listener.onItemClick(v, getAdapterPosition());
            });
        }
    }
}
