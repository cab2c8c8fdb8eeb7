// Stand-in for NeoForge's @Mod: marks a mod's entry class, constructed by the loader.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    /** The sides the class is loaded on. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
