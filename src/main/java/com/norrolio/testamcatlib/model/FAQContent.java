/*
 * Builds the FAQ list by pairing two string arrays, questions and answers, that are looked up by
 * name together with a resource id. Each pair is cleaned of escape characters and line breaks
 * before it is stored, and entries are matched by position.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;

//class for faq item
public class FAQContent {

	private String faqQues;
	private String faqAns;
	
	/**
	 * function to parse faq data of question answer
	 */
	public static ArrayList<FAQContent> parseFaq(Context mContext) {
		ArrayList<FAQContent> faqList = new ArrayList<FAQContent>();
		
		String faqQuesArray[] = CommonUtils.findStringArray("faq_questions", R.array.faq_questions);
		String faqAnsArray[] = CommonUtils.findStringArray("faq_answers", R.array.faq_answers);

		// The loop runs over the question count and reads the answers at the same index, so the
		// answers array needs at least as many entries as the questions array.
		for(int i=0; i<faqQuesArray.length; i++) {
			FAQContent faqContent = new FAQContent();
			// Escaped quotes are turned back into plain quotes before the remaining backslashes
			// are stripped. For example, Don\'t becomes Don't. Line separators are then removed,
			// and replaceAll treats the separator as a regex. Each run of six spaces becomes one
			// space.
			faqContent.setFaqQues(faqQuesArray[i].replace("\\'", "'")
												 .replace("\\\"", "\"")
												 .replace("\\", "")
												 .replaceAll(System.getProperty("line.separator"),"")
												 .replace("      ", " "));
			// The literal two-character sequence \n becomes a space before the bare backslashes
			// are removed. Reversing that order would leave a stray letter n in its place.
			faqContent.setFaqAns(faqAnsArray[i].replace("\\'", "'")
										 	  .replace("\\\"", "\"")
										 	  .replace("\\n", " ")
											  .replace("\\", "")
											  .replaceAll(System.getProperty("line.separator"),"")
											  .replace("      ", " "));
			faqList.add(i, faqContent);
		}	
		return faqList;
	}

	public String getFaqQues() {
		return faqQues;
	}

	public void setFaqQues(String faqQues) {
		this.faqQues = faqQues;
	}

	public String getFaqAns() {
		return faqAns;
	}

	public void setFaqAns(String faqAns) {
		this.faqAns = faqAns;
	}
}
