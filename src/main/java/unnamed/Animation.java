package unnamed;

/**
 * A shot or enemy definition: its frames, and data bytes. For shots: [9] 1 homing, [10] hit
 * particle type, [11] score per hit. For enemy types: [0] health, [1] frames between shots (0
 * never fires), [2] death particle type, [3] shot animation, [4] shot speed, [5] sideways speed,
 * [6] shot damage, [23] kill score, [25] 0 collides with the player's body.
 */
public final class Animation extends SpriteSheet {
	public byte[] data;
}
