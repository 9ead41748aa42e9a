/*
 * Static check helpers whose bodies are empty, so calls have no effect.
 */
package unnamed;

import android.support.annotation.Nullable;

public final class Checks {
	
	
  private Checks() {
  }
  
  public static void check(@Nullable Object reference) {}
  
  public static void checkWithMessage(@Nullable Object reference, String message) {}
}
