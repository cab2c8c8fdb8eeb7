/*
 * Checks the game-free rule classes directly with plain numbers: the drill's swept cells, track
 * travel and link positions, the tunnel face and slot count, and the filter text format.
 */
package de.zenlatec.tunnelcraft.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CoreRulesTest {
    @Test
    void aTurnedBoreCoversTheSameCellsTurnedAQuarter() {
        var straight = DrillFootprint.sweep(0.5, 0.5, 0, -1, 2);
        var turned = DrillFootprint.sweep(0.5, 0.5, 90, -1, 2);
        // A quarter turn maps each straight cell (x, z) to (-z, x), so the two sets must be equal.
        assertEquals(Set.copyOf(straight.stream().map(c -> new DrillFootprint.Cell(-c.z(), c.x())).toList()),
                Set.copyOf(turned));
        // The straight bore spans three columns, x -1 to 1.
        assertEquals(Set.of(-1, 0, 1), Set.copyOf(straight.stream().map(DrillFootprint.Cell::x).toList()));
        assertThrows(IllegalArgumentException.class, () -> DrillFootprint.sweep(0, 0, 0, 0, 1, 0));
    }

    @Test
    void tracksTravelForwardAndTurnAgainstEachOther() {
        var tracks = new TrackMotion();
        // The first update sets the baseline; a move of one block then gives both tracks 1.0, and
        // a partial tick of 0.5 gives the value halfway between, 0.5.
        tracks.update(0, 0, 0);
        tracks.update(0, 1, 0);
        assertEquals(1.0, tracks.left(1), 1e-9);
        assertEquals(1.0, tracks.right(1), 1e-9);
        assertEquals(0.5, tracks.left(0.5f), 1e-9);
        // 0 to 359 is a turn of -1 degree and 359 to 1 one of 2, not of -358.
        tracks.update(0, 1, 359);
        tracks.update(0, 1, 1);
        // The turns are -1 and +2 degrees, a net turn of +1: toRadians(1) * 0.71875 is about
        // 0.01254, so the left track reads about 1.01254 and the right about 0.98746.
        assertEquals(1.0 + Math.toRadians(1) * 0.71875, tracks.left(1), 1e-9);
        assertEquals(1.0 - Math.toRadians(1) * 0.71875, tracks.right(1), 1e-9);
        // A jump of more than four blocks adds no travel.
        tracks.update(0, 10, 1);
        assertEquals(tracks.left(0), tracks.left(1), 1e-9);
    }

    @Test
    void linksFollowTheLoopInBothDirections() {
        // Position 0 gives y -8, z 10 and angle pi, while position (20 + 4 pi) / 16 gives y 0, z
        // -10 and angle 0.
        assertEquals(new TrackMotion.Link(-8, 10, (float) Math.PI), TrackMotion.link(0, 0));
        assertEquals(new TrackMotion.Link(0, -10, 0), TrackMotion.link((20 + 4 * Math.PI) / 16, 0));
        // A position of minus one loop wraps around to the same place as 0.
        var wrapped = TrackMotion.link(-TrackMotion.LOOP / 16, 0);
        assertEquals(-8, wrapped.y(), 1e-4);
        assertEquals(10, wrapped.z(), 1e-4);
        var next = TrackMotion.link(0, 1);
        // The second link sits one link spacing, LOOP / LINKS, behind the first along z.
        assertEquals(10 - TrackMotion.LOOP / TrackMotion.LINKS, next.z(), 1e-4);
    }

    @Test
    void faceSpansThreeColumnsAndFollowsTheSlope() {
        // The level case gives 12 cells, three columns times four heights from 64 to 67, all at x
        // 1. In the down case the heights shift to 63..66 and the columns are x -1..1.
        var up = TunnelGeometry.face(0, 64, 0, 1, 0, 1);
        assertEquals(12, up.size());
        assertEquals(Set.of(64, 65, 66, 67), Set.copyOf(up.stream().map(TunnelGeometry.Cell::y).toList()));
        assertEquals(Set.of(1), Set.copyOf(up.stream().map(TunnelGeometry.Cell::x).toList()));
        var down = TunnelGeometry.face(0, 64, 0, 0, -1, -1);
        assertEquals(Set.of(63, 64, 65, 66), Set.copyOf(down.stream().map(TunnelGeometry.Cell::y).toList()));
        assertEquals(Set.of(-1, 0, 1), Set.copyOf(down.stream().map(TunnelGeometry.Cell::x).toList()));
        // The arguments (1, 1, 0) and a third value of 2 are both rejected.
        assertThrows(IllegalArgumentException.class, () -> TunnelGeometry.face(0, 0, 0, 1, 1, 0));
        assertThrows(IllegalArgumentException.class, () -> TunnelGeometry.face(0, 0, 0, 1, 0, 2));
    }

    @Test
    void slotCountIsClamped() {
        // The three results stay between 9 and 162: 27, then 9 with zero and negative inputs, then
        // 162 for large ones.
        assertEquals(27, TunnelGeometry.slots(9, 9, 2, 162));
        assertEquals(9, TunnelGeometry.slots(0, 9, -3, 162));
        assertEquals(162, TunnelGeometry.slots(54, 27, 5, 162));
    }

    @Test
    void filterTextRoundTripsInOrder() {
        // A LinkedHashSet keeps insertion order, so comparing as lists also checks that parsing
        // keeps the order; an empty string parses to an empty set.
        var filters = new LinkedHashSet<>(List.of("minecraft:stone", "minecraft:dirt", "minecraft:andesite"));
        assertEquals(List.copyOf(filters), List.copyOf(ModuleFilter.parse(String.join(",", filters))));
        assertEquals(Set.of(), ModuleFilter.parse(""));
    }
}
