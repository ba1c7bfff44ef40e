/*
 * Pixels are stored multiplied by 256, so add and subtract can build up fractional speeds. get
 * floors through the arithmetic shift, so a value of -1 reads as -1.
 */
package unnamed;

/**
 * An 8.8 fixed-point number: value holds 256 steps to the pixel.
 */
public final class Axis {
	public int value;

	public Axis(short px) {
		this.value = px << 8;
	}

	public final int get() {
		return this.value >> 8;
	}

	public final void set(short px) {
		this.value = px << 8;
	}

	public final void shift(short px) {
		this.value += px << 8;
	}

	public final void add(Axis other) {
		this.value += other.value;
	}

	public final void subtract(Axis other) {
		this.value -= other.value;
	}
}
