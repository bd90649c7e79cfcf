/*
 * Describes a button theme as a name plus three ButtonTheme looks: default, disabled and on hold.
 * A static initializer fills a shared list with three built-in presets made with
 * ButtonThemeBuilder. Other themes start from the no-arg constructor or from fromJson. toJson and
 * fromJson use the same keys, so a theme can be written and read back. makeNameUnique renames a
 * theme so it does not clash with any theme in a given list.
 */
package app.ui.theme;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Theme {
	
	/**
	 * Filled once when the class loads. The list is public and mutable, so every caller shares it
	 * and can change it.
	 */
	public static ArrayList<Theme> presets = new ArrayList<>();
	
	private String name = "Custom Theme";
	
	/**
	 * Each field starts as a fresh ButtonTheme, so a Theme made with the no-arg constructor has
	 * all three parts set.
	 */
	private ButtonTheme defaultButton = new ButtonTheme();
	private ButtonTheme disabledButton = new ButtonTheme();
	private ButtonTheme onHoldButton = new ButtonTheme();
	
	// preset themes
	static {
		// Each preset passes its three ButtonThemes in constructor order: default, disabled, then
		// on hold. Within a preset the three looks share offsets, alignment, position and font,
		// and differ mainly in their int color values.
		presets.add(new Theme("Touch Portal Original",
							  new ButtonThemeBuilder().withBackgroundColor1(-15060071)
							                          .withBackgroundColor2(-11704628)
							                          .withBackgroundRoundedCorners()
							                          .withTextVerticalOffset(8)
							                          .withTextHorizontalOffset(0)
							                          .build(),
							  new ButtonThemeBuilder().withBackgroundColor1(-10066330)
							                          .withBackgroundColor2(-6710887)
							                          .withBackgroundRoundedCorners()
							                          .withTextVerticalOffset(8)
							                          .withTextHorizontalOffset(0)
							                          .build(),
							  new ButtonThemeBuilder().withBackgroundColor1(-10059546)
							                          .withBackgroundColor2(-10059546)
							                          .withBackgroundRoundedCorners()
							                          .withTextVerticalOffset(8)
							                          .withTextHorizontalOffset(0)
							                          .build()));
		
		presets.add(new Theme("Digital Sunset",
				  new ButtonThemeBuilder().withBackgroundColor1(-3381709)
				                          .withBackgroundColor2(-8362292)
				                          .withBackgroundRoundedCorners()
				                          .withTextVerticalOffset(6)
				                          .withTextHorizontalOffset(0)
				                          .withTextAlignment(5)
				                          .withTextPositionBottom()
				                          .withTextFontFamily("Unbounded")
				                          .build(),
				  new ButtonThemeBuilder().withBackgroundColor1(-8355712)
				                          .withBackgroundColor2(-10066330)
				                          .withBackgroundRoundedCorners()
				                          .withTextVerticalOffset(6)
				                          .withTextHorizontalOffset(0)
				                          .withTextAlignment(5)
				                          .withTextPositionBottom()
				                          .withTextFontFamily("Unbounded")
				                          .build(),
				  new ButtonThemeBuilder().withBackgroundColor1(-8362292)
				                          .withBackgroundColor2(-8362292)
				                          .withBackgroundRoundedCorners()
				                          .withTextVerticalOffset(6)
				                          .withTextHorizontalOffset(0)
				                          .withTextAlignment(5)
				                          .withTextPositionBottom()
				                          .withTextFontFamily("Unbounded")
				                          .build()));
		
		presets.add(new Theme("Green World",
				  new ButtonThemeBuilder().withBackgroundColor1(-13408717)
				                          .withBackgroundColor2(-10053274)
				                          .withBackgroundRoundedCorners()
				                          .withTextVerticalOffset(8)
				                          .withTextHorizontalOffset(8)
				                          .withTextAlignment(4)
				                          .withTextPositionBottom()
				                          .withTextFontFamily("Fredoka One")
				                          .withTextColor(-6452)
				                          .build(),
				  new ButtonThemeBuilder().withBackgroundColor1(-11711155)
				                          .withBackgroundColor2(-5000269)
				                          .withBackgroundRoundedCorners()
				                          .withTextVerticalOffset(8)
				                          .withTextHorizontalOffset(8)
				                          .withTextAlignment(4)
				                          .withTextPositionBottom()
				                          .withTextFontFamily("Fredoka One")
				                          .withTextColor(-1644826)
				                          .build(),
				  new ButtonThemeBuilder().withBackgroundColor1(-10053274)
				                          .withBackgroundColor2(-10053274)
				                          .withBackgroundRoundedCorners()
				                          .withTextVerticalOffset(8)
				                          .withTextHorizontalOffset(8)
				                          .withTextAlignment(4)
				                          .withTextPositionBottom()
				                          .withTextFontFamily("Fredoka One")
				                          .withTextColor(-6452)
				                          .build()));
	}
	
	/**
	 * Leaves the name "Custom Theme" and the three fresh ButtonThemes from the field initializers.
	 */
	public Theme() {
		
	}
	
	/**
	 * Private, so only the preset setup inside this class uses it. The ButtonThemes are stored as
	 * given, not copied.
	 */
	private Theme(final String name, final ButtonTheme defaultButton, final ButtonTheme disabledButton, final ButtonTheme onHoldButton) {
		this.name = name;
		this.defaultButton = defaultButton;
		this.disabledButton = disabledButton;
		this.onHoldButton = onHoldButton;
	}
	
	/**
	 * A missing "name" becomes the empty string through optString. A missing or non-object button
	 * key hands null to ButtonTheme.fromJson.
	 */
	public static Theme fromJson(final JSONObject json) {
		final Theme theme = new Theme();
		
		theme.name = json.optString("name");
		theme.defaultButton = ButtonTheme.fromJson(json.optJSONObject("buttonDefault"));
		theme.disabledButton = ButtonTheme.fromJson(json.optJSONObject("buttonDisabled"));
		theme.onHoldButton = ButtonTheme.fromJson(json.optJSONObject("buttonOnHold"));
		
		return theme;
	}
	
	/**
	 * Writes the same four keys that fromJson reads, and delegates each button look to
	 * ButtonTheme.toJson.
	 */
	public final JSONObject toJson() {
		final JSONObject json = new JSONObject();
		
		json.put("name", name);
		json.put("buttonDefault", defaultButton.toJson());
		json.put("buttonDisabled", disabledButton.toJson());
		json.put("buttonOnHold", onHoldButton.toJson());
		
		return json;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * Returns the stored instance, so changes made through it change this theme.
	 */
	public final ButtonTheme getDefaultButton() {
		return defaultButton;
	}

	public final ButtonTheme getDisabledButton() {
		return disabledButton;
	}

	public final ButtonTheme getOnHoldButton() {
		return onHoldButton;
	}
	
	/**
	 * Make sure the theme name is unique
	 * @param themes themes to compare to
	 */
	public final void makeNameUnique(final ArrayList<Theme> themes) {
		// Compares names case-insensitively and restarts the scan after each rename until no theme
		// matches. Example: "Dark" checked against "dark" and "Dark1" becomes "Dark1" and then
		// "Dark2". If the list contains this theme itself, its own name counts as a clash and it
		// gets a suffix.
		boolean nameFound = true;
		int index = 1;
		String tmpName = this.name;
		
		while (nameFound) {
			nameFound = false;
			for (final Theme theme : themes) {
	            if (theme.name.equalsIgnoreCase(tmpName)) {
	                // The candidate is built from this.name, not tmpName, so each new suffix
	                // replaces the previous one instead of being appended to it.
	                tmpName = this.name + index;
	                index++;
	                nameFound = true;
	                break;
	            }
	        }
		}
		
		this.name = tmpName;
	}
}
