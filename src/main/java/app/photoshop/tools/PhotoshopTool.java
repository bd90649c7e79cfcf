/*
 * Holds a fixed catalog of Photoshop tools, each pairing an id with a display label, arranged in
 * ordered tool groups. Static blocks first fill each group map, then merge the groups and two
 * ungrouped tools into allTools, then copy allTools into sortedTools ordered by label. Java runs
 * these blocks in textual order, so the groups must stay above allTools and allTools above
 * sortedTools, or putAll would meet null maps. labelFor looks tools up by id, findByLabel by
 * label, and nextInGroup cycles within a group. All state is static and built once when the class
 * loads.
 */
package app.photoshop.tools;

import app.core.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Compared by label only, using case-sensitive String.compareTo, so sortedTools puts uppercase
 * before lowercase at the same position, and two tools with the same label compare equal.
 */
public class PhotoshopTool implements Comparable {
  // Move group
  private static LinkedHashMap<String, PhotoshopTool> moveGroup = new LinkedHashMap<>();
  static {
    // Keys are what nextInGroup returns and what CycleToolGroupAction hands to
    // PhotoshopScripts.toolScript; the label is used for display and by findByLabel.
    moveGroup.put("moveTool", new PhotoshopTool("moveTool", "Move Tool"));
    moveGroup.put("artboardTool", new PhotoshopTool("artboardTool", "Artboard Tool"));
  }
  // Selection group
  private static LinkedHashMap<String, PhotoshopTool> marqueeGroup = new LinkedHashMap<>();
  private static LinkedHashMap<String, PhotoshopTool> lassoGroup = new LinkedHashMap<>();
  private static LinkedHashMap<String, PhotoshopTool> magicGroup = new LinkedHashMap<>();
  static {
    // Marquee, lasso and magic are three separate groups, so cycling from a marquee tool never
    // reaches a lasso tool.
    marqueeGroup.put("marqueeRectTool", new PhotoshopTool("marqueeRectTool", "Marquee Rectangle Tool"));
    marqueeGroup.put("marqueeEllipTool", new PhotoshopTool("marqueeEllipTool", "Marquee Ellipse Tool"));
    marqueeGroup.put("marqueeSingleRowTool", new PhotoshopTool("marqueeSingleRowTool", "Marquee Single Row Tool"));
    marqueeGroup.put("marqueeSingleColumnTool", new PhotoshopTool("marqueeSingleColumnTool", "Marquee Single Column Tool"));
    lassoGroup.put("lassoTool", new PhotoshopTool("lassoTool", "Lasso Tool"));
    lassoGroup.put("polySelTool", new PhotoshopTool("polySelTool", "Polygon Lasso Tool"));
    lassoGroup.put("magneticLassoTool", new PhotoshopTool("magneticLassoTool", "Magnetic Lasso Tool"));
    magicGroup.put("magicWandTool", new PhotoshopTool("magicWandTool", "Magic Wand Tool"));
    magicGroup.put("magicLassoTool", new PhotoshopTool("magicLassoTool", "Magic Lasso Tool"));
    magicGroup.put("quickSelectTool", new PhotoshopTool("quickSelectTool", "Quick Selection Tool"));
  }
  /**
   * The slice tools share this group with the crop tools, so cycling from cropTool goes through
   * perspectiveCropTool, sliceTool, sliceSelectTool and back to cropTool.
   */
  private static LinkedHashMap<String, PhotoshopTool> cropGroup = new LinkedHashMap<>();
  static {
    cropGroup.put("cropTool", new PhotoshopTool("cropTool", "Crop Tool"));
    cropGroup.put("perspectiveCropTool", new PhotoshopTool("perspectiveCropTool", "Perspective Crop Tool"));
    cropGroup.put("sliceTool", new PhotoshopTool("sliceTool", "Slice Tool"));
    cropGroup.put("sliceSelectTool", new PhotoshopTool("sliceSelectTool", "Slice Select Tool"));
  }
  private static LinkedHashMap<String, PhotoshopTool> eyedropperGroup = new LinkedHashMap<>();
  static {
    eyedropperGroup.put("eyedropperTool", new PhotoshopTool("eyedropperTool", "Eye Dropper Tool"));
    eyedropperGroup.put("3DMaterialSelectTool", new PhotoshopTool("3DMaterialSelectTool", "3D Material Selection Tool"));
    eyedropperGroup.put("colorSamplerTool", new PhotoshopTool("colorSamplerTool", "Color Sampler Tool"));
    eyedropperGroup.put("rulerTool", new PhotoshopTool("rulerTool", "Ruler Tool"));
    eyedropperGroup.put("textAnnotTool", new PhotoshopTool("textAnnotTool", "Text Annotation Tool"));
    eyedropperGroup.put("countTool", new PhotoshopTool("countTool", "Count Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> healingGroup = new LinkedHashMap<>();
  static {
    healingGroup.put("spotHealingBrushTool", new PhotoshopTool("spotHealingBrushTool", "Spot Healing Tool"));
    healingGroup.put("magicStampTool", new PhotoshopTool("magicStampTool", "Magic Stamp Tool"));
    // Each key repeats the id given to the constructor; labelFor and nextInGroup go by the key and
    // getId by the field, so the two must match.
    healingGroup.put("patchSelection", new PhotoshopTool("patchSelection", "Patch Selection Tool"));
    healingGroup.put("recomposeSelection", new PhotoshopTool("recomposeSelection", "Recompose Selection Tool"));
    healingGroup.put("redEyeTool", new PhotoshopTool("redEyeTool", "Red Eye Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> brushGroup = new LinkedHashMap<>();
  static {
    brushGroup.put("paintbrushTool", new PhotoshopTool("paintbrushTool", "Paintbrush Tool"));
    brushGroup.put("pencilTool", new PhotoshopTool("pencilTool", "Pencil Tool"));
    brushGroup.put("colorReplacementBrushTool", new PhotoshopTool("colorReplacementBrushTool", "Color Replacement Brush Tool"));
    brushGroup.put("wetBrushTool", new PhotoshopTool("wetBrushTool", "Wet Brush Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> cloneGroup = new LinkedHashMap<>();
  static {
    cloneGroup.put("cloneStampTool", new PhotoshopTool("cloneStampTool", "Clone Stamp Tool"));
    cloneGroup.put("patternStampTool", new PhotoshopTool("patternStampTool", "Pattern Stamp Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> historyBrushGroup = new LinkedHashMap<>();
  static {
    historyBrushGroup.put("historyBrushTool", new PhotoshopTool("historyBrushTool", "History Brush Tool"));
    historyBrushGroup.put("artBrushTool", new PhotoshopTool("artBrushTool", "Art History Brush Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> eraserGroup = new LinkedHashMap<>();
  static {
    eraserGroup.put("eraserTool", new PhotoshopTool("eraserTool", "Eraser Tool"));
    eraserGroup.put("backgroundEraserTool", new PhotoshopTool("backgroundEraserTool", "Background Eraser Tool"));
    eraserGroup.put("magicEraserTool", new PhotoshopTool("magicEraserTool", "Magic Eraser Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> gradientGroup = new LinkedHashMap<>();
  static {
    gradientGroup.put("gradientTool", new PhotoshopTool("gradientTool", "Gradient Tool"));
    gradientGroup.put("bucketTool", new PhotoshopTool("bucketTool", "Bucket Tool"));
    gradientGroup.put("3DMaterialDropTool", new PhotoshopTool("3DMaterialDropTool", "3D Material Drop Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> blurGroup = new LinkedHashMap<>();
  static {
    blurGroup.put("blurTool", new PhotoshopTool("blurTool", "Blur Tool"));
    blurGroup.put("sharpenTool", new PhotoshopTool("sharpenTool", "Sharpen Tool"));
    blurGroup.put("smudgeTool", new PhotoshopTool("smudgeTool", "Smudge Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> dodgeGroup = new LinkedHashMap<>();
  static {
    dodgeGroup.put("dodgeTool", new PhotoshopTool("dodgeTool", "Dodge Tool"));
    dodgeGroup.put("burnInTool", new PhotoshopTool("burnInTool", "Burn-in Tool"));
    dodgeGroup.put("saturationTool", new PhotoshopTool("saturationTool", "Saturation Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> penGroup = new LinkedHashMap<>();
  static {
    penGroup.put("penTool", new PhotoshopTool("penTool", "Pen Tool"));
    penGroup.put("freeformPenTool", new PhotoshopTool("freeformPenTool", "Freeform Pen Tool"));
    penGroup.put("curvaturePenTool", new PhotoshopTool("curvaturePenTool", "Curvature Pen Tool"));
    penGroup.put("addKnotTool", new PhotoshopTool("addKnotTool", "Add Knot Tool"));
    penGroup.put("deleteKnotTool", new PhotoshopTool("deleteKnotTool", "Delete Knot Tool"));
    penGroup.put("convertKnotTool", new PhotoshopTool("convertKnotTool", "Convert Knot Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> typeGroup = new LinkedHashMap<>();
  static {
    typeGroup.put("typeCreateOrEditTool", new PhotoshopTool("typeCreateOrEditTool", "Horizontal Text Tool"));
    typeGroup.put("typeVerticalCreateOrEditTool", new PhotoshopTool("typeVerticalCreateOrEditTool", "Vertical Text Tool"));
    typeGroup.put("typeVerticalCreateMaskTool", new PhotoshopTool("typeVerticalCreateMaskTool", "Mask Vertical Text Tool"));
    typeGroup.put("typeCreateMaskTool", new PhotoshopTool("typeCreateMaskTool", "Horizontal Text Mask Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> pathSelectGroup = new LinkedHashMap<>();
  static {
    pathSelectGroup.put("pathComponentSelectTool", new PhotoshopTool("pathComponentSelectTool", "Path Selection Tool"));
    pathSelectGroup.put("directSelectTool", new PhotoshopTool("directSelectTool", "Direct Selection Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> shapeGroup = new LinkedHashMap<>();
  static {
    shapeGroup.put("rectangleTool", new PhotoshopTool("rectangleTool", "Rectangle Tool"));
    shapeGroup.put("ellipseTool", new PhotoshopTool("ellipseTool", "Ellipse Tool"));
    shapeGroup.put("triangleTool", new PhotoshopTool("triangleTool", "Triangle Tool"));
    shapeGroup.put("polygonTool", new PhotoshopTool("polygonTool", "Polygon Tool"));
    shapeGroup.put("lineTool", new PhotoshopTool("lineTool", "Line Tool"));
    shapeGroup.put("customShapeTool", new PhotoshopTool("customShapeTool", "Custom Shape Tool"));
  }

  private static LinkedHashMap<String, PhotoshopTool> handGroup = new LinkedHashMap<>();
  static {
    handGroup.put("handTool", new PhotoshopTool("handTool", "Hand Tool"));
    handGroup.put("rotateTool", new PhotoshopTool("rotateTool", "Rotate Tool"));
  }

  /**
   * putAll copies entries in each group's own order; a key already present would have its value
   * replaced in its original position rather than being added twice.
   */
  public static LinkedHashMap<String, PhotoshopTool> allTools = new LinkedHashMap<>();
  static {
    allTools.putAll(moveGroup);
    allTools.putAll(marqueeGroup);
    allTools.putAll(lassoGroup);
    allTools.putAll(magicGroup);
    allTools.putAll(cropGroup);
    // framedGroupTool and zoomTool exist only here and in no group, so labelFor and findByLabel
    // know them, but nextInGroup returns an empty id for them.
    allTools.put("framedGroupTool", new PhotoshopTool("framedGroupTool", "Framed Group Tool"));
    allTools.putAll(eyedropperGroup);
    allTools.putAll(healingGroup);
    allTools.putAll(brushGroup);
    allTools.putAll(cloneGroup);
    allTools.putAll(historyBrushGroup);
    allTools.putAll(eraserGroup);
    allTools.putAll(gradientGroup);
    allTools.putAll(blurGroup);
    allTools.putAll(dodgeGroup);
    allTools.putAll(penGroup);
    allTools.putAll(typeGroup);
    allTools.putAll(pathSelectGroup);
    allTools.putAll(shapeGroup);
    allTools.putAll(handGroup);
    allTools.put("zoomTool", new PhotoshopTool("zoomTool", "Zoom Tool"));
  }

  /**
   * Built only after allTools is complete; findByLabel scans this list, so among labels equal when
   * case is ignored, the first in sorted order wins.
   */
  public static ArrayList<PhotoshopTool> sortedTools = new ArrayList<>();
  static {
    sortedTools.addAll(allTools.values());
    Collections.sort(sortedTools);
  }

  /**
   * The empty defaults are replaced at once by the constructor, and every instance comes from the
   * static blocks above.
   */
  private String id = "";
  private String label = "";
  private PhotoshopTool(String id, String label) {
    this.id = id;
    this.label = label;
  }
  /**
   * Example: labelFor("bucketTool") returns "Bucket Tool"; an unknown or null id logs an error and
   * returns the placeholder "Unknown Tool" instead of null.
   */
  public static String labelFor(String id) {
    PhotoshopTool t = allTools.get(id);
    if(t != null) {
      return t.label;
    }
    Logger.getInstance().logError("Photoshop", "Tried to use an unknown Tool with id: " + id);
    return "Unknown Tool";
  }
  /**
   * Linear, case-insensitive match on the label, so "move tool" finds the Move Tool; a null or
   * unmatched label returns null, which callers must check.
   */
  public static PhotoshopTool findByLabel(String label) {
    for(PhotoshopTool t : sortedTools) {
      if(t.label.equalsIgnoreCase(label)) {
        return t;
      }
    }
    return null;
  }
  // Returns the id of the tool following toolId in its group, wrapping around to the first one.
  public static String nextInGroup(String toolId) {
    // Tests the groups one by one with case-sensitive containsKey, and each later check is skipped
    // once a group is found; no id appears in two groups, so the order of the checks does not
    // change the result.
    LinkedHashMap<String, PhotoshopTool> group = null;
    if(null == group && moveGroup.containsKey(toolId)) {
      group = moveGroup;
    }
    if(null == group && marqueeGroup.containsKey(toolId)) {
      group = marqueeGroup;
    }
    if(null == group && lassoGroup.containsKey(toolId)) {
      group = lassoGroup;
    }
    if(null == group && magicGroup.containsKey(toolId)) {
      group = magicGroup;
    }
    if(null == group && cropGroup.containsKey(toolId)) {
      group = cropGroup;
    }
    if(null == group && eyedropperGroup.containsKey(toolId)) {
      group = eyedropperGroup;
    }
    if(null == group && healingGroup.containsKey(toolId)) {
      group = healingGroup;
    }
    if(null == group && brushGroup.containsKey(toolId)) {
      group = brushGroup;
    }
    if(null == group && cloneGroup.containsKey(toolId)) {
      group = cloneGroup;
    }
    if(null == group && historyBrushGroup.containsKey(toolId)) {
      group = historyBrushGroup;
    }
    if(null == group && eraserGroup.containsKey(toolId)) {
      group = eraserGroup;
    }
    if(null == group && gradientGroup.containsKey(toolId)) {
      group = gradientGroup;
    }
    if(null == group && blurGroup.containsKey(toolId)) {
      group = blurGroup;
    }
    if(null == group && dodgeGroup.containsKey(toolId)) {
      group = dodgeGroup;
    }
    if(null == group && penGroup.containsKey(toolId)) {
      group = penGroup;
    }
    if(null == group && typeGroup.containsKey(toolId)) {
      group = typeGroup;
    }
    if(null == group && pathSelectGroup.containsKey(toolId)) {
      group = pathSelectGroup;
    }
    if(null == group && shapeGroup.containsKey(toolId)) {
      group = shapeGroup;
    }
    if(null == group && handGroup.containsKey(toolId)) {
      group = handGroup;
    }
    // Null here means toolId is in no group, which covers framedGroupTool, zoomTool, unknown ids
    // and null; control then falls through to the error log.
    if(null != group) {
      // An empty string marks that nothing is recorded yet; this works because no group key is
      // empty.
      String firstId = "";
      boolean foundCurrent = false;
      for(Map.Entry<String, PhotoshopTool> cursor : group.entrySet()) {
        String id = cursor.getKey();
        if(firstId.isEmpty()) {
          firstId = id;
        }
        // Checked before the match test, so the entry returned is the one right after the match in
        // insertion order. Example in the crop group: sliceTool returns sliceSelectTool.
        if(foundCurrent) {
          return id;
        }
        // Case-insensitive here, but the group was found by exact key, so in practice this matches
        // the exact key.
        if(id.equalsIgnoreCase(toolId)) {
          foundCurrent = true;
        }
      }
      // Reached when the match was the last entry, so the result wraps to the first. Example:
      // sliceSelectTool returns cropTool, and artboardTool returns moveTool.
      if(foundCurrent) {
        return firstId;
      }
    }
    // On failure callers get an empty string rather than null, so an empty result is the signal to
    // test for.
    Logger.getInstance().logError("Photoshop",
        "Could not cycle through current Tool Group: " + toolId);
    return "";
  }
  @Override
  public String toString() {
    // Returns the label, so any text rendering of a tool shows its display name rather than its
    // id.
    return label;
  }
  public final String getId() {
    return id;
  }
  @Override
  public int compareTo(Object o) {
    // The cast assumes the other object is a PhotoshopTool; sorting sortedTools only ever passes
    // such objects.
    return label.compareTo(((PhotoshopTool)o).label);
  }
}
