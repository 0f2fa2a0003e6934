/*
 * Holds one store's six text values as parsed from the list response: management number, image
 * path, title, phone, address and type. The constructor sets all six and each getter returns one.
 * The fields are package-private, so classes in this package can change them directly. Being
 * Serializable lets an item go into Intent or Bundle extras.
 */
package net.brirabex.nscitizen.MemberStore;

import java.io.Serializable;

public class MemberStoreGridItem implements Serializable {

    String
            memberStore_mngNo,
            memberStore_image,
            memberStore_title,
            memberStore_phone,
            memberStore_addr,
            memberStore_type;

    /**
     * The argument order is mngNo, image, title, phone, address, type. Callers must pass the
     * values in that order because all of them are Strings.
     */
    public MemberStoreGridItem(String memberStore_mngNo, String memberStore_image, String memberStore_title, String memberStore_phone, String memberStore_addr, String memberStore_type) {
        this.memberStore_mngNo = memberStore_mngNo;
        this.memberStore_image = memberStore_image;
        this.memberStore_title = memberStore_title;
        this.memberStore_phone = memberStore_phone;
        this.memberStore_addr = memberStore_addr;
        this.memberStore_type = memberStore_type;
    }

    public String getMemberStore_mngNo() {
        return memberStore_mngNo;
    }

    public String getMemberStore_image() {
        return memberStore_image;
    }

    public String getMemberStore_title() {
        return memberStore_title;
    }

    public String getMemberStore_phone() {
        return memberStore_phone;
    }

    public String getMemberStore_addr() {
        return memberStore_addr;
    }

    public String getMemberStore_type() {
        return memberStore_type;
    }
}
