/*
 * Holds one node of a course category tree and can be passed between Android components as a
 * Parcelable. A node carries its ids, level, name, checksum, list of course ids, store books,
 * display flags, and the names and on/off switches for study, revise and test. Child categories in
 * childCategory are themselves CourseCategory objects, so writing one node to a Parcel writes its
 * whole subtree, and CREATOR rebuilds that subtree recursively. The private Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, so a new field has to be added
 * at the same position in both.
 */
package com.zenrono.loginlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Keeps the information about the Course Category
 */
public class CourseCategory implements Parcelable {

    private int groupId;
    private int level;
    private int parentGroupId;
    private String name;
    private String checksum;
    private ArrayList<Integer> coursesArr;
    private int userId;
    private boolean isLeafNode;
    private ArrayList<StoreBook> projectsArr;
    /**
     * Both constructors create the list fields empty, so a new or unparcelled object never holds
     * null lists unless a setter passes null.
     */
    private ArrayList<CourseCategory> childCategory;// Contains Other child groups
    /**
     * Backs isShowChild and setShowChild.
     */
    private boolean show;
    private boolean hasMeta;
    private String productId;
    private boolean isStudy;
    private boolean isRevise;
    private boolean isTest;


    /**
     * Stored and parcelled as given; nothing in this class ties it to the three section flags.
     */
    private int tabCounts;

    private String studyName;
    private String reviseName;
    private String testName;

    private boolean hasStarterKit;
    private boolean showStarterPopUp;

    /**
     * Numbers start at 0, strings at null and flags at false.
     */
    public CourseCategory() {
        coursesArr = new ArrayList<Integer>();
        projectsArr = new ArrayList<StoreBook>();
        childCategory = new ArrayList<CourseCategory>();
    }
    
    public boolean isStudy() {
		return isStudy;
	}

	public void setStudy(boolean isStudy) {
		this.isStudy = isStudy;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}

	public boolean isRevise() {
		return isRevise;
	}

	public void setRevise(boolean isRevise) {
		this.isRevise = isRevise;
	}
    
