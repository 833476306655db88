/*
 * Supplies colours and drawables for the client's screens, choosing between a stored skin and
 * bundled resources. The skinned flag is set from whether a company code is stored and is changed
 * through setSkinned. In most getters it decides whether AppSkin's theme values or stored logo
 * images are used, and when a theme value or stored image is missing, the getters that use them
 * fall back to bundled resources. Operator mode, forced by a parameter or active through expert
 * mode, overrides the skin for the logo, top bar and status bar. Observers registered with
 * addObserver hear about skin changes and show events.
 */
package com.dorvano.client.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;

import com.dorvano.client.application.AppSkin;
import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.application.StyleProfile;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseActivity;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;

import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;

import app.callbacks.AppLog;
import app.device.ColorUtils;
import app.device.DeviceModel;
import app.device.ResourceCache;

public final class LayoutResources extends BaseLoggable {
    private static final Lazy<LayoutResources> instance = Lazy.c(LayoutResources::new);

    /**
     * Listeners told about skin state: setSkinned calls onHide on them and notifyObservers calls
     * onShow.
     */
    private final Observers<LifecycleListener> observers = new Observers<>();
    /**
     * True while a skin is in use; most getters read it to pick skin values over bundled
     * resources.
     */
    private boolean skinned;

    public LayoutResources() {
        ConstantsHolder.getConstants();
        // A stored company code is what marks the app as skinned at start-up; a null string means
        // bundled resources are used.
        skinned = StorageManager.getString("app_skin.company_code") != null;
    }

    /**
     * Resolves a colour resource with no theme, so theme-dependent colour attributes are not
     * applied.
     */
    public static int getColor(Context context, int color) {
        return context.getResources().getColor(color, null);
    }

    public static LayoutResources getInstance() {
        return instance.a();
    }

    public static void resetSkin() {
        BaseApplication.getInstance();
        ConstantsHolder.getConstants();
    }

    /**
     * Returns the stored background logo image as a bitmap drawable when skinned and the image
     * decodes, otherwise the bundled dark logo; getYellowBackgroundLogo reads the same stored
     * image.
     */
    public Drawable getDarkBackgroundLogo(Context context) {
        Drawable drawable = null;
        Resources resources;

        if (skinned && ((resources = context.getResources()) != null)) {
            var bitmap = PersistenceHelper.decodeBitmap(StorageManager.getString("app_skin.theme.background_logo_image"));
            if (bitmap != null) {
                drawable = new BitmapDrawable(resources, bitmap);
            }
        }

        return (drawable != null) ? drawable : ResourceCache.getDrawable(context, R.drawable.layout_logo_dark, false);
    }

    public Drawable getBubbleBackground(Context context) {
        Integer color = null;
        StyleProfile skinColors;

        // The theme's margin value is the bubble colour; with no theme or a null value, the
        // bundled bubble drawable is returned instead.
        if (skinned && ((skinColors = AppSkin.getTheme()) != null)) {
            color = skinColors.margin;
        }

        if (color == null) {
            ConstantsHolder.getConstants();
        }

        Drawable drawable = (color != null) ? new GradientDrawable() : null;

        // Builds a rectangle with 15 dp rounded corners converted to pixels, e.g. 45 px on a
        // display with density 3, filled with the skin colour.
        if (drawable != null) {
            ((GradientDrawable) drawable).setShape(GradientDrawable.RECTANGLE);
            ((GradientDrawable) drawable).setCornerRadius(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));
            ((GradientDrawable) drawable).setColor(color);
        }

