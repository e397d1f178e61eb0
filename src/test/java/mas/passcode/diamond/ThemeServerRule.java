package mas.passcode.diamond;

import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

import themeserver.ThemeServer;

/** Runs the theme server stand-in on port 80, where stubs/hosts points themes.example. */
public class ThemeServerRule extends ExternalResource {
	ThemeServer server;

	@Override
	protected void before() throws Exception {
		server = new ThemeServer(80, Paths.get("stubs", "theme-images"));
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
