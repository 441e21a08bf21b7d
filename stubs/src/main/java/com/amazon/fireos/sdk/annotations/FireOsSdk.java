// Stand-in for com.amazon.fireos.sdk.annotations.FireOsSdk (the platform SDK's marker annotation, absent here):
// marks a type or member as part of the platform SDK surface.
package com.amazon.fireos.sdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface FireOsSdk {
}
