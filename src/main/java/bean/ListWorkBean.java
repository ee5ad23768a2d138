/*
 * Holder for the work order list: a type string plus order rows. The rows are Serializable, so one
 * order can be passed on by itself, while the holder is not Serializable. Each row carries the id,
 * images, creation time, content, type, and the poster's nick name and avatar.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工单列表(type=getgongdanlist)
 */
public class ListWorkBean {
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
     * Because the row has only String fields, default Java serialization needs no extra handling.
     */
    public static class Ds implements Serializable {
        String Id;
        /**
         * The images stay one string, and this class does not split them.
         */
        String OrderImgs;
        String CreateTime;
        String OrderContent;
        /**
         * Here Type is an ordinary field mapped by its own name, unlike the Type in HomeTaskBean,
         * which is read from the key Class.
         */
        String Type;
        String nick_name;
        String avatar;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getOrderImgs() {
            return OrderImgs;
        }

        public void setOrderImgs(String orderImgs) {
            OrderImgs = orderImgs;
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

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
