/*
 * Opens CheckRegisteredRestaurantsActivity with an empty restaurant list in GlobalData and checks
 * the empty view, the call-centre dial intent and back. Opened with IS_OPEN_FORCED, back starts
 * MainActivity carrying the same extra and finishes; opened without it, back only finishes.
 */
package kr.co.dordetro.owner.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.data.GlobalData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckRegisteredRestaurantsActivityTest {

    @Test
    public void emptyListBackLeadsToMainAndCallCentreDials() {
        // The activity lists what GlobalData holds, so the list is emptied before setup.
        GlobalData.getInstance().setRestaurantList(new ArrayList<>());
        CheckRegisteredRestaurantsActivity check = Robolectric.buildActivity(CheckRegisteredRestaurantsActivity.class,
                new Intent().putExtra("IS_OPEN_FORCED", true)).setup().get();
        ListView list = check.findViewById(R.id.listview);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, check.findViewById(R.id.emptyView).getVisibility());

        check.findViewById(R.id.callCenterTv).performClick();
        // The call-centre tap opens the dialer with ACTION_DIAL; no call is placed.
        assertEquals(Intent.ACTION_DIAL, shadowOf(check).getNextStartedActivity().getAction());
        check.onBackPressed();
        Intent main = shadowOf(check).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The forced flag is passed on to MainActivity.
        assertTrue(main.hasExtra("IS_OPEN_FORCED"));
        assertTrue(check.isFinishing());

        // opened from the drawer (not forced): back only closes it
        CheckRegisteredRestaurantsActivity fromDrawer = Robolectric.buildActivity(CheckRegisteredRestaurantsActivity.class).setup().get();
        // Built with no extras, the activity starts nothing on back.
        fromDrawer.onBackPressed();
        assertTrue(fromDrawer.isFinishing());
        assertNull(shadowOf(fromDrawer).getNextStartedActivity());
    }
}
