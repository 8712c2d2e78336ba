// Stand-in for Architectury's @ExpectPlatform: the loader agent (stubs.loader) swaps each annotated
// method's body for a call to <package>.<platform>.<SimpleName>Impl.
package dev.architectury.injectables.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ExpectPlatform {
}
