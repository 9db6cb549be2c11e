/*
 * Holds a mutable record of strings, counts, flags, three OpenAction values and a list of user
 * selections, and lets Android copy it across a Parcel. Setters replace fields directly and
 * getters return them as stored. writeToParcel flattens the fields in a fixed order and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order, because
 * a Parcel carries no field names. The nested OpenAction enum parcels itself as its integer code,
 * while TestType only maps codes to constants.
 */
package com.zenrono.loginlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

/**
 * Equality is by bookID alone, and hashCode returns a constant, so books can be found in hash
 * collections by ID whatever their other fields hold.
 */
public class StoreBook implements Parcelable {
    private String projectID;
    private String userID;
    private String name;
    private String projectPDF;
    private String bookID;
    private String coverImage;
    private String coverImageFileName;
    private String downloadLink;
    /**
     * Boxed counts start at 0, so writeToParcel has a value to unbox with writeInt even if no
     * setter runs; setting one to null makes writeToParcel throw NullPointerException.
     */
    private Integer noofvideos=0;
    private Integer noofimages=0;
    private Integer noofinteractiveobjs=0;
    private String price;
    private String priceCurrency;
    private String projectDesc;
    private String publishedOn;
    private String publisher;
    private String rating;
    private String version;

    /**
     * These stay ints rather than booleans and travel as full ints, so any value a caller sets
     * survives the Parcel round trip unchanged.
     */
    private int isFlashCardProject;
    private int flashCardCount;
    private int canPublish;
    private int points = 0;
    private int topicId = 0;

    /**
     * Each of these flags is written as a byte of 1 or 0 and read back as true only when the value
     * read equals 1.
     */
    private boolean isStudy, isTest, isRevise;
    private OpenAction studyAction;
    private OpenAction testAction;
    private OpenAction reviseAction;

    private String productId;
    private String parentGroupId;

    /**
     * Backs two accessor pairs, isOrientation_landscape/setOrientation_landscape and
     * isOrientation/setOrientation, so a change made through either pair shows in both.
     */
    private boolean orientation_landscape;

    private boolean containMultipleTest = false;
    private boolean containMultipleRevise = false;
    private boolean containMultipleStudy = false;

    private boolean show;

    private boolean showStudy;
    private boolean showRevise;
    private boolean showTest;

    private boolean isStudyHidden;
    private boolean isReviseHidden;
    private boolean isTestHidden;

    private boolean isProjectAssessmentProject;

    /**
     * Initialised here so the list exists before the Parcel constructor body runs, because
     * readTypedList fills the list it is given rather than creating one.
     */
    private ArrayList<LoginLibUtils.UserSelection> selections = new ArrayList<>();

    /**
     * Leaves every String and OpenAction null, counts and ints at 0, flags false and selections
     * empty.
     */
    public StoreBook(){
    }
    /**
     * Only CREATOR calls this. Each read must match the write at the same position in
     * writeToParcel: reading a String where an int was written, or skipping one field, shifts
     * every later value. For example, swapping the showTest and showRevise reads below would give
     * each flag the other's value.
     */
    private StoreBook(Parcel in) {
        projectID = in.readString();
        userID = in.readString();
        name = in.readString();
        projectPDF = in.readString();
        bookID = in.readString();
        coverImage = in.readString();
        coverImageFileName = in.readString();
        downloadLink = in.readString();
        noofvideos = in.readInt();
        noofimages = in.readInt();
        noofinteractiveobjs = in.readInt();
        price = in.readString();
        priceCurrency = in.readString();
        projectDesc = in.readString();
        publishedOn = in.readString();
        publisher = in.readString();
        rating = in.readString();
        version = in.readString();
        isFlashCardProject = in.readInt();
        flashCardCount = in.readInt();
        canPublish = in.readInt();
        points = in.readInt();
        topicId = in.readInt();
        isStudy = in.readInt() == 1;
        isTest = in.readInt() == 1;
        isRevise = in.readInt() == 1;

        // readParcelable gives null for an action that was written as null; otherwise it uses this
        // class loader to find OpenAction.CREATOR and rebuild the constant from its code.
        studyAction = in.readParcelable(OpenAction.class.getClassLoader());
        testAction = in.readParcelable(OpenAction.class.getClassLoader());
        reviseAction = in.readParcelable(OpenAction.class.getClassLoader());

        containMultipleTest = in.readInt() == 1;
        containMultipleRevise = in.readInt() == 1;
        containMultipleStudy = in.readInt() == 1;
        // Fills selections with items built by UserSelection.CREATOR, in the order writeTypedList
        // wrote them.
        in.readTypedList(selections, LoginLibUtils.UserSelection.CREATOR);
        show = in.readInt() == 1;
        showStudy = in.readInt() == 1;
        showTest = in.readInt() == 1;
        showRevise = in.readInt() == 1;
        isStudyHidden = in.readInt() == 1;
        isTestHidden = in.readInt() == 1;
        isReviseHidden = in.readInt() == 1;
        isProjectAssessmentProject = in.readInt() == 1;

        // These three fields come last in both methods, so a new parcelled field is easiest to add
        // after them, in writeToParcel and here together.
        productId = in.readString();
        parentGroupId = in.readString();
        orientation_landscape = in.readInt() == 1;
    }

