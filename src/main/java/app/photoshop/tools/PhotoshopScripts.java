package app.photoshop.tools;

/**
 * Builds the JavaScript snippets sent to Photoshop whose replies PhotoshopConnection parses:
 * event subscriptions, the brush query, tool selection and layer opacity. Reply fields are
 * separated by CR (String.fromCharCode(13)).
 */
public final class PhotoshopScripts {
	private static final String CR = " + String.fromCharCode(13) + ";

	private PhotoshopScripts() {
	}

	/**
	 * Subscribes to a Photoshop event; Photoshop then pushes a message each time it happens.
	 * The reply is "subSuccess".
	 */
	public static String eventScript(String event) {
		return "var desc = new ActionDescriptor();"
				+ "desc.putClass(stringIDToTypeID('eventIDAttr'), stringIDToTypeID('" + quote(event) + "'));"
				+ "executeAction(stringIDToTypeID('networkEventSubscribe'), desc, DialogModes.NO);"
				+ "'subSuccess';";
	}

	/**
	 * Reads the brush of the current tool. Reply: "brushInfo", then size, hardness, angle,
	 * roundness and spacing as whole numbers.
	 */
	public static String brushInfoScript() {
		return "function num(d, k) { var id = stringIDToTypeID(k); return d.hasKey(id) ? Math.round(d.getUnitDoubleValue(id)) : 0; }"
				+ "var ref = new ActionReference();"
				+ "ref.putEnumerated(charIDToTypeID('capp'), charIDToTypeID('Ordn'), charIDToTypeID('Trgt'));"
				+ "var tool = executeActionGet(ref).getObjectValue(stringIDToTypeID('currentToolOptions'));"
				+ "var brush = tool.getObjectValue(stringIDToTypeID('brush'));"
				+ "'brushInfo'" + CR + "num(brush, 'diameter')" + CR + "num(brush, 'hardness')" + CR + "num(brush, 'angle')"
				+ CR + "num(brush, 'roundness')" + CR + "num(brush, 'spacing');";
	}

	/** Selects a tool by its id (e.g. "paintbrushTool"). Reply: "toolChanged" and the id. */
	public static String toolScript(String toolId) {
		String id = quote(toolId);
		return "var desc = new ActionDescriptor();"
				+ "var ref = new ActionReference();"
				+ "ref.putClass(stringIDToTypeID('" + id + "'));"
				+ "desc.putReference(charIDToTypeID('null'), ref);"
				+ "executeAction(charIDToTypeID('slct'), desc, DialogModes.NO);"
				+ "'toolChanged'" + CR + "'" + id + "';";
	}

	/** Sets the opacity (0 to 100) of the active layer. */
	public static String opacityScript(int opacity) {
		return "app.activeDocument.activeLayer.opacity = " + opacity + ";";
	}

	/** Escapes text for a single-quoted JavaScript string. */
	private static String quote(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}
}
