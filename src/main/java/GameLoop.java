public final class GameLoop implements Runnable {

	private GameCanvas settings = null;
	long pauseStart;
	public RaceScreen engine;
	private RaceScreen2 phaseController;
	private boolean firstRun;
	private int phase;
	private boolean paused;
	public boolean stopped;
	private boolean fastMode;
	public Thread thread;

	public final int getLevel() {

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
		this.engine.start();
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
				this.engine.startTime += System.currentTimeMillis() - this.pauseStart;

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

			this.engine.keyPressed(keyCode);
		}
	}

	/**
	 * Press is forwarded as keyReleased and release as keyRepeated, so the race screen's handlers
	 * receive shifted events.
	 */
	public final void onKeyPressed(int keyCode) {

		this.engine.keyReleased(keyCode);
	}

	protected final void onKeyReleased(int keyCode) {

		this.engine.keyRepeated(keyCode);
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
			this.phaseController.loop = this;

			EventSink sink = new EventSink();
			this.engine = new RaceScreen();
			this.engine.loop = this;
			this.engine.setupRace(sink);

			this.engine.getAction(canvas.difficulty);
		} catch (Exception e) {

			e.printStackTrace();
		}
		System.currentTimeMillis();
	}

	public final void start() {

		try {
			this.phaseController.finishRace();
			this.engine.resume();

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
						this.engine.advance();
						done = this.engine.isRaceOver();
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
									if ((!this.engine.isRaceOver())
											&& (this.firstRun == false)) {
										this.engine.pause2();
									}
									this.engine.start();
								} else if (this.engine.isRaceOver()) {
									this.engine.start();
								} else {
									this.engine.resume();
								}
								this.firstRun = false;
							}
						}
					}

					this.engine.present();
				}
			} catch (Exception e) {
				System.out.println("=======run()=========" + e + "==" + this.phase);
			}
		}
	}
}
