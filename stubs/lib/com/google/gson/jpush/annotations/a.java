/* Stand-in for the field annotation of the gson copy bundled in the JMessage SDK: that SDK is not served by any reachable registry; JMessage itself is not rebuilt. */
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a {
}
