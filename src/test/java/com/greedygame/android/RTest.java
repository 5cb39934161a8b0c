/*
 * Robolectric tests that check the generated R class against the packaged resources. They check
 * that each id resolves to a resource of the same type and name, and that strings, arrays,
 * colours, layouts, drawables, animations, styles and styleable attributes load and behave as
 * asserted. The helpers ids and id turn an R inner class, or a type and name pair, into resource
 * ids. The helpers shown, at, scale and animatedAlpha reduce a selector, tween or animator to one
 * value that a test can compare. Each test builds its own objects from the shared context and
 * resources fields, so the tests need no order among themselves.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner sets up a simulated Android application before the class is instantiated, which the
 * field initialisers below depend on.
 */
@RunWith(RobolectricTestRunner.class)
public class RTest {
    /**
     * These state attributes build the state sets that are fed to colour state lists and selectors
     * in the sign-in test.
     */
    private static final int PRESSED = android.R.attr.state_pressed;
    private static final int FOCUSED = android.R.attr.state_focused;
    private static final int ENABLED = android.R.attr.state_enabled;

    /**
     * Both fields are set again for each test instance from the application that the runner
     * created.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /**
     * The fields are read by reflection with getInt(null), which works because R fields are
     * static. Passing R.styleable would throw, because its array fields are not ints.
     */
    private static int[] ids(Class<?> type) throws IllegalAccessException {
        Field[] fields = type.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) ids[i] = fields[i].getInt(null);
        return ids;
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists, so a wrong name shows
     * up as a failed lookup later.
     */
    private int id(String type, String name) {
        return resources.getIdentifier(name, type, context.getPackageName());
    }

