package unnamed;

/**
 * Ranking rows, highest score first.
 */
public final class ScoreTable {
	public String[] names = new String[10];
	public int[] scores = new int[10];

	/**
	 * The row a score would take, or -1 when it beats no row.
	 */
	public final int findRank(int score) {
		for (int i = 0; i < this.scores.length; i++) {
			if (score > this.scores[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the row at its rank, moving the rows below down by one; the last one drops out.
	 */
	public final void insert(String name, int score) {
		int rank = this.findRank(score);
		if (rank == -1) {
			return;
		}
		for (int i = this.scores.length - 1; i > rank; i--) {
			this.names[i] = this.names[i - 1];
			this.scores[i] = this.scores[i - 1];
		}
		this.names[rank] = name;
		this.scores[rank] = score;
	}
}
