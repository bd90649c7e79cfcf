/*
 * Parses one "* @param" header line into a type, an optional comma-separated list of options and a
 * description, calling WindowUtil.between on braces once for the type and again for the options.
 */
package app.action;

import app.events2.WindowUtil;

import java.util.ArrayList;

public final class ActionParam {
	private String type;
	private String description;
	private ArrayList<String> options=new ArrayList<String>();
	
	public static ActionParam parse(String in) {
		ActionParam p = new ActionParam();
		
		String s1 = in.replace("* @param", "").trim();
		p.type=WindowUtil.between(s1, "{", "}");
		
		// The type group is removed first so that the second WindowUtil.between call on braces can
		// reach the option group.
		String s2 = s1.replace("{"+p.type+"}","");
		
		String opSet = WindowUtil.between(s2, "{", "}");
		
		
		if (opSet!=null && !opSet.isBlank()) {
			opSet = opSet.replace("{", "").replace("}", "");
			String[] ops = opSet.split(",");
			for (String op:ops) {
				if (!op.trim().isBlank()) {
					String op2 = op.trim();
					p.options.add(op2);
				}
			}		
			
			// Once options are found, the description keeps only the text before the first
			// remaining brace, so any words after the option group are dropped.
			int loc = s2.indexOf("{");
			s2 = s2.substring(0, loc);
			s2 = s2.replace("{", "");
		}
		

		
		p.description=s2.trim();

		
		return p;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<String> getOptions() {
		return options;
	}
	
}
