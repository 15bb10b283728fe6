// Stand-in for Media3's LoadControl.
package androidx.media3.exoplayer;

/**
 * Declares no methods, unlike Media3's LoadControl.
 */
public interface LoadControl {}
