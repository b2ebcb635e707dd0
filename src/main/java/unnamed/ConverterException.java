/*
 * An exception that carries a BillingResult built from a code and a message; the message becomes
 * the exception text and the result is kept in error.
 */
package unnamed;

public final class ConverterException extends Exception {
	private ConverterException(BillingResult result) {
		this(result, null);
	}

	public ConverterException(int code, String message) {
		this(new BillingResult(code, message));
	}

	private ConverterException(BillingResult result, Exception cause) {
		super(result.message, cause);
		error = result;
	}

	public ConverterException(int code, String message, Exception cause) {
		this(new BillingResult(code, message), cause);
	}

	BillingResult error;

}
