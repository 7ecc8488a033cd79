/*
 * Binds a list of articles to RecyclerView rows, each showing a shadowed title over an image that
 * Picasso loads. Every row gets two click handlers. The share icon builds a plain text share
 * intent from the title and a post address ending in the article id, then records an analytics
 * event. Tapping the rest of the row swaps FragmentSingleArticle for that article into the main
 * frame and adds the step to the back stack. getItemCount reads the size of the list passed in.
 */
package com.talretor.youforinformation.wareed.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.entities.EntityArticle;
import com.talretor.youforinformation.wareed.fragments.FragmentSingleArticle;

import java.util.ArrayList;

public class AdapterArticles extends RecyclerView.Adapter<AdapterArticles.ViewHolder> {
    /**
     * The caller's list itself is kept, not a copy, so later changes to it show up here.
     */
    private ArrayList<EntityArticle> values;
    private Tracker mTracker;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title;
        public ImageView imgArticle;
        private Context cntx;
        private LinearLayout layout;
        public ImageView imgShare;

        public ViewHolder(View v) {
            super(v);
            txt_title = (TextView) v.findViewById(R.id.txt_title);
            imgArticle = (ImageView) v.findViewById(R.id.img_article);
            imgShare = (ImageView) v.findViewById(R.id.img_share);
            layout = (LinearLayout) v.findViewById(R.id.lay_article);
            // Context of the inflated row, used for Picasso, resources, analytics and starting the
            // share activity.
            cntx = v.getContext();
        }
    }

    public AdapterArticles(ArrayList<EntityArticle> myDataset) {
        values = myDataset;
    }

    @Override
    public AdapterArticles.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_article, parent, false);
        final ViewHolder vh = new ViewHolder(v);

        TypefaceHelper.typeface(v);

        /**load and apply animation **/
        Animation animation = AnimationUtils.loadAnimation(vh.cntx, R.anim.btt_motion);
        // The animation is set once for each new holder here rather than on each bind.
        vh.itemView.setAnimation(animation);


        return vh;
    }

    @Override
    public void onBindViewHolder(final AdapterArticles.ViewHolder holder, final int position) {
        //set title and image
        holder.txt_title.setText(values.get(position).getTitle());
        // A black shadow with radius 10, offset 2 px left and 2 px up, keeps the title readable
        // over the image.
        holder.txt_title.setShadowLayer(10, -2, -2, Color.BLACK);
        Picasso.with(holder.cntx)
                .load(values.get(position).getImage())
                .placeholder(R.drawable.img_place_holder)
                .into(holder.imgArticle);

        /**Setting onClickListener on the image for sharing**/
        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    //*** share article *** //
                    Intent shareApplication = new Intent(Intent.ACTION_SEND);
                    shareApplication.setType("text/plain");
                    // Share text is the title, a newline, then the post address ending in the
                    // article id.
                    shareApplication.putExtra(Intent.EXTRA_TEXT, values.get(position).getTitle() + "\nhttps://bloodapp.example/post/" + values.get(position).getId());
                    Intent shareIntent = Intent.createChooser(shareApplication, holder.cntx.getResources().getString(R.string.share_article));
                    // NEW_TASK lets startActivity work even when cntx is not an Activity context.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Checks the inner send intent rather than the chooser, so nothing starts when
                    // no app takes plain text; the analytics event is still sent.
                    if (shareApplication.resolveActivity(holder.cntx.getPackageManager()) != null) {
                        holder.cntx.startActivity(shareIntent);
                    }
                    // The application must be an AnalyticsApplication; any exception in this block
                    // is caught and only printed.
                    AnalyticsApplication application = (AnalyticsApplication) holder.cntx.getApplicationContext();
                    mTracker = application.getDefaultTracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(holder.cntx.getString(R.string.share_article))
                            .setAction(values.get(position).getTitle())
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        /**Setting onClickListener on the whole layout to navigate for single article **/
        final FragmentActivity host = (FragmentActivity) holder.layout.getContext();
        // The row context is cast to FragmentActivity, so the list must sit in such an activity
        // whose layout holds frame_main. position is the index captured at bind time.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = host.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment fragment = FragmentSingleArticle.newInstance(values.get(position));
                ft.replace(R.id.frame_main, fragment).addToBackStack("single");
                ft.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the list size; an empty list shows no rows.
        return values.size();
    }
}
