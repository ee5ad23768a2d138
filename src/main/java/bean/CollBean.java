/*
 * Holder for the favourites response, where one row class serves both saved shops and saved tasks.
 * Ds therefore joins shop fields (avatar, user type, nick name, the two descriptions) with task
 * fields (images, task name, money, title, status). A caller must tell which kind a row is before
 * reading either group. The class holds no logic; every value is a String that defaults to null
 * until set.
 */
package bean;

import java.util.List;

/**
 * 我的收藏(type=getcollect), 店铺和任务共用
 */
public class CollBean {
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
     * Each field has a matching getter and setter and no validation, so values reach callers
     * exactly as stored.
     */
    public static class Ds {
        /**
         * gid and guid are separate fields, each with its own getter and setter; setting one does
         * not change the other.
         */
        String gid;
        String guid;
        String avatar;
        String UserType;
        String nick_name;
        String GroupDesc;
        String CustomDesc;
        String Imgs;
        String TaskName;
        String TaskMoney;
        String Title;
        /**
         * Status is kept as received text; this class does not check its values or map them to
         * named states.
         */
        String Status;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getGroupDesc() {
            return GroupDesc;
        }

        public void setGroupDesc(String groupDesc) {
            GroupDesc = groupDesc;
        }

        public String getCustomDesc() {
            return CustomDesc;
        }

        public void setCustomDesc(String customDesc) {
            CustomDesc = customDesc;
        }

        public String getImgs() {
            return Imgs;
        }

        public void setImgs(String imgs) {
            Imgs = imgs;
        }

        public String getTaskName() {
            return TaskName;
        }

        public void setTaskName(String taskName) {
            TaskName = taskName;
        }

        public String getTaskMoney() {
            return TaskMoney;
        }

        public void setTaskMoney(String taskMoney) {
            TaskMoney = taskMoney;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }
    }
}
