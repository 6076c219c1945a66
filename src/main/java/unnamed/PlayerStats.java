package unnamed;

/**
 * This class holds the fence's stats
 */
public final class PlayerStats {
	/**
	 * Damage the rose wall's thorns deal
	 */
	public int thornDamage;
	/**
	 * Wall level
	 */
	public int wallLevel;
	/**
	 * Fence's energy
	 */
	public int energy;
	/**
	 * Fence's maximum energy
	 */
	public int maxEnergy;
	/**
	 * If a mason is hired
	 */
	public boolean masonHired;
	/**
	 * Thorn level
	 */
	public int thornLevel;
	/**
	 * Wall type: 1 is the rose wall
	 */
	public byte wallType;

	/**
	 * Getter for thorn level
	 *
	 * @return thorn level
	 */
	public final int getThornLevel() {
		return this.thornLevel;
	}

	/**
	 * Setter helper method
	 *
	 * @param thornLevel
	 *            thorn level
	 */
	public final void setThornLevel(int thornLevel) {
		this.thornLevel = thornLevel;
	}

	/**
	 * Getter for mason hired
	 *
	 * @return boolean value
	 */
	public final boolean isMasonHired() {
		return this.masonHired;
	}

	/**
	 * Helper Setter method
	 *
	 * @param masonHired
	 *            boolean value
	 */
	public final void setMasonHired(boolean masonHired) {
		this.masonHired = masonHired;
	}

	/**
	 * Getter for wall level
	 *
	 * @return wall level
	 */
	public final int getWallLevel() {
		return this.wallLevel;
	}

	/**
	 * Helper Setter method
	 *
	 * @param wallLevel
	 *            wall level
	 */
	public final void setWallLevel(int wallLevel) {
		this.wallLevel = wallLevel;
	}

	/**
	 * Getter for thorn damage
	 *
	 * @return thorn damage
	 */
	public final int getThornDamage() {
		return this.thornDamage;
	}

	/**
	 * Setter method for thorn damage
	 *
	 * @param thornDamage
	 *            thorn damage
	 */
	public final void setThornDamage(int thornDamage) {
		this.thornDamage = thornDamage;
	}

	/**
	 * Getter for fence's energy
	 *
	 * @return fence's energy
	 */
	public final int getEnergy() {
		return this.energy;
	}

	/**
	 * Setter for fence's energy, limited to the maximum energy
	 *
	 * @param energy
	 *            fence's energy
	 */
	public final void setEnergy(int energy) {
		// Only values above the maximum are limited. Negative values are stored as given.
		if (energy > this.maxEnergy) {
			energy = this.maxEnergy;
		}
		this.energy = energy;
	}

	/**
	 * Getter for fence's maximum energy
	 *
	 * @return fence's maximum energy
	 */
	public final int getMaxEnergy() {
		return this.maxEnergy;
	}

	/**
	 * Setter for fence's maximum energy
	 *
	 * @param maxEnergy
	 *            fence maximum energy limit
	 */
	public final void setMaxEnergy(int maxEnergy) {
		// Lowering the maximum does not reduce the current energy. Only later setEnergy calls are
		// limited by it.
		this.maxEnergy = maxEnergy;
	}

	/**
	 * Get wall type
	 *
	 * @return wall type id, as a byte
	 */
	public final byte getWallType() {
		return this.wallType;
	}

	/**
	 * Setter for wall type
	 *
	 * @param wallType
	 *            wall type
	 */
	public final void setWallType(byte wallType) {
		this.wallType = wallType;
	}
}
