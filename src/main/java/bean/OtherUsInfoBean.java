/*
 * Holds a type string and a list of Ds rows describing a user: nickname, avatar, s1, s2 and s3,
 * user type, two description strings and a coll value, all kept as strings.
 */
package bean;

import java.util.List;

/**
 * 店铺用户信息(type=getusinfo2)
 * ds->0是用户资料, ds->1是收藏状态
 */
public class OtherUsInfoBean {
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

    /**
     * Ds has getters but no setters, so its fields can only be written by code in the bean package
     * or by reflection.
     */
    public static class Ds {
        String nick_name;
        String avatar;
        String s1;
        String s2;
        String s3;
        String UserType;
        String CustomDesc;
        String GroupDesc;
        String coll;

        public String getNick_name() {
            return nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getS1() {
            return s1;
        }

        public String getS2() {
            return s2;
        }

        public String getS3() {
            return s3;
        }

        public String getUserType() {
            return UserType;
        }

        public String getCustomDesc() {
            return CustomDesc;
        }

        public String getGroupDesc() {
            return GroupDesc;
        }

        public String getColl() {
            return coll;
        }
    }
}
