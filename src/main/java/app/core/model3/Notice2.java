package app.core.model3;

/**
 * Holds a single message with a code and, optionally, the position it applies to.
 *
 */
public class Notice2 {
	private String message = ""; 
	private int code = 0;
	private Position position = new Position(-1, -1);
	
	/**
	 * Code 1001 marks a message without a position; the position stays (-1, -1).
	 */
	public Notice2(String message) {
		this.code = 1001;
		this.message = message;
	}
	
	public Notice2(String message, Position position) {
		// Code 1002 marks a message tied to a position.
		this.code = 1002;
		this.message = message;
		this.position = position;
	}

	public final String getMessage() {
		return message;
	}

	public final int getCode() {
		return code;
	}

	public final Position getPosition() {
		return position;
	}
}
