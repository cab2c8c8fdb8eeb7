// Stand-in for the FallingTree API: a tree scan gave up because it found more logs than allowed.
package fr.rakambda.fallingtree.common.tree.builder;

public class TreeTooBigException extends Exception {
    public TreeTooBigException(int limit) {
        super("tree has more than " + limit + " logs");
    }
}
