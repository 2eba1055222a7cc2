package app.scan;

import com.google.zxing.ResultPoint;

/**
 * A candidate pattern identified by its score, with its run lengths and two
 * end points that share their second coordinate.
 */
public final class Candidate {

    public final int score;
    public final int[] runLengths;
    public final ResultPoint[] patterns;

    public Candidate(int score, int[] runLengths, int startX, int endX, int y) {
        this.score = score;
        this.runLengths = runLengths;
        float shared = (float) y;
        this.patterns = new ResultPoint[]{new ResultPoint((float) startX, shared), new ResultPoint((float) endX, shared)};
    }

    // Equal only to another Candidate with the same score.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Candidate)) {
            return false;
        } else {
            Candidate that = (Candidate) o;
            // Run lengths and points are ignored, so candidates with the same score are equal even
            // at different positions.
            return this.score == that.score;
        }
    }

    @Override
    public int hashCode() {
        return this.score;
    }
}
