/*
 * Holds the settings of one import entry: a display name, integer source and target type codes,
 * untyped source and target payloads, and an active flag. The flag starts true and deactivate can
 * only clear it. stripMediaFolders rewrites the name in place.
 */
package app.importitem;

public final class ImportObject {

	private String name = "Import Object";
	
	private int sourceType = 0;
	private int targetType = 0;
	
	private Object sourceData = null;
	private Object targetData = null;
	
	private boolean active = true;
	
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final int getSourceType() {
		return sourceType;
	}
	public final void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	public final int getTargetType() {
		return targetType;
	}
	public final void setTargetType(int targetType) {
		this.targetType = targetType;
	}
	public final Object getSourceData() {
		return sourceData;
	}
	public final void setSourceData(Object sourceData) {
		this.sourceData = sourceData;
	}
	public final Object getTargetData() {
		return targetData;
	}
	public final void setTargetData(Object targetData) {
		this.targetData = targetData;
	}
	
	public final boolean isActive() {
		return active;
	}
	/**
	 * One-way switch: no method sets the flag back to true.
	 */
	public final void deactivate() {
		active = false;
	}
	
	/**
	 * Removes every occurrence of each media folder prefix, with backslash and slash separators,
	 * anywhere in the name. Example: "misc/externalAudio/a.wav" first loses "externalAudio/",
	 * giving "misc/a.wav", and then loses "misc/", giving "a.wav".
	 */
	public final void stripMediaFolders() {
		name = name.replace("externalImages\\", "");
		name = name.replace("externalAudio\\", "");
		name = name.replace("externalTexts\\", "");
		name = name.replace("externalScripts\\", "");
		name = name.replace("externalImages/", "");
		name = name.replace("externalAudio/", "");
		name = name.replace("externalTexts/", "");
		name = name.replace("externalScripts/", "");
		name = name.replace("misc/", "");
		name = name.replace("misc\\", "");
	}
}
