/*
 * Shows a list of AppInfo entries as rows with name, description, rating and an icon that Glide
 * loads from a URI AppUtils builds from the package name. Clicks on a row or on its install button
 * go, with the adapter position, to the optional OnItemClickListener set through
 * setItemClickListener.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.model.AppInfo;
import com.galnonia.secretsofsuccess.support.AppUtils;

import java.util.ArrayList;

public class TrendingAppsAdapter extends RecyclerView.Adapter<TrendingAppsAdapter.TrendingViewHolder> {
    /**
     * The constructor replaces this with the caller's own list rather than a copy; it can end up
     * null, which getItemCount treats as an empty list.
     */
    private ArrayList<AppInfo> items = new ArrayList<>();
    /**
     * Null until setItemClickListener is called, and clicks are ignored while it is null.
     */
    OnItemClickListener itemClickListener;
    private Context context;

    public TrendingAppsAdapter(Context context, ArrayList<AppInfo> trendingItems) {
        this.items = trendingItems;
        this.context= context;
    }

    @NonNull
    @Override
    public TrendingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_app_row_layout, parent, false);
        return new TrendingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrendingViewHolder holder, int position) {
        AppInfo item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.descriptionView.setText(item.getDescription());
        holder.ratingView.setText(item.getRating());

        // load app icon using glide
        RequestOptions requestOptions = new RequestOptions()
                .dontTransform()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        // Loads the icon at its original size with no transformation, decoded as ARGB_8888, and
        // caches only the source data on disk; the request follows the lifecycle of the adapter's
        // context.
        Glide.with(context)
                .load(AppUtils.getAppIconUri(context,item.getPackageName()))
                .apply(requestOptions)
                .into(holder.iconView);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Non-static so onClick can read the adapter's current itemClickListener.
     */
    public class TrendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView descriptionView;
        private AppCompatImageView iconView;
        private TextView ratingView;
        private Button installButton;

        TrendingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            descriptionView = itemView.findViewById(R.id.description);
            iconView = itemView.findViewById(R.id.iconName);
            ratingView = itemView.findViewById(R.id.rating);
            installButton = itemView.findViewById(R.id.install_button);
            // The install button and the whole row share one handler; the listener tells them
            // apart by the view it receives.
            installButton.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) after the item was removed or
                // while a full data refresh is pending; it is passed on unchecked.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
