/*
 * Feeds a swipeable video gallery with one VideoContentFragment per entry in videoData's video
 * list. Each fragment receives its entry's web path, image, caption and type as arguments, plus
 * the owning HTMLListTopicFragment and its position. Each new fragment is also registered with the
 * JazzyViewPager at that position.
 */
package com.zenrono.htmllibrary.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldavio.HTMLListTopicFragment;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.htmllibrary.gs.adapter.VideoContentFragment;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.gs.data.CompleteVideoContentData;

public class VideoGalleryPageAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private JazzyViewPager jazzyViewPager;
    private HTMLListTopicFragment htmlListTopicFragment;
	public VideoGalleryPageAdapter(JazzyViewPager jazzyViewPager, FragmentManager fm, CompleteVideoContentData videoData, 
			String bookId, Context context, HTMLListTopicFragment videoGalleryFragment){
		super(fm);
		this.videoData=videoData;
		// The manager is also kept in fragmentManager so getFragmentManager can return it.
		this.setFragmentManager(fm);
		this.bookId = bookId;
		this.context = context;
		this.jazzyViewPager = jazzyViewPager;
		this.htmlListTopicFragment = videoGalleryFragment;
	}
	
	@Override
	public Fragment getItem(int position) {
		String downloadedFilePath = FileUtils.getRootPathOfChapter(context, bookId);
		downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
		
		String path =videoData.getVideoList().get(position).getWebPath();
		// A new fragment is built on every call; the four entry values travel under the keys
		// "path", "imagePath", "caption" and "type".
		Fragment videoContentFragment = new VideoContentFragment(htmlListTopicFragment, position);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("imagePath", videoData.getVideoList().get(position).getImg());
		bundle.putString("caption", videoData.getVideoList().get(position).getCaption());
		bundle.putString("type", videoData.getVideoList().get(position).getType());
		
		videoContentFragment.setArguments(bundle);
		// Registering by position lets jazzyViewPager look up the fragment currently created for
		// that page.
		jazzyViewPager.setObjectForPosition(videoContentFragment, position);
		return videoContentFragment;
	}

	@Override
	public int getCount() {
		// The page count follows the list's current size, so the list must not be null.
		return videoData.getVideoList().size();
	}
	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
	private String bookId;
	private CompleteVideoContentData videoData;
	private FragmentManager fragmentManager;
	
	
}
