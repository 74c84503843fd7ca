package com.midenix.driver_app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.midenix.driver_app.models.OrderEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveriesTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void driverSeesOpenDeliveries() {
        MainActivity main = app.openMain("driver", "driver123");
        ListView list = AppRule.deliveries(main);
        assertEquals(1, list.getCount());
        assertEquals("101", ((OrderEntry) list.getItemAtPosition(0)).getId());
    }
}
