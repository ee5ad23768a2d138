/*
 * Holds a type string and ds, a list of Ds member rows with gid, avatar, nick_name, usertype,
 * customdesc, groupdesc, loginname, isselect and check, all strings with getters and setters. The
 * bean has no selection logic; code that changes check on a row changes that shared object, so the
 * change shows in every list holding the same row.
 */
package bean;

import java.util.List;

/**
 * 我的团队(type=getmygroups / getusbygroup), check为本地选中状态
 */
public class TeamBean {
    String type;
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

    public static class Ds {
        /**
         * gid is a string, so matching rows by it means String.equals, not ==.
         */
        String gid;
        String avatar;
        String nick_name;
        String usertype;
        String customdesc;
        String groupdesc;
        String loginname;
        /**
         * isselect and check are two separate string flags; setting one does not update the other,
         * and neither is limited to particular values.
         */
        String isselect;
        String check;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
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

        public String getUsertype() {
            return usertype;
        }

        public void setUsertype(String usertype) {
            this.usertype = usertype;
        }

        public String getCustomdesc() {
            return customdesc;
        }

        public void setCustomdesc(String customdesc) {
            this.customdesc = customdesc;
        }

        public String getGroupdesc() {
            return groupdesc;
        }

        public void setGroupdesc(String groupdesc) {
            this.groupdesc = groupdesc;
        }

        public String getLoginname() {
            return loginname;
        }

        public void setLoginname(String loginname) {
            this.loginname = loginname;
        }

        public String getIsselect() {
            return isselect;
        }

        public void setIsselect(String isselect) {
            this.isselect = isselect;
        }

        public String getCheck() {
            return check;
        }

        public void setCheck(String check) {
            this.check = check;
        }
    }
}
