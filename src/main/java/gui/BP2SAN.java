package gui;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class BP2SAN extends SingleFrameApplication {

	/**
	 * At startup create and show the main frame of the application.
	 */
	@Override
	protected void startup() {
		// Runs once after launch. The view receives this instance so it can reach the application
		// context.
		show(new BP2SANView(this));
	}

	/**
	 * Initializes the specified window; no additional configuration is
	 * performed.
	 */
	@Override
	protected void configureWindow(Window root) {
	}

	/**
	 * A convenient static getter for the application instance.
	 * 
	 * @return the instance of BP2SAN
	 */
	public static BP2SAN getApplication() {
		// Returns the instance created by launch in main, keyed by this class.
		return Application.getInstance(BP2SAN.class);
	}

	/**
	 * Main method launching the application.
	 */
	public static void main(String[] args) {
		launch(BP2SAN.class, args);
	}
}
