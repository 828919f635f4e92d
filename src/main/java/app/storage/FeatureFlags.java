/*
 * Holds one compile-time constant switch, fixed at true.
 */
package app.storage;

public class FeatureFlags {

	public static final boolean ENABLED = true;
}
