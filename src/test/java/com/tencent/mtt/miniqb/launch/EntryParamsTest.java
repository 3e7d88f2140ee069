/*
 * Checks how EntryParams takes launch options from a flat JSON object of string values, read
 * through parseParams, and from EntryParamsBuilder.
 */
package com.tencent.mtt.miniqb.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryParamsTest {

    @Test
    public void buildsParamsFromJson() {
        HashMap<String, String> map = EntryParams.parseParams(
                "{\"entryId\":\"7\",\"windowType\":\"5\",\"StatKey\":\"AW1\",\"local\":\"true\","
                        + "\"fullscreen\":\"TRUE\",\"allowAutoDestroy\":\"no\",\"downloadOnly\":\"true\",\"url\":\"http://a.com/\"}");
        // The map's "url" wins over the default url passed here, and the third argument comes back
        // as the source.
        EntryParams params = new EntryParams(map, "http://default/", "host");
        assertEquals(7, params.getPositionId());
        // The JSON asks for window type 5, yet 0 is expected.
        assertEquals(0, params.getWindowType()); // out of range falls back to 0
        assertEquals("AW1", params.getStatKey());
        assertTrue(params.isFileRequest());
        // "TRUE" in capitals must count as true for this to pass.
        assertTrue(params.isToolbarHidden());
        assertFalse(params.getMonitorFlag());
        assertTrue(params.isRedirectEnabled());
        assertEquals("http://a.com/", params.getUrl());
        assertEquals("host", params.getSource());
        assertEquals(map, params.getFileArgs());
    }

    @Test
    public void entryIdsFrom100To127ForceWindowType1() {
        // Entry id 110 lies in 100 to 127, so window type 0 becomes 1; 127 is the last such id,
        // and 128 keeps 0.
        EntryParams parsed = new EntryParams(EntryParams.parseParams("{\"windowType\":\"0\",\"entryId\":\"110\"}"), "u", "f");
        assertEquals(1, parsed.getWindowType());
        assertEquals(1, new EntryParamsBuilder().setPositionId(127).build().getWindowType());
        assertEquals(0, new EntryParamsBuilder().setPositionId(128).build().getWindowType());
        // Bad JSON gives no map, and the params keep their defaults.
        assertNull(EntryParams.parseParams("{broken"));
        // A null map, as bad JSON gives, leaves every param at its default.
        EntryParams plain = new EntryParams(null, "u", "f");
        assertTrue(plain.getMonitorFlag());
        assertNull(plain.getFileArgs());
    }
}
