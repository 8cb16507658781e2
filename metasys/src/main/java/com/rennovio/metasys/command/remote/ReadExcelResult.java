package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

import java.util.Collection;

/**
 * Built from the ReadExcel response by BusinessObjectFactory. When there is no usable response,
 * ReadExcelRmtCmd creates one locally holding only a status code.
 */
public class ReadExcelResult extends AbstractBusinessObject {
    /**
     * ReadExcelRmtCmd sets 520 when there is no response or an exception occurs, and 34055 when
     * the response cannot be converted. On success the value comes from the response itself.
     */
    private Integer statusCode;
    //number of controllers skipped
    private Integer skippedControllerCount;
    //parameter format error(first invalid row for which format error is found)
    private String parameterFormatError;
    /**
     * parameter import error(list of parameter for which error is encountered during import).
     */
    private String parameterImportError;
    /**
     * Free-text note from the response. It is null unless set.
     */
    private String note;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Null unless set. The collection is stored and returned as given.
     */
    private Collection<RoomSchedule> roomSchedules;

    /**
     * @param note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param roomSchedules
     */
    public void setRoomSchedules(Collection<RoomSchedule> roomSchedules) {
        this.roomSchedules = roomSchedules;
    }

    /**
     * @return the roomSchedules
     */
    public Collection<RoomSchedule> getRoomSchedules() {
        return roomSchedules;
    }
    /**
     * @return the skippedControllerCount
     */
    public Integer getSkippedControllerCount() {
        return skippedControllerCount;
    }
    /**
     * @param skippedControllerCount the skippedControllerCount to set
     */
    public void setSkippedControllerCount(Integer skippedControllerCount) {
        this.skippedControllerCount = skippedControllerCount;
    }
    /**
     * @return the parameterFormatError
     */
    public String getParameterFormatError() {
        return parameterFormatError;
    }
    /**
     * @param parameterFormatError the parameterFormatError to set
     */
    public void setParameterFormatError(String parameterFormatError) {
        this.parameterFormatError = parameterFormatError;
    }

    /**
     * @return the parameterImportError
     */
    public String getParameterImportError() {
        return parameterImportError;
    }
    /**
     * @param parameterImportError the parameterImportError to set
     */
    public void setParameterImportError(String parameterImportError) {
        this.parameterImportError = parameterImportError;
    }

}
