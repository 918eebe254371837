/*
 * Holds an IP, a key and a ping delay, where -1 means no delay was recorded, and orders results by
 * delay.
 */
package app.model;

public class PingResult implements Comparable {
    public String ip;
    public String key;
    /**
     * Any value of 0 or more is a delay; a negative value marks no result.
     */
    public int pingDelay = -1;

    public PingResult(String ip, String key) {
        this.ip = ip;
        this.key = key;
    }

    @Override // java.lang.Comparable
    public int compareTo(Object other) {
        PingResult pingResult = (PingResult) other;
        int result = -1;
        if (this.pingDelay >= 0) {
            int otherDelay = pingResult.pingDelay;
            if (otherDelay >= 0) {
                int delay = this.pingDelay;
                if (delay < otherDelay) {
                    return -1;
                }
                if (delay == otherDelay) {
                    return 0;
                }
            }
            result = 1;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Ping{ip='" + this.ip + '\'' + ", key='" + this.key + '\'' + ", pingDelay=" + this.pingDelay + '}';
    }
}
