/*
 * Checked exception carrying only an optional message, with no error code.
 */
package unnamed;

public class RomException extends Exception {
	private static final long serialVersionUID = 1L;
	public RomException() { super(); }
	public RomException(String message) { super(message); }
}
