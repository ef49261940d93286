/*
 * Shows a grid or list of categories, each row with its image and name, and highlights the row the
 * user last tapped. A tap sets the shared static flag Method.categoryRecyclerView, stores the
 * tapped position in lastPosition and rebinds every row so that only that row gets the highlight
 * colors. The static flag Method.category, while true, forces normal colors on every row being
 * bound, and it is cleared once the last position has been bound.
 */
package com.pelvitor.eventapp.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelvitor.eventapp.Item.CategoryList;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Method;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    private Activity activity;
    private List<CategoryList> categoryLists;
    /**
     * -1 matches no adapter position, so no row is highlighted until the first tap.
     */
    private int lastPosition = -1;

    public HomeAdapter(Activity activity, List<CategoryList> categoryLists) {
        this.activity = activity;
        this.categoryLists = categoryLists;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.home_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Picasso loads the image asynchronously into the recycled ImageView, replacing whatever
        // the holder showed for an earlier row.
        Picasso.get().load(categoryLists.get(position).getCategory_image()).into(holder.imageView);
        holder.textView.setText(categoryLists.get(position).getCategory_name());

        // The listener is attached again on each bind and captures the position as it was at bind
        // time.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Method.categoryRecyclerView = true;
                lastPosition = position;
                // A full refresh is needed because the row highlighted before must be repainted
                // with normal colors; refreshing only the tapped row would leave two rows
                // highlighted.
                notifyDataSetChanged();
            }
        });

        // Both branches set both colors because holders are recycled and would otherwise keep the
        // colors of the row they showed before.
        if (position == lastPosition){
            holder.textView.setTextColor(activity.getResources().getColor(R.color.toolbar));
            holder.relativeLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }else {
            holder.textView.setTextColor(activity.getResources().getColor(R.color.textView_register));
            holder.relativeLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_background));
        }
        // This runs after the selection check, so while the flag is set it overrides the highlight
        // even on the selected row.
        if (Method.category){
            holder.textView.setTextColor(activity.getResources().getColor(R.color.textView_register));
            holder.relativeLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_background));
        }
        // The flag is reset only when the last position binds; with 5 items it stays true while
        // positions 0 to 3 bind and turns false at position 4, after which the selection colors
        // apply. With an empty list this method never runs, so the flag stays set.
        if (position == categoryLists.size()-1){
            Method.category = false;
        }
    }

    @Override
    public int getItemCount() {
        return categoryLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private TextView textView;
        private RelativeLayout relativeLayout;

        /**
         * Child views are looked up once per holder so that later binds reuse them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView_home_adapter);
            textView = itemView.findViewById(R.id.textView_home_adapter);
            relativeLayout = itemView.findViewById(R.id.relativeLayout_home_adapter);
        }
    }

    /**
     * Callback shape for a tap and a long press on a row, each given the view and its adapter
     * position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

}
