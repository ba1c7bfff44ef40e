package unnamed;

/**
 * A rectangle set off by x, y from the position origin that it follows.
 */
public final class Box {
	public Motion origin;
	public short x;
	public short y;
	public short width;
	public short height;

	public final void init(short x, short y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Writes this box into scratch and tells whether it overlaps rect.
	 */
	public final boolean intersects(int[] rect, int[] scratch) {
		scratch[0] = this.origin.x.get() + this.x;
		scratch[1] = this.origin.y.get() + this.y;
		scratch[2] = this.width;
		scratch[3] = this.height;
		return GameCanvas.rectsOverlap(rect, scratch);
	}
}
