/*
 * Exercises GuestFloorRules as plain static calls on a FloorProgress built with an empty callback,
 * with no server running.
 */
package com.elrevan.spiral_abyss.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.encounter.FloorProgress;
import com.elrevan.spiral_abyss.encounter.FloorRewards;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GuestFloorRulesTest {
    @Test
    void portalDestinationPrefersWaitingChestsThenTheHostsUnlockedFloor() {
        FloorProgress progress = new FloorProgress(() -> {});
        // A fresh profile goes to floor 1 even when the host offers 3. After skipThrough(2) the
        // answer is the host's 3, and a host on 5 still gives 3.
        assertEquals(1, GuestFloorRules.portalDestination(progress, 3));
        progress.skipThrough(2);
        assertEquals(3, GuestFloorRules.portalDestination(progress, 3));
        assertEquals(3, GuestFloorRules.portalDestination(progress, 5));
        // A payout begun on floor 2 takes precedence over the host's floor.
        progress.payout(2, 1).begin(new FloorRewards.Bundle(List.of(), 10, Set.of()));
        assertEquals(2, GuestFloorRules.portalDestination(progress, 3));
    }

    @Test
    void nextNeedsNavigationAClaimAndAnUnlockedFloor() {
        FloorProgress progress = new FloorProgress(() -> {});
        progress.skipThrough(2);
        // next gives the following floor or 0. From 2 it gives 3 when the flag is true and 0 when
        // it is false. From floor 3 it gives 0, and from 6 it also gives 0, even after
        // skipThrough(6).
        assertEquals(3, GuestFloorRules.next(progress, 2, true));
        assertEquals(0, GuestFloorRules.next(progress, 2, false));
        assertEquals(0, GuestFloorRules.next(progress, 3, true));
        progress.skipThrough(6);
        assertEquals(0, GuestFloorRules.next(progress, 6, true));
    }

    @Test
    void joinHostOnlyOnTheHostsIdleFloor() {
        assertTrue(GuestFloorRules.joinHost(false, false, 2, 2, false, false));
        assertFalse(GuestFloorRules.joinHost(false, false, 1, 2, false, false));
        assertFalse(GuestFloorRules.joinHost(true, false, 2, 2, true, false));
        assertFalse(GuestFloorRules.joinHost(true, false, 2, 2, false, true));
        assertFalse(GuestFloorRules.joinHost(false, true, 2, 2, false, false));
        assertTrue(GuestFloorRules.joinHost(true, true, 2, 2, false, false));
    }
}
