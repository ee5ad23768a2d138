/*
 * Holds a type string and ds, a list of Ds rows, each with a userid, avatar, nick_name, UserType
 * and two description strings. Unlike the other beans here, ds starts as an empty ArrayList, so
 * getDs returns a usable list before any setDs call.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺/明星团队(type=getstore / getstar)
 */
public class StartBean {
    String type;
    /**
     * The empty ArrayList lets callers iterate or add rows without a null check; setDs replaces
     * it, and passing null brings the null case back.
     */
    List<Ds> ds = new ArrayList<>();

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

    public static class Ds {
        /**
         * All six row fields are strings with matching getters and setters and no checks.
         */
        String userid;
        String avatar;
        String nick_name;
        String UserType;
        String CustomDesc;
        String GroupDesc;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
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
    }
}
