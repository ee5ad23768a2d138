/*
 * Holds a type string and ds, a list of Ds annotation rows, each carrying an avatar and nick_name,
 * a Type value, the receipt text, a creation time and an OrderImgs string. Times and image lists
 * stay raw strings; nothing here parses them.
 */
package bean;

import java.util.List;

/**
 * 工单批注(type=getlabel)
 */
public class PiZhuBean {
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
        String avatar;
        String nick_name;
        /**
         * Ds.Type is separate from the outer bean's type field; the setType and getType inside Ds
         * read and write only this row's value.
         */
        String Type;
        String ReceiptContent;
        String CreateTime;
        /**
         * OrderImgs is one string, so any split into several images has to happen in the code that
         * reads it.
         */
        String OrderImgs;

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

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getReceiptContent() {
            return ReceiptContent;
        }

        public void setReceiptContent(String receiptContent) {
            ReceiptContent = receiptContent;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public String getOrderImgs() {
            return OrderImgs;
        }

        public void setOrderImgs(String orderImgs) {
            OrderImgs = orderImgs;
        }
    }
}
