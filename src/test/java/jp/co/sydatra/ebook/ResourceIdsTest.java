/*
 * Checks that ids from the recyclerview library's R class name the expected entries in the app's
 * runtime resources. A mismatch between compile-time ids and the packaged resources shows up as a
 * wrong entry name or a lookup failure.
 */
package jp.co.sydatra.ebook;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources carry the ids that the tree's R classes give. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void treeRIdsResolveInThePackagedResources() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("layoutManager", res.getResourceEntryName(androidx.recyclerview.R.attr.layoutManager));
		assertEquals("item_touch_helper_previous_elevation",
				res.getResourceEntryName(androidx.recyclerview.R.id.item_touch_helper_previous_elevation));
	}
}
