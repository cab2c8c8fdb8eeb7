// Stand-in for Inventory Profiles Next's IPNGuiHints: several IPNGuiHint on one screen class.
package org.anti_ad.mc.ipn.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IPNGuiHints {
    IPNGuiHint[] value();
}
