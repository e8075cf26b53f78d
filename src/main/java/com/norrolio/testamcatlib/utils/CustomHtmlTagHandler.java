/*
 * Turns HTML list markup into text prefixes while Html.fromHtml runs, and hands images and tables
 * to a SpecialTagCallback. handleTag is called for opening and closing tags. ul and ol set flags,
 * an opening ol reads the list type from the HTML given to the constructor, and each opening li
 * appends a newline and then a bullet or a counter. countOL is -1 while no numbered list is active
 * and otherwise holds the last number used. The static createTable is separate: it parses table
 * rows with Jsoup and inflates one cell view per td.
 */
package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback;
import com.norrolio.testamcatlib.views.CustomTextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.XMLReader;

public class CustomHtmlTagHandler implements Html.TagHandler {
    public static final String UTF_BULLET = "&#8226;";
    public static final String HTAG_OL = "ol";
    public static final String HTAG_UL = "ul";
    public static final String HTAG_LI = "li";
    public static final String HTAG_IMG = "img";
    public static final String HTAG_TABLE = "table";
    public static final String HTAG_U = "u";
    private static final CharSequence REGEX_OL_TYPE = "([A|I|1])";
    public static final String HTAG_TH = "th";
    public static final String HTAG_TR = "tr";
    public static final String HTAG_TD = "td";
    /**
     * -1 means no numbered list is active; otherwise it holds the value last printed, and it is
     * raised before each item.
     */
    int countOL = -1;
    /**
     * The whole source HTML, parsed again by checkForOlType on each opening ol.
     */
    private final String tagbag;
    private final SpecialTagCallback specialTagCallback;
    /**
     * Set on the first table-related tag, so handleTableTag fires once per handler however many
     * table, tr, td or th tags follow.
     */
    boolean isTableHandled;
    private boolean isULOpen;
    private boolean isOLOpen;
    /**
     * Numbering style: 1 gives letters, 2 and 3 give decimals, and it stays 0 until an ol type is
     * read. getCountChar reads it.
     */
    private int countCharType;

    public CustomHtmlTagHandler(String html, SpecialTagCallback specialTagCallback) {
        tagbag = html;
        this.specialTagCallback = specialTagCallback;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag != null) {
            switch (tag.toLowerCase()) {
                case HTAG_IMG:
                    // Text built so far is cleared, and the image is left to the callback.
                    output.clear();
                    specialTagCallback.handleImageTag();
                    break;

                case HTAG_UL:
                    isULOpen = opening;
                    // Opening or closing a ul outside an ol drops numbering, so later li get
                    // bullets. Inside an ol the counter survives a nested ul and resumes after it.
                    if (!isOLOpen) {
                        countOL = -1;
                    }
                    break;

                case HTAG_OL:
                    isOLOpen = opening;
                    if (opening) {
                        checkForOlType();
                    } else {
                        countOL = -1;
                    }
                    break;

                case HTAG_LI:
                    if (opening) {
                        output.append("\n");
                        // A bullet is used when no numbered list is active or a ul is open inside
                        // one; otherwise the counter is raised and printed. With type A, countOL
                        // starts at 64, the first item raises it to 65 and prints A., and the next
                        // prints B.
                        if (countOL == -1) {
                            output.append(Html.fromHtml(UTF_BULLET));
                        } else {
                            if (isULOpen) {
                                output.append(Html.fromHtml(UTF_BULLET));
                            } else {
                                countOL++;
                                output.append(getCountChar(countOL)).append(".");
                            }
                        }
                    }
                    break;

                case HTAG_TABLE:
                case HTAG_TR:
                case HTAG_TD:
                case HTAG_TH:
                    // Table text is cleared from the output and the table is left to the callback.
                    output.clear();
                    if (!isTableHandled) {
                        isTableHandled = true;
                        specialTagCallback.handleTableTag();
                    }
                    break;
            }
        }
    }

    private void checkForOlType() {
        // The first ol in the whole stored HTML sets the type, so every ol parsed by this handler
        // gets the same style. The attribute is compared exactly, so lowercase a or i falls to
        // default.
        Document document = Jsoup.parse(tagbag);
        Elements olElements = document.select(HTAG_OL);
        Element olElement = olElements.first();
        String value = olElement.attr("type");
        AMLog.d("ol type : " + value);
        switch (value) {
            case "A":
                // <OL type="A">
                countCharType = 1;
                // 64 is one below the code of A, so the first increment in handleTag yields A.
                countOL = 64;
                break;
            case "I":
                // <OL type="I">
                countCharType = 2;
                // This type still counts in decimal, because getCountChar treats 2 the same as 3.
                countOL = 0;
                break;
            case "1":
                // <OL type="1">
                countCharType = 3;
                countOL = 0;

                break;
            default:
                // Any other or absent type numbers from 1 but leaves countCharType as it was.
                countOL = 0;
        }
    }

    /**
     * Style 1 casts the count to a char, so 65 becomes A and 66 becomes B; every other style gives
     * the decimal number.
     */
    private String getCountChar(int count) {
        String countChar = null;
        switch (countCharType) {
            case 1:
                countChar = String.valueOf((char) count);
                break;
            case 2:
            case 3:
                countChar = String.valueOf(count);
                break;
            default:
                countChar = String.valueOf(count);
        }
        return countChar;
    }

    // This method handles the table tag inside custom html view
    public static LinearLayout createTable(Activity context, String data) {
        // Rows go into ll_row_container, and that container, not the inflated root, is returned.
        // Only td elements become cells, and text() strips their inner markup before setTextHtml,
        // so each row shows its cells in source order as plain text.
        View mainLayout = context.getLayoutInflater().inflate(R.layout.layout_html_custom_table, null);
        LinearLayout parent = mainLayout.findViewById(R.id.ll_row_container);

        Document doc = Jsoup.parse(data);
        Elements trs = doc.select(HTAG_TR);

        TableRow row;
        for (int i = 0; i < trs.size(); i++) {
            row = createMainLayout(context);
            Elements tds = trs.get(i).select(HTAG_TD);

            CustomTextView tv;
            String tdText;
            for (int j = 0; j < tds.size(); j++) {
                tv = (CustomTextView) context.getLayoutInflater().inflate(R.layout.view_html_table_column_cell, null);
                tdText = tds.get(j).text();
                AMLog.d(HTAG_TD + ": " + tdText);
                tv.setTextHtml(tdText);
                row.addView(tv);
            }
            parent.addView(row);
        }
        return parent;
    }

    public static TableRow createMainLayout(Context context) {
        return new TableRow(context);
    }
}
