/*
 * Writes one value of each supported type through ContentProviderWrapper under the app's default
 * preference name. It reads them back with MultiProcessSharedPreferences on the same name, changes
 * one value there, and then reads everything through the wrapper again. Last it checks defaults
 * for missing keys, deletion, and that a different name shares nothing.
 */
package jp.co.sydatra.base.ebook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sydatra.base.ebook.Application;

/**
 * Values written through ContentProviderWrapper go through SharedPreferenceProvider into the
 * preference file that MultiProcessSharedPreferences reads, and back, with each type kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceProviderTest {

    @Test
    public void wrapperWritesAndReadsThePreferenceFile() throws Exception {
        Context context = Application.getContext();
        String name = Application.getDefaultSharedPreferencesName(context);
        ContentProviderWrapper wrapper = new ContentProviderWrapper(name, context);
        wrapper.putString("s", "text");
        wrapper.putInt("i", 7);
        // 1L << 40 is 1099511627776, beyond the int range, so a long that went through an int on
        // the way would come back changed.
        wrapper.putLong("l", 1L << 40);
        wrapper.putFloat("f", 1.5f);
        wrapper.putBoolean("b", true);

        MultiProcessSharedPreferences pref = new MultiProcessSharedPreferences(context, name, Context.MODE_PRIVATE);
        // The finally block closes the preferences even when an assertion fails.
        try {
            assertEquals("text", pref.getString("s", null));
            assertEquals(7, pref.getInt("i", 0));
            assertEquals(1L << 40, pref.getLong("l", 0));
            assertEquals(1.5f, pref.getFloat("f", 0), 0);
            assertTrue(pref.getBoolean("b", false));
            // commit writes synchronously, so the wrapper sees "changed" straight afterwards.
            pref.edit().putString("s", "changed").commit();
        } finally {
            pref.close();
        }
        assertEquals("changed", wrapper.getString("s", null));
        assertEquals(7, wrapper.getInt("i", 0));
        assertEquals(1L << 40, wrapper.getLong("l", 0));
        assertEquals(1.5f, wrapper.getFloat("f", 0), 0);
        assertTrue(wrapper.getBoolean("b", false));

        // Missing keys give the caller's default; a deleted key is missing again.
        assertEquals("none", wrapper.getString("missing", "none"));
        // Deletion takes both the key and the name of its type.
        wrapper.delete("b", "boolean");
        assertFalse(wrapper.getBoolean("b", false));
        // Each authority is its own file.
        assertEquals(0, new ContentProviderWrapper("account", context).getInt("i", 0));
    }
}
