/*
 * Checks that every field of every nested class of R equals the id the packaged resources resolve
 * for the same name and type. The count guards against a loop that matches nothing, and one string
 * lookup shows the resources load with their text.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The committed R.java's ids must be the ids that aapt gave the shipped resources (res/values/public.xml). */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinsTest {
	@Test
	public void shippedResourcesKeepTheirRJavaIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int byName = res.getIdentifier(field.getName(), type.getSimpleName(), "velrazo.main");
				// getIdentifier returns 0 for a name the packaged resources lack, so such fields
				// are skipped and only the resolved ones are compared and counted.
				if (byName != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), byName);
					shipped++;
				}
			}
		}
		assertTrue(shipped > 300);
		assertEquals("已收藏", res.getString(R.string.btn_collect2));
	}
}
