/*
 * Holds one parsed drag-and-drop question: its text, an image path, two category labels and the
 * list of DragDropTO options. DragDropDataParser fills it through the setters. Any key missing
 * from the source JSON leaves the matching field null, while the option list is set before parsing
 * and may be empty.
 */
package com.zenrono.dragdroptest;

import java.util.ArrayList;

public class DragDropCompleteData
{
	private String questionTxt;
	private String category1;
	private String category2;
	private String questionImg;
	
	private ArrayList<DragDropTO> dragDropList;

	public ArrayList<DragDropTO> getDragDropList()
	{
		return dragDropList;
	}

	public void setDragDropList(ArrayList<DragDropTO> dragDropList)
	{
		this.dragDropList = dragDropList;
	}

	public String getQuestionTxt()
	{
		return questionTxt;
	}

	public void setQuestionTxt(String questionTxt)
	{
		this.questionTxt = questionTxt;
	}

	public String getQuestionImg()
	{
		return questionImg;
	}

	public void setQuestionImg(String questionImg)
	{
		this.questionImg = questionImg;
	}

	public String getCategory1()
	{
		return category1;
	}

	public void setCategory1(String category1)
	{
		this.category1 = category1;
	}

	public String getCategory2()
	{
		return category2;
	}

	public void setCategory2(String category2)
	{
		this.category2 = category2;
	}
	
}
