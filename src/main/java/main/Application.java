package main;

import presentation.OrchestratorFrame;

public class Application {

	/**
	 * Main method of the application
	 * @param args command line arguments are not used
	 */
	public static void main(String[] args) {
		try {
			// Instance of the orchestrator
			new OrchestratorFrame();
		} catch (Exception e) {
			// Any exception while building the frame is only printed, and main returns.
			e.printStackTrace();
		}
	}

}
