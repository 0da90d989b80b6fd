/*
 * Carries one image as a string; the assignment goes through this.ImageData because the parameter
 * has the field's name.
 */
package com.cylalix.eschoolbag.service.model.command;

public class SendImageData<T> {
	
	String ImageData;

	public SendImageData(String ImageData) {
		this.ImageData = ImageData;
	}

}
