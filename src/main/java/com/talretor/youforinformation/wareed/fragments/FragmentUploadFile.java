/*
 * Shows the upload screen for a hospital. A tap on the upload button starts ActivityWebview with a
 * type marker and the hospital's user id as extras. newInstance stores the id in the arguments,
 * onCreate copies it into user_id, and the click listener reads that field at tap time.
 */
package com.talretor.youforinformation.wareed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.activities.ActivityWebview;

/**
 * Tells a hospital to upload its documents and opens the upload page for its user id.
 */
public class FragmentUploadFile extends Fragment {
    private static final String USER_ID = "USER_ID";
    /**
     * Stays null when no arguments bundle was set, and is then passed on as a null extra.
     */
    private String user_id;

    public FragmentUploadFile() {
        // Required empty public constructor
    }

    public static FragmentUploadFile newInstance(String user_id) {
        FragmentUploadFile fragment = new FragmentUploadFile();
        Bundle args = new Bundle();
        args.putString(USER_ID, user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user_id = getArguments().getString(USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upload_file, container, false);
        Button upload = (Button) rootView.findViewById(R.id.btn_upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityWebview.class);
                // The bracketed keys "[TYPE]" and "[USER_ID]" and the value "UPLOAD_FILE_HOS" have
                // to match what ActivityWebview reads, or it will not see the upload request.
                intent.putExtra("[TYPE]", "UPLOAD_FILE_HOS");
                intent.putExtra("[USER_ID]", user_id);
                startActivity(intent);
            }
        });
        TypefaceHelper.typeface(rootView);
        return rootView;
    }
}
