/*
 * Serializable pair of the grid label text and the icon's drawable name, which MainListAdp
 * resolves to a resource id through Consts.stringToresource.
 */
package net.brirabex.nscitizen;

import java.io.Serializable;

public class MainListItem implements Serializable {
    private String main_list_name; // 리스트 이름
    private String main_list_icon; // 리스트 아이콘

    public MainListItem(String main_list_name, String main_list_icon) {
        this.main_list_name = main_list_name;
        this.main_list_icon = main_list_icon;
    }

    public String getMain_list_name() {return main_list_name;}
    public String getMain_list_icon() {return main_list_icon;}

}
