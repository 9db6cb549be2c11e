/*
 * Shows one DefineTO in a popup dialog. The constructor stores the entry and passes a 650 by 800
 * size to the GeneralPopup base, and createView inflates the layout and fills its two text views
 * with the entry's question and answer.
 */
package com.zenrono.htmllibrary.gs.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.htmllibrary.R;
import com.zenrono.htmllibrary.to.DefineTO;
import com.zenrono.loginlibrary.popup.GeneralPopup;

public class DefineDetailPopup extends GeneralPopup
{

	/**
	 * Field initializers run after super() returns and before the constructor body, so these
	 * values are already set when setPopupWidthAndHeight reads them.
	 */
	int popupWidth=650;
	int popupHeight=800;
	
	DefineTO defineTO;
	
	public DefineDetailPopup(Context context,DefineTO defineTO)
	{
		super(context, R.style.GeneralPopupDialog);
		this.defineTO=defineTO;
		setPopupWidthAndHeight(popupWidth, popupHeight);
	}

	@Override
	protected ViewGroup createView()
	{
		
		  View view=View.inflate(context,R.layout.define_popup_layout,null);
		
		TextView wordTxt=(TextView)view.findViewById(R.id.wordTxt);
		TextView wordExplanationTxt=(TextView)view.findViewById(R.id.wordExplanationTxt);
		wordTxt.setText(defineTO.getQuestion());
		wordExplanationTxt.setText(defineTO.getAnswer());
		
		
		return (ViewGroup)view;
		
	}

	
	
	
}
