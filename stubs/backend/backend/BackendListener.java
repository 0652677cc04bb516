/*
 * Starts the backend replacement (ShopBackend) before the tests run and stops it after them; each
 * test starts on the seed's data, whatever the tests before it changed.
 */
package backend;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		ShopBackend.start();
	}

	@Override
	public void testStarted(Description description) throws Exception {
		ShopBackend.stop();
		ShopBackend.start();
	}

	@Override
	public void testRunFinished(Result result) {
		ShopBackend.stop();
	}
}
