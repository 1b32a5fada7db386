// Stand-in for the unserved PictureSelector library's picker: lists the image files in the public Pictures folder.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureSelectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only files directly in the folder with these extensions are listed, sorted by path; the
        // library picks from the system album or camera instead.
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)"));
        if (files == null) files = new File[0];
        Arrays.sort(files);
        final List<File> images = Arrays.asList(files);
        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            setContentView(empty);
            return;
        }
        List<String> names = new ArrayList<>();
        for (File image : images) names.add(image.getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.PICTURE_PATH, images.get(position).getAbsolutePath()));
            finish();
        });
        setContentView(list);
    }
}
