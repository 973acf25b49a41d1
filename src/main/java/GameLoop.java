/*
 * Runs a race on its own thread. run polls every 10 ms, steps the phase controller while phase is
 * 0, and hands over to the race screen (phase 1) once the controller reports finished, presenting
 * a frame on each unsuspended pass. Canvas key events are routed here, where suspension and the
 * pause menu are caught before the rest go to the race screen. start launches the thread and quit
 * ends it through the volatile stopped flag.
 */
import javax.microedition.lcdui.Canvas;

public final class GameLoop implements Runnable {

	GameCanvas canvas = null;
	/**
	 * Time of the last suspension or pause-menu opening. On resume it is used to push the race's
	 * start time forward.
	 */
	long pauseStart;
	public RaceScreen engine;
	private PhaseController phaseController;
	private boolean firstRun;
	private int phase;
	private boolean paused;
	public volatile boolean stopped;
	private boolean fastMode;
	public Thread thread;

	public final int getScore() {

		int score;
		// Any parse failure, including a null or non-numeric scoreText, gives 0.
		try {
			score = Integer.parseInt(this.canvas.scoreText);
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

		// # and -7 toggle suspension; * and -6 open the pause menu only while running,
		// otherwise they fall through to the race screen.
		if (keyCode == Canvas.KEY_POUND || keyCode == -7) {
			if (!this.canvas.suspended) {
				this.canvas.suspended = true;
				this.pauseStart = System.currentTimeMillis();

				if (this.canvas.soundOn) {
					GameCanvas.stopMusic();
				}
			} else {
				this.canvas.suspended = false;
				// Shifting startTime by the suspended span keeps the pause out of elapsed race
				// time. For example, suspending at 10000 ms and resuming at 13000 ms adds 3000.
				this.engine.startTime += System.currentTimeMillis() - this.pauseStart;

				if (this.canvas.soundOn)
					GameCanvas.startMusic();
			}
		} else {
			if (keyCode == Canvas.KEY_STAR || keyCode == -6) {
				if (!this.canvas.suspended) {
					this.canvas.openPauseMenu();
					this.pauseStart = System.currentTimeMillis();
					return;
				}
			}

			this.engine.keyPressed(keyCode);
		}
	}

	/**
	 * The canvas's release is forwarded as keyReleased and its repeat as keyRepeated.
	 */
	public final void handleKeyReleased(int keyCode) {

		this.engine.keyReleased(keyCode);
	}

	protected final void handleKeyRepeated(int keyCode) {

		this.engine.keyRepeated(keyCode);
	}

	public GameLoop(GMIDlet parent, GameCanvas canvas) {

		this.canvas = canvas;

		this.firstRun = true;
		// Phase -1 matches neither branch in run, so the loop only presents frames until
		// setFastMode sets phase 0.
		this.phase = -1;
		this.paused = false;
		this.stopped = false;

		try {
			PhaseCallback pc = new PhaseCallback();
			this.phaseController = new PhaseController();
			this.phaseController.restartLevel(pc);
			this.phaseController.loop = this;

			EventSink sink = new EventSink();
			this.engine = new RaceScreen();
			this.engine.loop = this;
			this.engine.setupRace(sink);

			this.engine.setDifficulty(canvas.difficulty);
		} catch (Exception e) {

			e.printStackTrace();
		}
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

	public final void run() {

		while (!this.stopped) {
			try {
				if (this.canvas.suspended) {
					Thread.sleep(10L);
				} else {
					Thread.sleep(10L);
					boolean done = false;

					if (this.phase == 0) {
						this.phaseController.advance();
						done = this.phaseController.isFinished();
					} else if (this.phase == 1) {
						this.engine.advance();
						// Phase 1 sets done when the race ends, but the switch below acts only on
						// phase 0, so the race screen keeps being advanced and presented.
						done = this.engine.isRaceOver();
					}

					if (done) {
						switch (this.phase) {
						case 0:
							if (this.phase != 1) {
								this.phaseController.pause();
								this.phase = 1;
								// Fast mode always restarts the race screen, pausing it first if a
								// race is running after the first handover. Otherwise a finished
								// race restarts and an unfinished one resumes.
								if (this.fastMode) {
									if ((!this.engine.isRaceOver())
											&& (this.firstRun == false)) {
										this.engine.pause();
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
