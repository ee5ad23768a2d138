/*
 * Holds a type string and ds, a list of Ds rows, each one a post with its Guid, UserId, Type,
 * Title, avatar, Money, Ctype, work and other descriptions, a general Desc and CreateDate. Every
 * field is a string and no method validates or converts values, so Type and Money are compared or
 * parsed by whoever reads them.
 */
package bean;

import java.util.List;

/**
 * 招聘/求职信息(type=getrecruit / getuserrecruit), Type为1是招聘
 */
public class RecruitBean {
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
         * Guid has a getter but no setter, unlike the other Ds fields, so it is filled only
         * through direct field access inside the bean package or by reflection.
         */
        String Guid;
        String UserId;
        /**
         * Type is the row's own field and is unrelated to the outer type field set on RecruitBean.
         */
        String Type;
        String Title;
        String avatar;
        String Money;
        String Ctype;
        String WorkDesc;
        String OtherDesc;
        String Desc;
        String CreateDate;

        public String getGuid() {
            return Guid;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            Money = money;
        }

        public String getCtype() {
            return Ctype;
        }

        public void setCtype(String ctype) {
            Ctype = ctype;
        }

        public String getWorkDesc() {
            return WorkDesc;
        }

        public void setWorkDesc(String workDesc) {
            WorkDesc = workDesc;
        }

        public String getOtherDesc() {
            return OtherDesc;
        }

        public void setOtherDesc(String otherDesc) {
            OtherDesc = otherDesc;
        }

        public String getDesc() {
            return Desc;
        }

        public void setDesc(String desc) {
            Desc = desc;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCreateDate(String createDate) {
            CreateDate = createDate;
        }
    }
}
