/*
 * Shows a fixed count of cells, each loading a bitmap from the backgrounds asset folder when it is
 * bound. Position p shows image bg(p + 1). A tap passes the zero-based adapter position to
 * clickListener, so the listener gets one less than the image's number.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AppUtils;

/**
 * Grid of the background images the app ships (assets/backgrounds/bg1..bg39.jpg). A tap passes the
 * cell's adapter position to clickListener.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
    public interface ClickListener {
        void onItemClick(int position);
    }

    public ClickListener clickListener;
    private final Context context;

    public WallpaperAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position) {
        // Position 0 loads bg1 and position 38 loads bg39; the image is loaded again every time a
        // cell is bound.
        holder.imageView.setImageBitmap(AppUtils.loadAssetImage(context, "backgrounds", "bg" + (position + 1)));
    }

    @Override
    public int getItemCount() {
        // The count is fixed rather than read from the assets, so it has to match the number of
        // background images shipped.
        return 39;
    }

    class WallpaperViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wallpaper_image);
            itemView.setOnClickListener(v -> {
                // Taps made while no listener is set are ignored.
                if (clickListener != null)
                    clickListener.onItemClick(getAdapterPosition());
            });
        }
    }
}
