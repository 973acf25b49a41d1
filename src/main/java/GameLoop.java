public final class GameLoop implements Runnable {

	GameCanvas settings = null;
	long pauseStart;
	public RaceScreen mEngine;
	private RaceScreen2 phaseController;
	private boolean firstRun;
	private int phase;
	private boolean paused;
	public volatile boolean stopped;
	private boolean fastMode;
	public Thread thread;

	public final int getScore() {

		int score;
		try {
			score = Integer.parseInt(this.settings.scoreText);
		} catch (Exception e) {
			score = 0;
		}
		return score;
	}

	public final void quit() {
		System.out.println("===============quit==========");
		this.stopped = true;
		this.thread = null;
		System.gc();
		this.mEngine.start();
	}

	public final void handleKey(int keyCode) {

		// Keys 35 and -7 toggle suspension; keys 42 and -6 open the pause menu only while running,
		// otherwise they fall through to the race screen.
		if (keyCode == 35 || keyCode == -7) {
			if (!this.settings.suspended) {
				this.settings.suspended = true;
				this.pauseStart = System.currentTimeMillis();

				if (this.settings.soundOn) {
					GameCanvas.stopMusic();
				}
			} else {
				this.settings.suspended = false;
				// Resuming shifts the race start time forward by the paused duration, so time
				// spent suspended never counts toward the race clock.
				this.mEngine.startTime += System.currentTimeMillis() - this.pauseStart;

				if (this.settings.soundOn)
					GameCanvas.startMusic();
			}
		} else {
			if (keyCode == 42 || keyCode == -6) {
				if (!this.settings.suspended) {
					this.settings.openPauseMenu();
					this.pauseStart = System.currentTimeMillis();
					return;
				}
			}

			this.mEngine.keyPressed(keyCode);
		}
	}

	/**
	 * The canvas's release is forwarded as keyReleased and its repeat as keyRepeated.
	 */
	public final void handleKeyReleased(int keyCode) {

		this.mEngine.keyReleased(keyCode);
	}

	protected final void handleKeyRepeated(int keyCode) {

		this.mEngine.keyRepeated(keyCode);
	}

	public GameLoop(GMIDlet parent, GameCanvas canvas) {

		this.settings = canvas;

		this.firstRun = true;
		// Phase -1 makes run() advance nothing until setFastMode sets phase 0.
		this.phase = -1;
		this.paused = false;
		this.stopped = false;

		try {
			PhaseCallback pc = new PhaseCallback();
			this.phaseController = new RaceScreen2();
			this.phaseController.restartLevel(pc);
			this.phaseController.layer = this;

			EventSink sink = new EventSink();
			this.mEngine = new RaceScreen();
			this.mEngine.layer = this;
			this.mEngine.setupRace(sink);

			this.mEngine.getAction(canvas.difficulty);
		} catch (Exception e) {

			e.printStackTrace();
		}
		System.currentTimeMillis();
	}

	public final void start() {

		try {
			this.phaseController.finishRace();
			this.mEngine.resume();

			this.thread = new Thread(this);
			this.stopped = false;
			this.thread.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public final void setFastMode(boolean fastMode) {
		this.fastMode = fastMode;
		this.phase = 0;
	}

	/**
	 * Polls every 10 ms; while suspended only sleeps, so neither controller advances and nothing
	 * is presented.
	 */
	public final void run() {

		while (!this.stopped) {
			try {
				if (this.settings.suspended) {
					Thread.sleep(10L);
				} else {
					Thread.sleep(10L);
					boolean done = false;

					if (this.phase == 0) {
						this.phaseController.advance();
						done = this.phaseController.isFinished();
					} else if (this.phase == 1) {
						this.mEngine.advance();
						done = this.mEngine.isRaceOver();
					}

					// Only the end of phase 0 is handled: the controller is paused and the race
					// screen takes over as phase 1. Finishing phase 1 changes nothing here.
					if (done) {
						switch (this.phase) {
						case 0:
							if (this.phase != 1) {
								this.phaseController.pause2();
								this.phase = 1;
								// In fast mode the race always restarts; an unfinished race is
								// paused first, except on the very first hand-over.
								if (this.fastMode) {
									if ((!this.mEngine.isRaceOver())
											&& (this.firstRun == false)) {
										this.mEngine.pause2();
									}
									this.mEngine.start();
								} else if (this.mEngine.isRaceOver()) {
									this.mEngine.start();
								} else {
									this.mEngine.resume();
								}
								this.firstRun = false;
							}
						}
					}

					this.mEngine.present();
				}
			} catch (Exception e) {
				System.out.println("=======run()=========" + e + "==" + this.phase);
			}
		}
	}
}
