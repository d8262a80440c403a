/*
 * A JUnit runner for Robolectric that keeps the default sandbox configuration for each test but
 * leaves two packages to the ordinary class loader.
 */
package es.fenvonex.shadows;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's HTTP library (httpclient 4.5) taken whole from the class path:
 * android-all holds a few org.apache.http classes of the platform's old copy, which would otherwise
 * replace the library's own and break its https connections; and with the stand-in of the SDK's
 * servers (com.daltetra.mcmsdk.stub) outside the sandbox, one for the whole process like a server.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages that are not acquired are loaded once and shared by every sandbox, so
		// SdkServers keeps a single started flag; a copy inside each sandbox would find it false
		// and bind ports 80 and 443 again.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").doNotAcquirePackage("com.daltetra.mcmsdk.stub").build();
	}
}
