/*
 * Lays out a LoadMoreRecyclerView with three short rows, so the end of the list is on screen, and
 * calls checkLoadmore directly. The listener must fire once while that load is pending. It must
 * not fire again after loadingMoreFinish once setHasMore(false) says there is nothing more.
 */
package com.velrivex.ctrls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreRecyclerViewTest {

	@Test
	public void asksForMoreOnceAtTheEndUntilFinished() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadMoreRecyclerView list = new LoadMoreRecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
				// Anonymous subclass, because RecyclerView.ViewHolder is abstract.
				return new RecyclerView.ViewHolder(new TextView(p.getContext())) {};
			}

			public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {
				((TextView) h.itemView).setText("item " + i);
			}

			public int getItemCount() {
				return 3;
			}
		});
		// Laid out at 1000 by 2000 so all three rows fit and the last one is visible.
		activity.setContentView(list);
		list.measure(1000, 2000);
		list.layout(0, 0, 1000, 2000);
		final int[] asked = new int[1];
		list.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
			public void loadmore() {
				asked[0]++;
			}
		});
		list.checkLoadmore();
		// A second check while the first load is unfinished must not ask again.
		list.checkLoadmore();
		assertEquals(1, asked[0]);
		list.loadingMoreFinish();
		list.setHasMore(false);
		list.checkLoadmore();
		assertEquals(1, asked[0]);
	}
}
