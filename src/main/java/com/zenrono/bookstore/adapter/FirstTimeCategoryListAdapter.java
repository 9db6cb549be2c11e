/*
 * Builds one list row per store category, each holding a horizontal strip of sub-category tiles
 * that the user taps to pick or unpick. Each row is inflated on its first request and cached by
 * position, and later requests return that same row. A tap adds or removes the sub-category id in
 * the shared selection list and swaps which of two stacked images, grey or colour, is visible.
 * Callers read the picks through getSelectedCategories.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.to.FirstTimeStoreCateogry;
import com.zenrono.bookstore.to.FirstTimeStoreSubCategory;
import com.zenrono.loginlibrary.common.LoginLibConstants;

import java.util.ArrayList;

public class FirstTimeCategoryListAdapter extends BaseAdapter {

    private Context context;
    ArrayList<FirstTimeStoreCateogry> categoryList;
    /**
     * Sized once from the category list at construction, one cached row per category position.
     */
    private View[] viewArray;
    /**
     * Holds sub-category ids as decimal strings, so id 7 is stored as "7". Lookups and removals
     * compare these strings with equals.
     */
    private ArrayList<String> selectedCategories;

    /**
     * Two loaders with different placeholder drawables: grey for the unselected image and colour
     * for the selected one.
     */
    BookAdapterForImageLoading adapterForLibraryImageLoading;
    BookAdapterForImageLoading colorAdapterForLibraryImageLoading;

    public FirstTimeCategoryListAdapter(Context context, ArrayList<FirstTimeStoreCateogry> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        setSelectedCategories(new ArrayList<String>());
        viewArray = new View[categoryList.size()];
        adapterForLibraryImageLoading = new BookAdapterForImageLoading(R.drawable.book_grey);
        colorAdapterForLibraryImageLoading = new BookAdapterForImageLoading(R.drawable.book_colour);
    }

    @Override
    public int getCount() {

        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored, and each position gets back only its own cached row. That keeps
        // any tile visibility changed by clicks.
        if (viewArray[position] == null) {
            View view = View.inflate(context, R.layout.first_time_category_single_row, null);
            viewArray[position] = view;
            TextView categoryNameTxt = (TextView) view.findViewById(R.id.categoryNameTxtview);
            setCategoryNameTxtView(categoryNameTxt);
            ViewGroup scrollView = (ViewGroup) view.findViewById(R.id.subCategoryScrollViewLayout);
            // Clears any children the layout declares before the tiles are added.
            scrollView.removeAllViews();
            categoryNameTxt.setText(categoryList.get(position).getName());
            if (categoryList.get(position).getSubCategories() != null && categoryList.get(position).getSubCategories().size() > 0) {
                for (int i = 0; i < categoryList.get(position).getSubCategories().size(); i++) {
                    final  View singleItem = View.inflate(context, R.layout.first_time_single_row_single_item, null);
                    // The first tile gets 40px of padding on both sides, so the strip starts
                    // inset. Later tiles get only right padding, which leaves a 40px gap between
                    // tiles.
                    if (i == 0) {
                        singleItem.setPadding(40, 0, 40, 0);
                    } else {
                        singleItem.setPadding(0, 0, 40, 0);
                    }

                    final TextView subCategoryNameTxtView = (TextView) singleItem.findViewById(R.id.subCategoryNameTxtView);
                    setSubCategoryNameTxtView(subCategoryNameTxtView);
                    final ImageView subCategoryImgView = (ImageView) singleItem.findViewById(R.id.subCategoryImgView);
                    final ImageView subCategoryImgColorView = (ImageView) singleItem.findViewById(R.id.subCategoryImgColorView);
                    subCategoryNameTxtView.setText(((FirstTimeStoreSubCategory) categoryList.get(position).getSubCategories().get(i)).getName());
                    setSubCategoryImgView(subCategoryImgView);
                    setSubCategoryImgView(subCategoryImgColorView);
                    scrollView.addView(singleItem);
                    // Every tile starts with the grey image showing, whatever the selection list
                    // already holds.
                    subCategoryImgColorView.setVisibility(View.INVISIBLE);
                    // Remote images load only when the grey path is non-empty, and the normal path
                    // is then loaded too. Otherwise both images fall back to the bundled
                    // drawables.
                    if (((FirstTimeStoreSubCategory) categoryList.get(position).getSubCategories().get(i)).getGreyImagePath() != null && ((FirstTimeStoreSubCategory) categoryList.get(position).getSubCategories().get(i)).getGreyImagePath().length() != 0) {
                        adapterForLibraryImageLoading.imageLoader.displayImage(((FirstTimeStoreSubCategory) categoryList.get(position).getSubCategories().get(i)).getGreyImagePath(), subCategoryImgView, adapterForLibraryImageLoading.options, adapterForLibraryImageLoading.animateFirstListener);
                        colorAdapterForLibraryImageLoading.imageLoader.displayImage(((FirstTimeStoreSubCategory) categoryList.get(position).getSubCategories().get(i)).getNormalImagePath(), subCategoryImgColorView, colorAdapterForLibraryImageLoading.options, colorAdapterForLibraryImageLoading.animateFirstListener);
                    } else {
                        subCategoryImgView.setImageResource(R.drawable.book_grey);
                        subCategoryImgColorView.setImageResource(R.drawable.book_colour);
                    }
                    // A fixed copy of the loop index for the listener, which cannot capture the
                    // changing loop variable.
                    final int tempI = i;

                    // Toggles the sub category selection and swaps grey/colour images
                    singleItem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Toggles by string id. If the id is present, it is removed and the
                            // grey image is shown. If not, it is added and the colour image is
                            // shown. The list is fetched through the getter on each tap, so a list
                            // set later is the one updated.
                            if (getSelectedCategories().contains("" + ((FirstTimeStoreSubCategory) categoryList.get(position).getSubCategories().get(tempI)).getId())) {
                                getSelectedCategories().remove("" + ((FirstTimeStoreSubCategory) categoryList.get(position).getSubCategories().get(tempI)).getId());
                                subCategoryImgView.setVisibility(View.VISIBLE);
                                subCategoryImgColorView.setVisibility(View.INVISIBLE);
                            } else {
                                getSelectedCategories().add("" + ((FirstTimeStoreSubCategory) categoryList.get(position).getSubCategories().get(tempI)).getId());
                                subCategoryImgView.setVisibility(View.INVISIBLE);
                                subCategoryImgColorView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }


            return view;
        } else {
            return viewArray[position];
        }


    }

    private void setCategoryNameTxtView(TextView textView) {
        // 40 is scaled by LoginLibConstants.scaleX and applied as raw pixels. With scaleX 1.5 the
        // text is 60px.
        float textSize = 40 * LoginLibConstants.scaleX;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setSubCategoryNameTxtView(TextView textView) {
        // Same scaling with a base of 36. With scaleX 1.5 the text is 54px.
        float textSize = 36 * LoginLibConstants.scaleX;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setSubCategoryImgView(View imageView) {

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Each image is a square whose side is the screen width divided by 3.7. A 1080px screen
        // gives 291.9, truncated to 291. The existing layout params are changed in place, so the
        // image must sit inside a RelativeLayout in the inflated row for the cast to hold.
        int imgWidth = (int) (screenWidth / 3.7F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = imgWidth;
        params.height = imgWidth;
    }

    public ArrayList<String> getSelectedCategories() {
        return selectedCategories;
    }

    /**
     * Replaces the list the click handlers update. Tiles already drawn keep their current grey or
     * colour state.
     */
    public void setSelectedCategories(ArrayList<String> selectedCategories) {
        this.selectedCategories = selectedCategories;
    }

}
