/*
 * Robolectric tests for the notch helpers: `fitTranslucent` must size a placeholder view to the
 * status bar or to the cutout depth and set the window's colour and cutout mode. `NotchFactory`
 * must pick an `INotch` by manufacturer, and each maker class must report no notch when its system
 * interface is absent. `NotchFactory` caches its chosen notch in a static field and `NotchConfig`
 * holds a static listener, so both are reset around every test. Every `NotchProperty` that is
 * reported lands in one shared list, which the asserts then read.
 */
package com.ixsalix.android.notchfit;

import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.ixsalix.android.notchfit.args.NotchProperty;
import com.ixsalix.android.notchfit.config.NotchConfig;
import com.ixsalix.android.notchfit.core.INotch;
import com.ixsalix.android.notchfit.core.NotchFactory;
import com.ixsalix.android.notchfit.manufacturer.GooglePNotch;
import com.ixsalix.android.notchfit.manufacturer.HuaweiNotch;
import com.ixsalix.android.notchfit.manufacturer.OppoNotch;
import com.ixsalix.android.notchfit.manufacturer.SmartisanNotch;
import com.ixsalix.android.notchfit.manufacturer.VivoNotch;
import com.ixsalix.android.notchfit.manufacturer.XiaomiNotch;
import com.ixsalix.android.notchfit.utils.SizeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotchFitTest {
    /**
     * Collects each reported `NotchProperty` in arrival order, both from the `NotchConfig`
     * listener and from callbacks passed straight to `obtainNotch`, so index 0 is the first
     * report.
     */
    private final List<NotchProperty> properties = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Drops any cached notch so the manufacturer set for this test decides which `INotch` is
        // built.
        ReflectionHelpers.setStaticField(NotchFactory.class, "instance", null);
        // Routes every notch report from `fitTranslucent` into the shared list.
        NotchConfig.NotchPropertyListener = properties::add;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the factory caches its INotch: leave none for other tests
        ReflectionHelpers.setStaticField(NotchFactory.class, "instance", null);
        NotchConfig.NotchPropertyListener = null;
    }

    /**
     * Installs a block of height 0 as the content view, so any height it has after fitting was set
     * by `fitTranslucent`.
     */
    private FrameLayout fit() {
        FrameLayout block = new FrameLayout(activity);
        activity.setContentView(block, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        NotchFit.fitTranslucent(activity, block);
        return block;
    }

    @Test
    public void fitTranslucentKeepsStatusBarClearWithoutNotch() {
        FrameLayout block = fit();
        // Runs work posted to the main looper, so the block height and the notch report exist
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        int statusBar = SizeUtils.getStatusBarHeight(activity);
        assertTrue(statusBar > 0);
        assertEquals(statusBar, block.getLayoutParams().height);
        // With no cutout in the insets, the report says no notch and the block falls back to the
        // status bar height.
        assertFalse(properties.get(0).isNotch());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void fitTranslucentKeepsCutoutClear() {
        FrameLayout block = fit();
        // the window reports a cutout 90 px deep
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(400, 0, 600, 90), null, null)).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, block.getLayoutParams().height);
        assertTrue(properties.get(0).isNotch());
        assertEquals(90, properties.get(0).getNotchHeight());
    }

    @Test
    public void factoryPicksByManufacturerIgnoringCase() {
        // Mixed casing checks that the match ignores case, and "samsung" has no maker class of its
        // own, so it is expected to fall back to `GooglePNotch`.
        String[] makers = {"HUAWEI", "Xiaomi", "OPPO", "vivo", "SmartisaN", "samsung"};
        Class<?>[] notches = {HuaweiNotch.class, XiaomiNotch.class, OppoNotch.class, VivoNotch.class,
                SmartisanNotch.class, GooglePNotch.class};
        for (int i = 0; i < makers.length; i++) {
            ShadowBuild.setManufacturer(makers[i]);
            // Each pass must clear the cache, or the first maker's notch would be returned every
            // time.
            ReflectionHelpers.setStaticField(NotchFactory.class, "instance", null);
            assertEquals(makers[i], notches[i], NotchFactory.getInstance().getNotch().getClass());
        }
    }

    @Test
    public void makerWithoutItsSystemInterfaceReportsNoNotch() {
        INotch[] notches = {new HuaweiNotch(), new XiaomiNotch(), new OppoNotch(), new VivoNotch(), new SmartisanNotch()};
        for (INotch notch : notches) {
            // the maker's own window flag is skipped, the cutout mode still set
            notch.applyNotch(activity, true);
            assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
            // Turning the mode back off is exercised too; only the "on" call's cutout mode is
            // asserted.
            notch.applyNotch(activity, false);
            notch.obtainNotch(activity, properties::add);
        }
        // Each of the five makers must report exactly once through its callback.
        assertEquals(notches.length, properties.size());
        for (NotchProperty property : properties) {
            assertFalse(property.isNotch());
            assertEquals(0, property.getNotchHeight());
        }
    }

    @Test
    public void oppoFeatureKeepsStatusBarClear() {
        // Only Oppo's system feature flag is set, and that alone should yield a notch as tall as
        // the status bar.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        new OppoNotch().obtainNotch(activity, properties::add);
        assertTrue(properties.get(0).isNotch());
        assertEquals(SizeUtils.getStatusBarHeight(activity), properties.get(0).getNotchHeight());
    }

    @Test
    public void screenWidthWithoutActivityIsZero() {
        // A null activity gives 0 instead of throwing.
        assertEquals(0, SizeUtils.getScreenWidth(null));
        assertTrue(SizeUtils.getScreenWidth(activity) > 0);
    }
}
