/*
 * Holds a type string and ds, a list of Ds record rows, each with an avatar and nick_name, a
 * TaskAddress, a CreateTime, the OrderContent text, a UserType and an OrderImgs string. Values are
 * kept exactly as set; no accessor trims, parses or defaults them.
 */
package bean;

import java.util.List;

/**
 * 监管记录(type=getjianguan)
 */
public class SupEvaBean {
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
        String TaskAddress;
        String CreateTime;
        String OrderContent;
        /**
         * UserType is text, so comparing it against a type code is a string comparison, and a null
         * value must be handled by the reader.
         */
        String UserType;
        /**
         * OrderImgs is a single string, so several images, if present, arrive packed in one value
         * that the reader must split.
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

        public String getTaskAddress() {
            return TaskAddress;
        }

        public void setTaskAddress(String taskAddress) {
            TaskAddress = taskAddress;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public String getOrderContent() {
            return OrderContent;
        }

        public void setOrderContent(String orderContent) {
            OrderContent = orderContent;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
        }

        public String getOrderImgs() {
            return OrderImgs;
        }

        public void setOrderImgs(String orderImgs) {
            OrderImgs = orderImgs;
        }
    }
}
