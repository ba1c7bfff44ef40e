package unnamed;

/**
 * A pair of fixed-point components, used as a position or as a velocity per frame. As a velocity,
 * the mode gives the direction along which setSpeed applies.
 */
public final class Motion {
	// Mode 0 points straight up the screen.
	public static final byte DEFAULT_MODE = 0;
	private static final byte[][] directions = { { 0, -1 } };

	public Axis x = new Axis((short) 0);
	public Axis y = new Axis((short) 0);
	private byte mode = DEFAULT_MODE;

	public final void set(short px, short py) {
		this.x.set(px);
		this.y.set(py);
	}

	public final void setAxes(Axis vx, Axis vy) {
		this.x.value = vx.value;
		this.y.value = vy.value;
	}

	public final void copyFrom(Motion other) {
		this.setAxes(other.x, other.y);
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public final void reset() {
		this.set((short) 0, (short) 0);
	}

	/**
	 * Speed in pixels per frame along the mode's direction.
	 */
	public final void setSpeed(int speed) {
		this.set((short) (directions[this.mode][0] * speed), (short) (directions[this.mode][1] * speed));
	}
}
