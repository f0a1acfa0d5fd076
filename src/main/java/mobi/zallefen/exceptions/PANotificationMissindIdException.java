/*
 * Checked exception whose message names an object id missing from a notification layout.
 */
package mobi.zallefen.exceptions;

public class PANotificationMissindIdException extends Exception {
	private static final long serialVersionUID = -3601207858929620728L;

	public PANotificationMissindIdException(String idName) {
		super("Did you removed object id: " + idName + " from the xml layout?");
	}
}
