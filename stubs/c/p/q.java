// Stand-in for androidx.lifecycle.OnLifecycleEvent (obfuscated): marks the method an event calls.
package c.p;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface q {
    f_2.a value();
}
