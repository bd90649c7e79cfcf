package app.action;

import app.events2.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class TpAction implements Comparable {
	private String title="Touch Portal Action";
	private String type ="action";
	private String image;
	private String category="Unknown";
	private String description;
	private String linkTag="";
	private ArrayList<String> types = new ArrayList<String>();
	private ArrayList<ActionEntry> faqs = new ArrayList<ActionEntry>();
	private int orderNr=1;
	private ArrayList<ActionParam> params = new ArrayList<ActionParam>();
	private ArrayList<String> notes = new ArrayList<String>();
	private ArrayList<String> requires = new ArrayList<String>();
	private String guide;
	
	/**
	 * The index in this list is a category's sort rank in compareTo, and any category not in the
	 * list sorts after all listed ones; entries are lowercase to match the lowercased category set
	 * by fromFile.
	 */
	private static ArrayList<String> categoryOrder = new ArrayList<>();
	static {
		categoryOrder.add("run");
		categoryOrder.add("nav");
		categoryOrder.add("input");
		categoryOrder.add("keyboard");
		categoryOrder.add("mouse");
		categoryOrder.add("utility");
		categoryOrder.add("tpfunction");
		categoryOrder.add("clipboard");
		categoryOrder.add("systemapp");
		categoryOrder.add("logic");
		categoryOrder.add("value");
		categoryOrder.add("values");
		categoryOrder.add("state_values");
		categoryOrder.add("state_button");
		categoryOrder.add("state_text");
		categoryOrder.add("state_number");
		categoryOrder.add("file");
		categoryOrder.add("fileio");
		categoryOrder.add("http");
		categoryOrder.add("visuals");
		categoryOrder.add("media");
		categoryOrder.add("obs");
		categoryOrder.add("twitch");
		categoryOrder.add("nornetix");
		categoryOrder.add("sldesktop");
		categoryOrder.add("streamlabsdesktop");
		categoryOrder.add("xsplit");
		categoryOrder.add("selive");
		categoryOrder.add("ps");
		categoryOrder.add("photoshop");
		categoryOrder.add("lr");
		categoryOrder.add("lightroom");
		categoryOrder.add("hue");
	}
	
	
	private String appVersion = "1.0";
	
	/**
	 * Returns null when the file lacks the marker or when any exception occurs, after printing its
	 * message; the file is read once whole to check for the marker and again as lines to parse.
	 */
	public static TpAction fromFile(File f) {
		
		try {
			
			String content = FileUtil.readString(f.getAbsolutePath(), StandardCharsets.UTF_8);
			if (!content.contains("/** TP Action")) {
				return null;
			}
		
			TpAction namespace = new TpAction();
		
			List<String> content2 = FileUtils.readLines(f, StandardCharsets.UTF_8);
			boolean inHeader = false;
			for (String nextLine:content2) {
			
				if (inHeader) {
					
					if (nextLine.contains("*/")) {
						break;
					}
					
					final String line = nextLine;
					final TpAction a = namespace;
					// Each line sets at most one field, the first tag in this chain it contains,
					// and the tag text is stripped together with its trailing space before
					// trimming.
					if (line.contains("* @title ")) {
						a.title = line.replace("* @title ", "").trim();
					} else if (line.contains("* @type")) {
						// One line can add several types: "action, event" adds "action" then
						// "event", and repeated @type lines can add duplicates.
						String tl = line.replace("* @type ", "").trim();
						if (tl.toLowerCase().contains("action")) {
							a.types.add("action");
						}
						if (tl.toLowerCase().contains("event")) {
							a.types.add("event");
						}
						if (tl.toLowerCase().contains("connector")) {
							a.types.add("connector");
						}
					} else if (line.contains("* @category")) {
						a.category = line.replace("* @category ", "").trim().toLowerCase();
					} else if (line.contains("* @link_tag")) {
						a.linkTag=line.replace("* @link_tag ", "").trim().toLowerCase();
					} else if (line.contains("* @image")) {
						String tl2 = line.replace("* @image ", "").trim().toLowerCase();
						a.image = tl2;
					} else if (line.contains("* @description")) {
						String ts2 = line.replace("* @description ", "").trim();
						a.description = ts2;
					} else if (line.contains("* @ordernr")) {
						String ts3 = line.replace("* @ordernr ", "").trim();
						// A value that is not a number throws here, and the catch below then makes
						// the whole file yield null.
						a.orderNr=Integer.parseInt(ts3);
					} else if (line.contains("* @appversion")) {
						String ts4 = line.replace("* @appversion ", "").trim();
						a.appVersion=ts4;
					} else if (line.contains("* @param")) {
						ActionParam p = ActionParam.parse(line);
						a.params.add(p);
					} else if (line.contains("* @note")) {
						String ts5 = line.replace("* @note ", "").trim();
						a.notes.add(ts5);
					} else if (line.contains("* @require")) {
						String ts6 = line.replace("* @require ", "").trim();
						a.requires.add(ts6);
					} else if (line.contains("* @guide")) {
						a.guide=line.replace("* @guide ", "").trim();
					} else if (line.contains("* @faq")) {
						String ts7 = line.replace("* @faq ", "").trim();
						ActionEntry ae = new ActionEntry(ts7);
						a.faqs.add(ae);
					}
				} else if (nextLine.contains("/** TP Action")) {
					inHeader = true;
				}
			}
			
			return namespace;
		} catch (Exception e) {
			System.err.println("Something went wrong: "+e.getMessage());
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the first entry added to types; when there is none, it falls back to the default
	 * type, which is "action" unless setDefaultType changed it.
	 */
	public String getType() {
		for(String t0:types) {
			return t0;
		}
		return type;
	}

	public void setDefaultType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<ActionParam> getParams() {
		return params;
	}

	public void setParams(ArrayList<ActionParam> params) {
		this.params = params;
	}

	public ArrayList<String> getNotes() {
		return notes;
	}

	public void setNotes(ArrayList<String> notes) {
		this.notes = notes;
	}

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}

	public ArrayList<String> getRequires() {
		return requires;
	}

	public void setRequires(ArrayList<String> requires) {
		this.requires = requires;
	}

	public String getLinkTag() {
		return linkTag;
	}

	public void setLinkTag(String linkTag) {
		this.linkTag = linkTag;
	}

	public ArrayList<ActionEntry> getFaqs() {
		return faqs;
	}
	
	public ArrayList<String> getTypes() {
		return types;
	}
	
	public void setTypes(ArrayList<String> types) {
		this.types = types;
	}

	public int getOrderNr() {
		return orderNr;
	}

	public void setOrderNr(int orderNr) {
		this.orderNr = orderNr;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	/**
	 * ArrayList.remove(Object) removes only the first matching entry, so a duplicated type
	 * survives one call.
	 */
	public void removeType(String t) {
		types.remove(t);
	}
	
	
	/**
	 * For example "run" has rank 0 and "nav" rank 1, so a run action comes first; an unlisted
	 * category returns 1 against any listed one, and two unlisted categories compare equal, with
	 * orderNr and title ignored.
	 */
	@Override
	public final int compareTo(Object o) {
		TpAction p = (TpAction)o;
		TpAction p2 = this;
		int p2i = categoryOrder.indexOf(p2.category);
		int pi = categoryOrder.indexOf(p.category);
		
		if (p2i==-1 && pi==-1) { return 0; }
		if (p2i==-1) { return 1; }
		if (pi==-1) { return -1; }
		
		int diff = Integer.compare(p2i, pi);
		if (diff!=0) { return diff; }
		
		// Within a category, a lower orderNr sorts first; ties then fall to the type from getType
		// and finally to the title.
		diff = Integer.compare(p2.orderNr, p.orderNr);
		if (diff!=0) { return diff; }
		
		diff = p2.getType().compareTo(p.getType());
		if (diff!=0) { return diff; }

		return p2.title.compareTo(p.title);
	}
	
	
	
	
}
