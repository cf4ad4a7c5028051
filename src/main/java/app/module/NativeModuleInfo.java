/*
 * Runtime-retained annotation that gives a native module a name plus three boolean flags, each
 * defaulting to false.
 */
package app.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NativeModuleInfo {
    String name();

    boolean canOverrideExistingModule() default false;

    boolean isCxxModule() default false;

    boolean needsEagerInit() default false;
}
