package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.eldevex.jdsdk.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void metaData() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("2001", AppConfig.getMetaData(a, "JDChannelId"));
        assertEquals("com.eldevex.jdsdk", a.getPackageName());
    }
}
