/*
 * Holds one integer event code, fixed by the constructor and exposed with no setter.
 */
package app.events3;

public class EventCode {
	private int code = -1;
	
	public EventCode(int code) {
		this.code = code;
	}
	
	public final int getCode() {
		return code;
	}
}
