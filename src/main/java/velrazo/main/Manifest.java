/*
 * Holds the push-message permission name as a constant in a nested permission class.
 */
package velrazo.main;

/**
 * Store permissions
 * 
 */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "velrazo.main.permission.JPUSH_MESSAGE";
	}
}
