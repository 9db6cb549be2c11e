package com.zenrono.bookstore.objects;

import com.zenrono.android.inmobi.NativeAdUnit;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable model of one entry in the library listing; with isAd set it stands for an ad slot
 * instead. Every field must stay serializable or be marked transient, or writing the object throws
 * NotSerializableException.
 */
public class LibraryBook implements Serializable {

	/**
	 * A fixed serialVersionUID keeps streams written earlier readable after compatible changes to
	 * the fields. Change it only when old streams must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * User Specific
	 */
	private int userId;

	/**
	 * groupId is the only field equals compares, so it acts as the entry's identity.
	 */
	private int groupId;
	private String name;
	private String description;

	private boolean isLeafNode;
	private boolean isMetaGroup;

	private int parentGroupId;
	private int level;

	private String coursesArr;

	private int showingPriority;
	private String lastModified;
	/**
	 * Boxed, so it is null until set. Unboxing it to double without a check throws
	 * NullPointerException.
	 */
	private Double completionDetails;
	private List<Double> moduleCompletionDetails;

	private String publisher;
	private String category;
	private String courseName;
	private String image;
	private String wideImage;
	private boolean isLive;
	/**
	 * The list setters keep the caller's list reference, so later changes to that list show
	 * through here.
	 */
	private List<String> moduleId;
	private List<String> moduleKey;
	private List<String> moduleValue;
	/**
	 * Boxed like completionDetails, so it may be null when no rating was set.
	 */
	private Double rating;
	private List<String> relatedCourses;
	private String shortDescription;
	private String link;

	/**
	 * productId, googleProductId and fortumoIds are held separately, and no setter keeps them in
	 * step.
	 */
	private String productId;
	/**
	 * paid, isCoursePaid and isUserPaid are independent fields; setting one never changes the
	 * others.
	 */
	private boolean paid;
	private boolean isCoursePaid;
	private boolean isUserPaid;
	/**
	 * coursePrice and numberOfUsers are kept as text, not numbers. Parse them before doing any
	 * arithmetic.
	 */
	private String coursePrice;
	private String currencyTxt;
	private String numberOfUsers;
	private String googleProductId;
	private String fortumoIds;
	private com.zenrono.commonlibrary.objects.ProductPriceTO.PRODUCT_TYPE productType;
	private String paymentOptions;
	private String completionPercentage;
	private boolean showDiscussionsInAboutCourse;
	private boolean isUserSubscribed;
	private boolean notificationsEnabled;
	
	/**
	 * Nothing in this class ties isAd to adUnit. Callers decide whether adUnit is read.
	 */
	private boolean isAd;
	private NativeAdUnit adUnit;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getParentGroupId() {
		return parentGroupId;
	}

