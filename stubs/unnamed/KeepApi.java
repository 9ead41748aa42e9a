// Plain stand-in for an ad-measurement SDK's keep marker: flags types and methods that are part
// of its public API.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
public @interface KeepApi {
}
