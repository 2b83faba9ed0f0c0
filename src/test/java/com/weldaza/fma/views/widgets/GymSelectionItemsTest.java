/*
 * Builds a chain of three SmartSpinners (country, then state, then studio) in a real activity and
 * feeds it the items GymSelectionItems.fromGyms makes from four gyms. It then checks what each
 * level offers after each pick. Each spinner's next spinner is set before the items arrive, so a
 * pick in one refills the one below. Every pick goes through pick, which idles the main looper so
 * that posted selection work runs before the checks.
 */
package com.weldaza.fma.views.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.weldaza.fma.model.Gym;
import com.weldaza.myfirstgym.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GymSelectionItemsTest {

    /**
     * Fills only id, country, state and studio; the rest of each Gym keeps its defaults.
     */
    private static Gym gym(String id, String country, String state, String studio) {
        Gym gym = new Gym();
        gym.setId(id);
        gym.setCountry(country);
        gym.setState(state);
        gym.setStudio(studio);
        return gym;
    }

    @Test
    public void choosingACountryAndAStateOffersTheirStudios() {
        Gym downtown = gym("1", "USA", "NY", "Downtown");
        Gym bay = gym("2", "USA", "CA", "Bay");
        Gym beach = gym("3", "USA", "CA", "Beach");
        Gym toronto = gym("4", "Canada", "ON", "Toronto");
        List<SelectionItem> countries = GymSelectionItems.fromGyms(Arrays.asList(downtown, bay, beach, toronto));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The AppCompat theme is set on the activity before setup creates it, so the spinners are
        // made in a themed context.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        Activity activity = controller.setup().get();
        SmartSpinner country = new SmartSpinner(activity, null);
        SmartSpinner state = new SmartSpinner(activity, null);
        SmartSpinner studio = new SmartSpinner(activity, null);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(country);
        layout.addView(state);
        layout.addView(studio);
        activity.setContentView(layout);
        country.setNextSmartSpinner(state);
        // Country and state hide themselves while they hold fewer than two real choices; studio
        // lacks this setting, so it stays visible.
        country.setVisibleOnlyWithMultipleItems(true);
        country.setHint(android.R.string.untitled);
        state.setNextSmartSpinner(studio);
        state.setVisibleOnlyWithMultipleItems(true);
        state.setHint(android.R.string.untitled);
        studio.setHint(android.R.string.untitled);

        country.setSelectionItems(countries);
        // Three items: the hint, whose value is null, plus Canada and USA, with Canada first at
        // position 1.
        assertEquals(3, country.getCount());
        assertNull(((SelectionItem) country.getItemAtPosition(0)).getValue());
        assertEquals("Canada", country.getItemAtPosition(1).toString());
        // State stays GONE before a country is chosen, and studio holds only its hint, one item.
        assertEquals(View.GONE, state.getVisibility());
        assertEquals(1, studio.getCount());

        // Canada has one state: it is chosen for the user, hidden, and its one studio shown alone.
        pick(country, 1);
        assertEquals(View.GONE, state.getVisibility());
        assertEquals(1, studio.getCount());
        assertSame(toronto, ((SelectionItem) studio.getItemAtPosition(0)).getValue());

        // USA has NY and CA, so the state spinner shows; CA at position 1 although NY's gym came
        // first in the input.
        pick(country, 2);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("CA", state.getItemAtPosition(1).toString());
        pick(state, 1);
        // CA's two studios plus the hint make three items, and each value is the very Gym object
        // passed in.
        assertEquals(3, studio.getCount());
        assertSame(bay, ((SelectionItem) studio.getItemAtPosition(1)).getValue());
        assertSame(beach, ((SelectionItem) studio.getItemAtPosition(2)).getValue());
    }

    private static void pick(SmartSpinner spinner, int position) {
        spinner.setSelection(position);
        // Runs the selection callbacks posted to the main looper before the caller checks the next
        // spinner.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
