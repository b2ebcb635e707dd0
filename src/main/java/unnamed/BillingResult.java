package unnamed;

/**
 * A result code and its message, as wrapped by ConverterException.
 */
final class BillingResult {
	/**
	 * Both fields are final and set only by the constructor.
	 */
	final int code;
	final String message;

	BillingResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
