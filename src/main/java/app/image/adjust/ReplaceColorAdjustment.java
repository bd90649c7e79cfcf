/*
 * Replaces one of an image's colors, picked by how often it occurs, with a user-set color. apply
 * counts the visible pixels' truncated 0-255 RGB triples and ranks them with ColorCountComparator.
 * It takes the triple at the 1-based rank kI and hands it to one of three per-pixel passes, chosen
 * by kM. Each pass reads pixels from current or from the original according to kA, keeps each
 * pixel's own opacity and writes into target. createPanel builds the controls that set kI, kC, kM
 * and kA and notify the change listener.
 */
package app.image.adjust;

import app.core.log.Logger;
import app.core.model3.OptionItem;
import app.events2.ColorUtil;
import app.events2.ImageUtil;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public final class ReplaceColorAdjustment extends ImageAdjustment {
	
	/**
	 * Constructor.
	 * 
	 * @param changeListener
	 */
	public ReplaceColorAdjustment(final ChangeListener2 changeListener){
		this.changeListener=changeListener;
		typeKey="IMAGE_ADJUSTMENT_REPLACE_COLOR";
		
        // Defaults are rank 1 (the most frequent color), replacement value 1, the quick method,
        // and reading from the current result.
        this.setValue("kI", 1);
        this.setValue("kC", 1);
        this.setValue("kM", 0); 
        this.setValue("kA", 0);
	}

	/**
	 * current is taken from target before any pass writes, so every pass reads the previous result
	 * while it overwrites target. The early returns below all happen before any write, so a rank
	 * beyond the color count or a failed parse leaves target unchanged.
	 */
	@Override
	public final void apply(final WritableImage target, final Image original) {
		/* Get a copy of the current image*/
        final Image current = ImageUtil.copyImage(target);
        
        final int rgb = (int)this.getValue("kC");
        // The int is read as ARGB because hasAlpha is true. Only the replacement's RGB channels
        // are used later, because every pass writes each pixel's own opacity.
        final java.awt.Color awtColor = new java.awt.Color(rgb, true);
        final Color replacementColor = ColorUtil.fromAwt(awtColor);
        final int applyOn = (int)this.getValue("kA");
        
        /* Count the colors of the image */
        final HashMap<String, Integer> colorCounts = new HashMap<>();
        final int width = (int)original.getWidth();
		final int height= (int)original.getHeight();
		
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
            	final Color pixelColor;
        		// kA 0 reads current and any other value reads original; each pass repeats this
        		// rule.
        		if (applyOn == 0) {
	        		pixelColor = current.getPixelReader().getColor(x, y);
	        	}else {
	        		pixelColor = original.getPixelReader().getColor(x, y);
	        	}
        		
                // Pixels at or below 0.001 opacity are left out of the ranking, so a fully
                // transparent background is never counted as a color.
                if(pixelColor.getOpacity() > 0.001){
                	// Each channel is scaled to 0-255 and truncated; for example, red 0.5 gives
                	// (int)127.5 = 127. sameRgb uses the same truncation, so keys and pixel
                	// comparisons agree.
                	final String currentKey = (int)(pixelColor.getRed()*255) + "-" +(int)(pixelColor.getGreen()*255) + "-" + (int)(pixelColor.getBlue()*255);
                	final Integer currentVal = colorCounts.get(currentKey);
                	if (currentVal == null) {
                		colorCounts.put(currentKey, 1);
                	}else {
                		colorCounts.put(currentKey, currentVal+1);
                	}
                }
            }
        }
        
        /* Sort colours by count in image*/
        final Set<Entry<String, Integer>> mapAsSet = colorCounts.entrySet();
        final ColorCountComparator comparator = new ColorCountComparator(); 
        final List<Entry<String, Integer>> mapAsList = new ArrayList<Entry<String, Integer>>(mapAsSet);
        // Sorts by descending count. Collections.sort is stable, so equal counts keep the
        // HashMap's iteration order, and which tied color gets which rank is not fixed by count
        // alone.
        Collections.sort(mapAsList, comparator);
        
        /* Get the requested color node value */
        final int colorNum = (int) this.getValue("kI");
        // kI is 1-based. With 3 distinct colors, kI 3 picks index 2, while kI 4 fails here (3 <=
        // 3) and the method stops without writing.
        if(mapAsList.size() <= colorNum - 1) {
        	Logger.getInstance().logError("Icon Editor", "Could not find color with index " + (colorNum) + ". Not enough colors in image...");
        	return;
        }
        
        /* Get the requested color */
        final Entry<String, Integer> colorEntry = mapAsList.get(colorNum - 1);
        final String colorCode = colorEntry.getKey();
        // The key is turned back into a Color so that foundColor holds exactly the truncated 0-255
        // values that sameRgb compares against.
        final String[] rgbParts = colorCode.split("-");
        
        if(rgbParts.length != 3) {
        	Logger.getInstance().logError("Icon Editor", "Could not find color with index " + (colorNum) + ". Color parsing failed...");
        	return;
        }else {
        	Color foundColor;
        	try {
        		final int r = Integer.parseInt(rgbParts[0]);
        		final int g = Integer.parseInt(rgbParts[1]);
        		final int b = Integer.parseInt(rgbParts[2]);
        		foundColor = Color.rgb(r, g, b);
        		
        	}catch(final Exception ex) {
        		Logger.getInstance().logError("Icon Editor", "Could not parse color code. Color parsing failed...");
            	return;
        	}
        	
        	if(foundColor == null) {
        		Logger.getInstance().logError("Icon Editor", "Could not replace color as the color could not be created from the list of colors in the image...");
            	return;
        	}
        	
        	/* Apply color */
        	final int replacementMode = (int)this.getValue("kM");
        	// default sits before case 0 with no break, so any kM outside 0-2 falls through to the
        	// quick replacement; createPanel also shows the quick option for such values.
        	switch(replacementMode) {
        	/* Case 0 - Simple */
        	default:
        	case 0:
        		ReplaceColorAdjustment.replaceColorQuick(target, width, height, foundColor, replacementColor, current, original, applyOn);
        		break;
        		
        	/* Case 1 - Closest Neighbour*/
        	case 1:
        		this.blendWithClosestNeighbour(target, width, height, foundColor, replacementColor, current, original, colorCounts, applyOn);
        		break;
        		
        	/* Case 2 - Neighbour Blending, the most common neighbouring color is chosen */
        	case 2:
        		this.blendWithDominantNeighbour(target, width, height, foundColor, replacementColor, current, original, colorCounts, applyOn);
        		break;
        	}
        }
	}
	

	
	/**
	 * Method that blends the old color and the new color depending on the percentage that
	 * each color is present in the original color.
	 * 
	 * @param target
	 * @param width
	 * @param height
	 * @param foundColor
	 * @param replacementColor
	 * @param current
	 * @param original
	 * @param colorCounts
	 * @param applyOn
	 */
	private void blendWithDominantNeighbour(final WritableImage target, final int width, final int height, final Color foundColor, final Color replacementColor, final Image current, final Image original, final HashMap<String, Integer> colorCounts, final int applyOn) {
		
		// Neighbour colors and the 3x3 test always read original, whatever kA is, but colorCounts
		// was built from the image kA chose. A neighbour color missing from colorCounts therefore
		// scores 0.
		for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
            	final Color pixelColor;
        		if (applyOn == 0) {
	        		pixelColor = current.getPixelReader().getColor(x, y);
	        	}else {
	        		pixelColor = original.getPixelReader().getColor(x, y);
	        	}
        		
        		final double opacity = pixelColor.getOpacity();
        		
                // Near-transparent pixels are skipped without a write, so target keeps the value
                // it already held.
                if(opacity < 0.001){
                	continue;
                }else {
                	if (ReplaceColorAdjustment.sameRgb(pixelColor, foundColor)) {
		                final Color finalNewColor=Color.rgb(
		                		(int)(replacementColor.getRed()*255),
		                		(int)(replacementColor.getGreen()*255),
		                		(int)(replacementColor.getBlue()*255),
		                		opacity
		                );
		                
		                /* Set the new color*/
		                target.getPixelWriter().setColor(x, y, finalNewColor);
                	}else {
                		// A pixel that differs from the found color but touches it
                		// (8-neighbourhood, read from original) gets a blended value. All other
                		// pixels are copied from current.
                		if(ReplaceColorAdjustment.hasMatchingNeighbour(x, y, foundColor, original)) {
	            			/* Try to perform a neighbour based blend */
	            			final Color welm = replacementColor;
	            			final HashMap<String, Integer> _colorCounts = colorCounts;
	            			final Image _original = original;
	            			final Color _foundColor = foundColor;
	            			final Color _pixelColor = pixelColor;
	            			final int y2 = y;
	            			final int x2 = x;
	            			
	            			Color closestColorWrtCount = null;
	            			int currentClosestCountToFoundColor = 0;
	            			final int _width = (int)_original.getWidth();
	            			final int _height = (int)_original.getHeight();
	            			
	            			// Scans a cross of offsets -5..5 along the row and the column,
	            			// skipping the centre, positions off the image and the found color. It
	            			// keeps the neighbour color with the highest count; only a strictly
	            			// higher count replaces it, so ties go to the earlier offset (row
	            			// before column) and a count of 0 never wins.
	            			for(int i = 0; i < 11; i++) {
	            				int rOffset = i - 5;
	            				
	            				if(x2+rOffset < _width && x2+rOffset >= 0) {
	            					final Color hCol = _original.getPixelReader().getColor(x2+rOffset, y2);
	            					if(x2+rOffset != x2 && !ReplaceColorAdjustment.sameRgb (hCol, _foundColor)) {
	            						
	            						int hKey = _colorCounts.get(
	            								(int)(hCol.getRed()*255) + "-" +(int)(hCol.getGreen()*255) + "-" + (int)(hCol.getBlue()*255)
	            						) != null ? _colorCounts.get(
	            								(int)(hCol.getRed()*255) + "-" +(int)(hCol.getGreen()*255) + "-" + (int)(hCol.getBlue()*255)
	            						) : 0;
	            						
	            						if(hKey > currentClosestCountToFoundColor) {
	            							currentClosestCountToFoundColor = hKey;
	            							closestColorWrtCount = hCol;
	            						}
	            					}
	            				}
	            					
	            				if(y2+rOffset < _height && y2+rOffset >= 0) {
	            					final Color vCol = _original.getPixelReader().getColor(x2, y2+rOffset);
	            					if(y2+rOffset != y2 && !ReplaceColorAdjustment.sameRgb (vCol, _foundColor)) {
	            						int vKey = _colorCounts.get(
	            								(int)(vCol.getRed()*255) + "-" +(int)(vCol.getGreen()*255) + "-" + (int)(vCol.getBlue()*255)
	            						) != null ? _colorCounts.get(
	            								(int)(vCol.getRed()*255) + "-" +(int)(vCol.getGreen()*255) + "-" + (int)(vCol.getBlue()*255)
	            						) : 0;
	            						
	            						if(vKey > currentClosestCountToFoundColor) {
	            							currentClosestCountToFoundColor = vKey;
	            							closestColorWrtCount = vCol;
	            						}
	            					}
	            				}
	            			}
	            			
	            			Color blendColor;
	            			// When no neighbour on the cross had a positive count, a diagnostic
	            			// record is printed to standard error and the pixel takes the plain
	            			// replacement color.
	            			if(closestColorWrtCount == null) {
	            				System.err.println("*** Start Record ***");
	                			System.err.println("x: " + x2);
	                			System.err.println("y: " + y2);
	                			System.err.println("*********");
	                			System.err.println("Current Color: " + _pixelColor.toString());
	                			System.err.println("Original Color: " + _foundColor.toString());
	                			System.err.println("New Color: " + welm.toString());
	                			System.err.println("Other Color: null");
	            				System.err.println("*** End Record ***");
	            				
	            				blendColor = Color.rgb(
			                			(int)(welm.getRed()*255),
			                			(int)(welm.getGreen()*255),
			                			(int)(welm.getBlue()*255),
			                			_pixelColor.getOpacity()
			            		);
	            			}else {
	            				final Color _closestColorWrtCount = closestColorWrtCount; 
	            				// interpolate remaps each channel with the chosen neighbour as the
	            				// fixed end. A pixel halfway between the neighbour and the found
	            				// color therefore lands halfway between the neighbour and the
	            				// replacement.
	            				blendColor=Color.rgb(
			                			ReplaceColorAdjustment.interpolate(_pixelColor.getRed(), _foundColor.getRed(), welm.getRed(), _closestColorWrtCount.getRed()),
			                			ReplaceColorAdjustment.interpolate(_pixelColor.getGreen(), _foundColor.getGreen(), welm.getGreen(), _closestColorWrtCount.getGreen()),
			                			ReplaceColorAdjustment.interpolate(_pixelColor.getBlue(), _foundColor.getBlue(), welm.getBlue(), _closestColorWrtCount.getBlue()),
			                			_pixelColor.getOpacity()
			            		);
	            			}
	            			
	            			/* Set the new color*/
			                target.getPixelWriter().setColor(x, y, 
			                		Color.rgb(
					                		(int)(blendColor.getRed()*255),
					                		(int)(blendColor.getGreen()*255),
					                		(int)(blendColor.getBlue()*255),
					                		opacity
			                		)
			                );
	            		}else {
	            			// Pixels not touching the found color keep current's value, even when
	            			// kA reads the original.
	            			target.getPixelWriter().setColor(x, y, current.getPixelReader().getColor(x, y));
	            		}
                	}
                }
            }
		}
	}
	
	/**
	 * Method that interpolates a colour channel and returns it in the range 0 to 255.
	 * 
	 * @param pixelVal
	 * @param foundColorVal
	 * @param newColorVal
	 * @param closestColorWrtCount
	 * @return
	 */
	private static int interpolate(double pixelVal, double foundColorVal, double newColorVal, double closestColorWrtCount) {
		// Maps the pixel value from the span [neighbour, found] onto [neighbour, new]. For
		// example, with neighbour 0, found 1, new 0.5 and pixel 0.4, the result is 0.4 × 0.5 =
		// 0.2, which becomes 51 on the 0-255 scale.
		// When the neighbour and old colour share the channel value, the pixel keeps its own value.
		final double interMedVal = foundColorVal == closestColorWrtCount ? pixelVal : closestColorWrtCount + (pixelVal - closestColorWrtCount)/(foundColorVal - closestColorWrtCount) * (newColorVal - closestColorWrtCount);
		// Results outside 0..1 occur when the pixel lies outside the span from neighbour to found
		// color. For example, neighbour 0, found 0.5, new 1 and pixel 0.8 give 0.8/0.5 × 1 = 1.6,
		// which is clamped to 255.
		if(interMedVal > 1) {
			return 255;
		}else if(interMedVal < 0) {
			return 0;
		}else {
			return (int) (interMedVal * 255);
		}
	}

	/**
	 * Method that blends the new color with the most common neighbouring color, weighted
	 * by the distances to the replaced color and to that neighbouring color.
	 * 
	 * @param target
	 * @param width
	 * @param height
	 * @param foundColor
	 * @param replacementColor
	 * @param current
	 * @param original
	 * @param colorCounts
	 * @param applyOn
	 */
	private void blendWithClosestNeighbour(final WritableImage target, final int width, final int height, final Color foundColor, final Color replacementColor, final Image current, final Image original, final HashMap<String, Integer> colorCounts, final int applyOn) {
		// Same per-pixel structure as blendWithDominantNeighbour. Only the edge-pixel branch
		// differs: it mixes the replacement and the neighbour color by a weight taken from
		// distances, instead of remapping channels.
		for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
            	final Color pixelColor;
        		if (applyOn == 0) {
	        		pixelColor = current.getPixelReader().getColor(x, y);
	        	}else {
	        		pixelColor = original.getPixelReader().getColor(x, y);
	        	}
        		final double opacity = pixelColor.getOpacity();
        		
                if(opacity < 0.001){
                	continue;
                }else {
                	if (ReplaceColorAdjustment.sameRgb(pixelColor, foundColor)) {
                		final Color finalNewColor = Color.rgb(
		                		(int)(replacementColor.getRed()*255),
		                		(int)(replacementColor.getGreen()*255),
		                		(int)(replacementColor.getBlue()*255),
		                		opacity
		                );
		                
		                /* Set the new color*/
		                target.getPixelWriter().setColor(x, y, finalNewColor);
                	}else {
                		if(ReplaceColorAdjustment.hasMatchingNeighbour(x, y, foundColor, original)) {
                			/* Try to perform a neighbour based blend */
                			final Color welm = replacementColor;
                			final HashMap<String, Integer> _colorCounts = colorCounts;
                			final Image _original = original;
                			final Color _foundColor = foundColor;
                			final int y2 = y;
                			final int x2 = x;
                			
                			Color closestColorWrtCount = null;
                			int currentClosestCountToFoundColor = 0;
                			// 100 means "not found". Real offsets lie in -5..5 and are never 0, so
                			// any distance that gets set is 1 to 5, and Y_E + Y_O below cannot be
                			// zero.
                			int oldDist = 100;
                			int hDist =  100;
                			int vDist = 100;
                			
                			for(int i = 0; i < 11; i++) {
                				int rOffset = i - 5;
                				// offsets outside the icon are skipped, as in the dominant-neighbour blend
                				final boolean hIn = x2+rOffset >= 0 && x2+rOffset < width;
                				final boolean vIn = y2+rOffset >= 0 && y2+rOffset < height;
                				// hCol and vCol are null off the image; the hIn and vIn checks
                				// below guard every use of them.
                				final Color hCol = hIn ? _original.getPixelReader().getColor(x2+rOffset, y2) : null;
                				final Color vCol = vIn ? _original.getPixelReader().getColor(x2, y2+rOffset) : null;
                				
                				if(hIn && x2+rOffset != x2) {
                					if(ReplaceColorAdjustment.sameRgb ( hCol, _foundColor)) {
                						// oldDist keeps the signed offset of the nearest
                						// found-color pixel on the cross. Because the comparison
                						// is strict, a tie keeps the earlier, negative offset.
                						if(Math.abs(rOffset) < Math.abs(oldDist)) {
            								oldDist = rOffset;
            							}
                					}else {
                						int hKey = _colorCounts.getOrDefault(
    		                    				(int)(hCol.getRed()*255) + "-" +(int)(hCol.getGreen()*255) + "-" + (int)(hCol.getBlue()*255),
    		                    				0
    	                				);
                						// Row and column share one best count. An equal count only
                						// shortens that axis's distance, while a higher count
                						// switches the chosen color and resets that axis's
                						// distance. Since the best starts at 0, a color with count
                						// 0 can set a distance without any color being chosen.
                						if(hKey == currentClosestCountToFoundColor) {
                    						if(Math.abs(rOffset) < Math.abs(hDist)) {
                								hDist = rOffset;
                							}
                    					}else if(hKey > currentClosestCountToFoundColor) {
                    						currentClosestCountToFoundColor = hKey;
                    						closestColorWrtCount = hCol;
                    						hDist = rOffset;
                    					}
                					}
                				}
                				if(vIn && y2+rOffset != y2) {
                					if(ReplaceColorAdjustment.sameRgb ( vCol, _foundColor)) {
                						if(Math.abs(rOffset) < Math.abs(oldDist)) {
                							oldDist = rOffset;
                						}
                					}else {
                						int vKey = _colorCounts.getOrDefault(
    		                    				(int)(vCol.getRed()*255) + "-" +(int)(vCol.getGreen()*255) + "-" + (int)(vCol.getBlue()*255),
    		                    				0
                    					);
                						if(vKey == currentClosestCountToFoundColor) {
                    						if(Math.abs(rOffset) < Math.abs(vDist)) {
                								vDist = rOffset;
                							}
                    					}else if(vKey > currentClosestCountToFoundColor) {
                    						currentClosestCountToFoundColor = vKey;
                    						closestColorWrtCount = vCol;
                    						vDist = rOffset;
                    					}
                					}
                				}
                			}
                			
                			/* Weight of the new color, from the distances to the neighbouring color and to the replaced color */
                			final int Y_E = vDist == 100 ? Math.abs(hDist) : hDist == 100 ? Math.abs(vDist) : Math.max(Math.abs(vDist), Math.abs(hDist));
                			final int Y_O = Math.abs(oldDist);
                			
                			// This is the weight of the replacement color, which grows with
                			// distance from the other color. With the other color at 2 and the
                			// found color at 1, the weight is 2/(2+1) ≈ 0.67, so the pixel is
                			// two-thirds replacement.
                			double y_ext = (double)Y_E/(Y_E + Y_O);
                			// Fixed weights override the ratio when one side is missing. No found
                			// color on the cross (it touched only diagonally) gives 0.25, and no
                			// other color gives 0.75; when both are missing, the second override
                			// wins.
                			y_ext = Y_O == 100 ?  0.25 : y_ext;
                			y_ext = Y_E == 100 ?  0.75 : y_ext;
                			
                			final double factor = y_ext;
                			
                			// With no usable neighbour, the plain replacement colour is used.
                			final Color _closestColorWrtCount = closestColorWrtCount != null ? closestColorWrtCount : welm; 
                			// A convex mix of channels in 0..1 stays in 0..1, so scaling by 255
                			// keeps Color.rgb's arguments in range. The result is opaque, and its
                			// RGB is written again below with the pixel's opacity.
                			final Color blendColor = Color.rgb(
    		                			(int)((welm.getRed() * factor + _closestColorWrtCount.getRed() * (1 - factor))*255),
    		                			(int)((welm.getGreen() * factor + _closestColorWrtCount.getGreen() * (1 - factor))*255),
    		                			(int)((welm.getBlue() * factor + _closestColorWrtCount.getBlue() * (1 - factor))*255)
    		            	);
                			
                			/* Set the new color*/
			                target.getPixelWriter().setColor(x, y, 
			                		Color.rgb(
					                		(int)(blendColor.getRed()*255),
					                		(int)(blendColor.getGreen()*255),
					                		(int)(blendColor.getBlue()*255),
					                		opacity
			                		)
			                );
	            		}else {
	            			target.getPixelWriter().setColor(x, y, current.getPixelReader().getColor(x, y));
	            		}
                	}
                }
            }
		}
	}
	
	
	
	/**
	 * Method that returns true if any of the neighbours of the given xy coordinates within 1
	 * xy step match the given foundColor.
	 * 
	 * @param x
	 * @param y
	 * @param foundColor
	 * @param original
	 * @return
	 */
	private static  boolean hasMatchingNeighbour(final int x, final int y, final Color foundColor, final Image original) {
		final int width= (int)original.getWidth();
		final int height = (int)original.getHeight();
		// Checks the 8 surrounding pixels, skipping the centre and positions off the image, and
		// returns at the first match. It reads original, never current.
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				final int _x = x - 1 + i;
				final int _y = y - 1 + j;
				if(_x == x && _y == y) continue;
				if(_x < 0 || _x >= width) continue;
				if(_y < 0 || _y >= height) continue;
				final Color testCol = original.getPixelReader().getColor(_x, _y);
				if(ReplaceColorAdjustment.sameRgb (testCol, foundColor)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Method that returns true if the rgb values of the given colors match.
	 * 
	 * @param color1
	 * @param color2
	 * @return
	 */
	private static  boolean sameRgb(final Color color1, final Color color2) {
		// Channels are compared after truncation to 0-255, and opacity is ignored. For example,
		// red 0.5 and 0.501 both give 127 and count as equal.
		final int rO1 = (int)(color1.getRed()*255);
		final int gO1 = (int)(color1.getGreen()*255);
		final int bO1 = (int)(color1.getBlue()*255);
		final int rO2 = (int)(color2.getRed()*255);
		final int gO2 = (int)(color2.getGreen()*255);
		final int bO2 = (int)(color2.getBlue()*255);
		if(rO1 == rO2 && gO1 == gO2 && bO1 == bO2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Method that quickly replaces colors if they meet the foundColor criteria with replacementColor,
	 * while retaining the old alpha value.
	 */
	private static void replaceColorQuick(final WritableImage target, final int width, final int height, final Color foundColor, final Color replacementColor, final Image current, final Image original, final int applyOn) {
		for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
            	final Color pixelColor;
        		if (applyOn == 0) {
	        		pixelColor = current.getPixelReader().getColor(x, y);
	        	}else {
	        		pixelColor = original.getPixelReader().getColor(x, y);
	        	}
                final double opacity = pixelColor.getOpacity();
                // Unlike the other passes, this one compares the raw double channels rather than
                // calling sameRgb. It also does not skip transparent pixels, so a fully
                // transparent pixel whose RGB equals foundColor is recolored and keeps its zero
                // opacity.
                if(pixelColor.getRed() == foundColor.getRed() && pixelColor.getBlue() == foundColor.getBlue() && pixelColor.getGreen() == foundColor.getGreen()){
                	final Color finalNewColor=Color.rgb(
	                		(int)(replacementColor.getRed()*255),
	                		(int)(replacementColor.getGreen()*255),
	                		(int)(replacementColor.getBlue()*255),
	                		opacity
	                );
	                
	                /* Set the new color*/
	                target.getPixelWriter().setColor(x, y, finalNewColor);
                } else {
                	// Non-matching pixels are copied from current, so kA only changes which pixels
                	// count as matching.
                	target.getPixelWriter().setColor(x, y, current.getPixelReader().getColor(x, y));
                }
            }
		}
	}

	@Override
	public final VBox createPanel() {
		/* Get the color index */
		final ArrayList<OptionItem> colorIndexOptions = new ArrayList<OptionItem>();
		// Offers ranks 1 to 9. apply rejects any rank larger than the number of distinct colors it
		// found.
		for (int i = 1; i < 10; i++) {
			colorIndexOptions.add(new OptionItem(i, String.valueOf(i)));
		}
		
		/* Get the blend methods */
		final ArrayList<OptionItem> blendOptions = new ArrayList<OptionItem>();
		blendOptions.add(new OptionItem(0, Messages.get("ImageAdjustmentReplaceColor.method_quick")));
		blendOptions.add(new OptionItem(1, Messages.get("ImageAdjustmentReplaceColor.method_complex_blend_closest_neighbour")));
		blendOptions.add(new OptionItem(2, Messages.get("ImageAdjustmentReplaceColor.method_complex_blend_percentage_mixture")));
		
		final ArrayList<OptionItem> applyOptions = new ArrayList<OptionItem>();
		applyOptions.add(new OptionItem(0, Messages.get("IconEdit.apply_option_on_current_image_result")));
		applyOptions.add(new OptionItem(1, Messages.get("IconEdit.apply_option_on_original_image")));
		
		/* Get the input panel */
		final OptionGrid inputContainer=new OptionGrid(2);
		
		/* Color index input */
		inputContainer.addLabel(1, Messages.get("ImageAdjustmentReplaceColor.replace_color_prefix"), true);
		// The shown selection is rebuilt from the stored kI, so the control matches the current
		// setting. Each handler stores its value and then notifies changeListener if one is set.
		inputContainer.addChoice(2, new OptionItem((int)this.getValue("kI"), String.valueOf((int)this.getValue("kI"))), colorIndexOptions, selected->{
			this.setValue("kI", ((OptionItem) selected).getItemId());
			if(changeListener != null) {changeListener.onChanged();}
		});
		
		inputContainer.addLabel(2, "->", true);
		
		// The entered number is stored as kC, which apply reads as an ARGB int.
		inputContainer.addNumberInput(2, (int)this.getValue("kC"), selected->{
			this.setValue("kC", selected);
			if(changeListener != null) {changeListener.onChanged();}
		});
		
		inputContainer.addLabel(2, Messages.get("ImageAdjustmentReplaceColor.prefix_using_method"), true);
		
		// The selection follows apply's switch: any value other than 1 or 2 shows the quick
		// method.
		final int blendMode = (int)this.getValue("kM");
		OptionItem selectedItem = null;
		if(blendMode == 1) {
			selectedItem = new OptionItem(1, Messages.get("ImageAdjustmentReplaceColor.method_complex_blend_closest_neighbour"));
		}else if(blendMode == 2) {
			selectedItem = new OptionItem(2, Messages.get("ImageAdjustmentReplaceColor.method_complex_blend_percentage_mixture"));
		}else {
			selectedItem = new OptionItem(0, Messages.get("ImageAdjustmentReplaceColor.method_quick"));
		}
		
		/* Blend method input */
		inputContainer.addChoice(3, selectedItem, blendOptions, selected->{
			this.setValue("kM", ((OptionItem) selected).getItemId());
			if(changeListener != null) {changeListener.onChanged();}
		});
		
		/* Source image input */
		inputContainer.addSeparator();
		inputContainer.addLabel(1, Messages.get("IconEdit.using_as_source"), false);
		
		selectedItem = null;
		// Any non-zero kA shows the original-image option, in line with how the passes choose
		// their source.
		final int applyMode = ((int)this.getValue("kA"));
		if(applyMode == 0) {
			selectedItem = new OptionItem(0, Messages.get("IconEdit.apply_option_on_current_image_result"));
		}else {
			selectedItem = new OptionItem(1, Messages.get("IconEdit.apply_option_on_original_image"));
		}
		
		inputContainer.addChoice(3, selectedItem, applyOptions, selected->{
			this.setValue("kA", ((OptionItem) selected).getItemId());
			if(changeListener != null) {changeListener.onChanged();}
		});
		
		// The grid is returned where a VBox is required, so OptionGrid must extend VBox.
		return inputContainer;
	}
}
