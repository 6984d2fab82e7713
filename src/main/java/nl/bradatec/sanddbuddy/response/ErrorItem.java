/*
 * Gson model of one error entry, mapping JSON "ErrorCode" to status and "Reason" to message.
 */
package nl.bradatec.sanddbuddy.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorItem {
	@SerializedName("ErrorCode")
	@Expose(serialize = true)
	public Integer status;

	@SerializedName("Reason")
	@Expose(serialize = true)
	public String message;

}
