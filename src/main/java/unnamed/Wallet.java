package unnamed;

public final class Wallet {
	public int value;
	public int gain;
	public int pending;
	int base;
	public int total;
	int bonus;

	public final void setBase(int base) {
		if (base < 0) {
			base = 0;
		}
		this.base = base;
	}

	public final int getValue() {
		return this.value;
	}

	/**
	 * Negative results are clamped to 0, so reduceValue never drives value below zero.
	 */
	public final void setValue(int value) {
		if (value < 0) {
			value = 0;
		}
		this.value = value;
	}

	public final void reduceValue(int amount) {
		setValue(this.value - amount);
	}

	public final void addValue(int amount) {
		setValue(this.value + amount);
	}

	/**
	 * Adds the amount to bonus, total, gain and base; base is clamped at 0.
	 */
	public final void accumulate(int amount) {
		this.bonus += amount;
		this.total += amount;
		this.gain += amount;
		setBase(this.base + amount);
	}

	public final void flush() {
		// gain is already counted by accumulate; it is cleared so that it does not carry over.
		accumulate(this.pending);
		this.pending = 0;
		this.gain = 0;
	}

	/**
	 * Sets the starting coins of mode 20 (story), 21 (arena) or 22 (thief); any other mode leaves the
	 * wallet unchanged.
	 */
	public final void startMode(int mode) {
		switch (mode) {
			case 20:
				this.value = 100;
				this.base = 0;
				break;
			case 21:
				this.value = 1000;
				this.total = 0;
				break;
			case 22:
				this.value = 500;
				this.bonus = 0;
				break;
		}
	}
}
