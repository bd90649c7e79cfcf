package app.core.model3;

import java.util.ArrayList;

/**
 * Tokenizes a line. Text inside quotes, braces or parentheses is kept together, so the following gives fewer tokens than it has words:
 * " a,b,c,d {a b c d} (a b c d)"
 * 
 * Pass a string to parse(); values added with addExtra() are placed in front of the parsed tokens by toArray().
 *
 */
public final class LineParser {
	private ArrayList<String> tokens = new ArrayList<String>();
	private ArrayList<String> extras = new ArrayList<String>();
	
	public LineParser() {
	}
	
	/**
	 * Tokens accumulate across calls, so parsing two lines appends the second line's tokens after
	 * the first's.
	 */
	public final void parse(String input) {
		// Put a space at the start so the first token also follows a delimiter
		String line = " " + input.trim();
		String delim = findDelimiter(line);
		
		// Each pass cuts the line at the end of one token and looks for the next delimiter in what
		// is left, so the loop ends once no delimiter remains.
		while(!delim.isEmpty()) {
			int start = line.indexOf(delim);
			// The token runs to the next delimiter of the same kind, unless a brace, parenthesis
			// or quote block before it pushes that end further out.
			int posB = line.indexOf(delim, start + 1);
			boolean searching = true;
			int textStart = 0;
			while(searching) {
				// Look for the next text markers from the current spot
				int textA = line.indexOf("{", textStart);
				int textB = line.indexOf("(", textStart);
				int textC = line.indexOf("\"", textStart);
				
				// Break if we can not find any
				if((textA == -1) && (textB == -1) && (textC == -1)) break;
				
				// Brace block is the earliest marker
				if(isEarliest(textA, textB, textC)) {
					// A block only extends the token when it opens before the current end; the end
					// is then moved to the first delimiter after the closing character.
					if((textA >= 0) && (textA < posB)) {
						int close = line.indexOf("}", textA + 1);
						if(close >= 0) {
							// Move to the close tag and get next delimiter
							posB = line.indexOf(delim, close);
							if(posB < 0) {
								// No delimiter left, so end just after the close tag
								searching = false;
								posB = close + 1;
							} else {
								// Adjust text check to after this spot
								textStart = close + 1;
								searching = true;
							}
						} else searching = false;	// No end tag
					} else searching = false;
				}
				
				// Parenthesis block is the earliest marker
				if(isEarliest(textB, textC, textA)) {
					if((textB >= 0) && (textB < posB)) {
						int close = line.indexOf(")", textB + 1);
						if(close >= 0) {
							// Move to the close tag and get next delimiter
							posB = line.indexOf(delim, close);
							if(posB < 0) {
								// No delimiter left, so end just after the close tag
								searching = false;
								posB = close + 1;
							} else {
								// Adjust text check to after this spot
								textStart = close + 1;
								searching = true;
							}
						} else searching = false;	// No end tag
					} else searching = false;
				}
				
				// Quoted text is the earliest marker
				if(isEarliest(textC, textB, textA)) {
					// A missing opening quote never reaches this point, because isEarliest rejects
					// a negative index.
					if(textC < posB) {
						int close = line.indexOf("\"", textC + 1);
						if(close >= 0) {
							// Move to the close tag and get next delimiter
							posB = line.indexOf(delim, close);
							if(posB < 0) {
								// No delimiter left, so end at the close tag
								searching = false;
								posB = close;
							} else {
								// Adjust text check to after this spot
								textStart = close + 1;
								searching = true;
							}
						} else searching = false;	// No end tag
					} else searching = false;
				}
			}
			// A token is cut only when an end was found after the delimiter; otherwise the
			// remaining text is handled as the last token below.
			if(posB > start) {
				// YES, we found a delimiter
				String token = line.substring(start, posB - start).trim().replace("\"", "");
				
				// Ignore empty text blocks
				if(!token.isBlank()) tokens.add(token);
				
				// Move to new string
				line = line.substring(posB);
				delim = findDelimiter(line);
			} else {
				delim = "";
			}
		}
		
		// Check if we have a real last part
		if(!line.isBlank()) {
			// Quote characters are removed from every token, so quoted text comes out without its
			// quotes.
			String token = line.trim().replace("\"", "");
			// Skip if we get empty string
			if(!token.isBlank()) tokens.add(token);
		}
	}
	
	/**
	 * Pick the delimiter that is closest to 0.
	 * Text markers are taken into account  { ( and "
	 * @param input The text to parse
	 * @return Delimiter that is closest to the start, either a space, ", { or (, or empty when none is found
	 */
	private static String findDelimiter(String input) {
		String delim = "";
		
		// Start with something big so we can detect when it was not set
		int tempText = 99999999;
		
		// Spaces take priority
		int textA = input.indexOf(" ");
		// The checks run in the order space, quote, brace, parenthesis, and a later one only wins
		// when it is strictly earlier.
		if(textA >= 0) {
			tempText = textA;
			delim = " ";
		}
		
		textA = input.indexOf("\"");
		if((textA >= 0) && (textA < tempText)) {
			tempText = textA;
			delim = "\"";
		}
		
		textA = input.indexOf("{");
		if((textA >= 0) && (textA < tempText)) {
			tempText = textA;
			delim = "{";
		}
		
		textA = input.indexOf("(");
		if((textA >= 0) && (textA < tempText)) {
			tempText = textA;
			delim = "(";
		}
		
		return delim;
	}
	
	/**
	 * See if given pos is the lowest of the three, check if lower than others and bigger than zero
	 * @param me Index to check
	 * @param next Next index
	 * @param last Last index
	 * @return Whether we are first
	 */
	private static boolean isEarliest(int me, int next, int last) {
		// Nope if we are -1
		if(me < 0) return false;
		
		// If next is above 0 and smaller
		if((next > 0) && (next < me)) return false;
		
		// If last is above 0 and smaller
		if((last > 0) && (last < me)) return false;
		
		// If we are this point, we are the earliest
		return true;
	}
	
	public final void addExtra(String ... input) {
		for(String s : input) extras.add(s);
	}

	/**
	 * Extras come first, then parsed tokens; for extras "x" and tokens "a", "b" the result is
	 * {"x", "a", "b"}.
	 */
	public final String[] toArray() {
		// Copy and add extras to front
		ArrayList<String> items = new ArrayList<String>();
		items.addAll(extras);
		items.addAll(tokens);
		
		// Convert to array
		String[] result = new String[items.size()];
		int pos = 0;
		for(String item : items) {
			result[pos] = item;
			pos++;
		}
		return result;
	}
}
