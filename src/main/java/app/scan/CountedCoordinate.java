package app.scan;

/**
 * A Coordinate tied to the Candidate it belongs to, with a mutable hit counter.
 */
public final class CountedCoordinate extends Coordinate {
	public final Candidate group;
    /**
     * Starts at zero and is never changed here. The inherited final equals ignores both hits and
     * group.
     */
    public int hits;

    /**
     * Constructor
     * @param row the row
     * @param column the column
     * @param group the Candidate this point belongs to
     */
    public CountedCoordinate(int row, int column, Candidate group) {
	    super(row, column);
	    this.group = group;
    }
}
