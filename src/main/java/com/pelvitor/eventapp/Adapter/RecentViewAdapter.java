/*
 * Shows recently viewed events as cards with a banner, a title and a start-to-end date line, built
 * from a list of SubCategoryList items. The card size comes from the layout file, because unlike
 * the other event adapters this one sets no size in code. A tap passes the card's position to
 * method.interstitialAdShow on the shared Method instance.
 */
package com.pelvitor.eventapp.Adapter;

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
import com.pelvitor.eventapp.Item.SubCategoryList;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Method;

import java.util.List;

public class RecentViewAdapter extends RecyclerView.Adapter<RecentViewAdapter.ViewHolder> {

    private Activity activity;
    private List<SubCategoryList> recentViewLists;
    private Method method;

    public RecentViewAdapter(Activity activity, List<SubCategoryList> recentViewLists, Method method) {
        this.activity = activity;
        this.recentViewLists = recentViewLists;
        this.method = method;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.recentview_event_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The banner is loaded into the recycled ImageView with the logo placeholder shown until
        // the load finishes or fails.
        Picasso.get().load(recentViewLists.get(position).getEvent_banner())
                .placeholder(R.drawable.placeholder_logo)
                .into(holder.imageView);
        holder.textView_title.setText(recentViewLists.get(position).getEvent_title());
        // Joins the start date and time, the localized joining word and the end date and time with
        // single spaces; a null field shows up as "null".
        String time = recentViewLists.get(position).getEvent_start_date()+" "+recentViewLists.get(position).getEvent_start_time()+" "+activity.getResources().getString(R.string.to)+" "+
                recentViewLists.get(position).getEvent_end_date()+" "+recentViewLists.get(position).getEvent_end_time();
        holder.textView_subTitle.setText(time);

        // The listener is set again on each bind, so a recycled holder always reports the position
        // it currently shows.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the bind-time index into recentViewLists, and it is the only
                // thing passed on.
                method.interstitialAdShow(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentViewLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private TextView textView_title;
        private TextView textView_subTitle;
        private RelativeLayout relativeLayout;

        /**
         * Child views are looked up by id once per holder so that binding only fills them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView_recentview_adapter);
            textView_title = itemView.findViewById(R.id.textView_title_recentview_adapter);
            textView_subTitle = itemView.findViewById(R.id.textView_subTitle_recentview_adapter);
            relativeLayout = itemView.findViewById(R.id.relativeLayout_event_adapter);
        }
    }
}
