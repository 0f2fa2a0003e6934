/*
 * Immutable holder for one stamp grid cell: its layout resource id, score counts kept as strings,
 * title, code and two URLs, read by StampGridAdp through getters. Being Serializable lets it be
 * stored in an Intent or Bundle extra.
 */
package net.brirabex.nscitizen.Stamp;

import java.io.Serializable;

public class StampGridItem implements Serializable {
    /**
     * Used by StampGridAdp as the layout resource to inflate for this cell.
     */
    int stamp_layoutType;
    String stamp_totalScore;
    String stamp_limitScore;
    /**
     * Compared with the limit score after Integer.parseInt, so both must hold decimal integers.
     */
    String stamp_currentScore;
    String stamp_title;
    String stamp_code;
    String stamp_img_url;
    String stamp_link_url;

    public StampGridItem(int stamp_layoutType, String stamp_totalScore, String stamp_limitScore, String stamp_currentScore, String stamp_title,
                         String stamp_code, String stamp_img_url, String stamp_link_url) {
        this.stamp_layoutType = stamp_layoutType;
        this.stamp_totalScore = stamp_totalScore;
        this.stamp_limitScore = stamp_limitScore;
        this.stamp_currentScore = stamp_currentScore;
        this.stamp_title = stamp_title;

        this.stamp_code = stamp_code;
        this.stamp_img_url = stamp_img_url;
        this.stamp_link_url = stamp_link_url;

    }

    public int getStamp_layoutType() {
        return stamp_layoutType;
    }
    public String getStamp_totalScore() {
        return stamp_totalScore;
    }
    public String getStamp_limitScore() {
        return stamp_limitScore;
    }

    public String getStamp_currentScore() {
        return stamp_currentScore;
    }
    public String getStamp_title() {
        return stamp_title;
    }

    public String getStamp_code() {
        return stamp_code;
    }

    public String getStamp_img_url() {
        return stamp_img_url;
    }

    public String getStamp_link_url() {
        return stamp_link_url;
    }


}
