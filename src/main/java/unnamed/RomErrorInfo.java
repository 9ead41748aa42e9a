package unnamed;

/**
 * An error code with its message, carried by RomErrorException.
 */
public class RomErrorInfo {
    int code;
    String message;

    public RomErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