    /** Job 1: each id of R.java, styleable aside, names a packaged resource of its type and name. */
    @Test
    public void everyIdNamesItsResource() throws IllegalAccessException {
        // getClasses yields R's public nested classes. styleable is skipped because its fields are
        // attribute arrays and indexes, not resource ids.
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class) continue;
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                String where = type.getSimpleName() + "." + field.getName();
                assertEquals(where, type.getSimpleName(), resources.getResourceTypeName(id));
                // Dots in entry names become underscores in R field names, so the entry name is
                // normalised the same way before it is compared.
                assertEquals(where, field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
            }
        }
    }

    /** Job 2. */
    @Test
    public void stringsAndIntegerGiveTheirValues() throws IllegalAccessException {
        // trim makes a string of only whitespace count as empty.
        for (int id : ids(R.string.class)) assertFalse(context.getString(id).trim().isEmpty());
        assertEquals("1.0", context.getString(R.string.greedygame_sdk_verison));
        assertEquals("Accept", context.getString(R.string.accept));
        assertEquals(8487000, resources.getInteger(R.integer.google_play_services_version));
    }

    /** Job 3. */
    @Test
    public void arraysGiveStrings() throws IllegalAccessException {
        for (int id : ids(R.array.class)) assertTrue(resources.getStringArray(id).length > 0);
    }

    @Test
    public void eachNativeUnitHasItsNameAtItsIndex() {
        String[] units = resources.getStringArray(R.array.greedygame_native_units);
        String[] names = resources.getStringArray(R.array.greedygame_native_units_name);
        // The two arrays are parallel, so index i of units pairs with index i of names, and their
        // lengths must match.
        assertEquals(units.length, names.length);
        for (String name : names) assertFalse(name.isEmpty());
    }

    /** Job 4. */
    @Test
    public void colorsGiveTheirColors() throws IllegalAccessException {
        assertEquals(Color.BLACK, context.getColor(R.color.black));
        assertEquals(0xFF8B0000, context.getColor(R.color.darkred));
        // getColorStateList accepts both a plain colour and a selector resource, so every colour
        // id can be checked the same way.
        for (int id : ids(R.color.class)) assertNotNull(context.getColorStateList(id));
    }

    /** Job 5. */
    @Test
    public void layoutsInflateWithTheirViews() throws IllegalAccessException {
        List<View> layouts = new ArrayList<>();
        // Inflating with a null parent returns each layout's own root, which is then searched by
        // id.
        for (int id : ids(R.layout.class)) layouts.add(LayoutInflater.from(context).inflate(id, null));
        for (Field field : R.id.class.getFields()) {
            String name = field.getName();
            // Only ids named container or engagement_frame, or starting with unityAds, are
            // checked. Each must appear in at least one layout, because found ORs the results over
            // all layouts.
            if (!name.equals("container") && !name.equals("engagement_frame") && !name.startsWith("unityAds")) continue;
            boolean found = false;
            for (View layout : layouts) found |= layout.findViewById(field.getInt(null)) != null;
            assertTrue(name, found);
        }
    }

    /**
     * The drawable is given the state, and the Robolectric shadow reports which resource the
     * selected child was built from. With no state arguments the empty state is applied. For
     * example, mute_selector with state_selected must yield mute_on, and with no state it must
     * yield mute_off.
     */
    private int shown(int selector, int... state) {
        Drawable drawable = context.getDrawable(selector);
        drawable.setState(state);
        return shadowOf(drawable.getCurrent()).getCreatedFromResId();
    }

    /** Job 6. */
    @Test
    public void drawablesLoad() throws IllegalAccessException {
        for (int id : ids(R.drawable.class)) assertNotNull(context.getDrawable(id));
        assertEquals(R.drawable.mute_on, shown(R.drawable.mute_selector, android.R.attr.state_selected));
        assertEquals(R.drawable.mute_off, shown(R.drawable.mute_selector));
    }

    /** Rules of jobs 4 and 6: each sign-in text colour and button picks its colour or drawable by state. */
    @Test
    public void signInStateListsAndSelectorsPickByState() {
        // Rows line up with the suffix arrays by index: enabled and pressed gives _pressed,
        // enabled and focused gives _focused, pressed without enabled gives _disabled, and enabled
        // alone gives _default for colours and _normal for drawables.
        int[][] states = {{ENABLED, PRESSED}, {ENABLED, FOCUSED}, {PRESSED}, {ENABLED}};
        String[] colors = {"_pressed", "_focused", "_disabled", "_default"};
        String[] drawables = {"_pressed", "_focused", "_disabled", "_normal"};
        for (String button : new String[] {"common_google_signin_btn_", "common_plus_signin_btn_"}) {
            for (String scheme : new String[] {"dark", "light"}) {
                // For example, button common_google_signin_btn_ with scheme dark gives
                // common_google_signin_btn_text_dark, and row 0 then expects
                // common_google_signin_btn_text_dark_pressed.
                String text = button + "text_" + scheme, icon = button + "icon_" + scheme;
                ColorStateList list = context.getColorStateList(id("color", text));
                for (int i = 0; i < states.length; i++) {
                    String where = text + colors[i];
                    // The default of 0 is returned only if no entry of the list matches the state.
                    assertEquals(where, context.getColor(id("color", where)), list.getColorForState(states[i], 0));
                    assertEquals(where, id("drawable", text + drawables[i]), shown(id("drawable", text), states[i]));
                    assertEquals(where, id("drawable", icon + drawables[i]), shown(id("drawable", icon), states[i]));
                }
            }
        }
    }

    /**
     * With the start time set to 0, fraction times duration is the elapsed time. For example, a
     * 300 ms duration at fraction 1 asks for the transformation at time 300, its end. The sizes
     * passed to initialize give relative values a base.
     */
    private Transformation at(int anim, float fraction) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        animation.initialize(10, 10, 10, 10);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation((long) (fraction * animation.getDuration()), transformation);
        return transformation;
    }

    /**
     * Only the x scale of the 3x3 matrix is read, so a scale on the y axis alone would go
     * unchecked.
     */
    private float scale(int anim, float fraction) {
        float[] values = new float[9];
        at(anim, fraction).getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * end() jumps the animator to its final values, so the difference runs from the alpha read
     * after start() to the final alpha. fade_in must give +1 and fade_out must give -1.
     */
    private float animatedAlpha(int animator) {
        View view = new View(context);
        Animator animation = AnimatorInflater.loadAnimator(context, animator);
        animation.setTarget(view);
        animation.start();
        float from = view.getAlpha();
        animation.end();
        return view.getAlpha() - from;
    }

    /** Job 7. */
    @Test
    public void animationsDoWhatTheirNamesSay() {
        // Fractions 0 and 1 probe each tween's first and last values.
        assertEquals(0, at(R.anim.fade_in, 0).getAlpha(), 0);
        assertEquals(1, at(R.anim.fade_in, 1).getAlpha(), 0);
        assertEquals(1, at(R.anim.fade_out, 0).getAlpha(), 0);
        assertEquals(0, at(R.anim.fade_out, 1).getAlpha(), 0);
        assertEquals(0, scale(R.anim.scale_up, 0), 0);
        assertEquals(1, scale(R.anim.scale_up, 1), 0);
        assertEquals(1, scale(R.anim.scale_down, 0), 0);
        assertEquals(0, scale(R.anim.scale_down, 1), 0);
        assertEquals(1, animatedAlpha(R.animator.fade_in), 0);
        assertEquals(-1, animatedAlpha(R.animator.fade_out), 0);
    }

    /** Job 8. */
    @Test
    public void stylesApplyAsThemes() throws IllegalAccessException {
        // A fresh theme is made for each style, so attributes from an earlier style cannot satisfy
        // the check for a later one.
        for (int id : ids(R.style.class)) {
            Resources.Theme theme = resources.newTheme();
            theme.applyStyle(id, true);
            assertTrue(theme.resolveAttribute(android.R.attr.windowBackground, new TypedValue(), true));
        }
        TypedArray window = new ContextThemeWrapper(context, R.style.Theme_Transparent)
                .obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        // WHITE is returned only when the attribute is missing or not a colour, so a pass means
        // the theme really sets a transparent background.
        assertEquals(Color.TRANSPARENT, window.getColor(0, Color.WHITE));
    }

    /** Values set on a view's attributes, an enum attribute's by name. */
    private AttributeSet attributes() {
        // The values are given as strings, as XML would give them. Robolectric resolves enum names
        // such as adjust_width to their declared integers.
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "unit-7")
                .addAttribute(R.attr.adSize, "BANNER")
                .addAttribute(R.attr.circleCrop, "true")
                .addAttribute(R.attr.imageAspectRatio, "1.5")
                .addAttribute(R.attr.scopeUris, "email")
                .addAttribute(R.attr.imageAspectRatioAdjust, "adjust_width")
                .addAttribute(R.attr.buttonSize, "icon_only")
                .addAttribute(R.attr.colorScheme, "light")
                .build();
    }

    /** Job 9. */
    @Test
    public void styleablesReadAttributeValues() {
        AttributeSet attributes = attributes();
        TypedArray ads = context.obtainStyledAttributes(attributes, R.styleable.AdsAttrs);
        assertEquals("unit-7", ads.getString(R.styleable.AdsAttrs_adUnitId));
        assertEquals("BANNER", ads.getString(R.styleable.AdsAttrs_adSize));
        TypedArray image = context.obtainStyledAttributes(attributes, R.styleable.LoadingImageView);
        assertTrue(image.getBoolean(R.styleable.LoadingImageView_circleCrop, false));
        assertEquals(1.5f, image.getFloat(R.styleable.LoadingImageView_imageAspectRatio, 0), 0);
        TypedArray button = context.obtainStyledAttributes(attributes, R.styleable.SignInButton);
        assertEquals("email", button.getString(R.styleable.SignInButton_scopeUris));
    }

    @Test
    public void enumAttributesTakeTheirValueByName() {
        AttributeSet attributes = attributes();
        TypedArray image = context.obtainStyledAttributes(attributes, R.styleable.LoadingImageView);
        // The expected integers are the values declared for these enum names in the attribute
        // definitions.
        assertEquals(1, image.getInt(R.styleable.LoadingImageView_imageAspectRatioAdjust, -1));
        TypedArray button = context.obtainStyledAttributes(attributes, R.styleable.SignInButton);
        assertEquals(2, button.getInt(R.styleable.SignInButton_buttonSize, -1));
        assertEquals(1, button.getInt(R.styleable.SignInButton_colorScheme, -1));
    }
}
