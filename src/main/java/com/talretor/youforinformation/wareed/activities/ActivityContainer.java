/*
 * Hosts one fragment in the main frame, chosen by the TYPE intent extra. DONOR and HOSPITAL open
 * the matching account fragment. UPLOAD_FILE_HOS opens the upload fragment built with the USER_ID
 * extra. The TYPE extra must be present, because the comparisons call equals on it.
 */
package com.talretor.youforinformation.wareed.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.fragments.FragmentAccountDonor;
import com.talretor.youforinformation.wareed.fragments.FragmentAccountHospital;
import com.talretor.youforinformation.wareed.fragments.FragmentUploadFile;

public class ActivityContainer extends AppCompatActivity {
    Fragment fragment;
    /**
     * Extra keys that callers such as ActivityActivation put on the intent.
     */
    static final String USER_ID = "USER_ID";
    static final String TYPE = "TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity_main);
        //right to left if supported
        HelperFunctions.forceRTLIfSupported(ActivityContainer.this);
        // Any other TYPE value matches no branch, so no transaction is committed and the frame
        // stays empty.
        String type = getIntent().getStringExtra(TYPE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //get correct fragment state then replace current fragment
        if (type.equals("DONOR")) {
            fragment = new FragmentAccountDonor();
            ft.replace(R.id.frame_main, fragment).commit();
        } else if (type.equals("HOSPITAL")) {
            fragment = new FragmentAccountHospital();
            ft.replace(R.id.frame_main, fragment).commit();
        } else if (type.equals("UPLOAD_FILE_HOS")) {
            // The id is passed through newInstance, so the fragment gets it from its factory
            // rather than reading the intent itself.
            final String user_id = getIntent().getStringExtra(USER_ID);
            fragment = FragmentUploadFile.newInstance(user_id);
            ft.replace(R.id.frame_main, fragment).commit();
        }
    }
}
