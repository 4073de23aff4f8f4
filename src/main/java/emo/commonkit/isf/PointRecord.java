package emo.commonkit.isf;

/**
 * Metric of one packet property (a stroke descriptor entry, tags 50 to 56 for x, y, z, packet
 * status, timer tick, serial number and pressure): logical minimum and maximum, unit code and
 * resolution.
 */
public class PointRecord {
    public long x;
    public long y;
    public byte flags;
    public float pressure;
}
