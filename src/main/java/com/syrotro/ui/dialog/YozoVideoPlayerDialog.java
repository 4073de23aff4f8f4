/*
 * The fragment builds a black full-screen dialog, then onCreateView puts a video player and its
 * controller in a frame and starts playback. onStart forces sensor landscape when asked and saves
 * the activity's earlier orientation. onDestroyView releases the player through the shared manager
 * and restores that orientation. A playback error dismisses the dialog, allowing state loss so
 * that the dismiss also works after state is saved.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.video.VideoPlayer;
import com.syrotro.video.VideoPlayerController;
import com.syrotro.video.VideoPlayerManager;

/**
 * Plays a slide's video in a full-screen dialog (in landscape when asked) and stops it when the
 * dialog closes.
 */
public class YozoVideoPlayerDialog extends DialogFragment {

    private final Uri uri;
    private final boolean landscape;
    /**
     * Saved only on the first onStart of each view lifetime, guarded by orientationSaved. A later
     * onStart, such as one after returning from the background, then does not save the forced
     * landscape as the orientation to restore.
     */
    private int oldOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private boolean orientationSaved;

    public YozoVideoPlayerDialog(Uri uri, boolean landscape) {
        this.uri = uri;
        this.landscape = landscape;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        VideoPlayer player = new VideoPlayer(inflater.getContext(), true);
        VideoPlayerController controller = new VideoPlayerController(inflater.getContext());
        // Only the uri's path part is passed to the controller, not the full uri string.
        controller.setUrl(uri.getPath());
        controller.setOnVideoPlayListener(new VideoPlayerController.OnPlayListener() {
            // Completion and frame updates are ignored, so the dialog stays open after the video
            // ends.
            @Override
            public void onCompleted() {
            }

            @Override
            public void videoError() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onFrameUpdate(android.graphics.Bitmap frameBitmap) {
            }
        });
        player.setController(controller);
        player.setFullScreenVisible(false);
        root.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Playback starts as soon as the view is built, before the dialog is shown.
        player.start();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (landscape && getActivity() != null) {
            if (!orientationSaved) {
                oldOrientation = getActivity().getRequestedOrientation();
                orientationSaved = true;
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released first. The flag is cleared so that the next onStart saves the
        // orientation afresh.
        VideoPlayerManager.instance().releaseVideoPlayer();
        if (landscape && getActivity() != null) {
            getActivity().setRequestedOrientation(oldOrientation);
            orientationSaved = false;
        }
        super.onDestroyView();
    }
}
