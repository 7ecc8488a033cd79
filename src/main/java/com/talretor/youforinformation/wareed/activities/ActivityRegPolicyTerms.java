/*
 * Shows the terms screen and reports its view to analytics. The agree button hands the incoming
 * "TYPE" extra to ActivityContainer and then finishes.
 */
package com.talretor.youforinformation.wareed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;

/**
 * Shows the terms before sign-up; agreeing opens the registration form of the "TYPE" extra.
 */
public class ActivityRegPolicyTerms extends AppCompatActivity {
    //tracker
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_policy_terms);
        //Right to left if supported
        HelperFunctions.forceRTLIfSupported(ActivityRegPolicyTerms.this);
        TypefaceHelper.typeface(ActivityRegPolicyTerms.this);
        //tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name combines the "screen" string with the terms title.
        mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.terms_title));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Button agree = (Button) findViewById(R.id.btn_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent form = new Intent(getApplicationContext(), ActivityContainer.class);
                // The value is passed on as received, null included when the caller set none.
                form.putExtra("TYPE", getIntent().getStringExtra("TYPE"));
                startActivity(form);
                // Finishing takes the terms screen off the back stack, so Back from the form does
                // not return here.
                finish();
            }
        });
    }
}
