/*
 * Holds a countdown and a separate limit value that starts at -1.
 */
package app.core.model3;

public final class RetryCounter {
    private int count = 0;
    private int limit = -1;

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Decrements before testing: with count 2, the first call leaves 1 and returns true, and the
     * second leaves 0 and returns false.
     */
    public final boolean decrementAndCheck() {
        this.count--;
        if(this.count <= 0) {
            return false;
        }
        return true;
    }

    public final int getLimit() {
        return limit;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }
}
