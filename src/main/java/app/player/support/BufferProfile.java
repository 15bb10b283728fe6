/*
 * Names three buffer profiles and exposes one static shared instance through the enum.
 */
package app.player.support;

public enum BufferProfile {
    BALANCED,
    STABLE,
    LOW_LATENCY;

    public static final common.SharedInstance parameters = new common.SharedInstance(21);
}
