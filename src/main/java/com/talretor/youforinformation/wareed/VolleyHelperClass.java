/*
 * Sends two requests through the app-wide Volley queue taken from AnalyticsApplication: a POST
 * that asks for a new activation code, and a GET for the article list. The article reply is parsed
 * into EntityArticle objects, cached through SqliteHandler and handed to an AdapterArticles on the
 * caller's RecyclerView. Both error paths show a connection toast through the stored context. The
 * article call ends the caller's refresh and shimmer indicators on every outcome.
 */
package com.talretor.youforinformation.wareed;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talretor.youforinformation.wareed.adapters.AdapterArticles;
import com.talretor.youforinformation.wareed.entities.EntityArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.supercharge.shimmerlayout.ShimmerLayout;

/**
 * Requests that several screens share: the activation code and the articles list.
 */
public class VolleyHelperClass {
    /**
     * Used for toasts, string resources, the database and the request queue, so its application
     * context must be an AnalyticsApplication.
     */
    private Context cntx;

    public VolleyHelperClass(Context context) {
        cntx = context;
    }

    /**
     * asks the server to send a new activation code to the user's mobile
     */
    public void sendCodeRequest(final String user_id) {
        String url = "https://blood-app.example/api/v1/user/sendcode";
        StringRequest codeRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    // The reply is ignored; only a failure is reported to the user.
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(cntx, cntx.getString(R.string.problem_conn), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                return params;
            }
        };
        ((AnalyticsApplication) cntx.getApplicationContext()).getRequestQueue().add(codeRequest);
    }

    /**
     * loads the articles, stores them and shows them in the list
     */
    public void volleyArticles(final RecyclerView recyclerView, final SwipeRefreshLayout swipeRefreshLayout,
                               final ShimmerLayout shimmerLayout) {
        String url = "https://blood-app.example/api/v1/articles";
        StringRequest articlesRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply without a "data" array throws here, and the list on screen
                            // stays as it was.
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            ArrayList<EntityArticle> articles = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                EntityArticle article = new EntityArticle();
                                // optString gives an empty string for a missing key, so a partial
                                // item still becomes an article.
                                article.setId(item.optString("id"));
                                article.setTitle(item.optString("title"));
                                article.setContent(item.optString("content"));
                                article.setImage(item.optString("image"));
                                article.setCreated_at(item.optString("created_at"));
                                articles.add(article);
                            }
                            // The articles are cached before they are shown, so the local copy is
                            // updated first. Articles with equal ids replace the older copies.
                            new SqliteHandler(cntx).insertArticles(articles);
                            // A new layout manager and adapter are set on every reply, replacing
                            // whatever the list showed before.
                            recyclerView.setLayoutManager(new LinearLayoutManager(cntx));
                            recyclerView.setAdapter(new AdapterArticles(articles));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after the try, so the indicators also stop on a parse failure.
                        stopLoading(swipeRefreshLayout, shimmerLayout);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(cntx, cntx.getString(R.string.problem_conn), Toast.LENGTH_SHORT).show();
                        stopLoading(swipeRefreshLayout, shimmerLayout);
                    }
                });
        ((AnalyticsApplication) cntx.getApplicationContext()).getRequestQueue().add(articlesRequest);
    }

    /**
     * Both listeners call this, so the refresh spinner and the shimmer placeholder end however the
     * request finishes.
     */
    private void stopLoading(SwipeRefreshLayout swipeRefreshLayout, ShimmerLayout shimmerLayout) {
        swipeRefreshLayout.setRefreshing(false);
        shimmerLayout.stopShimmerAnimation();
        shimmerLayout.setVisibility(View.GONE);
    }
}
