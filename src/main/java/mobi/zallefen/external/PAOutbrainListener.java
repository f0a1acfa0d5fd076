package mobi.zallefen.external;

/**
 * Told on the main thread when a fetch of Outbrain recommendations ends, with the error on a
 * failure.
 */
public interface PAOutbrainListener {

	public void onZalleFenOutbrainFinished(boolean success, String error);
}
