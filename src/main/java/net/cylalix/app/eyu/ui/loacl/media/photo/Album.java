package net.cylalix.app.eyu.ui.loacl.media.photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture folder (bucket) of the media store with its pictures.
 */
public class Album implements Serializable {
	/**
	 * Serializable so that an album, with all its pictures, can travel as an intent extra to the
	 * preview screen.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private boolean check;
	private ArrayList<ImageItem> images = new ArrayList<ImageItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * Returns the live list, so callers that change it change the album.
	 */
	public ArrayList<ImageItem> getImages() {
		return images;
	}

	public void addImage(ImageItem image) {
		images.add(image);
	}

	/**
	 * Appends in the given order; a null list throws.
	 */
	public void addImage(List<ImageItem> images) {
		this.images.addAll(images);
	}

	/**
	 * Path of the picture shown for the folder: its first picture, or null when it has none.
	 */
	public String getThumbPath() {
		return images.isEmpty() ? null : images.get(0).getPath();
	}
}
