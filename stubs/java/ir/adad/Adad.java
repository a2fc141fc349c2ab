// Stand-in for the Adad ad SDK (not served by any registry): it shows no ads and only keeps the
// flag that the app sets.
package ir.adad;

public class Adad {

	private static boolean disabled;

	public static void setDisabled(boolean disabled) {
		Adad.disabled = disabled;
	}
}
