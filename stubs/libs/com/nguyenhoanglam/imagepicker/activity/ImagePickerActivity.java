// Stand-in for the nguyenhoanglam ImagePicker library, which no registry serves here: lists the
// image files on the device's storage and returns the ones tapped, up to the limit, as
// "selectedImages".
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {

    static final String FOLDER_MODE = "folderMode", FOLDER_TITLE = "folderTitle", IMAGE_TITLE = "imageTitle", LIMIT = "limit";

    private final List<File> files = new ArrayList<>();
    private final ArrayList<Image> selectedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean folderMode = getIntent().getBooleanExtra(FOLDER_MODE, false);
        setTitle(getIntent().getStringExtra(folderMode ? FOLDER_TITLE : IMAGE_TITLE));
        final int limit = getIntent().getIntExtra(LIMIT, 1);

        // The library queries the media store and lists folders first in folder mode. This stub
        // walks storage and shows one flat list.
        findImages(Environment.getExternalStorageDirectory());
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(folderMode ? file.getParentFile().getName() + "/" + file.getName() : file.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap adds its file even when it is a repeat, and the result returns once the
                // limit is reached. There is no toggling or done action as in the library.
                selectedImages.add(new Image(files.get(position).getPath()));
                if (selectedImages.size() >= limit) {
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", selectedImages));
                    finish();
                }
            }
        });
        setContentView(listView);
    }

    private void findImages(File directory) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                findImages(child);
            } else if (child.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)")) {
                files.add(child);
            }
        }
    }
}
