/*
 * A write-only holder for an assessment's caption, description, file name, position data and asset
 * id. The constructor fixes the base type, and no field is read back here.
 */
package com.zenrono.commonlibrary.objects;

/**
 * An HTML assessment kept in the chapter's files; its type is always HTMLAssessment.
 */
public class HtmlAssessmentInteractiveObject extends InteractiveObject {

	private String caption;

	private String description;

	/**
	 * Holds only a file name, not a path.
	 */
	private String htmlFileName;

	private String posData;

	/**
	 * An int that stays 0 until set.
	 */
	private int assetId;

	public HtmlAssessmentInteractiveObject() {
		super(InteractiveObjectConstants.Type.HTMLAssessment);
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHtmlFileName(String htmlFileName) {
		this.htmlFileName = htmlFileName;
	}

	public void setPosData(String posData) {
		this.posData = posData;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}
}
