/*
 * Each row shows a sample in typefaces[position], and selected holds the marked index, starting
 * from the constructor's argument. A tap stores the tapped position, rebinds every row so that
 * only it is marked, and then reports the position and face.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;

/**
 * The reader's fonts: a sample in each face, the chosen one marked. A tap marks the tapped face
 * and tells onItemClickListener its position and face.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ChoiceHolder> {
    private final Typeface[] typefaces;
    private int selected;
    public OnChoiceClickListener<Typeface> onItemClickListener;

    public FontAdapter(Context context, Typeface[] typefaces, int selected) {
        this.typefaces = typefaces;
        // A value outside 0 to typefaces.length - 1 leaves every row unmarked.
        this.selected = selected;
    }

    @NonNull
    @Override
    public ChoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_choice_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChoiceHolder holder, int position) {
        holder.sample.setTypeface(typefaces[position]);
        // The marked look comes from the row's selected state, so the layout must style that
        // state.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return typefaces.length;
    }

    class ChoiceHolder extends RecyclerView.ViewHolder {
        final TextView sample;

        ChoiceHolder(@NonNull View itemView) {
            super(itemView);
            sample = itemView.findViewById(R.id.choice_sample);
            itemView.setOnClickListener(v -> {
                // Rebinding all rows unmarks the previously selected row and marks this one; the
                // position is saved before the listener runs.
                selected = getAdapterPosition();
                notifyDataSetChanged();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(selected, typefaces[selected]);
            });
        }
    }
}
