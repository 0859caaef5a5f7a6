/*
 * Recolours toolbar icons as a collapsing app bar scrolls. Listeners added to the AppBarLayout
 * compare the still-visible toolbar height with the scrim trigger on each offset change and choose
 * the expanded or collapsed tint, then replace either the home-as-up indicator or a menu item's
 * icon. getTintedIcon and tintDrawable do the tinting and can also be called on their own.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnevel.chateaudeversaille.activity.R;

public final class ToolbarUtils {
    public static void bindCollapsingToolbarIcon(final AppCompatActivity activity, final CollapsingToolbarLayout collapsingToolbar, AppBarLayout appBar, int iconRes, int expandedTintColor, int collapsedTintColor) {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and negative while collapsing, so height
                // plus offset is the part still shown; a 600 px toolbar at offset -450 shows 150
                // px, and with a trigger of 200 the expanded tint is chosen. A new drawable is
                // built on each offset change.
                if (collapsingToolbar.getHeight() + verticalOffset < collapsingToolbar.getScrimVisibleHeightTrigger()) {
                    Drawable icon = ToolbarUtils.getTintedIcon(activity, iconRes, expandedTintColor);
                    activity.getSupportActionBar().setHomeAsUpIndicator(icon);
                } else {
                    Drawable icon = ToolbarUtils.getTintedIcon(activity, iconRes, collapsedTintColor);
                    activity.getSupportActionBar().setHomeAsUpIndicator(icon);
                }

            }
        });
    }

    public static void bindMenuIcon(final AppCompatActivity activity, final MenuItem menuItem, int expandedTintColor, int collapsedTintColor) {
        // Icon ids of 0 mean no replacement icon, so updateMenuIcon re-tints the item's current
        // icon instead.
        bindMenuIconToToolbar(activity, menuItem, 0, 0, expandedTintColor, collapsedTintColor);
    }

    public static void bindMenuIconToToolbar(final AppCompatActivity activity, final MenuItem menuItem, int expandedIcon, int collapsedIcon, int expandedTintColor, int collapsedTintColor) {
        final CollapsingToolbarLayout collapsingToolbar = activity.findViewById(R.id.collapsing_toolbar);
        // The activity layout must contain views with the ids collapsing_toolbar and app_bar; the
        // listener added below is never removed here.
        AppBarLayout appBar = activity.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> updateMenuIcon(collapsingToolbar, expandedIcon, activity, expandedTintColor, menuItem, collapsedIcon, collapsedTintColor, appBarLayout, verticalOffset));
    }

    public static Drawable getTintedIcon(Context context, int idRes, int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(context, idRes);
        return tintDrawable(context, drawable, colorRes);
    }

    public static Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
        // wrap gives a drawable that can be tinted on older APIs, and mutate keeps the tint from
        // reaching other drawables that share the same loaded state.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    private static void updateMenuIcon(CollapsingToolbarLayout collapsingToolbar, int expandedIcon, AppCompatActivity activity, int expandedTintColor, MenuItem menuItem, int collapsedIcon, int collapsedTintColor, AppBarLayout appBarLayout, int verticalOffset) {
        Drawable drawable;
        if (collapsingToolbar.getHeight() + verticalOffset < collapsingToolbar.getScrimVisibleHeightTrigger()) {
            drawable = expandedIcon != 0 ? getTintedIcon(activity, expandedIcon, expandedTintColor) : tintDrawable(activity, menuItem.getIcon(), expandedTintColor);
            // Drawable does not override equals, so this is an identity check: re-tinting the
            // item's own icon can return that same object and skip setIcon, while a newly loaded
            // icon is always set.
            if (!drawable.equals(menuItem.getIcon())) {
                menuItem.setIcon(drawable);
            }
        } else {
            drawable = collapsedIcon != 0 ? getTintedIcon(activity, collapsedIcon, collapsedTintColor) : tintDrawable(activity, menuItem.getIcon(), collapsedTintColor);
            if (!drawable.equals(menuItem.getIcon())) {
                menuItem.setIcon(drawable);
            }
        }

    }
}
