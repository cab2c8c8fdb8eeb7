package de.zenlatec.tunnelcraft;

/** The same start with FallingTree loaded, so the suite's tree checks take the mod's branch. */
class SelfTestWithFallingTreeTest extends SelfTestStartTest {
    @Override
    String optionalMods() {
        // This mod id goes through standin.mods.
        return "fallingtree";
    }
}
