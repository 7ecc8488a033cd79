/*
 * Shows one article passed in as a Serializable argument, then lists every other locally stored
 * article in a horizontal strip beneath it. newInstance puts the article in the bundle, and
 * onCreate reads it back and sends a screen view named after its title. onCreateView fills the
 * title, date, content and image, then builds the related list from SQLite. The action-bar icon
 * acts as a back button.
 */
package com.talretor.youforinformation.wareed.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.adapters.AdapterRelatedArticles;
import com.talretor.youforinformation.wareed.entities.EntityArticle;

import java.util.ArrayList;

/**
 * One article, with the other stored articles below it as related ones.
 */
public class FragmentSingleArticle extends Fragment {
    private static final String ARTICLE = "ARTICLE";
    /**
     * onCreate and onCreateView dereference this without a check, so the fragment needs a non-null
     * article in its arguments, as newInstance provides.
     */
    private EntityArticle article;
    private Tracker mTracker;

    public FragmentSingleArticle() {
        // Required empty public constructor
    }

    /**
     * putSerializable requires EntityArticle to be Serializable; keeping it in the arguments lets
     * the system recreate the fragment with the same article.
     */
    public static FragmentSingleArticle newInstance(EntityArticle article) {
        FragmentSingleArticle fragment = new FragmentSingleArticle();
        Bundle args = new Bundle();
        args.putSerializable(ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            article = (EntityArticle) getArguments().getSerializable(ARTICLE);
        }
        setHasOptionsMenu(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // For example, a title "Iron and you" produces the screen string, a space, then "Iron and
        // you".
        mTracker.setScreenName(getString(R.string.screen) + " " + article.getTitle());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_article, container, false);
        // The action-bar title is the generic articles string, not this article's title.
        HelperFunctions.setActionBarTitle(getActivity(), getString(R.string.articles));
        ((TextView) rootView.findViewById(R.id.txt_title)).setText(article.getTitle());
        ((TextView) rootView.findViewById(R.id.txt_date)).setText(article.getCreated_at());
        ((TextView) rootView.findViewById(R.id.txt_content)).setText(article.getContent());
        // Picasso shows the placeholder drawable in img_article until the image from
        // article.getImage() has loaded.
        Picasso.with(getContext())
                .load(article.getImage())
                .placeholder(R.drawable.img_place_holder)
                .into((ImageView) rootView.findViewById(R.id.img_article));

        //related articles: the other stored ones
        ArrayList<EntityArticle> related = new ArrayList<>();
        // Ids are compared with equals rather than by reference, because the argument article is a
        // separate instance from the ones read from the database. For example, stored ids 12, 77
        // and 90 with article 77 give related 12 and 90.
        for (EntityArticle stored : new SqliteHandler(getContext()).getArticles()) {
            if (!stored.getId().equals(article.getId())) {
                related.add(stored);
            }
        }
        RecyclerView rcvRelated = (RecyclerView) rootView.findViewById(R.id.rcv_related);
        // A horizontal layout that is not reversed, so related articles keep the order in which
        // getArticles returned them.
        rcvRelated.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // When this is the only stored article, the list is empty and the strip stays blank.
        rcvRelated.setAdapter(new AdapterRelatedArticles(related));

        TypefaceHelper.typeface(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Swaps the icon of the activity's existing actionbar_icon item for a back arrow.
        menu.findItem(R.id.actionbar_icon).setIcon(R.mipmap.ic_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.actionbar_icon:
                // Pops the top back-stack entry, returning to the screen that opened the article.
                getActivity().getSupportFragmentManager().popBackStack();
                returnValue = true;
                break;
        }

        return returnValue;
    }
}
