// Stand-in for Inventory Profiles Next's IPNGuiHint: moves one of its buttons on a screen class by an offset.
package org.anti_ad.mc.ipn.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(IPNGuiHints.class)
public @interface IPNGuiHint {
    IPNButton button();

    int horizontalOffset() default 0;
}
