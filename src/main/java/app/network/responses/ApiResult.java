package app.network.responses;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.FieldError;

import java.util.List;

/**
 * What every answer of the server carries, and the whole answer of calls that only say whether
 * they worked (sending a job application). JSON: {"success": true} when it worked; a failed call
 * adds "error" (a message), optionally "error_code" and "field_errors" (see FieldErrorSerializer).
 * For the offer checks "success" is the server's yes or no.
 */
public class ApiResult {

    /**
     * False when the key is missing, so an answer without it reads as not successful.
     */
    private boolean success;
    private String error;
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("field_errors")
    private List<FieldError> fieldErrors;

    public boolean isSuccess() {
        return success;
    }

    /**
     * The server reported a failure: an error message or an error code.
     */
    public boolean isError() {
        // Either one alone marks a failure, and empty strings count as absent. success is not
        // looked at, so an answer can be unsuccessful without being an error.
        return (error != null && !error.isEmpty()) || (errorCode != null && !errorCode.isEmpty());
    }

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
