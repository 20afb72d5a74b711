/*
 * Row position picks a background and a text colour from two parallel arrays, plus a title used as
 * the sample's content description. selected marks one row. A tap moves selected to the tapped
 * row, rebinds every row so only that one is marked, and reports the position and that title.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;

/**
 * The reader's themes: a sample in each theme's colours (the pairs DetailTopicActivity applies),
 * the chosen one marked. A tap marks the tapped theme and tells onItemClickListener its position
 * and title.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ChoiceHolder> {
    /**
     * Indexed by row position together with TEXTS, so entry i of both arrays forms theme i; with
     * eight entries, titles must not be longer than eight.
     */
    private static final int[] BACKGROUNDS = {R.color.col_theme_one_bg, R.color.col_theme_two_bg,
            R.color.col_theme_three_bg, R.color.col_theme_four_bg, R.color.col_theme_five_bg,
            R.color.col_theme_six_bg, R.color.col_theme_seven_bg, R.color.col_theme_one_text};
    /**
     * Entry i is the text colour drawn over BACKGROUNDS[i]; the first four themes share the same
     * text colour.
     */
    private static final int[] TEXTS = {R.color.col_theme_one_text, R.color.col_theme_one_text,
            R.color.col_theme_one_text, R.color.col_theme_one_text, R.color.col_theme_five_text,
            R.color.col_theme_six_text, R.color.col_theme_seven_text, R.color.col_theme_eight_text};

    private final String[] titles;
    /**
     * Marked row index, taken from the constructor and moved by taps; a value outside the titles
     * range marks no row.
     */
    private int selected;
    public OnChoiceClickListener<String> onItemClickListener;

    /** The third argument is taken as the caller passes it; nothing shows what it set. */
    public ThemeAdapter(String[] titles, int selected, int unused) {
        this.titles = titles;
        this.selected = selected;
    }

    @NonNull
    @Override
    public ChoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_choice_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChoiceHolder holder, int position) {
        // For example, position 4 paints col_theme_five_bg behind col_theme_five_text.
        holder.sample.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), BACKGROUNDS[position]));
        holder.sample.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), TEXTS[position]));
        // The title is not drawn; it is set only as the content description, for accessibility
        // services.
        holder.sample.setContentDescription(titles[position]);
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    class ChoiceHolder extends RecyclerView.ViewHolder {
        final TextView sample;

        ChoiceHolder(@NonNull View itemView) {
            super(itemView);
            sample = itemView.findViewById(R.id.choice_sample);
            itemView.setOnClickListener(v -> {
                // The tapped position is saved and every row is rebound, so the old mark clears
                // before the listener is told.
                selected = getAdapterPosition();
                notifyDataSetChanged();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(selected, titles[selected]);
            });
        }
    }
}
