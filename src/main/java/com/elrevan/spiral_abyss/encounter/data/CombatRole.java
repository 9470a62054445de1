/*
 * Roles for enemies and wave groups; key() gives the lowercase name.
 */
package com.elrevan.spiral_abyss.encounter.data;

import java.util.Locale;

public enum CombatRole {
    ANY, MELEE, RANGED;
    public String key() { return name().toLowerCase(Locale.ROOT); }
}
