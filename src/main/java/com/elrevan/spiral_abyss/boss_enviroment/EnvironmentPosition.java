/*
 * Turns a text position into a direction and a distance fraction, and resolves it into a point
 * near the arena center.
 */
package com.elrevan.spiral_abyss.boss_enviroment;

import com.google.gson.JsonParseException;

import java.util.Locale;

import net.minecraft.world.phys.Vec3;

/** Cardinal direction plus close/middle/far distance from the arena center. */
public record EnvironmentPosition(int x, int z, double fraction) {
    public static EnvironmentPosition parse(String value) {
        // Normalises case, drops spaces, underscores and hyphens, and removes "corner", so "Far
        // North-East corner" becomes "farnortheast".
        String key = value.toLowerCase(Locale.ROOT).replaceAll("[\\s_\\-]", "").replace("corner", "");
        if (key.equals("middle") || key.equals("center")) return new EnvironmentPosition(0, 0, 0);
        double fraction = 0.5;
        int distances = 0;
        // Each distance word found sets the fraction (close 0.25, middle 0.5, far 1) and is cut
        // from the key; with none the fraction stays 0.5, and more than one is rejected.
        for (String distance : new String[] {"close", "middle", "far"}) {
            if (key.contains(distance)) { distances++; fraction = distance.equals("close") ? 0.25 : distance.equals("far") ? 1 : 0.5; key = key.replace(distance, ""); }
        }
        if (distances > 1) throw new JsonParseException("Use one distance in position: " + value);
        return switch (key) {
            case "north" -> new EnvironmentPosition(0, -1, fraction);
            case "south" -> new EnvironmentPosition(0, 1, fraction);
            case "east" -> new EnvironmentPosition(1, 0, fraction);
            case "west" -> new EnvironmentPosition(-1, 0, fraction);
            case "northeast" -> new EnvironmentPosition(1, -1, fraction);
            case "northwest" -> new EnvironmentPosition(-1, -1, fraction);
            case "southeast" -> new EnvironmentPosition(1, 1, fraction);
            case "southwest" -> new EnvironmentPosition(-1, 1, fraction);
            default -> throw new JsonParseException("Unknown environment position: " + value);
        };
    }

    public Vec3 resolve(Vec3 center, double halfWidth) {
        // The reach is 30 minus the half width (at least 0.5) minus 0.5, times the fraction. For
        // example, far with half width 0.3 gives 29, and close with 2 gives 6.875. Diagonals move
        // that full amount on both axes.
        double distance = Math.max(0, 30.0 - Math.max(halfWidth, 0.5) - 0.5) * fraction;
        return center.m_82520_(x * distance, 0, z * distance);
    }
}
