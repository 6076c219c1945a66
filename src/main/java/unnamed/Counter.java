/*
 * Holds a value, bounds, a step and a pause frame count; the no-argument form passes
 * Integer.MAX_VALUE as max and 1 as step.
 */
package unnamed;

public final class Counter {
    int value = 0;
    int min = 0;
    int max = 0;
    int step = 1;
    int pauseFrames = 0;

    public Counter() {
        this(0, Integer.MAX_VALUE, 1);
    }

    public Counter(int min, int max, int step) {
        this.min = 0;
        this.max = max;
        this.step = step;
        this.value = 0;
    }
}
