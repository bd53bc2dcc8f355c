/*
 * Holds the details of one error report: client identity, software and database versions, user,
 * the form and function where the error occurred, message, comments, importance, time and an
 * arbitrary payload. The fields are public and also have plain getters and setters, so callers may
 * use either way. No field is validated, and each one starts at null or 0 until it is set.
 */
package zalnozo.primemobileerp;

import java.sql.Timestamp;

public class Ticket {
    public String serialNumber;
    public String clientName; //The customer's name
    public String clientPhone;//The customer's phone number
    public String clientAFM; //The customer's tax registration number
    public String primeVersion;
    public String dbVersion;
    public String currentUser;
    public String formName;
    public String functionName;
    public String errorMsg;
    /**
     * Named with a capital letter unlike the other fields, and its setter assigns it without this.
     */
    public String Comments;
    /**
     * Stored as given: no range is enforced, and the default is 0.
     */
    public int errorImportance;
    /**
     * A java.sql.Timestamp, so its nanosecond part is kept alongside the millisecond time.
     */
    public Timestamp errorTimeStamp;
    /**
     * Untyped payload, so readers must cast it to whatever type the writer stored.
     */
    public Object objectData;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getClientAFM() {
        return clientAFM;
    }

    public void setClientAFM(String clientAFM) {
        this.clientAFM = clientAFM;
    }

    public String getPrimeVersion() {
        return primeVersion;
    }

    public void setPrimeVersion(String primeVersion) {
        this.primeVersion = primeVersion;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public int getErrorImportance() {
        return errorImportance;
    }

    public void setErrorImportance(int errorImportance) {
        this.errorImportance = errorImportance;
    }

    public Timestamp getErrorTimeStamp() {
        return errorTimeStamp;
    }

    public void setErrorTimeStamp(Timestamp errorTimeStamp) {
        this.errorTimeStamp = errorTimeStamp;
    }

    public Object getObjectData() {
        return objectData;
    }

    public void setObjectData(Object objectData) {
        this.objectData = objectData;
    }
}
