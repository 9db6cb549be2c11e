/*
 * Callback contract a host implements to react when an interactive object is tapped, with one
 * method per object kind, each receiving the object's id.
 */
package com.brinolix.customs;

import android.view.MotionEvent;
import android.view.View;

import com.zenrono.commonlibrary.customs.TouchHighlightImageButton;

public interface ClickedInteractiveObject {
    public void singleInteractiveObjectClicked(Integer vId);
    public void videoInteractiveObjectClicked(Integer vId,View pView);
    public void youtubeVideoInteractiveObjectClicked(Integer vId,View pView);
    public void referenceInteractiveObjectClicked(Integer vId, MotionEvent event, View view);
    public void htmlInteractiveObjectClicked(Integer vId);
    public void htmlAssessmentInteractiveObjectClicked(Integer vId);
    public void imageGalleryInteractiveObjectClicked(Integer vId);
    public void flipCardInteractiveObjectClicked(Integer vId, MotionEvent event, View view);
    /**
     * Receives the tapped icon button itself rather than a plain View.
     */
    public void JumpToInteractiveObjectClicked(Integer vId, MotionEvent event, TouchHighlightImageButton imageIcon);
    public void addLinkInteractiveObjectClicked(Integer vId);
    /**
     * Notes and highlight trash take a primitive int id, which cannot be null, unlike the boxed
     * Integer ids above.
     */
    public void noteClicked(int vId);
    public void highlightTrashClicked(int viewId);
}
