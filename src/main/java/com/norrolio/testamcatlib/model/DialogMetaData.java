/*
 * Holds the settings a dialog needs: title and message text, the texts and icons of the left and
 * right buttons, visibility flags, cancel behaviour, and click and dismiss listeners. The
 * constructor fills the message, both button texts, the cross-button and title flags and the
 * right-button listener, and installs a default dismiss listener. Everything else comes only
 * through setters, so the title, the left-button flag, the icons and the left-button listener
 * start null, false or 0. The two cancel flags start true. An instance is a mutable holder that a
 * caller fills and then reads back through the getters.
 */
package com.norrolio.testamcatlib.model;

import android.content.DialogInterface;
import android.view.View;

//custom dialog metadata class for operating dialog
public class DialogMetaData {

    /**
     * The constructor never sets this, so it stays null until setTitle is called, even when
     * showTitle is passed as true.
     */
    private String title;
    private String message;
    private String leftNegButtonText;
    private String rightPosButtonText;

    /**
     * The constructor does not set this, so it stays false until setShowLeftButton(true) is
     * called.
     */
    private boolean showLeftButton;
    private boolean showTitle;

    /**
     * Both icon ids stay 0 until their setters are called.
     */
    private int leftNegButtonIcon;
    private int rightPosButtonIcon;

    private DialogInterface.OnDismissListener onDismissListener;
    private View.OnClickListener rightButtonClickListener;
    private View.OnClickListener leftButtonClickListener;


    /**
     * Unlike the other flags, both cancel flags start true, so callers must set them to false
     * explicitly to turn either kind of cancel off.
     */
    private boolean isCancelableOutsideTouch = true;
    private boolean isCancelableBackPress = true;

    private boolean isShowCrossCancelButton;

    /**
     * Constructor for operating dialog meta data
     */
    public DialogMetaData(String message, String leftNegButtonText, String rightPosButtonText, boolean isShowCrossCancelButton, boolean showTitle, View.OnClickListener rightButtonClickListener) {

        this.message = message;
        this.leftNegButtonText = leftNegButtonText;
        this.rightPosButtonText = rightPosButtonText;
        this.isShowCrossCancelButton = isShowCrossCancelButton;
        this.showTitle = showTitle;
        this.rightButtonClickListener = rightButtonClickListener;

        // The default listener dismisses the dialog it receives. It is installed through the
        // setter, so a later setOnDismissListener call replaces it.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLeftNegButtonText() {
        return leftNegButtonText;
    }

    public void setLeftNegButtonText(String leftNegButtonText) {
        this.leftNegButtonText = leftNegButtonText;
    }

    public String getRightPosButtonText() {
        return rightPosButtonText;
    }

    public void setRightPosButtonText(String rightPosButtonText) {
        this.rightPosButtonText = rightPosButtonText;
    }


    public boolean isShowLeftButton() {
        return showLeftButton;
    }

    public void setShowLeftButton(boolean showLeftButton) {
        this.showLeftButton = showLeftButton;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    /**
     * Passing null here drops the default listener as well, and getOnDismissListener then returns
     * null.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public View.OnClickListener getRightButtonClickListener() {
        return rightButtonClickListener;
    }

    public void setRightButtonClickListener(View.OnClickListener rightButtonClickListener) {
        this.rightButtonClickListener = rightButtonClickListener;
    }

    public boolean isCancelableOutsideTouch() {
        return isCancelableOutsideTouch;
    }

    public void setCancelableOutsideTouch(boolean cancelableOutsideTouch) {
        isCancelableOutsideTouch = cancelableOutsideTouch;
    }

    public boolean isCancelableBackPress() {
        return isCancelableBackPress;
    }

    public void setCancelableBackPress(boolean cancelableBackPress) {
        isCancelableBackPress = cancelableBackPress;
    }

    public View.OnClickListener getLeftButtonClickListener() {
        return leftButtonClickListener;
    }

    public void setLeftButtonClickListener(View.OnClickListener leftButtonClickListener) {
        this.leftButtonClickListener = leftButtonClickListener;
    }

    public boolean isShowCrossCancelButton() {
        return isShowCrossCancelButton;
    }

    public void setShowCrossCancelButton(boolean showCrossCancelButton) {
        isShowCrossCancelButton = showCrossCancelButton;
    }

    public int getLeftNegButtonIcon() {
        return leftNegButtonIcon;
    }

    public void setLeftNegButtonIcon(int leftNegButtonIcon) {
        this.leftNegButtonIcon = leftNegButtonIcon;
    }

    public int getRightPosButtonIcon() {
        return rightPosButtonIcon;
    }

    public void setRightPosButtonIcon(int rightPosButtonIcon) {
        this.rightPosButtonIcon = rightPosButtonIcon;
    }
}
