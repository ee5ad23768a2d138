/*
 * Holder for the bidders on a task: a type string plus one Serializable row per bid, with the
 * bidder's id, avatar and nick name, the price, the working days and the text sections of the bid.
 * A single row can be passed on by itself, but the holder cannot. The bid fields match those in
 * CheckUseridBean.Ds, but this class also has setters and has no score fields.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * 投标的服务商(type=getbids)
 */
public class MemberBean {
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
     * Every field is a String, so a row serializes with default handling; a field of a
     * non-serializable type would break that.
     */
    public static class Ds implements Serializable {
        String UserId;
        String avatar;
        String nick_name;
        /**
         * Price and working days are text, so parse them before comparing or sorting bids.
         */
        String Money;
        String WorkDay;
        /**
         * Each text section is kept exactly as received, with no length or content checks.
         */
        String YouShi;
        String Solution;
        String Delivery;
        String OtherDesc;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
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

        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            Money = money;
        }

        public String getWorkDay() {
            return WorkDay;
        }

        public void setWorkDay(String workDay) {
            WorkDay = workDay;
        }

        public String getYouShi() {
            return YouShi;
        }

        public void setYouShi(String youShi) {
            YouShi = youShi;
        }

        public String getSolution() {
            return Solution;
        }

        public void setSolution(String solution) {
            Solution = solution;
        }

        public String getDelivery() {
            return Delivery;
        }

        public void setDelivery(String delivery) {
            Delivery = delivery;
        }

        public String getOtherDesc() {
            return OtherDesc;
        }

        public void setOtherDesc(String otherDesc) {
            OtherDesc = otherDesc;
        }
    }
}
