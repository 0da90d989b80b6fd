package net.cylalix.app.eyu.ui.loacl.media.photo;

import java.io.Serializable;

/**
 * One picture or video of the media store: id, file name, date, path and, for videos (type 2),
 * duration and thumbnail. Two items are the same item when they have the same path.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String subtitle;
	private String path;
	private String mThumbPath;
	private int type;
	private long duration;
	/**
	 * A UI flag: it is serialized with the item but left out of equals and hashCode.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getmThumbPath() {
		return mThumbPath;
	}

	public void setmThumbPath(String mThumbPath) {
		this.mThumbPath = mThumbPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Only the path counts: id, title and picked flag are ignored. Two items with null paths are
	 * equal, which includes the take-photo placeholder.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageItem)) {
			return false;
		}
		String other = ((ImageItem) o).path;
		return path == null ? other == null : path.equals(other);
	}

	@Override
	public int hashCode() {
		// Kept in step with equals, since both use the path alone.
		return path == null ? 0 : path.hashCode();
	}
}
