/*
 * Loads the resource apk from the install path into ResourceUtil. It then checks that the context,
 * strings, resource ids and layout inflater all read from that apk rather than from the host
 * application. The scheme_invoke string takes one format argument, which String.format fills with
 * the scheme's name.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

    @Test
    public void readsNamesFromTheResourceApk() {
        Context host = RuntimeEnvironment.getApplication();
        ResourceUtil.init(host, System.getProperty("miniqb.installPath") + "/miniqbres.apk");

        // The context reports the resource package's name, not the host's.
        assertEquals("com.tencent.mtt.miniqb.res", ResourceUtil.getContext().getPackageName());
        assertEquals("允许", ResourceUtil.getString("scheme_invoke_allow"));
        assertEquals("是否允许网页打开“电话”？", String.format(ResourceUtil.getString("scheme_invoke"), "电话"));
        // The themed context resolves names through the apk's resources too.
        Context themed = new ContextThemeWrapper(ResourceUtil.getContext(), 0);
        assertEquals("拒绝", themed.getResources().getString(ResourceUtil.getResId("scheme_invoke_denial", "string")));
        // Its inflater builds views in the module's context, with a theme for ?attr references.
        View view = ResourceUtil.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        assertTrue(view.getContext() instanceof ThemeContext);
    }
}
