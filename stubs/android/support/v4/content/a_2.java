/*
 * Stand-in for an obfuscated helper of the support library: a drawable look-up. It hands on to the
 * framework's Context.getDrawable.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {

    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
