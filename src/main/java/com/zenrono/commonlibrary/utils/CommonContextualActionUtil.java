package com.zenrono.commonlibrary.utils;

/**
 * Holds only static state and is never instantiated; one current action is shared across the whole
 * process.
 */
public abstract class CommonContextualActionUtil {

	public enum COMMON_ACTION {	
		/**
		 * NOTE_ACTION -> user taps on "Note" from the contextual menu.
		 */
		NOTE_ACTION,
		/**
		 * HIGHLIGHT_ACTION -> user taps on "Highlight" from the contextual menu.
		 */
		HIGHLIGHT_ACTION,
		
		/**
		 * DEFINE_ACTION -> user taps on "Define" from the contextual menu.
		 */
		DEFINE_ACTION,
		
		/**
		 * NONE -> represents a value when no actions has been taken.
		 */
		NONE,
		
		/**
		 * PEN_ACTION -> user taps on the Pen icon from the action bar.
		 */
		PEN_ACTION,
		/**
		 * DEFAULT_SELECTION_ACTION -> no actions selected from the contextual 
		 * menu and the default command for text selection is allowed.
		 */
		DEFAULT_SELECTION_ACTION,
		/**
		 * BOOKMARK_ACTION -> user taps on "Bookmark" from the contextual menu.
		 */
		BOOKMARK_ACTION
		
	}

	/**
	 * Starts as NONE until a contextual or pen action is chosen.
	 */
	private static COMMON_ACTION mCurrentAction = COMMON_ACTION.NONE;

	/**
	 * @return the mCurrentAction
	 */
	public static COMMON_ACTION getmCurrentAction() {
		return mCurrentAction;
	}

	/**
	 * @param mCurrentAction the mCurrentAction to set
	 */
	public static void setmCurrentAction(COMMON_ACTION mCurrentAction) {
		// No check is made, so null is stored as given and will not equal NONE.
		CommonContextualActionUtil.mCurrentAction = mCurrentAction;
	}
}
