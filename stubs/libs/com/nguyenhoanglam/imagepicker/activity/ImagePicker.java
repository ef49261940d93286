// Stand-in for the nguyenhoanglam ImagePicker library, which no registry serves here: the builder
// that opens ImagePickerActivity for a result. It has no camera, so showCamera and imageDirectory
// change nothing.
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ImagePicker {

    private Activity activity;
    private Fragment fragment;
    private Intent intent;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment.getActivity(), fragment);
    }

    public ImagePicker folderMode(boolean folderMode) {
        intent.putExtra(ImagePickerActivity.FOLDER_MODE, folderMode);
        return this;
    }

    public ImagePicker folderTitle(String folderTitle) {
        intent.putExtra(ImagePickerActivity.FOLDER_TITLE, folderTitle);
        return this;
    }

    public ImagePicker imageTitle(String imageTitle) {
        intent.putExtra(ImagePickerActivity.IMAGE_TITLE, imageTitle);
        return this;
    }

    /**
     * This does nothing here, and the activity defaults the limit to 1, so only limit allows more
     * than one image. In the library, multi switches the picker from single to multiple selection.
     */
    public ImagePicker multi() {
        return this;
    }

    public ImagePicker limit(int limit) {
        intent.putExtra(ImagePickerActivity.LIMIT, limit);
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker imageDirectory(String imageDirectory) {
        return this;
    }

    public void start(int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
