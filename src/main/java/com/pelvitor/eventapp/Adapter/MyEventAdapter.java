/*
 * Shows event cards from a list of SubCategoryList items, each with a banner, a logo, a title and
 * a start-to-end date line. The shared Method instance provides the screen width once in the
 * constructor, and that width sets the banner size on every bind. A tap on a card hands its
 * position to method.interstitialAdShow.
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

public class MyEventAdapter extends RecyclerView.Adapter<MyEventAdapter.ViewHolder> {

    private Activity activity;
    private List<SubCategoryList> subCategoryLists;
    private Method method;
    private int columnWidth;

    public MyEventAdapter(Activity activity, List<SubCategoryList> subCategoryLists, Method method) {
        this.activity = activity;
        this.subCategoryLists = subCategoryLists;
        this.method = method;

        // The width is read only here, so after a change in screen width the cards keep the old
        // size until a new adapter is built.
        columnWidth = method.getScreenWidth();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.my_event_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The banner spans the full width and is half as tall minus 40 pixels, using integer
        // division; a width of 1080 gives 1080 by 500 and a width of 1081 gives 1081 by 500. It is
        // set on every bind because holders are recycled.
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth / 2 - 40));

        // The placeholder is shown until Picasso finishes loading the banner, and it stays if the
        // load fails.
        Picasso.get().load(subCategoryLists.get(position).getEvent_banner())
                .placeholder(R.drawable.placeholder_banner)
                .into(holder.imageView);
        Picasso.get().load(subCategoryLists.get(position).getEvent_logo())
                .placeholder(R.drawable.placeholder_logo)
                .into(holder.imageView_logo);
        holder.textView_title.setText(subCategoryLists.get(position).getEvent_title());
        // Builds "startDate startTime <to> endDate endTime", with the joining word taken from the
        // string resource so it follows the app's language; a null field would appear as the text
        // "null".
        String time = subCategoryLists.get(position).getEvent_start_date()+" "+subCategoryLists.get(position).getEvent_start_time()+" "+activity.getResources().getString(R.string.to)+" "+
                subCategoryLists.get(position).getEvent_end_date()+" "+subCategoryLists.get(position).getEvent_end_time();
        holder.textView_subTitle.setText(time);
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the index is passed, so it refers to this list's order as it was when the
                // row was bound.
                method.interstitialAdShow(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subCategoryLists.size();
    }

    /**
     * Holds the card's child views, found once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private ImageView imageView_logo;
        private TextView textView_title;
        private TextView textView_subTitle;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView_my_event_adapter);
            imageView_logo = itemView.findViewById(R.id.imageView_logo_my_event_adapter);
            textView_title = itemView.findViewById(R.id.textView_title_my_event_adapter);
            textView_subTitle = itemView.findViewById(R.id.textView_subTitle_my_event_adapter);
            relativeLayout = itemView.findViewById(R.id.relativeLayout_my_event_adapter);
        }
    }
}