    /**
     * Reached only through CREATOR, and reads the fields in the order writeToParcel writes them.
     */
    private CourseCategory(Parcel in) {
        coursesArr = new ArrayList<Integer>();
        projectsArr = new ArrayList<StoreBook>();
        childCategory = new ArrayList<CourseCategory>();

        groupId = in.readInt();
        level = in.readInt();
        parentGroupId = in.readInt();
        name = in.readString();
        // readList fills an existing list, which is why the lists are created before any reading.
        in.readList(coursesArr, Integer.class.getClassLoader());
        userId = in.readInt();
        // Booleans come back as ints where 1 means true; writeToParcel writes them with writeByte,
        // which Parcel stores as an int-sized value, so these readInt calls line up with the
        // writes.
        isLeafNode = in.readInt() == 1;
        checksum = in.readString();
        // A RuntimeException while reading the store books is printed and swallowed, leaving
        // projectsArr with whatever entries were read, and reading goes on with the child
        // categories.
        try {
            in.readTypedList(projectsArr, StoreBook.CREATOR);
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        // Recurses through CREATOR, building each child and all its descendants in the same way.
        in.readTypedList(childCategory, CourseCategory.CREATOR);
        show = in.readInt() == 1;
        hasMeta = in.readInt() == 1;
        productId = in.readString();
        
        tabCounts = in.readInt();

        // Read in the order study, test, revise, which matches the write order rather than the
        // order the fields are declared in.
        isStudy = in.readInt() == 1;
        isTest = in.readInt() == 1;
        isRevise = in.readInt() == 1;
        studyName = in.readString();
        testName = in.readString();
        reviseName =in.readString();

        hasStarterKit = in.readInt() == 1;
        showStarterPopUp = in.readInt() == 1;

    }

    /**
     * @return the groupId
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @return the parentGroupId
     */
    public int getParentGroupId() {
        return parentGroupId;
    }

    /**
     * @param parentGroupId the parentGroupId to set
     */
    public void setParentGroupId(int parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the coursesArr
     */
    public ArrayList<Integer> getCoursesArr() {
        // Returns the live list, so any change the caller makes alters this object.
        return coursesArr;
    }

    /**
     * @param coursesArr the coursesArr to set
     */
    public void setCoursesArr(ArrayList<Integer> coursesArr) {
        this.coursesArr = coursesArr;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @return the isLeafNode
     */
    public boolean isLeafNode() {
        return isLeafNode;
    }

    /**
     * @param isLeafNode the isLeafNode to set
     */
    public void setLeafNode(boolean isLeafNode) {
        this.isLeafNode = isLeafNode;
    }

    /**
     * @return the projectsArr
     */
    public ArrayList<StoreBook> getProjectsArr() {
        return projectsArr;
    }

    /**
     * @param projectsArr the projectsArr to set
     */
    public void setProjectsArr(ArrayList<StoreBook> projectsArr) {
        this.projectsArr = projectsArr;
    }

    /**
     * @return the childCategory
     */
    public ArrayList<CourseCategory> getChildCategory() {
        // Also the live reference, so editing it edits the tree.
        return childCategory;
    }

    /**
     * @param childCategory the childCategory to set
     */
    public void setChildCategory(ArrayList<CourseCategory> childCategory) {
        this.childCategory = childCategory;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * The method names differ from the field: isShowChild returns show.
     */
    public boolean isShowChild() {
        return show;
    }

    public void setShowChild(boolean showChild) {
        this.show = showChild;
    }
    

    public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public boolean isHasMeta() {
		return hasMeta;
	}

	public void setHasMeta(boolean hasMeta) {
		this.hasMeta = hasMeta;
	}
	
	

	public int getTabCounts() {
		return tabCounts;
	}

	public void setTabCounts(int tabCounts) {
		this.tabCounts = tabCounts;
	}
	
	

	public String getStudyName() {
		return studyName;
	}

	public void setStudyName(String studyName) {
		this.studyName = studyName;
	}

	public String getReviseName() {
		return reviseName;
	}

	public void setReviseName(String reviseName) {
		this.reviseName = reviseName;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public boolean isHasStarterKit() {
        return hasStarterKit;
    }

    public void setHasStarterKit(boolean hasStarterKit) {
        this.hasStarterKit = hasStarterKit;
    }

    public boolean isShowStarterPopUp() {
        return showStarterPopUp;
    }

    public void setShowStarterPopUp(boolean showStarterPopUp) {
        this.showStarterPopUp = showStarterPopUp;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout that the Parcel constructor reads back, so both must
        // change together.
        dest.writeInt(groupId);
        dest.writeInt(level);
        dest.writeInt(parentGroupId);
        dest.writeString(name);
        dest.writeList(coursesArr);
        dest.writeInt(userId);
        dest.writeByte((byte) (isLeafNode ? 1 : 0));
        dest.writeString(checksum);
        // writeTypedList writes a count and then each StoreBook through that class's own
        // writeToParcel.
        dest.writeTypedList(projectsArr);
        // Each child writes its own children, so a deep or wide tree produces a large parcel.
        dest.writeTypedList(childCategory);
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeByte((byte) (hasMeta ? 1 : 0));
        dest.writeString(productId);
	    dest.writeInt(tabCounts);
	        
        
        dest.writeByte((byte) (isStudy ? 1 : 0));
        dest.writeByte((byte) (isTest ? 1 : 0));
        dest.writeByte((byte) (isRevise ? 1 : 0));
        dest.writeString(studyName);
        dest.writeString(testName);
        dest.writeString(reviseName);
        dest.writeByte((byte) (hasStarterKit ? 1 : 0));
        dest.writeByte((byte) (showStarterPopUp ? 1 : 0));

    }

    /**
     * Android looks up this static field by name to recreate objects from a Parcel.
     */
    public static final Parcelable.Creator<CourseCategory> CREATOR = new Parcelable.Creator<CourseCategory>() {
        public CourseCategory createFromParcel(Parcel in) {
            return new CourseCategory(in);
        }

        // Returns an array of nulls of the given size for the platform to fill.
        public CourseCategory[] newArray(int size) {
            return new CourseCategory[size];
        }
    };
}
