/*
 * A mutable record for one stored voice message: its row id, its direction, the path of its audio
 * file, its length in seconds and its creation time in milliseconds.
 */
package uz.tezkortaxi.driver.db;

public class VoiceMessage {

    public static final String DIR_SENT     = "sent";
    public static final String DIR_RECEIVED = "received";

    public long   id;
    public String direction;
    public String filePath;
    public int    durationSec;
    public long   createdAtMs;

    public VoiceMessage(long id, String direction, String filePath,
                        int durationSec, long createdAtMs) {
        this.id          = id;
        this.direction   = direction;
        this.filePath    = filePath;
        this.durationSec = durationSec;
        this.createdAtMs = createdAtMs;
    }

    /**
     * Uses equals on the constant, so a null direction returns false, as does any value other than
     * "sent".
     */
    public boolean isSent() {
        return DIR_SENT.equals(direction);
    }
}
