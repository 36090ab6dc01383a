/*
 * Reads the file names in ImageUtils.getSaveDir and shows them sorted in a list that falls back to
 * an empty view. On a tap it rebuilds the file's path and starts ShareImageActivity with the same
 * "uri" and "way" extras that ImageUtils.saveAndShare sends.
 */
package com.dorvinia.glixeleffect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the pictures saved in DCIM/Glitter Pixel Effects and opens the one tapped in the share
 * screen, as way "Gallery".
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        final File dir = ImageUtils.getSaveDir();
        String[] names = dir.list();
        // File.list gives null when the directory is missing or unreadable, as before the first
        // save. The empty array keeps the sort and the adapter working and lets the empty view
        // show.
        if (names == null)
            names = new String[0];
        Arrays.sort(names);
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryActivity.this, ShareImageActivity.class);
                // The adapter holds bare names, so each path is joined again to the directory
                // captured above.
                intent.putExtra("uri", new File(dir, (String) parent.getItemAtPosition(position)).getPath());
                intent.putExtra("way", "Gallery");
                startActivity(intent);
            }
        });
    }
}
