package net.brirabex.nscitizen;

import java.io.Serializable;

/**
 * One menu cell: its display label and the drawable name of its icon, resolved by name in
 * MainListAdp.
 */
public class MainListItem implements Serializable {
    private String gnb_list_name; // 리스트 이름
    private String gnb_list_icon; // 리스트 아이콘

    public MainListItem(String gnb_list_name, String gnb_list_icon) {
        this.gnb_list_name = gnb_list_name;
        this.gnb_list_icon = gnb_list_icon;
    }

    public String getGnb_list_name() {return gnb_list_name;}
    public String getGnb_list_icon() {return gnb_list_icon;}

}
