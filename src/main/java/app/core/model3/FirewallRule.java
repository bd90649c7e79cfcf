package app.core.model3;

/**
 * Data structure with all the details for a firewall rule.
 */
public final class FirewallRule {	
	private boolean enabled = false;	// Default to definitely disabled setting
	private int protocol = 0;			// 1 = TCP, 2 = UDP, 0 = unknown
	private int profile = 0;			// 1 = private, 2 = public, 0 = unknown
	
	public FirewallRule() {
	}
	
	public final boolean isEnabled() {
		return enabled;
	}

	public final int getProtocol() {
		return protocol;
	}

	public final int getProfile() {
		return profile;
	}


	/**
	 * Read a firewall rule from text with "enabled", "profiles", "protocol" and "action" lines. The value is read from 10 characters after each key up to the line end.
	 */
	public static FirewallRule parse(String input) {
		// Each key must be present and followed by a CRLF line end, or substring throws; text that
		// has several "protocol" entries uses only the first.
		FirewallRule rule = new FirewallRule();
		
		// Check if it is enabled
		int pos = input.indexOf("enabled");
		// Skipping 10 characters assumes the value starts 10 characters after where the key
		// starts, whatever the key length.
		String text = input.substring(pos + 10, input.indexOf("\r\n", pos)).trim();
		if(text.equalsIgnoreCase("yes")) rule.enabled = true;
		
		// Check what profile it is active in
		pos = input.indexOf("profiles");
		text = input.substring(pos + 10, input.indexOf("\r\n", pos));
		if(text.trim().equalsIgnoreCase("public")) rule.profile = 2;
		else if(text.trim().equalsIgnoreCase("private")) rule.profile = 1;
		else rule.profile = 0;
		
		// Check what protocol it works on
		pos = input.indexOf("protocol");
		text = input.substring(pos + 10, input.indexOf("\r\n", pos));
		if(text.trim().equalsIgnoreCase("udp")) rule.protocol = 2;
		else if(text.trim().equalsIgnoreCase("tcp")) rule.protocol = 1;
		else rule.protocol = 0;
		
		// Check whether it is blocking or allowing
		pos = input.indexOf("action");
		text = input.substring(pos + 10, input.indexOf("\r\n", pos)).trim();
		// A blocking rule is reported as disabled even when its enabled line says yes.
		if(text.equalsIgnoreCase("block")) rule.enabled = false;
		
		return rule;
	}
	
	@Override
	public final String toString() {
		String result = "";
		if(profile==1) result += "Private ";
		if(profile==2) result += "Public ";
		if(profile==0) result += "Unkown profile ";
		if(protocol==1) result += "TCP ";
		if(protocol==2) result += "UDP ";
		if(protocol==0) result += "Unkown protocol ";
		if(enabled) result += "is Enabled";
		else result += "is DISABLED ";
		
		return result;
	}
}
