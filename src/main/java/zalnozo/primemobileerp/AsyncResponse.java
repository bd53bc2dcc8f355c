package zalnozo.primemobileerp;

/**
 * Implementations cast output to the type the calling task delivers.
 */
public interface AsyncResponse {

    // This interface is used to send back the results produced by the asynchronous task, to the UI Thread
    void processFinish(Object output);
}
