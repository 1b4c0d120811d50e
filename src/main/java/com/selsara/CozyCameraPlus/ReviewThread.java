/*
 * Polls starter.loadCurrentPhoto every 150 ms; running is volatile, so a stopThread call from
 * another thread ends the loop within one pass.
 */
package com.selsara.CozyCameraPlus;

/**
 * Loads the selected photo's large preview in the background: checks every 150 ms until stopped.
 */
class ReviewThread extends Thread {
	final CozyCamStarter starter;
	volatile boolean running = true;

	ReviewThread(CozyCamStarter starter) {
		this.starter = starter;
	}

	void stopThread() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			starter.loadCurrentPhoto();
			try { sleep(150); } catch (InterruptedException e) { return; }
		}
	}
}
