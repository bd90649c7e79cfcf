/*
 * Builds page metadata from a property file, filling each missing key with a default, and sorts
 * pages alphabetically by name, ignoring case.
 */
package app.core.model3;

import java.io.File;

/**
 * Extract meta information about a page from the properties file given.<br>
 * <br>
 *
 */
public class PageInfo  implements Comparable {
	public String name = "";
	public String author = "";
	public String link = "";
	public String bgColor = "";
	public File file = null;
	public int order = -1;
	
	private PageInfo(String name, String author, String link, String bgColor) {
		this.name = name;
		this.author = author;
		this.link = link;
		this.bgColor = bgColor;
	}
	
	public static PageInfo fromFile(File file) {
		PropertyFileReader props = new PropertyFileReader(file);
		
		// Fill details, send in a default
		String name = props.readProperty("name", file.getParentFile().getName());
		String author = props.readProperty("author", "Provided by epic unknown person");
		String link = props.readProperty("link", "https://www.remote-deck.example");
		// A doubled hash collapses to one, so "##ff0000" becomes "#ff0000"; a blank value then
		// falls back to black below.
		String bgColor = props.readProperty("bgcolor", "#000000").replace("##", "#");
		if(bgColor.isBlank()) bgColor = "#000000";
		
		PageInfo page = new PageInfo(name,author,link,bgColor);
		page.file = file;
		return page;
	}
	
	@Override
	public int compareTo(Object o) {
		// The argument must be a PageInfo for this cast to work; both names are lowercased, so
		// "alpha" sorts before "Beta".
		PageInfo pi = (PageInfo)o;
		return this.name.toLowerCase().compareTo(pi.name.toLowerCase());
	}
}
