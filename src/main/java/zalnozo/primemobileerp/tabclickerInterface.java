package zalnozo.primemobileerp;

//button clicker interface
public interface tabclickerInterface {
    /**
     * Takes no arguments, so implementers must already know which tab was clicked.
     */
    void processClick();
}
