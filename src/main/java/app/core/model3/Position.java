package app.core.model3;

/**
 * Helper class for manipulating or using information about positions in grids.<br>
 * <br>
 * Instances of Position are to be treated as holders of data.
 * <br>
 *
 */
public class Position {
	/** Global constant with a predefined state that indicates that a Position is not set or does not apply to a certain situation **/
	public static final Position UNSET = new Position(-1, -1);
	public int column;
	public int row;
	
	/**
	 * Create a new Position using the given values.
	 */
	public Position(int column, int row) {
		this.column = column;
		this.row = row;
	}

	/**
	 * Helper method to check if this instance has the same values as the given Position.
	 * @param pos The Position to compare with
	 * @return Whether values of both instances are equal for both the column and row
	 */
	public final boolean sameAs(Position pos) {
		// A null argument throws here.
		return (this.column == pos.column && this.row == pos.row);
	}
	
	/** Key of this cell, as written by toString and read back by parse. */
	public final String getKey() {
		return toString();
	}

	@Override
	public String toString() {
		return "(" + column + ", " + row + ")";
	}

	/**
	 * Helper method to replace the values of this Position by those of the given Position.
	 */
	public final void copyFrom(Position item) {
		this.column = item.column;
		this.row = item.row;		
	}
	
	/**
	 * Helper method to check if this instance has the values of the {@link #UNSET} Position.
	 */
	public final boolean isUnset() {
		return this.column == -1 && this.row == -1;
	}

	/**
	 * Convert a string into a position. Expects a string with a column and row number that are separated by a comma. The numbers should be in the same format as what is
	 * returned by <code>{@link #toString()}</code>.
	 * 
	 * @param pos : String with column and row number.
	 * @return The found location parsed of the string.
	 */
	public static Position parse(String pos) {
		// Parse location from string which is formatted as (column, row)
		String[] split = pos.replace("(", "").replace(")", "").split(",");
		// The column part is not trimmed, so a space before it makes parsing fail.
		int column = Integer.parseInt(split[0]);
		int row = Integer.parseInt(split[1].trim());
		return new Position(column, row);
	}
	
	/**
	 * Create a copy of this Position 
	 */
	public final Position copy() {
		return new Position(column, row);
	}

	/**
	 * Adjust locations to fit column limits, so that an object of the given width stays inside the grid.
	 * @param maxColumns The amount of columns in the grid
	 * @param width The width in columns of the object
	 */
	public final void clampColumn(int maxColumns, int width) {
		if (this.column < 0) this.column = 0;
		// When width exceeds maxColumns the cap is negative and overrides the earlier lower
		// bound of 0.
		if (this.column > maxColumns - width) this.column = maxColumns - width;
	}

	/**
	 * Adjust locations to fit row limits, so that an object of the given height stays inside the grid.
	 * @param maxRows The amount of rows in the grid
	 * @param height The height in rows of the object
	 */
	public final void clampRow(int maxRows, int height) {
		if (this.row < 0) this.row = 0;
		// With 6 rows and height 2 the row is capped at 4; a height over maxRows makes the cap
		// negative.
		if (this.row > maxRows - height) this.row = maxRows - height;
	}
}
