/*
 * Gson model of an error body: "Message" text plus an "Errors" list of ErrorItem entries.
 */
package nl.bradatec.sanddbuddy.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ErrorResponse {
	@SerializedName("Message")
	@Expose(serialize = true)
	public String message;

	/**
	 * Starts as an empty list, which remains when the JSON has no "Errors" key.
	 */
	@SerializedName("Errors")
	@Expose(serialize = true)
	public List<ErrorItem> errors = new ArrayList<>();
}
