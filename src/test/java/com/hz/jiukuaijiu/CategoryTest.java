/*
 * Drives the category screens end to end under Robolectric. Each test launches HomeActivity
 * against the deals server that Screens starts, opens the category blocks with browse, and often
 * opens the first category with openCategory, which clicks its cell and starts the Cats_Activity
 * that the click asked for. Tests change the server's data with serveJson before launching. They
 * check the shared ImageList lists and HomeActivity's static views as well as each screen's own
 * views.
 */
package com.hz.jiukuaijiu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hz.bean.ImageList;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CategoryTest extends Screens {
	/**
	 * Clicks the stroll button and waits, at most about 5 s, for exactly blocks category blocks;
	 * the assertion fails if a different count settles, so callers pass 5 for the shipped data and
	 * the count their own data yields.
	 */
	private static LinearLayout browse(HomeActivity home, int blocks) throws Exception {
		home.findViewById(R.id.home_stroll).performClick();
		LinearLayout cats = home.findViewById(R.id.cats_view);
		assertTrue(waitFor(() -> cats.getChildCount() == blocks));
		return cats;
	}

	/** Opens the first category cell, 连衣裙, from the home screen. */
	private static Cats_Activity openCategory(HomeActivity home, int blocks) throws Exception {
		// Waits for the grid to lay out its cells before clicking, because getChildAt(0) is null
		// on an empty grid; next(home) then starts the intent that the click recorded.
		GridView grid = browse(home, blocks).getChildAt(0).findViewById(R.id.guang_gridview);
		assertTrue(waitFor(() -> grid.getChildCount() > 0));
		grid.getChildAt(0).findViewById(R.id.img).performClick();
		return (Cats_Activity) next(home);
	}

	@Test
	public void strollShowsOneBlockPerCategoryOnce() throws Exception {
		HomeActivity home = launch();
		// With the shipped data there are five blocks, one for each entry of R.array.guang_cats in
		// the same order, and the category strip replaces the gallery.
		LinearLayout cats = browse(home, 5);
		assertEquals(View.VISIBLE, HomeActivity.cats_scrollview.getVisibility());
		assertEquals(View.GONE, HomeActivity.mGallery.getVisibility());
		String[] names = home.getResources().getStringArray(R.array.guang_cats);
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(cats.getChildAt(i), R.id.cat_title));
		}
		// The first block's grid holds four category cells.
		GridView grid = cats.getChildAt(0).findViewById(R.id.guang_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(waitFor(() -> grid.getChildCount() > 0));
		assertEquals("连衣裙", text(grid.getChildAt(0), R.id.txt));
		assertTrue(waitFor(() -> UrlImageViewHelper.getCachedBitmap(
				"http://jkjby.deals.example/jkjby/static/images/img_zhideguang/1601.jpg") != null));

		// A second stroll click, given 500 ms to run, must not append another set of blocks: the
		// count stays 5.
		home.findViewById(R.id.home_stroll).performClick();
		idle(500);
		assertEquals(5, cats.getChildCount());
	}

	@Test
	public void blocksFollowTheArrayUpToANameTheAnswerLacks() throws Exception {
		// The answer names three categories, one of them with an empty list, yet only two blocks
		// appear and the second is the empty one, so a block is built even with no entries and, as
		// the test name says, building stops at the first array name the answer lacks.
		serveJson("{\"deals\":[],\"categories\":{\"女装\":[{\"name\":\"T恤\",\"cid\":\"1602\"}],"
				+ "\"男装\":[],\"数码\":[{\"name\":\"耳机\",\"cid\":\"1651\"}]}}");
		LinearLayout cats = browse(launch(), 2);
		// The extra idle proves that no late third block arrives.
		idle(500);
		assertEquals(2, cats.getChildCount());
		assertEquals("男装", text(cats.getChildAt(1), R.id.cat_title));
	}

	@Test
	public void aCategoryListsItsDeals() throws Exception {
		Cats_Activity cat = openCategory(launch(), 5);
		assertEquals("连衣裙", text(cat.findViewById(R.id.yifu_yemian), R.id.cats_title));
		ListView list = cat.findViewById(R.id.cats_listview);
		assertTrue(waitFor(() -> list.getChildCount() > 0));
		// Exactly one deal in the shipped data belongs to this category.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("碎花雪纺连衣裙", text(row, R.id.list_name));
		assertEquals("¥19.90", text(row, R.id.list_now_price));
		assertEquals("¥59.00", text(row, R.id.list_old_price));
		// 3.4 is 19.90 / 59.00 ≈ 0.337 times ten, rounded to one decimal, with a fixed suffix
		// after the bar.
		assertEquals("3.4折|包邮", text(row, R.id.list_zhekou));
		assertEquals(View.GONE, cat.findViewById(R.id.loading).getVisibility());
		assertTrue(waitFor(() -> UrlImageViewHelper.getCachedBitmap(
				"http://img.deals.example/bao/20002.jpg_100x100.jpg") != null));
	}

	@Test
	public void aCategoryTurnedWhileItsDealsLoadListsThemOnce() throws Exception {
		HomeActivity home = launch();
		GridView grid = browse(home, 5).getChildAt(0).findViewById(R.id.guang_gridview);
		assertTrue(waitFor(() -> grid.getChildCount() > 0));
		grid.getChildAt(0).findViewById(R.id.img).performClick();
		// hold() comes after the click but before the activity is built, so the first screen's
		// data request and the recreated screen's request are both kept waiting and counted in
		// asked.
		CountDownLatch answers = hold();
		ActivityController<Cats_Activity> cat = Robolectric.buildActivity(Cats_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		ListView before = cat.get().findViewById(R.id.cats_listview);
		assertTrue(waitFor(() -> asked.get() == 1));
		// recreate() builds a new activity while the first request is still held; asked reaching 2
		// shows that the new one asked again.
		cat.recreate();
		assertTrue(waitFor(() -> asked.get() == 2));
		answers.countDown();
		ListView list = cat.get().findViewById(R.id.cats_listview);
		// both screens' pages came back; 连衣裙 has one deal
		assertTrue(waitFor(() -> before.getAdapter() != null && list.getChildCount() > 0));
		// A count of one shows the deals were listed once, although two answers arrived.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void offlineHidesTheCategoryList() throws Exception {
		HomeActivity home = launch();
		// Going offline after launch keeps the home screen's data, so only the category screen
		// meets the missing network.
		offline();
		Cats_Activity cat = openCategory(home, 5);
		assertEquals(View.GONE, cat.findViewById(R.id.cats_listview).getVisibility());
	}

	@Test
	public void theLastRowLoadsTheNextPage() throws Exception {
		StringBuilder deals = new StringBuilder();
		// Builds 35 deals numbered 30000 to 30034, all in category 1601, the only category served,
		// with a comma before every entry but the first.
		for (int i = 0; i < 35; i++) {
			deals.append(i == 0 ? "" : ",").append("{\"num_iid\":\"").append(30000 + i)
					.append("\",\"title\":\"deal ").append(i).append("\",\"pic_url\":\"http://img.deals.example/p.jpg\","
					+ "\"origin_price\":\"20\",\"now_price\":\"10\",\"day\":\"none\",\"cid\":\"1601\",\"soldQuantity\":\"1\"}");
		}
		serveJson("{\"categories\":{\"女装\":[{\"name\":\"连衣裙\",\"cid\":\"1601\"}]},\"deals\":[" + deals + "]}");
		Cats_Activity cat = openCategory(launch(), 1);
		ListView list = cat.findViewById(R.id.cats_listview);
		// The first page holds 30 of the 35 deals.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30));

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Selects row 29, the last of the first page, idles so it is laid out, and fires
		// SCROLL_STATE_IDLE by hand because no real scroll happens; the next page brings 30 + 5 =
		// 35, and index 30 is "deal 30" (i = 30).
		list.setSelection(29);
		idle(100);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 35));
		assertEquals("deal 30", ImageList.Array_Cats_miaosha.get(30).getTitle());

		// a short page: the next one is empty and the list stays as it is
		list.setSelection(34);
		idle(100);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The idle gives a late answer time to arrive before the count is checked.
		idle(500);
		assertEquals(35, list.getAdapter().getCount());
	}

	@Test
	public void aRowOpensItsDeal() throws Exception {
		Cats_Activity cat = openCategory(launch(), 5);
		ListView list = cat.findViewById(R.id.cats_listview);
		assertTrue(waitFor(() -> list.getChildCount() > 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent deal = shadowOf(cat).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals(HomeActivity.tao_url + "20002" + HomeActivity.yijia_url, deal.getStringExtra("url"));
	}

	@Test
	public void backLeavesTheCategoryForTheHomeCategories() throws Exception {
		HomeActivity home = launch();
		Cats_Activity cat = openCategory(home, 5);
		// Hiding the strip first means the VISIBLE check below proves that back showed it again.
		HomeActivity.cats_scrollview.setVisibility(View.GONE);
		cat.findViewById(R.id.cats_back).performClick();
		assertEquals(View.GONE, cat.findViewById(R.id.yifu_yemian).getVisibility());
		assertEquals(View.VISIBLE, HomeActivity.cats_scrollview.getVisibility());
		assertTrue(cat.isFinishing());
	}
}
