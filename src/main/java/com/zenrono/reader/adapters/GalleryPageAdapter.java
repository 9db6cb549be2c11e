/*
 * Feeds a pager with one image page per entry of an image list. getItem resolves that entry's file
 * under the book's unpacked chapter folder and passes the full path to an ImageFragment as its
 * "path" argument. It then registers the fragment with the JazzyViewPager under the requested
 * position. getCount is tied to the list size, so the list must not change without the adapter
 * being notified.
 */
package com.zenrono.reader.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.reader.fragment.ImageFragment;
import com.zenrono.reader.pdf.ImageGalleryActivity;

import java.util.ArrayList;

public class GalleryPageAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private ArrayList<ImageData> imageDataList;
    private String bookId;
    private Context context;
    private JazzyViewPager jazzyViewPager;

    public GalleryPageAdapter(JazzyViewPager jazzyViewPager, FragmentManager supportFragmentManager,
            ArrayList<ImageData> imageDatas, String packid, ImageGalleryActivity myCustomView) {
        super(supportFragmentManager);
        this.imageDataList = imageDatas;
        setFragmentManager(supportFragmentManager);
        this.bookId = packid;
        // The gallery activity also serves as the Context used to resolve the book's storage root.
        this.context = myCustomView;
        this.jazzyViewPager = jazzyViewPager;
    }

    @Override
    public Fragment getItem(int position) {
        // Without a mounted SD card no image path can be built, so an empty fragment is returned
        // for this position.
        boolean isSDCardMounted = CommonUtils.isSDCardMounted();
        if (!isSDCardMounted) {
            return new Fragment();
        } else {
            String path = FileUtils.getRootPathOfChapter(context, bookId);
            // The chapter root is reduced to its unpacked folder, and the entry's image name is
            // appended under images; for example, folder F and image a.png give F/images/a.png.
            path = FileUtils.getRootPathOfChapterWithoutZip(path);
            path = path + "/images/" + imageDataList.get(position).getImage();
            ImageFragment imageFragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            imageFragment.setArguments(bundle);
            // The fragment is registered under the same position the pager asked for, so the pager
            // can map that page back to this fragment.
            jazzyViewPager.setObjectForPosition(imageFragment, position);
            return imageFragment;
        }
    }

    @Override
    public int getCount() {
        return imageDataList.size();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

}
