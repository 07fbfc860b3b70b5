package com.mivorio.dev604137.app611144;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One gallery page: the photo, its title and its caption, which the gallery shows or hides. A long
 * press on the photo opens the gallery's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private ImageLoader imageLoader;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionVisible", captionVisible);
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString("caption"));
        captionView.setVisibility(args.getBoolean("captionVisible") ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        // A page that the pager restored after a restart was made without a loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getContext());
        }
        imageLoader.load(args.getString("path"), photo);
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /** Shows or hides the caption, fading it when animate is set. */
    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean("captionVisible", visible);
        if (captionView == null) {
            return;
        }
        captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            captionView.startAnimation(AnimationUtils.loadAnimation(getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
    }
}
