/*
 * Drives EndlessRecyclerOnScrollListener on a plain RecyclerView in a bare activity and records
 * each page number it asks for. Rows are TextViews 100 px high, and the item count comes from the
 * items field. That lets the test grow the list and check that exactly one more page is requested.
 */
package com.pelneto.laata;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.laata.ui.base.EndlessRecyclerOnScrollListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class EndlessRecyclerOnScrollListenerTest extends AppTestBase {

    /**
     * getItemCount reads this on every call, so changing it and notifying the adapter grows the
     * list.
     */
    private int items = 20;

    @Test
    public void asksForTheNextPageNearTheEndOncePerGrowth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });
        activity.setContentView(list);
        idle();

        // 300 px down a list of 20 rows, 2000 px in all, is not near the end, so no page is
        // requested.
        list.scrollBy(0, 300);
        assertEquals(0, pages.size());
        // Reaching the end asks for page 2; moving back 10 px and forward again does not ask a
        // second time while the count is still 20.
        list.scrollBy(0, 10000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertEquals(Arrays.asList(2), pages);

        // After the list grows to 30 rows, reaching the new end asks for page 3.
        items = 30;
        list.getAdapter().notifyDataSetChanged();
        idle();
        list.scrollBy(0, 10000);
        assertEquals(Arrays.asList(2, 3), pages);
    }
}
