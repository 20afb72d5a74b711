/*
 * Binds each Article's title and description to a row and reports a tap as the bound Article
 * itself, not its position. Rows are appended with addItems and removed with clear, both working
 * on the adapter's private list.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.models.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of article titles and descriptions. It keeps its own copy of the list it is given, so
 * clearing it leaves the caller's list alone.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ViewHolder> {

    public interface Listener {
        void onArticleClick(Article article);
    }

    public Listener listener;
    private final Context context;
    private final ArrayList<Article> items;

    public ArticlesAdapter(Context context, List<Article> articles) {
        this.context = context;
        // The list is copied, so the caller's list and this adapter's list change independently.
        this.items = new ArrayList<>(articles);
    }

    public void addItems(List<Article> newItems) {
        // No notify call is made here, so the caller must notify the adapter before the new rows
        // appear.
        items.addAll(newItems);
    }

    public void clear() {
        items.clear();
        // notifyDataSetChanged makes the now empty list show at once.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_article, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Article article = items.get(position);
        holder.title.setText(article.title);
        holder.description.setText(article.description);
        // The listener is set again on each bind, so a recycled row reports the article it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            // Taps made while listener is null are ignored.
            if (listener != null)
                listener.onArticleClick(article);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.article_title);
            description = view.findViewById(R.id.article_description);
        }
    }
}
