/*
 * Holds a type string and ds, a list of Ds trade rows, each with an avatar and nick_name, a
 * Status, a TaskName and a Money amount.
 */
package bean;

import java.util.List;

/**
 * 店铺交易记录(type=getorderhistory)
 */
public class ShopDealBean {
    /**
     * ds is null until setDs is called, so readers must check it before iterating.
     */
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
         * Status and Money are plain strings; this class defines no status values and no number
         * format, so display code decides both.
         */
        String Status;
        String TaskName;
        String Money;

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

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public String getTaskName() {
            return TaskName;
        }

        public void setTaskName(String taskName) {
            TaskName = taskName;
        }

        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            Money = money;
        }
    }
}
