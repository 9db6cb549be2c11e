/*
 * Abstract SherlockActivity base for category screens; it adds no members.
 */
package com.zenrono.reader.category;

import com.actionbarsherlock.app.SherlockActivity;

public abstract class CategoryActivity extends SherlockActivity {
}
