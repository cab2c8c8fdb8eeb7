// Stand-in for DataFixerUpper's MapCodec: encodes a value as fields of a map; here only the type of block codecs, which nothing encodes.
package com.mojang.serialization;

/**
 * Empty here; DataFixerUpper's MapCodec declares decode and encode.
 */
public abstract class MapCodec<A> {
}
