/*
 * Stand-in for an obfuscated helper of the host platform: plural strings. It hands on to
 * Resources.getQuantityString.
 */
package com.b.a.a;

import android.content.res.Resources;

public class a_2 {

    private final Resources resources;

    public a_2(Resources resources) {
        this.resources = resources;
    }

    public String a(int id, int quantity, Object... args) {
        return resources.getQuantityString(id, quantity, args);
    }
}
