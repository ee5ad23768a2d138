/*
 * Response holder for the bid lookup used at acceptance: a type string plus a list of rows. Going
 * by the class comment, the row at index 0 and the row at index 1 carry different content. Ds
 * therefore combines bid fields and profile fields in one class, and a caller must pick the row by
 * index before reading either group.
 */
package bean;

import java.util.List;

/**
 * 验收时获取投标信息(type=getbid2)
 * ds->0是投标信息, ds->1是用户资料
 */
public class CheckUseridBean {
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
     * The fields have getters only. Because they are package-private, only code in this package or
     * reflection can fill them.
     */
    public static class Ds {
        String UserId;
        String Money;
        String WorkDay;
        String Solution;
        String YouShi;
        String Delivery;
        String OtherDesc;
        String nick_name;
        String s1;
        String s2;
        String s3;
        String avatar;

        public String getUserId() {
            return UserId;
        }

        public String getMoney() {
            return Money;
        }

        public String getWorkDay() {
            return WorkDay;
        }

        public String getSolution() {
            return Solution;
        }

        public String getYouShi() {
            return YouShi;
        }

        public String getDelivery() {
            return Delivery;
        }

        public String getOtherDesc() {
            return OtherDesc;
        }

        public String getNick_name() {
            return nick_name;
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

        public String getAvatar() {
            return avatar;
        }
    }
}