        return (drawable != null) ? drawable : ResourceCache.getDrawable(context, R.drawable.layout_bubble, true);
    }

    /**
     * Builds a state list of rounded button backgrounds tinted with the theme's spacing colour,
     * with the disabled states at half opacity. If unskinned, with no theme, or with either base
     * drawable missing, it returns the bundled focusable or plain rounded button.
     */
    public Drawable getRoundedButtonBackground(Context context) {
        Drawable drawable = null;
        StyleProfile skinColors;

        if (skinned && ((skinColors = AppSkin.getTheme()) != null)) {
            Drawable disabledDrawable = ResourceCache.getDrawable(context, R.drawable.customer_rounded_button_disabled, true);

            if (disabledDrawable != null) {
                Drawable enabledDrawable = ResourceCache.getDrawable(context, R.drawable.customer_rounded_button_enabled, true);

                if (enabledDrawable != null) {
                    // Same color at half opacity.
                    int disabledDrawableColor = (skinColors.spacing & 0x00FFFFFF) | 0x80000000;
                    Drawable disabledFocusedDrawable = null;
                    Drawable enabledFocusedDrawable = null;

                    // For example, a spacing of 0xFF3366CC gives 0x803366CC. mutate() gives each
                    // drawable its own state, so the tint does not change other drawables loaded
                    // from the same resource.
                    disabledDrawable.mutate();
                    setDrawableColor(disabledDrawableColor, disabledDrawable);

                    enabledDrawable.mutate();
                    setDrawableColor(skinColors.spacing, enabledDrawable);

                    // Focused variants are loaded and tinted only on focusable devices; a missing
                    // one is simply left out of the state list.
                    if (DeviceModel.isFocusable) {
                        disabledFocusedDrawable = ResourceCache.getDrawable(context, R.drawable.customer_rounded_button_disabled_focused, true);
                        if (disabledFocusedDrawable != null) {
                            disabledFocusedDrawable.mutate();
                            setDrawableColor(disabledDrawableColor, disabledFocusedDrawable);
                        }

                        enabledFocusedDrawable = ResourceCache.getDrawable(context, R.drawable.customer_rounded_button_enabled_focused, true);
                        if (enabledFocusedDrawable != null) {
                            enabledFocusedDrawable.mutate();
                            setDrawableColor(skinColors.spacing, enabledFocusedDrawable);
                        }
                    }

                    // A state list uses the first entry whose states match. Enabled-and-focused
                    // must therefore come before plain enabled, and focused before the wildcard.
                    // The wildcard disabled entry goes last, or it would hide the others.
                    drawable = new StateListDrawable();

                    if (DeviceModel.isFocusable && (enabledFocusedDrawable != null)) {
                        ((StateListDrawable) drawable).addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, enabledFocusedDrawable);
                    }

                    ((StateListDrawable) drawable).addState(new int[] {android.R.attr.state_enabled}, enabledDrawable);

                    if (DeviceModel.isFocusable && (disabledFocusedDrawable != null)) {
                        ((StateListDrawable) drawable).addState(new int[] {android.R.attr.state_focused}, disabledFocusedDrawable);
                    }

                    ((StateListDrawable) drawable).addState(StateSet.WILD_CARD, disabledDrawable);
                }
            }
        }

        return (drawable != null)
                ? drawable
                : ResourceCache.getDrawable(context, DeviceModel.isFocusable ? R.drawable.customer_focusable_rounded_button : R.drawable.customer_rounded_button, true);
    }

    /**
     * The button colour is the theme's spacing value, falling back to the bundled button
     * background colour when unskinned or unset; getCheckboxTint uses the same value.
     */
    public int getButtonBackgroundColor(CustomerActivity context) {
        StyleProfile skinColors = skinned ? AppSkin.getTheme() : null;
        Integer r = (skinColors != null) ? skinColors.spacing : null;
        return (r != null) ? r : getColor(context, R.color.button_background);
    }

    /**
     * Button text takes the theme's radius value as its colour, or else the bundled button text
     * colour.
     */
    public int getButtonTextColor(Context context) {
        StyleProfile skinColors = skinned ? AppSkin.getTheme() : null;
        Integer r = (skinColors != null) ? skinColors.radius : null;
        return (r != null) ? r : getColor(context, R.color.button_text);
    }

    public int getCheckboxTint(Context context) {
        StyleProfile skinColors = skinned ? AppSkin.getTheme() : null;
        Integer r = (skinColors != null) ? skinColors.spacing : null;
        return (r != null) ? r : getColor(context, R.color.checkbox_tint);
    }

    /**
     * Picks white or black, whichever contrasts with getBackgroundColor; if that lookup throws a
     * null pointer or missing resource exception, it logs and returns null.
     */
    public Integer getContrastingTextColor(Context context) {
        int backgroundColor;
        try {
            backgroundColor = getBackgroundColor(context);
        } catch (NullPointerException | Resources.NotFoundException e) {
            AppLog.error(this, "Failed to get background color.");
            return null;
        }

        return getColor(context, ColorUtils.isDark(backgroundColor) ? R.color.white : R.color.black);
    }

    public Integer getOverlayColor(Context context) {
        int backgroundColor;
        try {
            backgroundColor = getBackgroundColor(context);
        } catch (NullPointerException | Resources.NotFoundException e) {
            AppLog.error(this, "Failed to get background color.");
            return null;
        }

        // Both are ARGB strings with alpha 0x1A, about 10% opacity: a faint white wash over dark
        // backgrounds and a faint black one over light backgrounds.
        return ColorUtils.parseHex(ColorUtils.isDark(backgroundColor) ? "#1AFFFFFF" : "#1A000000");
    }

    /**
     * Unskinned uses the yellow disclosure icon as is; skinned tints the white icon with
     * getTextColor, where SRC_IN keeps its shape and replaces its colour.
     */
    public Drawable getDisclosureIcon(Context context) {
        Drawable drawable;

        if (!skinned) {
            resetSkin();

            drawable = ResourceCache.getDrawable(context, R.drawable.general_disclosure_yellow, false);
        }
        else {
            drawable = ResourceCache.getDrawable(context, R.drawable.general_disclosure_white, true);

            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(getTextColor(context), PorterDuff.Mode.SRC_IN);
            }
        }

        return drawable;
    }

    /**
     * Unskinned returns the bundled info icon untinted; skinned tints a mutable copy white or
     * black to contrast with the background colour. Exceptions from getBackgroundColor propagate
     * from here rather than being caught.
     */
    public Drawable getInfoIcon(Context context) {
        if (!skinned) {
            return ResourceCache.getDrawable(context, R.drawable.general_info, false);
        }

        Drawable drawable = ResourceCache.getDrawable(context, R.drawable.general_info, true);

        if (drawable != null) {
            drawable.mutate();

            int backgroundColor = getBackgroundColor(context);

            if (ColorUtils.isDark(backgroundColor)) {
                drawable.setColorFilter(getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            }
            else {
                drawable.setColorFilter(getColor(context, R.color.black), PorterDuff.Mode.SRC_IN);
            }
        }

        return drawable;
    }

    /**
     * Operator mode, whether forced or through expert mode, gets the operator logo and wins over
     * the skin; otherwise a stored skin logo image is used when it decodes, or else the bundled
     * logo.
     */
    public Drawable getActyLogo(Context context, boolean forceOperatorMode) {
        Drawable drawable;

        if (forceOperatorMode || PersistenceHelper.isExpertModeActive()) {
            drawable = ResourceCache.getDrawable(context, R.drawable.layout_acty_operator, false);
        }
        else {
            drawable = null;

            if (skinned) {
                Resources resources = context.getResources();
                if (resources != null) {
                    Bitmap bitmap = PersistenceHelper.decodeBitmap(StorageManager.getString("app_skin.theme.logo_image"));
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(resources, bitmap);
                    }
                }
            }

            if (drawable == null) {
                drawable = ResourceCache.getDrawable(context, R.drawable.layout_acty, false);
            }
        }

        return drawable;
    }

    /**
     * Tints the back arrow with getTopBarIconColor so it contrasts with the top bar in the same
     * mode; getNavigationCloseIcon does the same for the close icon.
     */
    public Drawable getNavigationBackIcon(Context context, boolean forceOperatorMode) {
        Drawable drawable = ResourceCache.getDrawable(context, R.drawable.layout_navigation_back, true);

        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getTopBarIconColor(context, forceOperatorMode), PorterDuff.Mode.SRC_IN);
        }

        return drawable;
    }

    public Drawable getNavigationCloseIcon(BaseActivity context, boolean forceOperatorMode) {
        Drawable drawable = ResourceCache.getDrawable(context, R.drawable.layout_navigation_close, true);
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getTopBarIconColor(context, forceOperatorMode), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * Returns the bundled QR code container untouched when unskinned, or when resources, the
     * ActyWhite colour or the theme is missing. Otherwise it fills the container with ActyWhite
     * and outlines it with the theme's spacing colour.
     */
    public Drawable getQrCodeBackground(Context context) {
        Drawable drawable = ResourceCache.getDrawable(context, R.drawable.customer_qrcode_container, true);
        if (drawable == null) {
            return null;
        }
        if (!skinned) {
            return drawable;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return drawable;
        }

        Integer backgroundColor = ResourceCache.getColor(context, R.color.ActyWhite);

        if (backgroundColor == null) {
            return drawable;
        }
        StyleProfile skinColors = AppSkin.getTheme();
        if (skinColors == null) {
            return drawable;
        }

        drawable.mutate();
        setDrawableColor(backgroundColor, drawable);
        // Stroke width is 2 dp rounded to whole pixels, e.g. 2 px at density 1 and 5 px at density
        // 2.625.
        int width = (int) Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics()));
        int color = skinColors.spacing;
        // Only a GradientDrawable takes a stroke; any other type keeps its fill colour, and the
        // skipped outline is logged.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setStroke(width, color);
        } else {
            AppLog.warn(this, "Failed to set drawable stroke because the class '" +
                    drawable.getClass().getSimpleName() + "' is not supported.");
        }

        return drawable;
    }

    /**
     * left is checked before right, so passing both selects the left-end shape and passing neither
     * selects the middle one. When skinned, builds a state list of the untinted normal shape and a
     * checked shape tinted with the spacing colour. If the theme or either drawable is missing,
     * the bundled segment drawable is returned.
     */
    public Drawable getSegmentedButtonBackground(Context context, boolean left, boolean right) {
        Drawable drawable = null;
        StyleProfile skinColors;

        if (skinned && ((skinColors = AppSkin.getTheme()) != null)) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            Drawable uncheckedDrawable = ResourceCache.getDrawable(context, left ? R.drawable.customer_segmented_button_left_normal : (right ? R.drawable.customer_segmented_button_right_normal : R.drawable.customer_segmented_button_middle_normal), false);
            if (uncheckedDrawable != null) {
                // A negative state id matches when that state is absent, so this entry covers
                // unchecked buttons.
                stateListDrawable.addState(new int[] {-android.R.attr.state_checked}, uncheckedDrawable);

                Drawable checkedDrawable = ResourceCache.getDrawable(context, left ? R.drawable.customer_segmented_button_left_checked : (right ? R.drawable.customer_segmented_button_right_checked : R.drawable.customer_segmented_button_middle_checked), true);

                if (checkedDrawable != null) {
                    checkedDrawable.mutate();
                    setDrawableColor(skinColors.spacing, checkedDrawable);
                    stateListDrawable.addState(new int[] {android.R.attr.state_checked}, checkedDrawable);
                    drawable = stateListDrawable;
                }
            }
        }

        return (drawable != null) ? drawable : ResourceCache.getDrawable(context, left ? R.drawable.customer_segmented_button_left : (right ? R.drawable.customer_segmented_button_right : R.drawable.customer_segmented_button_middle), true);
    }

    /**
     * Unskinned uses the default share icon; skinned tints the skin icon with the title text
     * colour so it matches title text.
     */
    public Drawable getShareIcon(Context context) {
        Drawable drawable;

        if (!skinned) {
            resetSkin();

            drawable = ResourceCache.getDrawable(context, R.drawable.share_default, false);
        }
        else {
            drawable = ResourceCache.getDrawable(context, R.drawable.share_skin, true);

            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(getTitleTextColor(context), PorterDuff.Mode.SRC_IN);
            }
        }

        return drawable;
    }

    /**
     * When skinned, light gray text follows the skin's text colour rather than a separate gray.
     */
    public int getLightGrayColor(Context context) {
        return skinned ? getTextColor(context) : getColor(context, R.color.ActyLightGray);
    }

    /**
     * Uses the theme's height value as the text colour, or else the bundled text colour; this
     * value also tints the disclosure and guest icons.
     */
    public int getTextColor(Context context) {
        StyleProfile skinColors = skinned ? AppSkin.getTheme() : null;
        Integer r = (skinColors != null) ? skinColors.height : null;
        return (r != null) ? r : getColor(context, R.color.text);
    }

    /**
     * Uses the theme's offsetX value as the colour, or else the bundled title text colour.
     */
    public int getTitleTextColor(Context context) {
        StyleProfile skinColors = skinned ? AppSkin.getTheme() : null;
        Integer r = (skinColors != null) ? skinColors.offsetX : null;
        return (r != null) ? r : getColor(context, R.color.title_text);
    }

    /**
     * Operator mode takes the operator colour whatever the skin; otherwise the theme's offsetY
     * value is used, or else the bundled top bar colour.
     */
    public int getTopBarBackgroundColor(Context context, boolean forceOperatorMode) {
        int color;

        if (forceOperatorMode || PersistenceHelper.isExpertModeActive()) {
            color = getColor(context, R.color.top_bar_background_operator);
        }
        else {
            StyleProfile skinColors = skinned ? AppSkin.getTheme() : null;
            Integer r = (skinColors != null) ? skinColors.offsetY : null;
            color = (r != null) ? r : getColor(context, R.color.top_bar_background);
        }

        return color;
    }

    /**
     * Icons are white in operator mode and black when unskinned. When skinned, they are white if
     * ColorUtils.isDark reports the top bar colour dark, and black otherwise.
     */
    public int getTopBarIconColor(Context context, boolean forceOperatorMode) {
        int color;

        if (forceOperatorMode || PersistenceHelper.isExpertModeActive()) {
            color = getColor(context, R.color.white);
        }
        else {
            if (!skinned) {
                color = getColor(context, R.color.black);
            }
            else {
                color = getColor(context, ColorUtils.isDark(getTopBarBackgroundColor(context, false)) ? R.color.white : R.color.black);
            }
        }

        return color;
    }

    /**
     * Skinned returns the white icon without tinting, unlike getGuestAccountIcon, which tints its
     * white icon with the text colour.
     */
    public Drawable getUserAccountIcon(Context context) {
        if (!skinned) {
            resetSkin();

            return ResourceCache.getDrawable(context, R.drawable.account_user_yellow, false);
        }
        else {
            return ResourceCache.getDrawable(context, R.drawable.account_user_white, false);
        }
    }

    public Drawable getGuestAccountIcon(Context context) {
        Drawable drawable;

        if (!skinned) {
            resetSkin();

            drawable = ResourceCache.getDrawable(context, R.drawable.account_guest_yellow, false);
        }
        else {
            drawable = ResourceCache.getDrawable(context, R.drawable.account_guest_white, true);

            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(getTextColor(context), PorterDuff.Mode.SRC_IN);
            }
        }

        return drawable;
    }

    /**
     * Uses the theme's colorPrimary value, or else the bundled background colour; the contrast
     * choices for info icons, overlays and contrasting text all depend on it.
     */
    public int getBackgroundColor(Context context) {
        StyleProfile skinColors = skinned ? AppSkin.getTheme() : null;
        Integer r = (skinColors != null) ? skinColors.colorPrimary : null;
        return (r != null) ? r : getColor(context, R.color.background);
    }

    public Drawable getHomeIcon(Context context) {
        Drawable drawable;

        if (!skinned) {
            resetSkin();

            drawable = ResourceCache.getDrawable(context, R.drawable.home_silhouette_yellow, false);
        }
        else {
            drawable = ResourceCache.getDrawable(context, R.drawable.home_silhouette_white, false);
        }

        return drawable;
    }

    public Drawable getYellowBackgroundLogo(Context context) {
        Drawable drawable = null;
        Resources resources;

        if (skinned && ((resources = context.getResources()) != null)) {
            var bitmap = PersistenceHelper.decodeBitmap(StorageManager.getString("app_skin.theme.background_logo_image"));
            if (bitmap != null) {
                drawable = new BitmapDrawable(resources, bitmap);
            }
        }

        return (drawable != null) ? drawable : ResourceCache.getDrawable(context, R.drawable.layout_logo_yellow, false);
    }

    public boolean isSkinned() {
        return skinned;
    }

    /**
     * Calls onShow on the observers only while skinned; when unskinned, nothing is sent.
     */
    public void notifyObservers() {
        if (skinned) {
            observers.e(observer -> observer.onShow(), false);
        }
    }

    public void addObserver(LifecycleListener observer) {
        observers.g(observer);
    }

    public void removeObserver(LifecycleListener observer) {
        observers.h(observer);
    }

    /**
     * Observers hear onHide only when the value actually changes, so repeating the current value
     * sends nothing. Getters read the flag on each call, so drawables fetched earlier keep the old
     * look until they are fetched again.
     */
    public void setSkinned(boolean skinned) {
        ConstantsHolder.getConstants();
        if (this.skinned != skinned) {
            this.skinned = skinned;

            observers.e(observer -> observer.onHide(), true);
        }
    }

    /**
     * Sets the fill colour on the three supported drawable types; any other type, such as a
     * StateListDrawable or BitmapDrawable, is left unchanged and a warning is logged.
     */
    public void setDrawableColor(int color, Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(color);
        } else {
            AppLog.warn(this, "Failed to set drawable background color because the class '" +
                    drawable.getClass().getSimpleName() + "' is not supported.");
        }
    }

    /**
     * Operator mode uses the operator status bar colour; otherwise the theme's width value is
     * used, or else the bundled colour. Any exception is logged and gives null, so callers must
     * handle a missing colour.
     */
    public Integer getStatusBarColor(BaseActivity context, boolean forceOperatorMode) {
        Integer r;
        try {
            if (forceOperatorMode || PersistenceHelper.isExpertModeActive()) {
                r = getColor(context, R.color.status_bar_background_operator);
            }
            else {
                StyleProfile skinColors = skinned ? AppSkin.getTheme() : null;
                Integer color = (skinColors != null) ? skinColors.width : null;
                r = (color != null) ? color : getColor(context, R.color.status_bar_background);
            }
        } catch (Exception e) {
            AppLog.error(this, "Failed to get status bar background color.");
            r = null;
        }

        return r;
    }

    /**
     * Wraps getTopBarBackgroundColor, turning any exception into a logged error and a null result.
     */
    public Integer getTopBarColor(Context context, boolean forceOperatorMode) {
        Integer r;
        try {
            r = getTopBarBackgroundColor(context, forceOperatorMode);
        } catch (Exception e) {
            AppLog.error(this, "Failed to get top bar background color.");
            r = null;
        }

        return r;
    }

    @Override
    public String getLogTagPrefix() {
        return TAG;
    }

    private static final String TAG = "LayoutResourcesFactory";
}
