/*
 * Each row is cast to ListItem and parked in a static map under a fresh integer id; only that id
 * and the title travel in the intent. onCreate removes the rows from the map by that id, so each
 * hand-over is used once, and shows them through ZenListViewAdapter. When no rows are found for
 * the id, the screen shows an empty list.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.core.R;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows a list of debug rows under a title. The rows carry listeners, so they are handed over in
 * this process, not in the intent.
 */
public class ZenCommonListActivity extends AppCompatActivity {
    private static final String EXTRA_LIST_ID = "list_id";
    private static final String EXTRA_TITLE = "title";
    private static final AtomicInteger nextListId = new AtomicInteger();
    private static final Map<Integer, List<ListItem>> pendingLists = new ConcurrentHashMap<>();

    private List<ListItem> items = new ArrayList<>();

    /**
     * items holds ListItem rows; it may be called from any thread and with any context.
     */
    public static void startCommonListActivity(List<?> items, String title, Context context) {
        List<ListItem> rows = new ArrayList<>();
        for (Object item : items) {
            // An element that is not a ListItem throws ClassCastException here, before anything is
            // stored or started.
            rows.add((ListItem) item);
        }
        // incrementAndGet makes the first id 1, so the default of 0 used in onCreate never matches
        // a stored list.
        int listId = nextListId.incrementAndGet();
        pendingLists.put(listId, rows);
        Intent intent = new Intent(context, ZenCommonListActivity.class)
                .putExtra(EXTRA_LIST_ID, listId)
                .putExtra(EXTRA_TITLE, title);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common_listview);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // The entry is removed, not just read, so a second onCreate with the same intent finds
        // nothing and keeps the empty list.
        List<ListItem> rows = pendingLists.remove(getIntent().getIntExtra(EXTRA_LIST_ID, 0));
        if (rows != null) {
            items = rows;
        }
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ZenListViewAdapter(items, this));
    }
}
