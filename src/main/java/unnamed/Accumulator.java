/*
 * Fixed-point step counter. Each tick adds step to a running remainder. Once the remainder reaches
 * period, tick emits how many whole periods fit and keeps the rest; the result is negated when
 * forward is false.
 */
package unnamed;

public final class Accumulator {

    public byte step;
    private byte period;
    private byte accum;
    private byte quotient;
    public byte output;
    public boolean forward;
    private boolean started;

    public Accumulator(final byte num, final byte den, final boolean fwd) {
        step = num;
        period = den;
        forward = fwd;
        started = true;
        reset();
    }

    /**
     * Unstarted: tick returns 0 and changes nothing.
     */
    public Accumulator() {
        started = false;
    }

    private void reset() {
        if (!started) {
            return;
        }
        accum = 0;
    }

    public final byte tick() {
        if (!started) {
            return 0;
        }
        accum += step;
        // E.g. step 3, period 4: the ticks yield 0, 1, 1, 1 while the remainder goes 3, 2, 1, 0.
        if (accum >= period) {
            quotient = (byte) (accum / period);
            accum %= period;
            if (forward) {
                output = quotient;
            } else {
                output = (byte) -quotient;
            }
            return output;
        }
        output = 0;
        return 0;
    }
}
