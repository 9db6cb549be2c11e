/*
 * Contract for starting a definition lookup on selected words, given the touched view, touch event
 * and context.
 */
package com.zenrono.pdflibrary.viewHandler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;

public interface DefineHandler extends Serializable
{

	void initiateDefine(String selectedWords, View parent,MotionEvent e, Context context);

}
