/*
 * Looks up Font Awesome icons by glyph character and builds a star drawable that is filled when
 * checked and hollow otherwise, each colored from a theme attribute.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DimenRes;
import android.util.StateSet;

import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class IconUtils {
    public static FontAwesomeIcons findIconByCharacter(char orientation) {
        // Checks the values in order and returns the first icon with that character, or null when
        // none matches.
        for (FontAwesomeIcons icon : FontAwesomeIcons.values()) {
            if (icon.character() == orientation) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Creates our star icon drawable with filled and hollow states.
     */
    public static StateListDrawable createStarIconDrawable(Context context, @DimenRes int widthRes) {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_checked},
                new IconDrawable(context, FontAwesomeIcons.fa_star)
                        .sizeRes(widthRes)
                        .color(ColorUtils.getThemeColor(context, R.attr.starFullFill)));
        // WILD_CARD matches every state, so it must come after the checked entry; added first, the
        // star would never show as filled.
        drawable.addState(StateSet.WILD_CARD,
                new IconDrawable(context, FontAwesomeIcons.fa_star_o)
                        .sizeRes(widthRes)
                        .color(ColorUtils.getThemeColor(context, R.attr.starHollowStroke)));

        return drawable;
    }
}
