package app.scan;

/**
 * Immutable pair of integers, printed as row(column).
 */
public class Coordinate {
	public final int row;
	public final int column;

	public Coordinate(int row, int column) {
		this.row = row;
		this.column = column;
	}

	// Equal only when both coordinate components match.
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof Coordinate)) {
			return false;
		} else {
			Coordinate that = (Coordinate) o;
			return this.row == that.row && this.column == that.column;
		}
	}

	@Override
	public final int hashCode() {
		// The XOR is symmetric, so swapped pairs such as (2,5) and (5,2) share a hash but are not
		// equal.
		return this.row ^ this.column;
	}

	@Override
	public final String toString() {
		return this.row + "(" + this.column + ")";
	}
}
