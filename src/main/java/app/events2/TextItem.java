/*
 * Holds a JavaFX-observable text with an enabled flag that starts true, and provides static string
 * helpers for title-casing, counting a character, padding to 18 columns and indenting multi-line
 * text via WindowUtil.indent.
 */
package app.events2;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public final class TextItem {
	private final StringProperty text = new SimpleStringProperty();
	private final BooleanProperty enabled = new SimpleBooleanProperty();
	
	public TextItem(String content) {
		text.set(content);
		setEnabled(true);
	}

	public final BooleanProperty enabledProperty() {
		return enabled;
	}

	public final String getText() {
		return text.get();
	}

	public final boolean isEnabled() {
		return enabled.get();
	}

	public final void setEnabled(boolean value) {
		enabled.set(value);
	}
	
	@Override
	public final String toString() {
		return getText();
	}
	
	public static String toTitleCase(String input) {
	    StringBuilder titleCase = new StringBuilder();
	    // The split is on single whitespace characters, so "a  b" yields an empty middle word that
	    // is skipped but still gets a separator, giving "A  B"; tabs become spaces.
	    String[] words = input.split("\\s");
	     
	    for (int i = 0, len = words.length; i < len; i++) {
	    	if (words[i].length() > 0) {
	    		titleCase.append(Character.toUpperCase(words[i].charAt(0)));
		        titleCase.append(words[i].substring(1).toLowerCase());
	    	}
	 
	        if (i < len - 1) {
	        	titleCase.append(" ");
	        }
	    }
	     
	    return titleCase.toString();
	}
	
	public static long countChar(String str, String countThis) {
		// Only the first character of countThis is compared: each code point becomes a 1 or a 0 in
		// a builder, and the ones are counted, so countChar("a,b,c", ",") returns 2.
		return str.codePoints()
			    .collect(
			        StringBuilder::new, 
			        (t, i) ->
			            t.appendCodePoint((
			                i == countThis.charAt(0)
			                ) ? 1 : 0
			            ), 
			        StringBuilder::append)
			    .chars()
			    .filter(i -> { if (i==1) { return true; } else { return false; } })
			    .count();
	}
	
	/**
	 * Shorter strings are right-padded with spaces to 18 characters, so "abc" gains 15 spaces;
	 * longer strings come back unchanged.
	 */
	public static String padToWidth(String str) {
		if (str.length() < 18) {
			int pad = 18 - str.length();
			StringBuilder sb = new StringBuilder(str);
			for (int i = 0; i < pad; i++) {
				sb.append(" ");
			}
			return sb.toString();
		} else {
			return str;
		}
	}
	
	public static String indentLines(String in, int prefixLen) {
		
		if (!in.contains("\n")) {
			return WindowUtil.indent(0)+in;
		}
		
		// An input made only of newlines splits to an empty array and is returned as is, behind
		// indent(0).
		String[] lines = in.replace("\r", "").split("\n");
		if (lines.length <= 0) {
			return WindowUtil.indent(0)+in;
		} else {
			String output = WindowUtil.indent(0)+lines[0];
			if (lines.length>1) {
				
				for (int i = 1; i < lines.length; i++) {
					
					// Blank lines after the first are dropped, and the kept lines get
					// indent(prefixLen) while the first line gets indent(0).
					if (!lines[i].isBlank()) {
					
						output += "\n";
						output += WindowUtil.indent(prefixLen)+lines[i];
					
					}
				}
				
				return output;
			} else {
				return output;
			}
		}
	}
}
