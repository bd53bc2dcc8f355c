/*
 * Holds the four text fields of one ACS tracking checkpoint exactly as received from a Table_Data
 * row, including the date-time as an unparsed string. The values are set once in the constructor
 * and read through getters.
 */
package zalnozo.primemobileerp.ApostolesCourier.CourierAPIS;

public class AcsTrackingDetailsCheckpoint {


    /**
     * Argument order matches the keys read in getAcsTrackingDetails: checkpoint_date_time,
     * checkpoint_action, checkpoint_location, checkpoint_notes.
     */
    public AcsTrackingDetailsCheckpoint(String checkpoint_date_time, String checkpoint_action, String checkpoint_location, String checkpoint_notes) {
        this.checkpoint_date_time = checkpoint_date_time;
        this.checkpoint_action = checkpoint_action;
        this.checkpoint_location = checkpoint_location;
        this.checkpoint_notes = checkpoint_notes;
    }

    private String checkpoint_date_time;
    private String checkpoint_action;
    private String checkpoint_location;
    private String checkpoint_notes;

    public String getCheckpoint_date_time() {
        return checkpoint_date_time;
    }

    public String getCheckpoint_action() {
        return checkpoint_action;
    }

    public String getCheckpoint_location() {
        return checkpoint_location;
    }

    public String getCheckpoint_notes() {
        return checkpoint_notes;
    }
}
