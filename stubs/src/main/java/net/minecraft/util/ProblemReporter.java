// Stand-in for Minecraft's ProblemReporter: where save and load code reports data it could not read.
package net.minecraft.util;

public interface ProblemReporter {
    /** Drops every report. */
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);
}
