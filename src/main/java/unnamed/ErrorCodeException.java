/*
 * Checked exception whose message appends the code with bit 0x4000 masked off. For example, code
 * 0x4005 prints as "(error 5)".
 */
package unnamed;

/**
 * Exception that carries an error code.
 *
 */
public final class ErrorCodeException extends Exception {

    public final int errorCode;

    public ErrorCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public final String getMessage() {
        return super.getMessage() + " (error " + (errorCode & ~0x4000) + ")";
    }
}
