/*
 * Robolectric tests for buying, trying and upgrading a city guide: the buy screen's trial
 * confirmation, the trial length with its bonus hours, the screen shown once a trial ends, the
 * upgrade purchase and the stored purchase. All state lives in the LALAppPreferences file under
 * keys ending in the city id, such as userTrialStartTimes:1, which the tests set directly and read
 * back. New Cities objects re-read that state, so the assertions check stored values and not
 * cached ones.
 */
package com.drabevan.android;

import static com.drabevan.android.TestData.app;
import static com.drabevan.android.TestData.open;
import static com.drabevan.android.TestData.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Extends DeviceTest, so each test runs on the device setup it provides; setUp gives city 1 six
 * authors and two always-open places.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialTest extends DeviceTest {
    /**
     * One hour in milliseconds, matching the millisecond times stored for trial starts.
     */
    private static final long HOUR = 3600 * 1000L;

    @Before
    public void setUp() {
        TestData.city(1, "Tartu");
        // Six authors while the buy screen shows five author images, so the screen limits itself
        // to five.
        for (int id = 1; id <= 6; id++) {
            TestData.author(id, 1, "Author " + id, 30);
        }
        TestData.place(1, 1, "Cheap Eats", true, 2, 8);
        TestData.place(2, 1, "Night Bar", true, 3, 16);
    }



    /**
     * Idling after the click lets the dialog's posted button handling run before the test checks
     * what it started or stored.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyScreenStartsTheTrialOnlyWhenConfirmed() {
        BuyCityViewActivity buy = open(BuyCityViewActivity.class);
        assertEquals("Tartu", ((TextView) buy.findViewById(R.id.city_buy_title)).getText());
        assertEquals("Tartu: 2 places picked by locals", ((TextView) buy.findViewById(R.id.buyCityTitle)).getText());
        assertEquals(5, ((TableRow) buy.findViewById(R.id.authorsImages)).getChildCount());

        buy.findViewById(R.id.try_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start the free trial of Tartu?", shadowOf(dialog).getMessage().toString());
        // Cancelling the dialog starts nothing and stores no trial start time.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertFalse(prefs().contains("userTrialStartTimes:1"));

        buy.findViewById(R.id.try_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent guide = shadowOf(buy).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("cityId", 0));
        // Confirming stores the trial start time under userTrialStartTimes:1 and opens the guide
        // for city 1.
        assertTrue(prefs().getLong("userTrialStartTimes:1", 0) > 0);

        ShadowAlertDialog.reset();
        // Once a trial start exists, the try button opens the guide straight away with no dialog.
        buy.findViewById(R.id.try_btn).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(CityActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredTrialShowsTheMapAndTheUpgradeButton() {
        TestData.writeMap(TestData.mapFile(1), 1, 0, 0);
        // A start 7 hours ago is past the 6-hour trial, so the city reads as TrialExpired.
        prefs().edit().putLong("userTrialStartTimes:1", System.currentTimeMillis() - 7 * HOUR).commit();
        assertEquals(City.PurchasedState.TrialExpired, app().getCity(1).purchasedState(app()));

        TrialEndedMapViewActivity ended = open(TrialEndedMapViewActivity.class);
        assertEquals("Tartu", ((TextView) ended.findViewById(R.id.trial_ended_title)).getText());
        assertEquals("Your trial of Tartu has ended.", ((TextView) ended.findViewById(R.id.trial_ended_textview)).getText());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.mapView).getVisibility());
        ended.findViewById(R.id.upgrade_btn).performClick();
        Intent upgrade = shadowOf(ended).getNextStartedActivity();
        assertEquals(UpgradeCityViewActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(1, upgrade.getIntExtra("cityId", 0));
    }

    @Test
    public void upgradeStaysUnpaidUnlessATestAnswersThePurchase() {
        // The app store is loaded first, so the upgrade button can show the city's price.
        app().loadAppStore();
        UpgradeCityViewActivity upgrade = open(UpgradeCityViewActivity.class);
        assertEquals("Get the whole Tartu guide", ((TextView) upgrade.findViewById(R.id.upgradeCityTitle)).getText());
        Button price = (Button) upgrade.findViewById(R.id.upgrade_btn);
        assertEquals(app().getCity(1).price, price.getText());

        // With no purchase answered the click leaves the screen open, starts nothing and leaves
        // the city NeverOpened.
        price.performClick();
        assertFalse(upgrade.isFinishing());
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertEquals(City.PurchasedState.NeverOpened, new Cities().getCity(1).purchasedState(app()));

        // Once the helper answers the purchase for "city_1", the same click finishes the screen,
        // opens the guide and marks the city Purchased.
        app().mHelper.answerPaidForTest("city_1");
        price.performClick();
        assertTrue(upgrade.isFinishing());
        assertEquals(CityActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
        assertEquals(City.PurchasedState.Purchased, new Cities().getCity(1).purchasedState(app()));
    }

    @Test
    public void upgradeScreenPagesTheTrialExtensions() {
        app().loadAppStore();
        UpgradeCityViewActivity upgrade = open(UpgradeCityViewActivity.class);
        ViewPager pager = (ViewPager) upgrade.findViewById(R.id.fbPager);
        assertEquals(4, pager.getAdapter().getCount());
        View first = ((FBFragment) ((UpgradeCityViewActivity.FBAdapter) pager.getAdapter()).getItem(0)).getView();
        assertEquals(upgrade.getString(R.string.fb_title_1), ((TextView) first.findViewById(R.id.fbText)).getText());
        assertEquals(upgrade.getString(R.string.fb_btn_1), ((Button) first.findViewById(R.id.fbBtn)).getText());
        // The first page shows the fbTextAlt line; the fourth hides it and uses the
        // green_button_wide_2x background.
        assertEquals(View.VISIBLE, first.findViewById(R.id.fbTextAlt).getVisibility());

        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View last = ((FBFragment) ((UpgradeCityViewActivity.FBAdapter) pager.getAdapter()).getItem(3)).getView();
        assertEquals(upgrade.getString(R.string.fb_btn_4), ((Button) last.findViewById(R.id.fbBtn)).getText());
        assertEquals(View.GONE, last.findViewById(R.id.fbTextAlt).getVisibility());
        assertEquals(R.drawable.green_button_wide_2x, shadowOf(last.findViewById(R.id.fbBtn).getBackground()).getCreatedFromResId());
    }

    /**
     * Clears every preference first, so bonuses from an earlier call do not carry over, then sets
     * the trial start that many hours ago and each bonus flag with the ":1" city suffix.
     */
    private static City.PurchasedState stateAfter(double hours, String... bonuses) {
        prefs().edit().clear().putLong("userTrialStartTimes:1", System.currentTimeMillis() - (long) (hours * HOUR)).commit();
        for (String bonus : bonuses) {
            prefs().edit().putBoolean(bonus + ":1", true).commit();
        }
        return new Cities().getCity(1).purchasedState(app());
    }

    @Test
    public void trialLastsSixHoursPlusEachBonus() {
        assertEquals(City.PurchasedState.NeverOpened, new Cities().getCity(1).purchasedState(app()));
        assertEquals(City.PurchasedState.TrialInProgress, stateAfter(5.9));
        assertEquals(City.PurchasedState.TrialExpired, stateAfter(6.1));
        assertEquals(City.PurchasedState.TrialInProgress, stateAfter(11.9, "userHasSharedSpecialLink"));
        assertEquals(City.PurchasedState.TrialExpired, stateAfter(12.1, "userHasSharedSpecialLink"));
        assertEquals(City.PurchasedState.TrialInProgress, stateAfter(17.9, "userHasLikedOnFacebook"));
        assertEquals(City.PurchasedState.TrialExpired, stateAfter(18.1, "userHasLikedOnFacebook"));
        assertEquals(City.PurchasedState.TrialInProgress, stateAfter(17.9, "userHasSignedUp"));
        assertEquals(City.PurchasedState.TrialExpired, stateAfter(18.1, "userHasSignedUp"));
        String[] all = {"userHasSharedSpecialLink", "userHasLikedOnFacebook", "userHasSignedUp"};
        assertEquals(City.PurchasedState.TrialInProgress, stateAfter(35.9, all));
        assertEquals(City.PurchasedState.TrialExpired, stateAfter(36.1, all));
    }

    @Test
    public void purchaseIsKeptByCityNameOverAnyTrial() {
        // Even after a 100-hour-old trial start, setPurchased makes the city Purchased, stored
        // under purchasedCityTartu keyed by the city's name.
        prefs().edit().putLong("userTrialStartTimes:1", System.currentTimeMillis() - 100 * HOUR).commit();
        new Cities().getCity(1).setPurchased(app());
        assertTrue(prefs().getBoolean("purchasedCityTartu", false));
        assertEquals(City.PurchasedState.Purchased, new Cities().getCity(1).purchasedState(app()));
    }
}
