package com.example.horaceking.datamodel;

/**
 * One picture of a post: a local file (name, a path or a name under FD.FILE_PATH), its uploaded
 * name once uploaded (upaiUrl, "...#up"), or a picture already on the server (hostUrl). The id
 * tells the pictures of one list apart.
 */
public class LocalImageModel extends BaseModel {

	private static final long serialVersionUID = -7153424186542367414L;
	private int id;
	private String name;
	private String upaiUrl;
	private ImageUrlModel hostUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalPath() {
		return name;
	}

	public String getUpaiUrl() {
		return upaiUrl;
	}

	public void setUpaiUrl(String upaiUrl) {
		this.upaiUrl = upaiUrl;
	}

	public ImageUrlModel getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(ImageUrlModel hostUrl) {
		this.hostUrl = hostUrl;
	}
}
