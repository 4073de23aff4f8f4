package com.syrotro.aexample;

import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file picker of the example screen: lists the folders and files of a folder, starting at
 * the device's storage. Tapping a folder (or "..") lists it; tapping a file opens it in the
 * example screen (mode 0, the only one the screen uses).
 */
public class FileListView extends ListView {
    private static final String PARENT = "..";

    private final YozoCompViewExampleActivity activity;
    private final int mode;
    private final List<File> files = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public FileListView(YozoCompViewExampleActivity activity, int mode) {
        super(activity);
        this.activity = activity;
        this.mode = mode;
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> onPick(position));
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        files.clear();
        adapter.clear();
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            adapter.add(PARENT);
        }
        File[] list = dir.listFiles();
        if (list != null) {
            Arrays.sort(list, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : list) {
                if (!f.isHidden()) {
                    files.add(f);
                    adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onPick(int position) {
        File f = files.get(position);
        if (f.isDirectory()) {
            show(f);
        } else if (mode == 0) {
            activity.openFile(f.getAbsolutePath());
        }
    }
}
