/*
 * Shows related articles in a RecyclerView, each item a title over an image, and opens the tapped
 * article in place of the current screen. onCreateViewHolder inflates an item and gives it the app
 * typeface and an entry animation. onBindViewHolder fills the title and loads the image with
 * Picasso. It then sets a click handler that replaces frame_main in the host activity with a
 * FragmentSingleArticle for that item. The constructor's list is kept by reference, so changes to
 * it show only after the adapter is notified.
 */
package com.talretor.youforinformation.wareed.adapters;

import android.content.Context;
import android.graphics.Color;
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

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.entities.EntityArticle;
import com.talretor.youforinformation.wareed.fragments.FragmentSingleArticle;

import java.util.ArrayList;

public class AdapterRelatedArticles extends RecyclerView.Adapter<AdapterRelatedArticles.ViewHolder> {
    private ArrayList<EntityArticle> values;

    public AdapterRelatedArticles(ArrayList<EntityArticle> myDataset) {
        values = myDataset;
    }


    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title;
        public ImageView imgArticle;
        private LinearLayout layout;

        /**
         * Context of the item view, used to load the entry animation and as the Picasso context.
         */
        private Context cntx;

        public ViewHolder(View v) {
            super(v);
            txt_title = (TextView) v.findViewById(R.id.txt_title_related);
            imgArticle = (ImageView) v.findViewById(R.id.img_related);
            layout = (LinearLayout) v.findViewById(R.id.lay_article);
            cntx = v.getContext();
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_related_article, parent, false);
        ViewHolder vh = new ViewHolder(v);
        TypefaceHelper.typeface(v);

        // The ltr_motion animation is attached only here, when a holder is created, not each time
        // a holder is bound.
        Animation animation = AnimationUtils.loadAnimation(vh.cntx, R.anim.ltr_motion);
        vh.itemView.setAnimation(animation);
        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.txt_title.setText(values.get(position).getTitle());
        // Black shadow of radius 10, offset two pixels left and two pixels up.
        holder.txt_title.setShadowLayer(10, -2, -2, Color.BLACK);
        // Shows img_place_holder until the image at the article's address has loaded.
        Picasso.with(holder.cntx).load(values.get(position).getImage())
                .placeholder(R.drawable.img_place_holder)
                .into(holder.imgArticle);

        // The item's context must be a FragmentActivity. The cast throws ClassCastException
        // otherwise.
        final FragmentActivity host = (FragmentActivity) holder.layout.getContext();
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = host.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                FragmentSingleArticle fragment = FragmentSingleArticle.newInstance(values.get(position));
                // Added to the back stack under the name single, so Back pops the article and
                // restores the previous fragment in frame_main.
                ft.replace(R.id.frame_main, fragment).addToBackStack("single");

                ft.commit();
            }
        });


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return values.size();
    }
}
