/*
 * One launch must initialise the SDKs, put a FrameLayout at the root of the content view and
 * finish billing setup. It must also register the device with the analytics backend, which the
 * test waits for as exactly one row in deviceIdentifiers.
 */
package com.telbelor;

import org.junit.Test;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends GameTestBase {
    @Test
    public void startShowsMainLayoutAndInitialisesTheSdks() throws Exception {
        startApp();
        assertTrue(activity.getSDKInit());
        assertNotNull(tools);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
        // The analytics library asked the backend for the config and stored the id it gave.
        await(() -> count("SELECT eltenixId FROM deviceIdentifiers") == 1);
        assertTrue(PurchaseController.getInstance()._billing_initialize_succeeded);
    }
}
