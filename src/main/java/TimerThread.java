final class TimerThread extends Thread {
    // Updates clock once a second
    private GameBoard board;

    /**
     * Creates a timer tied to the supplied board.
     *
     * @param b board whose clock is updated once per second
     */
    // Constructor
    public TimerThread(GameBoard b) {
	board = b;
    }

    /**
     * Updates the board clock until the current game is over.
     */
    public final void run() {
	// The flag is checked before each tick, so the thread can run up to a second past game end.
	// Interrupts are ignored.
	while (board.isGameOver() == false) {
	    board.updateClock();
	    try {
		sleep(1000);
	    } catch (Exception e) {
	    }
	}
    }
}
