/*
 * Shows the article list. On first view creation it starts a shimmer placeholder and has
 * VolleyHelperClass load the articles into the RecyclerView; a pull on the SwipeRefreshLayout
 * repeats that load. The inflated view is cached in rootView, so a returning fragment reuses the
 * loaded list instead of fetching again. onCreate reports a screen view to the application's
 * Tracker. The action bar icon shows a back arrow whenever the back stack is not empty, and
 * tapping it pops one entry.
 */
package com.talretor.youforinformation.wareed.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.VolleyHelperClass;

import io.supercharge.shimmerlayout.ShimmerLayout;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentArticlesList.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmentArticlesList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentArticlesList extends Fragment {

    RecyclerView rcvArticles;
    View rootView;
    /**
     * Replaced by a new helper on each refresh.
     */
    VolleyHelperClass v;
    SwipeRefreshLayout swipeRefreshLayout;
    ShimmerLayout shimmerLayout;
    private Tracker mTracker;

    private OnFragmentInteractionListener mListener;

    public FragmentArticlesList() {
        // Required empty public constructor
    }


    public static FragmentArticlesList newInstance(String param1, String param2) {
        FragmentArticlesList fragment = new FragmentArticlesList();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        // The cast requires the application class to be AnalyticsApplication. The screen name
        // joins the two strings with a space and is sent once per fragment creation, not once per
        // view creation.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.articles));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        HelperFunctions.setActionBarTitle(getActivity(), getString(R.string.articles));
        // The view stays in the field while the fragment sits on the back stack, so this block
        // runs once per fragment instance; later calls only reset the title and typeface.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_articles_list, container, false);
            rcvArticles = (RecyclerView) rootView.findViewById(R.id.rcv_articles);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_donors);
            shimmerLayout = (ShimmerLayout) rootView.findViewById(R.id.shimmer_donors);
            shimmerLayout.startShimmerAnimation();

            v = new VolleyHelperClass(getContext());
            // Loading starts as soon as the view is built, with the shimmer already running; the
            // helper receives the swipe and shimmer layouts along with the list.
            v.volleyArticles(rcvArticles , swipeRefreshLayout , shimmerLayout);


            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Makes the shimmer visible and animating again before reloading, so the
                    // placeholder shows during every refresh.
                    shimmerLayout.setVisibility(View.VISIBLE);
                    shimmerLayout.startShimmerAnimation();

                    rcvArticles = (RecyclerView) rootView.findViewById(R.id.rcv_articles);
                    v = new VolleyHelperClass(getContext());
                    v.volleyArticles(rcvArticles, swipeRefreshLayout, shimmerLayout);

                }
            });
        }

        TypefaceHelper.typeface(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu must already hold actionbar_icon; this method only changes its icon. With one
        // or more back stack entries it becomes the back arrow, and with none the icon is cleared.
        int entryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount > 0) {
            menu.findItem(R.id.actionbar_icon).setIcon(R.mipmap.ic_back);
        } else {
            menu.findItem(R.id.actionbar_icon).setIcon(null);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu item selected
        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.actionbar_icon:
                // Pops one back stack entry; returning true marks the tap as handled, while other
                // items return false so they are handled elsewhere.
                getActivity().getSupportFragmentManager().popBackStack();
                returnValue = true;
                break;
        }

        return returnValue;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the listener leaves mListener null, and
        // onButtonPressed then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
