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
import java.util.Map;
import java.util.Set;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Replaces the n-th most common visible colour of the image with a gradient running from the kC2
 * colour to the kC colour, along the direction stored in kT.
 */
public final class ReplaceColorAdjustment2 extends ImageAdjustment {

	private Color replacementColor = null;
	private Color sourceColor = null;
	/**
	 * 1 is vertical, 2 horizontal and 3 diagonal. Any other value is treated as vertical.
	 */
	private int direction = 1;
	/**
	 * The bounds start out inverted, so the first matching pixel sets all four of them. They are
	 * reset on every apply call.
	 */
	private int maxY = -1;
	private int minY = 100000;
	private int maxX = -1;
	private int minX = 100000;

	/**
	 * Constructor.
	 * 
	 * @param changeListener the listener for changes in adjustment
	 */
	public ReplaceColorAdjustment2(final ChangeListener2 changeListener) {
		super();
		this.changeListener = changeListener;
		this.typeKey = "IMAGE_ADJUSTMENT_COLOR_REPLACE_WITH_GRADIENT";
		
		// kI is the 1-based rank of the colour to replace, kC and kC2 are packed ARGB ints, kM is
		// the blend method (0-2), kA chooses the pixel source and kT the gradient direction.
		this.setProperty("kI", Integer.valueOf(1));
		this.setProperty("kC", Integer.valueOf(1));
		this.setProperty("kC2", Integer.valueOf(1));
		this.setProperty("kM", Integer.valueOf(0));
		this.setProperty("kA", Integer.valueOf(0));
		this.setProperty("kT", Integer.valueOf(1));
	}
	
	/**
	 * Maps a pixel position to a point between the bounds of the matched colour and blends the two
	 * gradient colours there. If all matches share one row or column, the division gives NaN or
	 * infinity.
	 */
	private Color interpolateColor(final int x, final int y) {
		final double percentageScaling;
		switch (this.direction) {
		case 2:
			// Horizontal gradient - avg the distance on the horizontal axis
			double dist = (x - this.minX);
			percentageScaling = dist / (this.maxX - this.minX);
			break;
		case 3:
			// Diagonal gradient - avg the distance on both axes
			double distX = (x - this.minX);
			distX = distX / (this.maxX - this.minX);
			double distY = (y - this.minY);
			distY = distY / (this.maxY - this.minY);
			// Averages the two normalised axis distances. For example, 0.2 across and 0.6 down
			// give 0.4.
			percentageScaling = (distX + distY) * 0.5;
			break;
		case 1:
		default:
			// Vertical gradient -- scale depending on y axis
			// We will replace color based on where it is on the y axis
			dist = (y - this.minY);
			percentageScaling = dist / (this.maxY - this.minY);
			break;
		}
		
		// Clamps to 0..1 so that pixels outside the bounds take an end colour. NaN from a zero
		// span is treated as 0.
		final double p = Double.isNaN(percentageScaling) ? 0 : Math.min(Math.max(percentageScaling, 0), 1);
		
		// At p = 0 this is the top or left end of the gradient, taken from kC2.
		return ColorUtil.blend(this.replacementColor, this.sourceColor, p);
	}

