package com.fenvitix.api.friend;

/** A share or message request: its type, texts, link, image and extra JSON. */
public class INTLFriendReqInfo {
    public int type_;
    /**
     * The strings start as "", so toString prints null only for a field that was set to null.
     */
    public String description_ = "";
    public String link_ = "";
    public String image_path_ = "";
    public String extra_json_ = "";

    @Override
    public String toString() {
        return "INTLFriendReqInfo{type_=" + type_ + ", description_='" + description_ + "', link_='" + link_
                + "', image_path_='" + image_path_ + "', extra_json_='" + extra_json_ + "'}";
    }
}
