/*
 * Carries a list of image strings, kept as the same list reference that was passed in.
 */
package com.cylalix.eschoolbag.service.model.command;

import java.util.List;

public class SendImageDatas<T> {
	
	List<String> ImageData;

	public SendImageDatas(List<String> ImageData) {
		this.ImageData = ImageData;
	}

}
