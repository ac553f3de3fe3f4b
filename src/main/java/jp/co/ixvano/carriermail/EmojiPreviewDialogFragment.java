package jp.co.ixvano.carriermail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Bundle;

import jp.co.ixvano.carriermail.activity.view.AnimatedGifView;

/**
 * Shows a deco-mail picture of the template list (DecomeListFragment's preview button) in a dialog, animated when
 * it is a GIF. One preview at a time: isShowing() is true from creation to dismissal.
 */
public class EmojiPreviewDialogFragment extends DialogFragment {
    private static final String KEY_IMAGE = "image";
    private static boolean showing;

    public static boolean isShowing() {
        return showing;
    }

    public static EmojiPreviewDialogFragment newInstance(byte[] image) {
        EmojiPreviewDialogFragment fragment = new EmojiPreviewDialogFragment();
        Bundle args = new Bundle();
        args.putByteArray(KEY_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        showing = true;
        byte[] image = getArguments() != null ? getArguments().getByteArray(KEY_IMAGE) : null;
        AnimatedGifView view = new AnimatedGifView(getActivity());
        if (image != null) {
            Movie movie = Movie.decodeByteArray(image, 0, image.length);
            if (movie != null) {
                view.setMovie(getActivity(), movie, false);
            } else {
                view.setBitmap(getActivity(), BitmapFactory.decodeByteArray(image, 0, image.length), false);
            }
        }
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showing = false;
        super.onDismiss(dialog);
    }
}
