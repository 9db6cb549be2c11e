/*
 * Turns a JSON string into a DragDropCompleteData. It reads the question text, two categories, an
 * optional image and one DragDropTO per entry of dataArray. In image paths, the placeholder
 * REL_BASE is replaced by a chapter root path derived from the context and bookId. Any
 * JSONException drops the whole result, and the method returns null.
 */
package com.zenrono.dragdroptest;

import android.content.Context;

import com.zenrono.loginlibrary.common.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragDropDataParser {

	public static DragDropCompleteData parseData(String response,
			Context context, String bookId) {
		DragDropCompleteData dragDropCompleteData = new DragDropCompleteData();
		try {
			ArrayList<DragDropTO> dragDropList = new ArrayList<DragDropTO>();
			// The list is attached before parsing, so a response without dataArray yields an empty
			// list, not null.
			dragDropCompleteData.setDragDropList(dragDropList);
			JSONObject mainObject = new JSONObject(response);

			String questionTxt = null;
			if (mainObject.has("questionTxt")) {
				questionTxt = mainObject.getString("questionTxt");
				dragDropCompleteData.setQuestionTxt(questionTxt);
			}

			if (mainObject.has("category1")) {
				String category1 = mainObject.getString("category1");
				dragDropCompleteData.setCategory1(category1);
			}

			if (mainObject.has("category2")) {
				String category2 = mainObject.getString("category2");
				dragDropCompleteData.setCategory2(category2);
			}

			if (mainObject.has("questionImg")) {
				String questionImg = null;
				String relativePath = null;
				// The root comes from getRootPathOfChapter and is then passed through
				// getRootPathOfChapterWithoutZip; every occurrence of REL_BASE is replaced with
				// it. The same lookup is repeated for each option image below.
				relativePath = FileUtils.getRootPathOfChapter(context, bookId);
				relativePath = FileUtils
						.getRootPathOfChapterWithoutZip(relativePath);

				String data;
				data = mainObject.getString("questionImg").replaceAll(
						"REL_BASE", relativePath);
				questionImg = data;
				dragDropCompleteData.setQuestionImg(questionImg);
			}

			if (mainObject.has("dataArray")) {
				JSONArray jsonArray = mainObject.getJSONArray("dataArray");
				for (int i = 0; i < jsonArray.length(); i++) {
					DragDropTO dragDropTO = new DragDropTO();
					// Each option is added before its fields are read, so keys it lacks stay null;
					// the list keeps dataArray order.
					dragDropList.add(dragDropTO);

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject.has("type")) {
						String type = jsonObject.getString("type");
						// Any value other than "image", in any letter case, becomes TEXT; with no
						// type key the type stays null.
						if (type.equalsIgnoreCase("image"))
							dragDropTO.setType(DragDropTO.DRAG_DROP_TYPE.IMAGE);
						else
							dragDropTO.setType(DragDropTO.DRAG_DROP_TYPE.TEXT);
					}

					if (jsonObject.has("text")) {
						String text = jsonObject.getString("text");
						dragDropTO.setText(text);
					}
					if (jsonObject.has("imagePath")) {
						String imagePath = jsonObject.getString("imagePath");
						String relativePath = null;
						relativePath = FileUtils.getRootPathOfChapter(context, bookId);
						relativePath = FileUtils
								.getRootPathOfChapterWithoutZip(relativePath);

						String data;
						data = imagePath.replaceAll("REL_BASE", relativePath);
						dragDropTO.setImagePath(data);
					}
					if (jsonObject.has("category")) {
						String category = jsonObject.getString("category");
						dragDropTO.setCategory(category);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Null, not a partial object, signals a malformed response, so callers must check for
			// it.
			dragDropCompleteData = null;
		}

		return dragDropCompleteData;
	}
}
