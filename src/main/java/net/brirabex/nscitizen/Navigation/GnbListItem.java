/*
 * Holds one side-menu entry as a display name and an icon resource name, which GnbListAdp resolves
 * as a drawable when drawing the row.
 */
package net.brirabex.nscitizen.Navigation;

import java.io.Serializable;

public class GnbListItem implements Serializable {

    private String gnb_list_name, gnb_list_icon;

    public GnbListItem(String gnb_list_name, String gnb_list_icon) {
        this.gnb_list_name = gnb_list_name;
        this.gnb_list_icon = gnb_list_icon;
    }

    public String getGnb_list_name() {
        return gnb_list_name;
    }

    public String getGnb_list_icon() {
        return gnb_list_icon;
    }
}
