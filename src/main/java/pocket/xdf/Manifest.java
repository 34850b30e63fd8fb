/*
 * Holds the app's custom permission names as string constants for code to reference.
 */
package pocket.xdf;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "pocket.xdf.permission.JPUSH_MESSAGE";
		public static final String MAPS_RECEIVE = "pocket.xdf.permission.MAPS_RECEIVE";
	}
}
