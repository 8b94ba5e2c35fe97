/*
 * Robolectric tests of the older release list. The first test loads a page, pages on by drawing a
 * late row, and opens a shoe by position. It then refines the list through the brand and
 * release-status screens and compares the reloaded list with the stub server's own answer for that
 * filter. The second test holds a status switch mid-load with a no-op executor and checks that
 * leaving the page closes its loading dialog.
 */
package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.nornevik.StubServer;
import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.Release;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The release list pages on, and refining by brand and release status reloads it. */
@RunWith(RobolectricTestRunner.class)
public class OldReleasesTest {

	/**
	 * Runs after every test, including failed ones.
	 */
	@After
	public void settle() {
		OldApp.settle();
	}

	@Test
	public void listPagesAndRefinesByBrandAndReleaseStatus() throws Exception {
		MainActivity main = OldApp.main();
		ListView list = (ListView) main.findViewById(R.id.listViewShoesList);
		// A first page holds 11 rows, so index 9 of 0 to 10 is the second-to-last.
		OldApp.waitForList("the first page", list, () -> Release.listShoes.size() == 11);
		assertEquals("1", Release.listShoes.get(3).is_ads); // one sponsored row a page
		// drawing the second-to-last row asks for the next page
		list.getAdapter().getView(list.getHeaderViewsCount() + 9, null, list);
		// 22 rows means a second page of 11 was added.
		OldApp.waitForList("the second page", list, () -> Release.listShoes.size() == 22);

		// a row opens the shoe's details by its place in the list
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		// The row after the headers is position 1, and the details screen receives that position.
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));

		// Refine > Brands > Adidas (with its lines) > back > Release status > Past > back > Search
		main.findViewById(R.id.btnRefine).performClick();
		RefineActivity refine = OldApp.next(main, RefineActivity.class);
		refine.findViewById(R.id.layoutBrands).performClick();
		RefineBrandsActivity brands = OldApp.next(refine, RefineBrandsActivity.class);
		ExpandableListView groups = (ExpandableListView) brands.findViewById(R.id.listViewRefineOptions);
		// Asserted first, so the click below is known to open Adidas.
		assertEquals("Adidas", Release.listBrandTypes.get(2).brand_name);
		// The click uses the flat list position of group 2, which accounts for any groups expanded
		// above it.
		groups.performItemClick(brands.mAdapter.getGroupView(2, true, null, groups),
				groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		brands.findViewById(R.id.btnBack).performClick();
		refine.findViewById(R.id.layoutReleaseStatus).performClick();
		RefineReleaseStatusActivity status = OldApp.next(refine, RefineReleaseStatusActivity.class);
		status.findViewById(R.id.txtReleaseStatusPast).performClick();
		status.findViewById(R.id.btnBack).performClick();
		refine.findViewById(R.id.btnSearch).performClick();
		main = OldApp.next(refine, MainActivity.class);
		// The expected rows come straight from the stub, using the filter the refine screens pick:
		// past events of type 3.
		JSONArray adidas = new JSONObject(StubServer.call("POST",
				"/kofapp/index.php/api/events/EventList?event_type=past&type=3")).getJSONArray("data");
		OldApp.waitForList("the past Adidas releases", (ListView) main.findViewById(R.id.listViewShoesList),
				() -> Release.listShoes.size() == adidas.length() + 1);
		Date now = new Date();
		// i walks the stub's array in order, advancing only on non-sponsored rows.
		int i = 0;
		for (ItemShoes shoe : Release.listShoes) {
			if (shoe.is_ads.equals("0")) {
				assertEquals(adidas.getJSONObject(i++).getInt("id"), shoe.id);
				assertEquals("Adidas", shoe.type);
				// Dates are in MM/dd/yyyy form and a past release must fall strictly before now.
				assertTrue(shoe.event_date, new SimpleDateFormat("MM/dd/yyyy").parse(shoe.event_date).before(now));
			}
		}
	}

	/** The loading dialog of a status switch closes when the page goes mid-load. */
	@Test
	public void theLoadingDialogClosesWhenThePageGoes() {
		MainActivity main = OldApp.main();
		ListView list = (ListView) main.findViewById(R.id.listViewShoesList);
		OldApp.waitForList("the first page", list, () -> Release.listShoes.size() == 11);
		// The no-op executor never runs the task, so its dialog stays up.
		ShadowPausedAsyncTask.overrideExecutor(load -> { }); // the past releases are still loading
		main.findViewById(R.id.pastR).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Leaving the page for "More" must close the dialog.
		OldApp.menu(main, "More");
		assertFalse(loading.isShowing());
	}
}
