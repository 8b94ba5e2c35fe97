package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.Release;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** O2: the release list pages on, and refining by release status reloads it. */
@RunWith(RobolectricTestRunner.class)
public class OldReleasesTest {

	@Test
	public void listPagesAndRefinesByReleaseStatus() throws Exception {
		MainActivity main = OldApp.main();
		ListView list = (ListView) main.findViewById(R.id.listViewShoesList);
		OldApp.waitForList("the first page", list, () -> Release.listShoes.size() == 11);
		assertEquals("1", Release.listShoes.get(3).is_ads); // one sponsored row a page
		// drawing the second-to-last row asks for the next page
		list.getAdapter().getView(list.getHeaderViewsCount() + 9, null, list);
		OldApp.waitForList("the second page", list, () -> Release.listShoes.size() == 22);

		// a row opens O3's details by its place in the list
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));

		// Refine > Release status > Past > back > Search (the brand picker, RefineBrandsActivity,
		// can't open: its layout's list is the main version's plain ListView)
		main.findViewById(R.id.btnRefine).performClick();
		RefineActivity refine = OldApp.next(main, RefineActivity.class);
		refine.findViewById(R.id.layoutReleaseStatus).performClick();
		RefineReleaseStatusActivity status = OldApp.next(refine, RefineReleaseStatusActivity.class);
		status.findViewById(R.id.txtReleaseStatusPast).performClick();
		status.findViewById(R.id.btnBack).performClick();
		refine.findViewById(R.id.btnSearch).performClick();
		OldApp.next(refine, MainActivity.class);
		OldApp.waitFor("the past releases", () -> Release.listShoes.size() >= 11);
		Date now = new Date();
		for (ItemShoes shoe : Release.listShoes) {
			assertTrue(shoe.event_date, shoe.is_ads.equals("1")
					|| new SimpleDateFormat("MM/dd/yyyy").parse(shoe.event_date).before(now));
		}
	}
}