	public void setParentGroupId(int parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoursesArr() {
		return coursesArr;
	}

	public void setCoursesArr(String coursesArr) {
		this.coursesArr = coursesArr;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isLeafNode() {
		return isLeafNode;
	}

	public void setLeafNode(boolean isLeafNode) {
		this.isLeafNode = isLeafNode;
	}

	
	/**
	 * @return the lastModified
	 */
	public String getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified the lastModified to set
	 */
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return the showingPriority
	 */
	public int getShowingPriority() {
		return showingPriority;
	}

	/**
	 * @param showingPriority the showingPriority to set
	 */
	public void setShowingPriority(int showingPriority) {
		this.showingPriority = showingPriority;
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @param productId
	 *            the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * @return the paid flag
	 */
	public boolean isPaid() {
		return paid;
	}

	/**
	 * @param paid
	 *            the paid flag to set
	 */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/**
	 * @return the isMetaGroup
	 */
	public boolean isMetaGroup() {
		return isMetaGroup;
	}

	/**
	 * @param isMetaGroup
	 *            the isMetaGroup to set
	 */
	public void setMetaGroup(boolean isMetaGroup) {
		this.isMetaGroup = isMetaGroup;
	}

	/**
	 * @return the completionDetails
	 */
	public Double isCompletionDetails() {
		return completionDetails;
	}

	/**
	 * @param completionDetails
	 *            the completionDetails to set
	 */
	public void setCompletionDetails(Double completionDetails) {
		this.completionDetails = completionDetails;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the courseName
	 */
	public String getCourseName() {
		return courseName;
	}

	/**
	 * @param courseName
	 *            the courseName to set
	 */
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the isLive
	 */
	public boolean isLive() {
		return isLive;
	}

	/**
	 * @param isLive
	 *            the isLive to set
	 */
	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	/**
	 * @return the moduleId
	 */
	public List<String> getModuleId() {
		return moduleId;
	}

	/**
	 * @param moduleId
	 *            the moduleId to set
	 */
	public void setModuleId(List<String> moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * @return the moduleKey
	 */
	public List<String> getModuleKey() {
		return moduleKey;
	}

	/**
	 * @param moduleKey
	 *            the moduleKey to set
	 */
	public void setModuleKey(List<String> moduleKey) {
		this.moduleKey = moduleKey;
	}

	/**
	 * @return the moduleValue
	 */
	public List<String> getModuleValue() {
		return moduleValue;
	}

	/**
	 * @param moduleValue
	 *            the moduleValue to set
	 */
	public void setModuleValue(List<String> moduleValue) {
		this.moduleValue = moduleValue;
	}

	/**
	 * @return the publisher
	 */
	public String getPublisher() {
		return publisher;
	}

	/**
	 * @param publisher
	 *            the publisher to set
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * @return the rating
	 */
	public Double getRating() {
		return rating;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(Double rating) {
		this.rating = rating;
	}

	/**
	 * @return the relatedCourses
	 */
	public List<String> getRelatedCourses() {
		return relatedCourses;
	}

	/**
	 * @param relatedCourses
	 *            the relatedCourses to set
	 */
	public void setRelatedCourses(List<String> relatedCourses) {
		this.relatedCourses = relatedCourses;
	}

	/**
	 * @return the shortDescription
	 */
	public String getShortDescription() {
		return shortDescription;
	}

	/**
	 * @param shortDescription
	 *            the shortDescription to set
	 */
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	/**
	 * @return the moduleCompletionDetails
	 */
	public List<Double> getModuleCompletionDetails() {
		return moduleCompletionDetails;
	}

	/**
	 * @param moduleCompletionDetails
	 *            the moduleCompletionDetails to set
	 */
	public void setModuleCompletionDetails(List<Double> moduleCompletionDetails) {
		this.moduleCompletionDetails = moduleCompletionDetails;
	}

	/**
	 * Two entries with the same groupId are equal even if every other field differs. List
	 * contains, indexOf and remove rely on this and treat them as the same book.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without throwing.
		if (o instanceof LibraryBook) {
			LibraryBook tempLibraryBook = (LibraryBook) o;
			if (tempLibraryBook.getGroupId() == this.getGroupId()) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * @return the isUserPaid
	 */
	public boolean isUserPaid() {
		return isUserPaid;
	}

	/**
	 * @param isUserPaid the isUserPaid to set
	 */
	public void setUserPaid(boolean isUserPaid) {
		this.isUserPaid = isUserPaid;
	}

	/**
	 * @return the coursePrice
	 */
	public String getCoursePrice() {
		return coursePrice;
	}

	/**
	 * @param coursePrice the coursePrice to set
	 */
	public void setCoursePrice(String coursePrice) {
		this.coursePrice = coursePrice;
	}

	/**
	 * @return the currencyTxt
	 */
	public String getCurrencyTxt() {
		return currencyTxt;
	}

	/**
	 * @param currencyTxt the currencyTxt to set
	 */
	public void setCurrencyTxt(String currencyTxt) {
		this.currencyTxt = currencyTxt;
	}

	/**
	 * @return the isCoursePaid
	 */
	public boolean isCoursePaid() {
		return isCoursePaid;
	}

	/**
	 * @param isCoursePaid the isCoursePaid to set
	 */
	public void setCoursePaid(boolean isCoursePaid) {
		this.isCoursePaid = isCoursePaid;
	}

	/**
	 * @return the numberOfUsers
	 */
	public String getNumberOfUsers() {
		return numberOfUsers;
	}

	/**
	 * @param numberOfUsers the numberOfUsers to set
	 */
	public void setNumberOfUsers(String numberOfUsers) {
		this.numberOfUsers = numberOfUsers;
	}

	/**
	 * @return the googleProductId
	 */
	public String getGoogleProductId() {
		return googleProductId;
	}

	/**
	 * @param googleProductId the googleProductId to set
	 */
	public void setGoogleProductId(String googleProductId) {
		this.googleProductId = googleProductId;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the fortumoIds
	 */
	public String getFortumoIds() {
		return fortumoIds;
	}

	/**
	 * @param fortumoIds the fortumoIds to set
	 */
	public void setFortumoIds(String fortumoIds) {
		this.fortumoIds = fortumoIds;
	}

	/**
	 * @return the productType
	 */
	public com.zenrono.commonlibrary.objects.ProductPriceTO.PRODUCT_TYPE getProductType() {
		return productType;
	}

	/**
	 * @param productType the productType to set
	 */
	public void setProductType(com.zenrono.commonlibrary.objects.ProductPriceTO.PRODUCT_TYPE productType) {
		this.productType = productType;
	}

	public String getPaymentOptions() {
		return paymentOptions;
	}

	public void setPaymentOptions(String paymentOptions) {
		this.paymentOptions = paymentOptions;
	}

	public String getCompletionPercentage() {
		return completionPercentage;
	}

	public void setCompletionPercentage(String completionPercentage) {
		this.completionPercentage = completionPercentage;
	}

	public boolean isShowDiscussionsInAboutCourse() {
		return showDiscussionsInAboutCourse;
	}

	public void setShowDiscussionsInAboutCourse(boolean showDiscussionsInAboutCourse) {
		this.showDiscussionsInAboutCourse = showDiscussionsInAboutCourse;
	}

	public boolean isUserSubscribed() {
		return isUserSubscribed;
	}

	public void setUserSubscribed(boolean isUserSubscribed) {
		this.isUserSubscribed = isUserSubscribed;
	}

	public String getWideImage() {
		return wideImage;
	}

	public void setWideImage(String wideImage) {
		this.wideImage = wideImage;
	}

	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(boolean notificationsEnabled) {
		this.notificationsEnabled = notificationsEnabled;
	}

	
	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}

	public NativeAdUnit getAdUnit() {
		return adUnit;
	}

	public void setAdUnit(NativeAdUnit adUnit) {
		this.adUnit = adUnit;
	}

}
