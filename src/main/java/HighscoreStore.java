import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads and updates persistent highscore records for the minesweeper game.
 */
final class HighscoreStore {
    /**
     * Slots are record IDs 1 to 5. These are the first five records added to a new store.
     */
    private RecordStore recordStore;

    // Used to (re)initialize the five fixed-size record slots.
    private final byte[] emptyRecord = "1000".getBytes();

    public HighscoreStore() {}

    /**
     * Returns a human-readable list of the top five highscores.
     */
    public final String getHighscores() throws RecordStoreException {
	String output = "";
	// Open recordstore
	recordStore = RecordStore.openRecordStore("Highscore", true);
	// A new store is seeded with five slots, so record IDs 1 to 5 exist before they are read.
	if (recordStore.getNumRecords() == 0) {
	    for (int i=0; i<5; i++) {
		recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
	    }
	}
	// Read scores
	for(int i=1; i<=5; i++) {
	    String score = new String(recordStore.getRecord(i));
	    output += score + "\n";
	}
	recordStore.closeRecordStore();
	return output;
    }

    /**
     * Inserts a new score if it beats one or more existing highscores.
     *
     * @return 1-based position of the new highscore, or 6 if it didn't qualify
     */
    public final int submitScore(int score) throws RecordStoreException {
	boolean inserted = false;
	// A value of 6 means the score did not qualify. Callers treat anything above 5 as no
	// placement.
	int highscoreNumber = 6;
	// Open recordstore
	recordStore = RecordStore.openRecordStore("Highscore", true);
	byte[] tmp;
	String[] highscores = new String[5]; 
	if (recordStore.getNumRecords() == 0) {
	    for (int i=0; i<5; i++) {
		recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
	    }
	}
	// Insert score and shift lesser scores up and out of the top five
	for (int i=0, j=1; i<highscores.length; i++, j++) {
	    highscores[i] = new String(recordStore.getRecord(j));
	    if (inserted == false && score < Integer.parseInt(highscores[i])) {
		tmp = highscores[i].getBytes();
		highscores[i] = Integer.toString(score);
		// After this increment, i runs one ahead of j. Record j is stored at index j, one slot
		// lower, and i ends as the 1-based position of the new score.
		if (++i != highscores.length) {
		    highscores[i] = new String(tmp);
		}
		inserted = true;
		highscoreNumber = i;
	    }
	}
	// Store highscores
	for(int i=0; i<highscores.length; i++) {
	    // The stored scores are decimal digits, so the character count equals the byte count.
	    recordStore.setRecord(i+1, highscores[i].getBytes(), 0, highscores[i].length());
	}
	recordStore.closeRecordStore();
	return highscoreNumber;
    }
}
