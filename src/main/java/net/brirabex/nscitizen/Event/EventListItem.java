/*
 * Value holder for one event row: five strings set by the constructor and read through getters.
 * The image is a server path for the thumbnail, and the button string packs label and target URL
 * as "label,url".
 */
package net.brirabex.nscitizen.Event;

import java.io.Serializable;

public class EventListItem implements Serializable {

    String
            event_list_image, event_list_title,
            event_list_date_content, event_list_result_content,
            event_list_button;

    /**
     * Argument order is image, title, date, result date, button, matching the call in EventList.
     */
    public EventListItem(String mImage, String mTitle, String mDate_content,
                         String mResult_content, String mButton) {

        this.event_list_image = mImage;
        this.event_list_title = mTitle;
        this.event_list_date_content = mDate_content;
        this.event_list_result_content = mResult_content;
        this.event_list_button = mButton;

    }

    public String getEvent_list_image() {
        return event_list_image;
    }

    public String getEvent_list_title() {
        return event_list_title;
    }

    public String getEvent_list_date_content() {
        return event_list_date_content;
    }

    public String getEvent_list_result_content() {
        return event_list_result_content;
    }

    public String getEvent_list_button() {
        return event_list_button;
    }
}
