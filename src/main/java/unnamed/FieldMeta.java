/*
 * Runtime-retained annotation that attaches a FieldKind, so reflection can read it.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMeta
{
    FieldKind value();
}
