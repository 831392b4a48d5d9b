/*
 * Shows one image whose URL is passed at creation: newInstance stores it in the arguments bundle,
 * onCreate reads it back, and onViewCreated hands it to the shared Syrira image loader along with
 * the layout's image view.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;

public final class CompletedFragment extends Fragment {

    public static CompletedFragment newInstance(String url) {
        CompletedFragment fragment = new CompletedFragment();
        Bundle args = new Bundle();
        args.putSerializable("image_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays null when the fragment has no arguments bundle, and becomes an empty string when the
     * bundle lacks the key; onCreate runs before onViewCreated, so it is set before the loader
     * uses it.
     */
    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageUrl = getArguments().getString("image_url", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_completed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.completed_image);
        Syrira.getInstance().getImageLoader().show(imageUrl, imageView);
    }

}
