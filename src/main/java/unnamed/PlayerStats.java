package unnamed;

/**
 * This class holds a set of player stats
 */
public final class PlayerStats {
	/**
	 * Player's health
	 */
	public int health;
	/**
	 * Player's speed
	 */
	public int speed;
	/**
	 * Player's energy
	 */
	public int energy;
	/**
	 * Player's maximum energy
	 */
	public int maxEnergy;
	/**
	 * If the player's status is enabled or disabled
	 */
	public boolean enabled;
	/**
	 * Player's number of coins
	 */
	public int coins;
	/**
	 * Player's type
	 */
	public byte type;

	/**
	 * Getter for number of coins
	 *
	 * @return number of coins
	 */
	public final int getCoins() {
		return this.coins;
	}

	/**
	 * Setter helper method
	 *
	 * @param coins
	 *            coins number
	 */
	public final void setCoins(int coins) {
		this.coins = coins;
	}

	/**
	 * Getter for enabled or disabled
	 *
	 * @return boolean value
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Helper Setter method
	 *
	 * @param enabled
	 *            boolean value
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Getter for player's speed
	 *
	 * @return player's speed
	 */
	public final int getSpeed() {
		return this.speed;
	}

	/**
	 * Helper Setter method
	 *
	 * @param speed
	 *            player's speed
	 */
	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * Getter for player's health
	 *
	 * @return player's health
	 */
	public final int getHealth() {
		return this.health;
	}

	/**
	 * Setter method for player's health
	 *
	 * @param health
	 *            player's health
	 */
	public final void setHealth(int health) {
		this.health = health;
	}

	/**
	 * Getter for player's energy
	 *
	 * @return player's energy
	 */
	public final int getEnergy() {
		return this.energy;
	}

	/**
	 * Setter for player's energy, limited to the maximum energy
	 *
	 * @param energy
	 *            player's energy
	 */
	public final void setEnergy(int energy) {
		// Only values above the maximum are limited. Negative values are stored as given.
		if (energy > this.maxEnergy) {
			energy = this.maxEnergy;
		}
		this.energy = energy;
	}

	/**
	 * Getter for player's maximum energy
	 *
	 * @return player's maximum energy
	 */
	public final int getMaxEnergy() {
		return this.maxEnergy;
	}

	/**
	 * Setter for player's maximum energy
	 *
	 * @param maxEnergy
	 *            player maximum energy limit
	 */
	public final void setMaxEnergy(int maxEnergy) {
		// Lowering the maximum does not reduce the current energy. Only later setEnergy calls are
		// limited by it.
		this.maxEnergy = maxEnergy;
	}

	/**
	 * Get player's type
	 *
	 * @return player's type id, as a byte
	 */
	public final byte getType() {
		return this.type;
	}

	/**
	 * Setter for player's type
	 *
	 * @param type
	 *            player's type
	 */
	public final void setType(byte type) {
		this.type = type;
	}
}