    public OpenAction getStudyAction() {
        return studyAction;
    }

    public void setStudyAction(OpenAction studyAction) {
        this.studyAction = studyAction;
    }

    public OpenAction getTestAction() {
        return testAction;
    }

    public void setTestAction(OpenAction testAction) {
        this.testAction = testAction;
    }

    public OpenAction getReviseAction() {
        return reviseAction;
    }

    public void setReviseAction(OpenAction reviseAction) {
        this.reviseAction = reviseAction;
    }

    public boolean isStudy() {
        return isStudy;
    }

    public void setStudy(boolean study) {
        isStudy = study;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public boolean isRevise() {
        return isRevise;
    }

    public void setRevise(boolean revise) {
        isRevise = revise;
    }

    public boolean isOrientation_landscape() {
        return orientation_landscape;
    }

    public void setOrientation_landscape(boolean orientation_landscape) {
        this.orientation_landscape = orientation_landscape;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) { this.projectID = projectID; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectPDF() {
        return projectPDF;
    }

    public void setProjectPDF(String projectPDF) {
        this.projectPDF = projectPDF;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCoverImageFileName() {
        return coverImageFileName;
    }

    public void setCoverImageFileName(String coverImageFileName) {
        this.coverImageFileName = coverImageFileName;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public Integer getNoofvideos() {
        return noofvideos;
    }

    public void setNoofvideos(Integer noofvideos) {
        this.noofvideos = noofvideos;
    }

    public Integer getNoofimages() {
        return noofimages;
    }

    public void setNoofimages(Integer noofimages) {
        this.noofimages = noofimages;
    }

    public Integer getNoofinteractiveobjs() {
        return noofinteractiveobjs;
    }

    public void setNoofinteractiveobjs(Integer noofinteractiveobjs) {
        this.noofinteractiveobjs = noofinteractiveobjs;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getProjectDesc() {
        return projectDesc;
    }

    public void setProjectDesc(String projectDesc) {
        this.projectDesc = projectDesc;
    }

    public String getPublishedOn() {
        return publishedOn;
    }

    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Android looks up this public static field by the name CREATOR when unmarshalling a
     * StoreBook, calling createFromParcel for one book and newArray for an array of them.
     */
    public static final Creator<StoreBook> CREATOR = new Creator<StoreBook>() {
        @Override
        public StoreBook createFromParcel(Parcel in) {
            return new StoreBook(in);
        }

        @Override
        public StoreBook[] newArray(int size) {
            return new StoreBook[size];
        }
    };

    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, since two books with the same bookID
        // always share the value 0; hash sets and maps still work, but every lookup falls back to
        // equals.
        return 0;
    }

    // Books are considered equal when their book IDs match
    @Override
    public boolean equals(Object book) {
        // A null argument, an object that is not a StoreBook, or an argument whose bookID is null
        // gives false. If only this book's bookID is null, the result is false.
        if (!(book instanceof StoreBook)) return false;
        StoreBook sBook = (StoreBook)book;
        // For example, two books whose bookID is "b1" compare equal even when their names, prices
        // and flags differ.
        return sBook.getBookID() != null && sBook.getBookID().equals(bookID);
    }

    public int getIsFlashCardProject() {
        return isFlashCardProject;
    }

    public void setIsFlashCardProject(int isFlashCardProject) {
        this.isFlashCardProject = isFlashCardProject;
    }

    public int getFlashCardCount() {
        return flashCardCount;
    }

    public void setFlashCardCount(int flashCardCount) {
        this.flashCardCount = flashCardCount;
    }

    public int getCanPublish() {
        return canPublish;
    }

    public void setCanPublish(int canPublish) {
        this.canPublish = canPublish;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isOrientation() {
        return orientation_landscape;
    }

    public void setOrientation(boolean orientation_landscape) {
        this.orientation_landscape = orientation_landscape;
    }

    public String getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(String parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this book's
     * selections and what writeToParcel later writes.
     */
    public ArrayList<LoginLibUtils.UserSelection> getSelections() {
        return selections;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * this book.
     */
    public void setSelections(ArrayList<LoginLibUtils.UserSelection> selections) {
        this.selections = selections;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isContainMultipleTest() {
        return containMultipleTest;
    }

    public void setContainMultipleTest(boolean containMultipleTest) {
        this.containMultipleTest = containMultipleTest;
    }

    public boolean isContainMultipleRevise() {
        return containMultipleRevise;
    }

    public void setContainMultipleRevise(boolean containMultipleRevise) {
        this.containMultipleRevise = containMultipleRevise;
    }

    public boolean isContainMultipleStudy() {
        return containMultipleStudy;
    }

    public void setContainMultipleStudy(boolean containMultipleStudy) {
        this.containMultipleStudy = containMultipleStudy;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in exactly the order the Parcel constructor reads; any change here needs the
        // matching change there.
        dest.writeString(projectID);
        dest.writeString(userID);
        dest.writeString(name);
        dest.writeString(projectPDF);
        dest.writeString(bookID);
        dest.writeString(coverImage);
        dest.writeString(coverImageFileName);
        dest.writeString(downloadLink);
        dest.writeInt(noofvideos);
        dest.writeInt(noofimages);
        dest.writeInt(noofinteractiveobjs);
        dest.writeString(price);
        dest.writeString(priceCurrency);
        dest.writeString(projectDesc);
        dest.writeString(publishedOn);
        dest.writeString(publisher);
        dest.writeString(rating);
        dest.writeString(version);
        dest.writeInt(isFlashCardProject);
        dest.writeInt(flashCardCount);
        dest.writeInt(canPublish);
        dest.writeInt(points);
        dest.writeInt(topicId);
        dest.writeByte((byte) (isStudy ? 1 : 0));
        dest.writeByte((byte) (isTest ? 1 : 0));
        dest.writeByte((byte) (isRevise ? 1 : 0));
        // writeParcelable records each action's class name before its own code so the reader can
        // find its CREATOR, and a null action is written as null; the flags are passed on
        // unchanged.
        dest.writeParcelable(studyAction, flags);
        dest.writeParcelable(testAction, flags);
        dest.writeParcelable(reviseAction, flags);
        dest.writeByte((byte) (containMultipleTest ? 1 : 0));
        dest.writeByte((byte) (containMultipleRevise ? 1 : 0));
        dest.writeByte((byte) (containMultipleStudy ? 1 : 0));
        // Writes the list size followed by each UserSelection, which the constructor reads back
        // with UserSelection.CREATOR.
        dest.writeTypedList(selections);
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeByte((byte) (showStudy ? 1 : 0));
        dest.writeByte((byte) (showTest ? 1 : 0));
        dest.writeByte((byte) (showRevise ? 1 : 0));
        dest.writeByte((byte) (isStudyHidden ? 1 : 0));
        dest.writeByte((byte) (isTestHidden ? 1 : 0));
        dest.writeByte((byte) (isReviseHidden ? 1 : 0));
        dest.writeByte((byte) (isProjectAssessmentProject ? 1 : 0));
        dest.writeString(productId);
        dest.writeString(parentGroupId);
        dest.writeByte((byte) (orientation_landscape ? 1 : 0));
    }

    /**
     * Ties each constant to an integer code and parcels itself as that code alone.
     */
    public enum OpenAction implements Parcelable {
        OPEN_HTML(0),
        OPEN_FLASH_CARD(1),
        OPEN_NONE(2),
        OPEN_TEST(3),
        OPEN_VIDEO(4),
        OPEN_VIDEO_ONLY(5);


        private int code;

        OpenAction(){}

        OpenAction(int code) {
            this.code = code;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code matches,
         * falling back to OPEN_NONE. For example, getValue(4) gives OPEN_VIDEO, while getValue(9)
         * or getValue(-1) gives OPEN_NONE.
         */
        public static OpenAction getValue(int code) {
            for (OpenAction type : OpenAction.values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return OPEN_NONE;
        }

        public int getCode() {
            return code;
        }

        // The written code doubles as the ordinal when reading back
        public static final Creator<OpenAction> CREATOR = new Creator<OpenAction>() {
            // Unlike getValue, this does not map unknown ints to OPEN_NONE: an int outside 0 to 5
            // makes the values() index throw ArrayIndexOutOfBoundsException. Round trips hold only
            // while every code equals its constant's declaration position, as 0 through 5 do now.
            public OpenAction createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            public OpenAction[] newArray(int size) {
                return new OpenAction[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the code is written, with no name or ordinal, so the reader relies on the
            // code-to-position rule above.
            dest.writeInt(this.code);
        }
    }

    /**
     * Uses the same code lookup as OpenAction but is not Parcelable, and no field of StoreBook
     * holds a TestType.
     */
    public enum TestType {
        NONE(0),
        HTML(1),
        SHOW_ANSWER(2), FLASH_CARD(3);

        private int code;

        TestType(){}

        TestType(int code) {
            this.code = code;
        }

        /**
         * Returns the first constant whose code matches, or NONE; getValue(3) gives FLASH_CARD and
         * getValue(7) gives NONE.
         */
        public static TestType getValue(int code) {
            for (TestType type : TestType.values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return NONE;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The show flags are declared as Study, Revise, Test but parcelled as Study, Test, Revise; the
     * accessors use the fields directly, so only the order inside the two Parcel methods matters.
     */
    public boolean isShowStudy() {
        return showStudy;
    }

    public void setShowStudy(boolean showStudy) {
        this.showStudy = showStudy;
    }

    public boolean isShowTest() {
        return showTest;
    }

    public void setShowTest(boolean showTest) {
        this.showTest = showTest;
    }

    public boolean isShowRevise() {
        return showRevise;
    }

    public void setShowRevise(boolean showRevise) {
        this.showRevise = showRevise;
    }

    /**
     * The hidden flags are stored apart from the show flags, and no method here sets one from the
     * other.
     */
    public boolean isStudyHidden() {
        return isStudyHidden;
    }

    public void setStudyHidden(boolean studyHidden) {
        isStudyHidden = studyHidden;
    }

    public boolean isTestHidden() {
        return isTestHidden;
    }

    public void setTestHidden(boolean testHidden) {
        isTestHidden = testHidden;
    }

    public boolean isReviseHidden() {
        return isReviseHidden;
    }

    public void setReviseHidden(boolean reviseHidden) {
        isReviseHidden = reviseHidden;
    }

    /**
     * Parcelled after the hidden flags and before productId.
     */
    public boolean isProjectAssessmentProject() {
        return isProjectAssessmentProject;
    }

    public void setProjectAssessmentProject(boolean projectAssessmentProject) {
        isProjectAssessmentProject = projectAssessmentProject;
    }
}
