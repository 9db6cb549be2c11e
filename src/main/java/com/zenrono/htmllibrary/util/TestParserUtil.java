/*
 * Turns a topic's test JSON into a TestTO. The topic content string is first written to a temp
 * file under the book chapter's json folder, then streamed back with a lenient Gson JsonReader.
 * The reader walks the top-level object, copying the test id, total time, total marks and question
 * count. It builds one TestQuestionTO for each element of the questions array from its text,
 * marks, type, options, answers and solution. Unknown keys are skipped, any parse exception is
 * logged and the partly filled TestTO is returned as it stands, and the temp file is deleted at
 * the end.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSTopic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TestParserUtil {

    public static TestTO parseTestJsonUtil(Context ctx,GSTopic topic,String bookId){
        String rootPathForChap = FileUtils.getRootPathOfChapter(ctx,bookId);
        rootPathForChap = FileUtils.getRootPathOfChapterWithoutZip(rootPathForChap);
        // The name temp.txt is the same on every call, so two parses for the same book share one
        // file.
        String filepath=rootPathForChap+"/json/temp.txt";
        File tempFile=new File(filepath);
        try {
            // A failure here is only printed. The FileWriter below still creates the file if its
            // folder exists.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Write the topic content to a temporary file, then stream-parse it
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(filepath));
            // A null topic content throws NullPointerException out of this method, because only
            // IOException is caught here.
            bufferedWriter.write(topic.getTopicContent());
        } catch (IOException e1) {
            LoginLibUtils.printException(e1);
        } finally {
            if(bufferedWriter!=null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e1) {
                    LoginLibUtils.printException(e1);
                }
            }
        }
        // Used only for the equalMarks check from the second question on; it holds the last
        // successfully parsed positiveMarks.
        double prevQuestionMarks=0;
        TestTO testTO=new TestTO();
        testTO.setQuestionList(new ArrayList<TestQuestionTO>());
        try {
            InputStream in;
            in = new FileInputStream(tempFile);
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            // Lenient mode accepts looser JSON, such as unquoted names or single-quoted strings,
            // instead of failing at the first deviation.
            reader.setLenient(true);
            reader.beginObject();
            while (reader.hasNext()) {
                String topLevelName = reader.nextName();
                if(topLevelName.equalsIgnoreCase("questions")){
                    reader.beginArray();
                    while (reader.hasNext()) {
                        TestQuestionTO question=new TestQuestionTO();
                        // The question is added before its fields are read, so the list size
                        // already counts it when the marks check runs. A question whose parsing
                        // fails midway still stays in the list.
                        testTO.getQuestionList().add(question);
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String quesKey=reader.nextName();
                            if(quesKey.equalsIgnoreCase("questionInstruction")){
                                question.setQuestionInstruction(reader.nextString());
                            }else if(quesKey.equalsIgnoreCase("questionText")){
                                question.setQuestionTxt(reader.nextString());
                            }else if(quesKey.equalsIgnoreCase("questionText")){
                                question.setQuestionTxt(reader.nextString());
                            }else if(quesKey.equalsIgnoreCase("positiveMarks")){
                                try {
                                    question.setPositiveMarks(Double.parseDouble(reader.nextString()));
                                    // Example: marks 2, 2, 3 keep equalMarks true at the second
                                    // question (size 2, previous 2) and clear it at the third
                                    // (size 3, 2 versus 3). The first question never compares,
                                    // because the size is 1.
                                    if(testTO.getQuestionList().size() > 1 && prevQuestionMarks != question.getPositiveMarks() && testTO.isEqualMarks()) {
                                        testTO.setEqualMarks(false);
                                    }
                                    prevQuestionMarks=question.getPositiveMarks();
                                } catch (NumberFormatException e) {
                                    // nextString has already consumed the value, so nothing needs
                                    // skipping and the question keeps its default of 1 mark.
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    // nextString throws without consuming the token when it is not
                                    // a string or number, such as null or an object. skipValue
                                    // moves past it so the reader stays in step.
                                    reader.skipValue();
                                    e.printStackTrace();
                                }
                            }else if(quesKey.equalsIgnoreCase("negativeMarks")){
                                try {
                                    question.setNegativeMarks(Double.parseDouble(reader.nextString()));
                                } catch (NumberFormatException e) {
                                    // Unparseable text leaves the default of 0.
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    reader.skipValue();
                                    e.printStackTrace();
                                }
                            }else if(quesKey.equalsIgnoreCase("type")){
                                try {
                                    // Matching ignores case. Any other string maps to SCQ, so this
                                    // parser never produces SUBJECTIVE.
                                    String type=reader.nextString();
                                    if(type.equalsIgnoreCase("SC")) {
                                        question.setType(TestQuestionTO.QUESTION_TYPE.SCQ);
                                    }else if(type.equalsIgnoreCase("MC")) {
                                        question.setType(TestQuestionTO.QUESTION_TYPE.MCQ);
                                    }else if(type.equalsIgnoreCase("Fill")) {
                                        question.setType(TestQuestionTO.QUESTION_TYPE.FILL);
                                    }else{
                                        question.setType(TestQuestionTO.QUESTION_TYPE.SCQ);
                                    }
                                } catch (IllegalStateException e) {
                                    reader.skipValue();
                                    question.setType(TestQuestionTO.QUESTION_TYPE.SCQ);
                                }
                            }else if(quesKey.equalsIgnoreCase("matchStr")){
                                question.setMatchStr(reader.nextString());
                            }else if(quesKey.equalsIgnoreCase("options")){
                                reader.beginArray();
                                // Starts at -1 so the first option key makes it 0. It resets for
                                // each options array, so answer indexes count within one question.
                                int count=-1;
                                // Each options array replaces any lists set earlier for this
                                // question.
                                question.setOptions(new ArrayList<String>());
                                question.setAnswers(new ArrayList<String>());
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String optionsKey = reader.nextName();
                                        if (optionsKey.equalsIgnoreCase("option")) {
                                            count++;
                                            question.getOptions().add(reader.nextString());
                                        } else if (optionsKey.equalsIgnoreCase("isAnswer")) {
                                            // Answers are stored as the index of the latest option
                                            String ans=reader.nextString();
                                            // Only "yes", in any case, counts. For example,
                                            // options A (no), B (yes) and C (yes) give answers
                                            // ["1", "2"]. An isAnswer key that comes before its
                                            // object's option key records the previous option's
                                            // index, or -1 in the first object.
                                            if(ans.equalsIgnoreCase("yes")){
                                                question.getAnswers().add(count+"");
                                            }
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                            }else if(quesKey.equalsIgnoreCase("solution")){
                                question.setSolution(reader.nextString());
                            }else{
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                }else if(topLevelName.equalsIgnoreCase("testId")){
                    // nextInt throws for a non-integer value such as 12.5. The outer catch then
                    // ends parsing, and later keys are never read.
                    testTO.setTestId(""+reader.nextInt());
                }else if(topLevelName.equalsIgnoreCase("totalTime")){
                    testTO.setTotalTime(reader.nextInt());
                }else if(topLevelName.equalsIgnoreCase("totalMarks")){
                    testTO.setTotalMarks(""+reader.nextInt());
                }else if(topLevelName.equalsIgnoreCase("totQues")){
                    testTO.setTotalQues(""+reader.nextInt());
                }else{
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        } catch (Exception e) {
            LoginLibUtils.printException(e);
        }
        // Runs whether or not parsing succeeded, because any exception is caught above.
        new File(filepath).delete();
        return testTO;
    }
}