	@Override
	public void apply(final WritableImage target, final Image source) {
		
		// Read the gradient colors
		final int c2 = (Integer) this.getProperty("kC2");
		// The true flag keeps the alpha byte of the packed int instead of forcing it opaque.
		final java.awt.Color tmpNCol = new java.awt.Color(c2, true);
		this.replacementColor = ColorUtil.toFxColor(tmpNCol);
		
		final int c1 = (Integer) this.getProperty("kC");
		final java.awt.Color tmpCol = new java.awt.Color(c1, true);
		this.sourceColor = ColorUtil.toFxColor(tmpCol);
		
		this.direction = (Integer) this.getProperty("kT");
		
		// The copy is taken before any writes, so reads from it see the pre-adjustment pixels even
		// though target is written in place.
		Image tmpImg = ImageUtil.copy(target);
		
		// This reads kC again, so pickedColor is always the same colour as sourceColor.
		final int p = (Integer) this.getProperty("kC");
		final java.awt.Color tmpPickedColor = new java.awt.Color(p, true);
		final Color pickedColor = ColorUtil.toFxColor(tmpPickedColor);
		final int method = (Integer) this.getProperty("kA");
		
		//----------------
		// Start By Analysing Image
		//----------------
		
		// Count how many visible pixels use each color
		final HashMap<String, Integer> colorOccMap = new HashMap<>();
		final int w = (int) source.getWidth();
		final int h = (int) source.getHeight();
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Get the color at this location
				Color col;
				// When method is 0 the current result (target) is analysed, otherwise the original
				// source image.
				if (method == 0) {
					col = tmpImg.getPixelReader().getColor(x, y);
				} else {
					col = source.getPixelReader().getColor(x, y);
				}
				// Pixels that are almost fully transparent are left out of the counts, so they can
				// never be chosen as the colour to replace.
				if (col.getOpacity() > 0.001) {
			        // The key truncates each channel to 0..255. sameRgb uses the same truncation,
			        // so keys and comparisons agree.
			        final String colorKey = ((int) (col.getRed() * 255)) + "-" + ((int) (col.getGreen() * 255)) + "-" + ((int) (col.getBlue() * 255));
			        final Integer n = colorOccMap.get(colorKey);
			        if (n == null)
			        	colorOccMap.put(colorKey, 1);
			        else
			        	colorOccMap.put(colorKey, n + 1);
				}
			}
		}
        final Set<Map.Entry<String, Integer>> s = colorOccMap.entrySet();
        List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(s);
        final ColorCountComparator c = new ColorCountComparator();

        // Sorts by descending count. Equal counts keep their HashMap iteration order, so ties
        // between colours are ranked arbitrarily.
        Collections.sort(l, c);

        // Fetch the color that should be replaced
        final int i = (Integer) this.getProperty("kI");
        // kI is 1-based. For example, kI = 3 needs at least three distinct visible colours. A kI
        // of 0 or less would make l.get throw.
        if (l.size() > i - 1) {
        	
        	Map.Entry<String, Integer> replaceColorEntry = l.get(i - 1);
        	// Color key of the color to be replaced
        	final String colorString = replaceColorEntry.getKey();
        	final String[] colorSplit = colorString.split("-");
        	if (colorSplit.length == 3) {
        		final Color colorToReplace;
        		try {
	        		final int colRep = Integer.parseInt(colorSplit[0]);
	        		final int colGre = Integer.parseInt(colorSplit[1]);
	        		final int colBlu = Integer.parseInt(colorSplit[2]);
	        		// Only RGB is rebuilt from the key, and alpha is fixed at 1. Later matches
	        		// compare RGB only.
	        		colorToReplace = Color.rgb(colRep, colGre, colBlu, 1);
        		} catch (Exception e) {
        			Logger.getInstance().logError("Icon Editor", "Could not parse color code. Color parsing failed...");
        			return;
        		}

				// The gradient bounds cover every pixel of the chosen colour, including
				// transparent ones, because this pass has no opacity check.
				this.maxY = -1;
				this.minY = 100000;
				this.maxX = -1;
				this.minX = 100000;
        		for (int x = 0; x < w; x++) {
        			for (int y = 0; y < h; y++) {
        				// Get the color at this location
        				Color col;
        				if (method == 0) {
        					col = tmpImg.getPixelReader().getColor(x, y);
        				} else {
        					col = source.getPixelReader().getColor(x, y);
        				}
        				// The bounds are collected before any pixel is written, because
        				// interpolateColor depends on them for every replaced pixel.
        				if (sameRgb(col, colorToReplace)) {
        					if (y > this.maxY)
        						this.maxY = y;
        					if (y < this.minY)
        						this.minY = y;
        					
        					if (x > this.maxX)
        						this.maxX = x;
        					if (x < this.minX)
        						this.minX = x;
        				}
        			}
        		}
        		
        		// Replace the color
        		if (colorToReplace != null) {
        			// kM picks the algorithm: 1 is closest-neighbour blend, 2 is neighbour-mix
        			// gradient, and anything else is the quick exact replacement.
        			final int colMethod = (Integer) this.getProperty("kM");
        			switch (colMethod) {
        			// Blend Complex
        			case 1:
        				// This method uses the flat pickedColor (kC) rather than the gradient.
        				replaceWithClosestBlend(target, w, h, colorToReplace, pickedColor, tmpImg, source, colorOccMap, method);
        				break;
        			case 2:
        				replaceWithNeighbourMix(target, w, h, colorToReplace, tmpImg, source, colorOccMap, method);
        				break;
    				case 0:
    				default:
    					replaceColorQuick(target, w, h, colorToReplace, tmpImg, source, method);
    					break;
        			};
        		} else {
        			Logger.getInstance().logError("Icon Editor", "Could not replace color as the color could not be created from the list of colors in the image...");
        			// don't replace the color for whatever reason
        		}
        	} else {
        		Logger.getInstance().logError("Icon Editor", "Could not find color with index " + i + ". Color parsing failed...");
        	}
        	
        } else {
        	Logger.getInstance().logError("Icon Editor", "Could not find color with index " + i + ". Not enough colors in image...");
        	// Color is invalid -- user selected a color index that is out of reach
        }
		
	}
	
	/**
	 * Replaces the color with the gradient and blends the pixels bordering it
	 * with their most common neighbour color.
	 * 
	 * @param target The image that will be edited with the colors changed
	 * @param w The width of the image
	 * @param h The height of the image
	 * @param colorToReplace The color that should be replaced from the image
	 * @param source The image that is read when method is 0 and copied for untouched pixels
	 * @param preOperationSource The original image, read when method is not 0 and used for neighbour lookups
	 * @param colorOccMap A map containing the color code and number of occurrences of the color as the map value for each color
	 * @param method 0 to read from source, otherwise from preOperationSource
	 */
	private void replaceWithNeighbourMix(final WritableImage target, final int w, final int h, final Color colorToReplace,
			final Image source, final Image preOperationSource, final HashMap<String, Integer> colorOccMap,
			final int method) {
		
		// The processing radius that the adjustment will analyse
		// pixels for borders
		final int processingRadius = 5;
		
		//----------------
		// PROCESS IMAGE
		//----------------
        for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Get the color at this location
				Color col;
				if (method == 0) {
					col = source.getPixelReader().getColor(x, y);
				} else {
					col = preOperationSource.getPixelReader().getColor(x, y);
				}
				
				final double opacity = col.getOpacity();
				if (opacity < 0.001) {
					// don't process completely transparent pixels
					continue;
				}

				if (sameRgb(col, colorToReplace)) {
					// Fully replace colours
					
					// Replace the colour with a gradient depending on the defined direction
					Color pickedColor = interpolateColor(x, y);
					// Keeps the source pixel's own opacity, so only RGB is changed.
					target.getPixelWriter().setColor(x, y, Color.rgb((int) (pickedColor.getRed() * 255), (int) (pickedColor.getGreen() * 255), (int) (pickedColor.getBlue() * 255), opacity));
				} else {
					
					// Only pixels that touch the replaced colour in their 3x3 neighbourhood are
					// blended. All others are copied unchanged from source.
					if(hasMatchingNeighbour(x, y, colorToReplace, preOperationSource)) {
				
					
					// When there is a neighbouring pixel with the match color
					// we will do a high processing method
					
					
					// Get the closest neighbour that is not the color predicted
					// and which is the most used such color from the array
					// system
					// using the processing radius as a comparison
					int maxOcc = 0;
					Color bestNeighbour = null;
					Color newPickedColor = interpolateColor(x, y);
					
					// Scans a plus-shaped cross of radius 5 (11 offsets on each axis) in the
					// original image. It picks the neighbour colour that occurs most often in the
					// whole image.
					for (int xC = 0; xC < processingRadius * 2 + 1; xC++) {
						int nXOff = xC - (processingRadius);
						if (x + nXOff < w && x + nXOff >= 0) {
							Color neighbourColor = preOperationSource.getPixelReader().getColor(x + nXOff, y);
							if (x + nXOff != x) {
								if (!sameRgb(neighbourColor, colorToReplace)) {
									// The neighbour is not considered to be the same...
									// we will see if this color is in the map
									
									final String colorKey = ((int) (neighbourColor.getRed() * 255)) + "-" + ((int) (neighbourColor.getGreen() * 255)) + "-"
											+ ((int) (neighbourColor.getBlue() * 255));
									final int nCount = colorOccMap.getOrDefault(colorKey, 0);
									// Strict > means the first colour found with the highest count
									// wins. Neighbours not in the map have count 0 and are never
									// chosen.
									if (nCount > maxOcc) {
										maxOcc = nCount;
										bestNeighbour = neighbourColor;
									}
								}
							}
						}
						int yPos = y + nXOff;
						if (yPos < h && yPos >= 0) {
							Color neighbourColor = preOperationSource.getPixelReader().getColor(x, yPos);
							if (yPos != y) {
								if (!sameRgb(neighbourColor, colorToReplace)) {
									// The neighbour is not considered to be the same...
									// we will see if this color is in the map
									
									final String colorKey = ((int) (neighbourColor.getRed() * 255)) + "-" + ((int) (neighbourColor.getGreen() * 255)) + "-"
											+ ((int) (neighbourColor.getBlue() * 255));
									final int nCount = colorOccMap.getOrDefault(colorKey, 0);
									if (nCount > maxOcc) {
										maxOcc = nCount;
										bestNeighbour = neighbourColor;
									}
								}
							}
						}
					}
					
					Color replacing;
					if (bestNeighbour != null) {
						
						// blend colors
						final int red = blendChannel(col.getRed(), colorToReplace.getRed(), newPickedColor.getRed(), bestNeighbour.getRed());
						final int green = blendChannel(col.getGreen(), colorToReplace.getGreen(), newPickedColor.getGreen(), bestNeighbour.getGreen());
						final int blue = blendChannel(col.getBlue(), colorToReplace.getBlue(), newPickedColor.getBlue(), bestNeighbour.getBlue());
						
						replacing = Color.rgb(red, green, blue, col.getOpacity());
					} else {
						// for debugging purposes
				        System.err.println("*** Start Record ***");
				        System.err.println("x: " + x);
				        System.err.println("y: " + y);
						System.err.println("*********");
						System.err.println("Current Color: " + col.toString());
						System.err.println("Original Color: " + colorToReplace.toString());
						System.err.println("New Color: " + newPickedColor.toString());
						System.err.println("Other Color: " + "null");
						System.err.println("*** End Record ***");

						// No neighbour color was found, so using the replaced color will work better
						replacing = Color.color(newPickedColor.getRed(), newPickedColor.getGreen(),
				        		newPickedColor.getBlue(), col.getOpacity());
					}
					
					target.getPixelWriter().setColor(x, y, Color.rgb((int) (replacing.getRed() * 255), (int) (replacing.getGreen() * 255), (int) (replacing.getBlue() * 255), opacity));
					
					} else {
						
						target.getPixelWriter().setColor(x, y, source.getPixelReader().getColor(x, y));
					}
				}
			}
        }
	}
	
	/**
	 * Maps color linearly from the range neighbour..original onto neighbour..replacement, then
	 * clamps to 0..255. For example, color 0.5, original 0.8, neighbour 0.2 and replacement 0.4
	 * give scale 0.5 and a result of 0.3 (76). If original equals neighbour the scale is infinite
	 * or NaN. A NaN result fails both range checks and casts to 0.
	 */
	private static int blendChannel(double color, double original, double replacement, double neighbour) {
		final double color_scale = (color - neighbour) / (original - neighbour);
		
		// Scale will be considered 1 on the original scale
		final double blendedChannel = neighbour + (color_scale * (replacement - neighbour));

		int resultingChannel;
		if (blendedChannel > 1) {
			resultingChannel = 255;
		} else if (blendedChannel < 0) {
			resultingChannel = 0;
		} else {
			resultingChannel = (int) (blendedChannel * 255);
		}
		
		return resultingChannel;
	}
	
	/**
	 * Will replace colors and then gradually blend color when the next available empty space is identified.
	 * 
	 * If there is no neighbour that is able to be blended with, then the color will simply be replaced.
	 * 
	 * @param target The image that will be edited with the colors changed
	 * @param w The width of the image
	 * @param h The height of the image
	 * @param colorToReplace The color that should be replaced from the image
	 * @param pickedColor The color that should replace the old color
	 * @param source The image that is read when method is 0 and copied for untouched pixels
	 * @param preOperationSource The original image, read when method is not 0 and used for neighbour lookups
	 * @param colorOccMap A map containing the color code and number of occurrences of the color as the map value for each color
	 * @param method 0 to read from source, otherwise from preOperationSource
	 */
	private void replaceWithClosestBlend(final WritableImage target, final int w, final int h, final Color colorToReplace,
			final Color pickedColor, final Image source, final Image preOperationSource, final HashMap<String, Integer> colorOccMap,
			final int method) {
		
		// The processing radius that the adjustment will analyse
		// pixels for borders
		final int processingRadius = 5;
		
		//----------------
		// PROCESS IMAGE
		//----------------
        for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Get the color at this location
				Color col;
				if (method == 0) {
					col = source.getPixelReader().getColor(x, y);
				} else {
					col = preOperationSource.getPixelReader().getColor(x, y);
				}
				
				final double opacity = col.getOpacity();
				if (opacity < 0.001) {
					// don't process completely transparent pixels
					continue;
				}

				if (sameRgb(col, colorToReplace)) {
					// Fully replace colours
					target.getPixelWriter().setColor(x, y, Color.rgb((int) (pickedColor.getRed() * 255), (int) (pickedColor.getGreen() * 255), (int) (pickedColor.getBlue() * 255), opacity));
				} else {
					
					if(hasMatchingNeighbour(x, y, colorToReplace, preOperationSource)) {
				
					
					// When there is a neighbouring pixel with the match color
					// we will do a high processing method
					
					
					// Get the closest neighbour that is not the color predicted
					// and which is the most used such color from the array
					// system
					// using the processing radius as a comparison
					int maxOcc = 0;
					Color bestNeighbour = null;
					
					// 100 marks a distance that was not found
					int matchDist = 100;
					int distX = 100;
					int distY = 100;
					
					for (int xC = 0; xC < processingRadius * 2 + 1; xC++) {
						int nXOff = xC - (processingRadius);
						if (x + nXOff < w && x + nXOff >= 0) {
							Color neighbourColor = preOperationSource.getPixelReader().getColor(x + nXOff, y);
							if (x + nXOff != x) {
								
								if (sameRgb(neighbourColor, colorToReplace)) {
									if (Math.abs(nXOff) < Math.abs(matchDist)) {
										matchDist = nXOff;
									}
								} else {
									// The neighbour is not considered to be the same...
									// we will see if this color is in the map
									
									final String colorKey = ((int) (neighbourColor.getRed() * 255)) + "-" + ((int) (neighbourColor.getGreen() * 255)) + "-"
											+ ((int) (neighbourColor.getBlue() * 255));
									final int nCount = colorOccMap.getOrDefault(colorKey, 0);
									// On a tie with the current best count, only the distance is
									// tightened and bestNeighbour stays as it is. A tie at count 0
									// can also shrink distX.
									if (nCount == maxOcc) {
										// replace the distance as the colors are the same, but ensure the
										// offset is closer
										if (Math.abs(nXOff) < Math.abs(distX)) {
											distX = nXOff;
										}
									} else if (nCount > maxOcc) {
										maxOcc = nCount;
										bestNeighbour = neighbourColor;
										distX = nXOff;
									}
								}
							}
						}
						
						if (y + nXOff < h && y + nXOff >= 0) {
							Color neighbourColorY = preOperationSource.getPixelReader().getColor(x, y + nXOff);
							if (y + nXOff != y) {
								
								if (sameRgb(neighbourColorY, colorToReplace)) {
									if (Math.abs(nXOff) < Math.abs(matchDist)) {
										matchDist = nXOff;
									}
								} else {
									
									// The neighbour is not considered to be the same...
									// we will see if this color is in the map
									
									final String colorKeyY = ((int) (neighbourColorY.getRed() * 255)) + "-" + ((int) (neighbourColorY.getGreen() * 255)) + "-"
											+ ((int) (neighbourColorY.getBlue() * 255));
									final int nCountY = colorOccMap.getOrDefault(colorKeyY, 0);
									if (nCountY == maxOcc) {
										// replace the distance as the colors are the same, but ensure the
										// offset is closer
										if (Math.abs(nXOff) < Math.abs(distY)) {
											distY = nXOff;
										}
									} else if (nCountY > maxOcc) {
										maxOcc = nCountY;
										bestNeighbour = neighbourColorY;
										distY = nXOff;
									}
								}
								
							}
						}
					}
					
					Color replacing;
					if (bestNeighbour != null) {
						// Calculate the weight depending on the distance to the closest
						// neighbour and to the closest pixel of the replaced color
						distX = Math.abs(distX);
						distY = Math.abs(distY);
						
						// Takes the larger of the found axis distances to the best neighbour colour.
						int newDist = distX == 100 ? distY : distY == 100 ? distX : Math.max(distX, distY);
						int origDist = Math.abs(matchDist);
						
						// The farther the neighbour colour is, the more weight goes to the picked
						// colour. For example, newDist 3 and origDist 1 give 0.75 for the picked
						// colour.
						double neighbourWeight = newDist / (double) (newDist + origDist);
						// Fixed weights apply when no match distance was found. If both were
						// missing, the second check wins and the weight is 0.75.
						if (origDist == 100) {
							neighbourWeight = 0.25;
						}
						if (newDist == 100) {
							neighbourWeight = 0.75;
						}
						
						double origWeight = 1 - neighbourWeight;
						
						
						// Color.rgb with no alpha is opaque, but only RGB is used afterwards and
						// the source opacity is applied when the pixel is written.
						final Color newMixedColor = Color.rgb((int) ((pickedColor.getRed() * neighbourWeight + bestNeighbour.getRed() * origWeight) * 255),
								(int) ((pickedColor.getGreen() * neighbourWeight + bestNeighbour.getGreen() * origWeight) * 255),
								(int) ((pickedColor.getBlue() * neighbourWeight + bestNeighbour.getBlue() * origWeight) * 255));
			        	replacing = newMixedColor;
					} else {
						// No neighbour color was found, so using the replaced color will work better
						replacing = Color.color(pickedColor.getRed(), pickedColor.getGreen(),
				        		pickedColor.getBlue(), col.getOpacity());
					}
					
					target.getPixelWriter().setColor(x, y, Color.rgb((int) (replacing.getRed() * 255), (int) (replacing.getGreen() * 255), (int) (replacing.getBlue() * 255), opacity));
					
					} else {
						
						target.getPixelWriter().setColor(x, y, source.getPixelReader().getColor(x, y));
					}
				}
			}
        }
	}

	/**
	 * Returns true if any of the up to 8 surrounding pixels has the same RGB. Pixels outside the
	 * image are skipped.
	 */
	private static boolean hasMatchingNeighbour(final int posX,
			final int posY, final Color colorToReplace,
			final Image source) {
		final int w = (int) source.getWidth();
		final int h = (int) source.getHeight();
		
		for (int x = 0; x < 1 * 2 + 1; x++) {
			for (int y = 0; y < 1 * 2 + 1; y++) {
				int nXOff = x - 1;
				int nYOff = y - 1;
				if (posX + nXOff != posX || posY + nYOff != posY) {
					// The neighbour is not the pixel itself
					if (posX + nXOff < 0 || posY + nYOff < 0 || posX + nXOff >= w || posY + nYOff >= h) {
						// The XY offset is outside the image bounds
						continue;
					}
					Color neighbourColor = source.getPixelReader().getColor(posX + nXOff, posY + nYOff);
					if (sameRgb(neighbourColor, colorToReplace)){
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Compares RGB after truncating each channel to 0..255, and ignores alpha.
	 */
	private static boolean sameRgb(final Color col1, final Color col2) {
		final int c1r = (int) (col1.getRed() * 255);
		final int c1g = (int) (col1.getGreen() * 255);
		final int c1b = (int) (col1.getBlue() * 255);
		
		final int c2r = (int) (col2.getRed() * 255);
		final int c2g = (int) (col2.getGreen() * 255);
		final int c2b = (int) (col2.getBlue() * 255);
		
		if (c1r == c2r && c1g == c2g && c1b == c2b) {
			return true;
		}
		
		return false;
	}

	/**
	 * Replaces every pixel of the exact color with the gradient.
	 * 
	 * @param target The image that will be edited with the colors changed
	 * @param w The width of the image
	 * @param h The height of the image
	 * @param colorToReplace The color that should be replaced from the image
	 * @param source The image that is read when method is 0 and copied for untouched pixels
	 * @param preOperationSource The original image, read when method is not 0
	 * @param method 0 to read from source, otherwise from preOperationSource
	 */
	private void replaceColorQuick(final WritableImage target, final int w, final int h, final Color colorToReplace,
			final Image source, final Image preOperationSource, final int method) {
		
		//----------------
		// PROCESS IMAGE
		//----------------
        for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Get the color at this location
				Color col;
				if (method == 0) {
					col = source.getPixelReader().getColor(x, y);
				} else {
					col = preOperationSource.getPixelReader().getColor(x, y);
				}
				
		        final double opacity = col.getOpacity();

				// This compares exact doubles rather than using sameRgb, and it has no
				// transparency skip. Matching pixels still keep their own opacity.
				if (col.getRed() == colorToReplace.getRed() && col.getBlue() == colorToReplace.getBlue()
						&& col.getGreen() == colorToReplace.getGreen()) {
					// Fully replace colours
					
					// Replace the colour with a gradient depending on the defined direction
					Color pickedColor = interpolateColor(x, y);
					target.getPixelWriter().setColor(x, y, Color.rgb((int) (pickedColor.getRed() * 255), (int) (pickedColor.getGreen() * 255), (int) (pickedColor.getBlue() * 255), opacity));
				} else {
					// Untouched pixels are copied from source (the pre-write copy), whatever the
					// method setting.
					target.getPixelWriter().setColor(x, y, source.getPixelReader().getColor(x, y));
				}
			}
        }
	}

	@Override
	public VBox createPanel() {

		final ArrayList<OptionItem> colorIndexes = new ArrayList<OptionItem>();
		
		// Offers colour ranks 1 to 9 only.
		for (int i = 1; i < 10; i++) {
			colorIndexes.add(new OptionItem((Integer) i, String.valueOf(i)));
		}
		
		// Build the control elements
		final OptionGrid g = new OptionGrid(3);
		
		g.addLabel(1, Messages.getString("ImageAdjustmentReplaceColor.replace_color_prefix"), true);
		// The current value is wrapped in a fresh OptionItem. OptionGrid is assumed to match it to
		// the list by its id.
		final OptionItem prefixItem = new OptionItem((Integer) this.getProperty("kI"), String.valueOf(((Integer) this.getProperty("kI")).intValue()));
		g.addChoice(2, prefixItem, colorIndexes, (o) -> {
			setProperty("kI", Integer.valueOf(((OptionItem) o).getItemId()));
			if (changeListener != null)
				changeListener.onChange();
		});
		
		final ArrayList<OptionItem> directions = new ArrayList<OptionItem>();
		directions.add(new OptionItem(Integer.valueOf(1), Messages.getString("General.vertical")));
		directions.add(new OptionItem(Integer.valueOf(2), Messages.getString("General.horizontal")));
		directions.add(new OptionItem(Integer.valueOf(3), Messages.getString("General.diagonal")));
		
		OptionItem selectedOption;
		switch ((Integer) this.getProperty("kT")) {
		case 2:
			selectedOption = new OptionItem(Integer.valueOf(2), Messages.getString("General.horizontal"));
			break;
		case 3:
			selectedOption = new OptionItem(Integer.valueOf(3), Messages.getString("General.diagonal"));
			break;
		case 1:
		default:
			selectedOption = new OptionItem(Integer.valueOf(1), Messages.getString("General.vertical"));
			break;
		}
		
		g.addChoice(2, selectedOption, directions, (o) -> {
			setProperty("kT", Integer.valueOf(((OptionItem) o).getItemId()));
			if (changeListener != null)
				changeListener.onChange();
		});

		g.addLabel(2, "->", true);
		
		// The first picker edits kC, which is the far end of the gradient (p = 1). The second
		// picker edits kC2, the near end.
		g.addColorPicker(2, ((Integer) this.getProperty("kC")).intValue(), (col) -> {
			this.setProperty("kC", col);
			if (changeListener != null)
				changeListener.onChange();
		});

		
		g.addColorPicker(3, ((Integer) this.getProperty("kC2")).intValue(), (col) -> {
			this.setProperty("kC2", col);
			if (changeListener != null)
				changeListener.onChange();
		});

		// Move to new line
		g.nextRow();
		
		
		g.addLabel(1, Messages.getString("ImageAdjustmentReplaceColor.prefix_using_method"), false);

		
		ArrayList<OptionItem> replacementMethods = new ArrayList<OptionItem>();
		replacementMethods.add(new OptionItem(0, Messages.getString("ImageAdjustmentReplaceColor.method_quick")));
		replacementMethods.add(new OptionItem(1, Messages.getString("ImageAdjustmentReplaceColor.method_complex_blend_closest_neighbour")));
		replacementMethods.add(new OptionItem(2, Messages.getString("ImageAdjustmentReplaceColor.method_complex_blend_percentage_mixture")));

		int method = (Integer) this.getProperty("kM");
		
		OptionItem colorReplacementMethodItem;
		switch (method) {
		case 1:
			colorReplacementMethodItem = new OptionItem(1, Messages.getString("ImageAdjustmentReplaceColor.method_complex_blend_closest_neighbour"));
			break;
		case 2:
			colorReplacementMethodItem = new OptionItem(2, Messages.getString("ImageAdjustmentReplaceColor.method_complex_blend_percentage_mixture"));
			break;
		case 0:
		default:
			colorReplacementMethodItem = new OptionItem(0, Messages.getString("ImageAdjustmentReplaceColor.method_quick"));
			break;
		}

		g.addChoice(3, colorReplacementMethodItem, replacementMethods, (o) -> {
			this.setProperty("kM", Integer.valueOf(((OptionItem) o).getItemId()));
			if (changeListener != null)
				changeListener.onChange();
		});
				
		
		
		g.nextRow();
		
		// ----
		// Apply Options
		// ----
		
		g.addLabel(1, Messages.getString("IconEdit.using_as_source"), false);
		
		// Add options for applying the adjustment on the current image
		// result or the original image
		final ArrayList<OptionItem> applyOptions = new ArrayList<OptionItem>();
		applyOptions.add(new OptionItem(Integer.valueOf(0), Messages.getString("IconEdit.apply_option_on_current_image_result")));
		// Value 0 analyses the current result, and 1 analyses the original image.
		applyOptions.add(new OptionItem(Integer.valueOf(1), Messages.getString("IconEdit.apply_option_on_original_image")));
		
		// Find the selected option
		int option = (Integer) this.getProperty("kA");
		OptionItem selectedOpt;
		if (option == 0) {
			selectedOpt = new OptionItem(Integer.valueOf(0), Messages.getString("IconEdit.apply_option_on_current_image_result"));
		} else {
			selectedOpt = new OptionItem(Integer.valueOf(1), Messages.getString("IconEdit.apply_option_on_original_image"));
		}
		
		g.addChoice(3, selectedOpt, applyOptions, (o) -> {
			this.setProperty("kA", Integer.valueOf(((OptionItem) o).getItemId()));
			if (changeListener != null)
				changeListener.onChange();
		});
		
		
		return g;
	}

}
