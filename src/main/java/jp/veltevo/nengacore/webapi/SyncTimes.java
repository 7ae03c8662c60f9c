package jp.veltevo.nengacore.webapi;

/**
 * Plain holder of three longs. Nothing checks how start and end relate to each other.
 */
public class SyncTimes {
    private long syncTime;
    private long startTime;
    private long endTime;

    public long getSyncTime() {
        return syncTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
