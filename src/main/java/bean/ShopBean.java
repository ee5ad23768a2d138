/*
 * Holds a shop detail response: a type string and a list of Ds rows of string fields with plain
 * accessors. Each row carries two parallel sets of name, description, address and phone fields,
 * one prefixed Group and one prefixed Custom, plus avatar, nickname, images and group details. Two
 * classification values are kept apart: Classes binds to the key "Classes", and type binds to the
 * key "Class" through a Gson annotation. Every other field binds to a key of exactly its own name.
 * No accessor checks or converts a value.
 */
package bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopBean {
    String type;
    /**
     * Null until set.
     */
    List<Ds> ds;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Ds> getDs() {
        return ds;
    }

    public void setDs(List<Ds> ds) {
        this.ds = ds;
    }

    /**
     * A non-static inner class, so new needs an enclosing ShopBean.
     */
    public class Ds {
        /**
         * The Group and Custom fields are separate keys and are never merged; a caller picks which
         * set to show.
         */
        String GroupAddress;
        String GroupPhone;
        String CustomPhone;
        String CustomName;
        String CustomDesc;
        String CustomAddress;
        String GroupName;
        String GroupDesc;
        String avatar;
        String nick_name;
        /**
         * Lowercase imgs, unlike the Imgs keys in other beans, so it binds only to the key "imgs".
         */
        String imgs;
        /**
         * Classes and the "Class"-mapped type are different keys held in different fields.
         */
        String Classes;
        String UserType;
        String GroupQualification;
        String GroupScale;
        String GroupType;
        @Expose
        @SerializedName("Class")
        String type;

        /**
         * Returns the "Classes" value, not the "Class" one.
         */
        public String getClasses() {
            return Classes;
        }

        public void setClasses(String classes) {
            Classes = classes;
        }

        public String getCustomName() {
            return CustomName;
        }

        public void setCustomName(String customName) {
            CustomName = customName;
        }

        public String getGroupName() {
            return GroupName;
        }

        public void setGroupName(String groupName) {
            GroupName = groupName;
        }

        public String getCustomAddress() {
            return CustomAddress;
        }

        public void setCustomAddress(String customAddress) {
            CustomAddress = customAddress;
        }

        public String getGroupAddress() {
            return GroupAddress;
        }

        public void setGroupAddress(String groupAddress) {
            GroupAddress = groupAddress;
        }

        public String getGroupPhone() {
            return GroupPhone;
        }

        public void setGroupPhone(String groupPhone) {
            GroupPhone = groupPhone;
        }

        public String getCustomPhone() {
            return CustomPhone;
        }

        public void setCustomPhone(String customPhone) {
            CustomPhone = customPhone;
        }

        public String getCustomDesc() {
            return CustomDesc;
        }

        public void setCustomDesc(String customDesc) {
            CustomDesc = customDesc;
        }

        public String getGroupDesc() {
            return GroupDesc;
        }

        public void setGroupDesc(String groupDesc) {
            GroupDesc = groupDesc;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
        }

        /**
         * Returns the "Class" value; it shares a name with the outer type field but is a different
         * key.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * Name keeps the underscore so it matches the field and the key nick_name.
         */
        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getImgs() {
            return imgs;
        }

        public void setImgs(String imgs) {
            this.imgs = imgs;
        }

        public String getGroupQualification() {
            return GroupQualification;
        }

        public void setGroupQualification(String groupQualification) {
            GroupQualification = groupQualification;
        }

        public String getGroupScale() {
            return GroupScale;
        }

        public void setGroupScale(String groupScale) {
            GroupScale = groupScale;
        }

        public String getGroupType() {
            return GroupType;
        }

        public void setGroupType(String groupType) {
            GroupType = groupType;
        }
    }
}
